/*
 * Handles a click on the update dialog's button: it dismisses that dialog first, then opens
 * UpdateHelper's download dialog for the same update.
 */
package app.update

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.consports.api.UpdateResponse

internal class UpdateDialogClickListener(
    private val dialog: AlertDialog,
    private val activity: AppCompatActivity,
    private val update: UpdateResponse
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        UpdateHelper.showDownloadDialog(activity, update)
    }
}
