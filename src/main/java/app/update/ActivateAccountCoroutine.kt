package app.update

import android.content.Intent
import android.widget.Toast
import com.example.consports.MainActivity
import com.example.consports.SetupAccountActivity
import com.example.consports.api.ActivateAccountRequest
import com.example.consports.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun activateAccountCoroutine(activity: SetupAccountActivity, username: String, activationCode: String) {
    try {
        // Only the request runs on the IO dispatcher; the Toasts and navigation below stay on the
        // caller's context.
        val response = withContext(Dispatchers.IO) {
            RetrofitClient.api.activateAccount(
                ActivateAccountRequest(username, activationCode)
            )
        }
        if (response.isSuccessful) {
            // A successful reply with no body shows nothing and stays on this screen.
            response.body()?.let { authResponse ->
                activity.session.saveToken(authResponse.token)
                activity.session.saveUsername(authResponse.user.username)
                Toast.makeText(activity, "Nalog aktiviran!", Toast.LENGTH_SHORT).show()
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        } else {
            val errorMsg = SetupAccountActivity.parseErrorMessage(activity, response)
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(activity, "Greska: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on every path, so the button is restored after errors too.
        activity.btnComplete.isEnabled = true
        activity.btnComplete.text = "AKTIVIRAJ NALOG"
    }
}
