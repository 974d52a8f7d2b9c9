/*
 * Reads the installed version code off the main thread and asks the server through RetrofitClient
 * whether a newer phone build exists. If one is available, it shows UpdateHelper's update dialog.
 * Any exception, network errors included, is caught and ignored, so a failed check leaves the
 * screen unchanged.
 */
package app.update

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.example.consports.api.RetrofitClient
import com.example.consports.api.UpdateCheckRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateCheckCoroutine(activity: AppCompatActivity) {
    try {
        val info = withContext(Dispatchers.IO) {
            activity.packageManager.getPackageInfo(activity.packageName, 0)
        }
        @Suppress("DEPRECATION")
        val currentVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The long version code is narrowed to Int for UpdateCheckRequest.
            info.longVersionCode.toInt()
        } else {
            info.versionCode
        }

        val response = withContext(Dispatchers.IO) {
            RetrofitClient.api.checkUpdate(UpdateCheckRequest(currentVersion, "phone"))
        }

        if (response.isSuccessful) {
            val update = response.body()
            if (update?.update_available == true) {
                // Skipped while the activity is finishing, so no dialog is opened on a closing
                // screen.
                if (!activity.isFinishing) {
                    UpdateHelper.showUpdateDialog(activity, update)
                }
            }
        }
    } catch (e: Exception) { }
}
