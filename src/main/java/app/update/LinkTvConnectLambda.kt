/*
 * Sends a link request with the given code off the main thread and reports the outcome in the
 * activity's status text. A successful body turns the status green, shows a toast, waits 1.5
 * seconds and closes the activity. A body without success, or an HTTP error, shows a red message,
 * taken from the error JSON when possible. Other exceptions are also shown in red, but
 * cancellation is rethrown so the coroutine stops normally.
 */
package app.update

import android.graphics.Color
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.example.consports.LinkTvActivity
import com.example.consports.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class LinkTvConnectLambda(private val activity: LinkTvActivity, private val code: String) : suspend () -> Unit {

        override suspend fun invoke() {
            try {
                // Only the request runs on the IO dispatcher; the UI updates after it need invoke
                // to have been called on the main thread.
                val response = withContext(Dispatchers.IO) { LinkTvRequestJob(code).run() }

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        activity.tvStatus.text = body.message ?: "Uspje\u0161no povezan!"
                        activity.tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.green))
                        Toast.makeText(activity, "TV je povezan!", Toast.LENGTH_LONG).show()
                        // The pause lets the user see the success state; if the coroutine is
                        // cancelled during it, finish is never reached.
                        delay(1500)
                        activity.finish()
                    } else {
                        activity.tvStatus.text = body?.message ?: "Gre\u0161ka"
                        activity.tvStatus.setTextColor(Color.parseColor("#FF5252"))
                    }
                } else {
                    // A missing error body becomes an empty string, which falls through to the
                    // status-code message.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val msg = if (errorBody.contains("\"message\"")) {
                        // Takes the quoted text after the first "message" key, so {"message": "Bad code"}
                        // gives Bad code; a null or missing value falls back to the status-code text.
                        Regex("\"message\"\\s*:\\s*\"([^\"]*)\"").find(errorBody)?.groupValues?.get(1)
                            ?: "Gre\u0161ka (${response.code()})"
                    } else {
                        "Gre\u0161ka (${response.code()})"
                    }
                    activity.tvStatus.text = msg
                    activity.tvStatus.setTextColor(Color.parseColor("#FF5252"))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                activity.tvStatus.text = "Gre\u0161ka: ${e.localizedMessage}"
                activity.tvStatus.setTextColor(Color.parseColor("#FF5252"))
            } finally {
                // The link button is enabled again whatever the outcome
                activity.btnLink.isEnabled = true
            }
        }
    }
