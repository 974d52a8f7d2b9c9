/*
 * Handles clicks for two screens. Kind 0 passes a tapped channel row to its adapter's callback.
 * Any other kind starts the update download. target and payload are cast per kind, so callers must
 * pass matching types.
 */
package app.update

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.consports.api.UpdateResponse

class ClickRouter(
    private val kind: Int, private val target: Any, private val payload: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> { // channel row click
                val vh = target as ChannelViewHolder
                val adapter = payload as ChannelAdapter
                val position = vh.bindingAdapterPosition
                // Skips taps on a row that has no adapter position, such as during removal, so
                // channels is never indexed with -1.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onClick(adapter.channels[position])
                }
            }
            else -> { // update download button
                val ctx = target as AppCompatActivity
                val resp = payload as UpdateResponse
                // Disabling and dimming the button keeps repeated taps from opening more download
                // dialogs.
                v.isEnabled = false
                v.alpha = 0.5f
                UpdateHelper.showDownloadDialog(ctx, resp)
            }
        }
    }
}
