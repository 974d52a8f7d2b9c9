/*
 * Runs account activation on the IO dispatcher, then on success stores the returned token and
 * username in the activity's session manager, opens MainActivity and finishes the setup screen. A
 * server error is shown as a parsed message and an exception as a toast.
 */
package app.update

import android.content.Intent
import android.widget.Toast
import com.example.consports.MainActivity
import com.example.consports.SetupAccountActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun activateAccountCoroutine(activity: SetupAccountActivity, username: String, activationCode: String) {
    try {
        // Only this call leaves the caller's context, so the Toast and Intent calls below run
        // wherever the coroutine was launched.
        val response = withContext(Dispatchers.IO) {
            activity.activateAccount(username, activationCode)
        }
        if (response.isSuccessful) {
            // A successful response with a null body does nothing apart from the finally block.
            response.body()?.let { authResponse ->
                activity.sessionManager.saveToken(authResponse.token)
                activity.sessionManager.saveUsername(authResponse.user.username)
                Toast.makeText(activity, "Nalog aktiviran!", Toast.LENGTH_SHORT).show()
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        } else {
            val errorMsg = activity.parseErrorMessage(response)
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(activity, "Greska: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on every path, including success, where the activity is already finishing.
        activity.btnComplete.isEnabled = true
        activity.btnComplete.text = "AKTIVIRAJ NALOG"
    }
}
