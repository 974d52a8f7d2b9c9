/*
 * Checks a token on the IO dispatcher. On a valid result it opens SetupAccountActivity with the
 * token and full name and closes TokenActivity. Otherwise it shows the server's message or a
 * default message in a toast.
 */
package app.update

import android.content.Intent
import android.widget.Toast
import com.example.consports.SetupAccountActivity
import com.example.consports.TokenActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun verifyTokenCoroutine(activity: TokenActivity, token: String) {
    try {
        val response = withContext(Dispatchers.IO) { checkTokenCoroutine(token) }
        if (response.isSuccessful) {
            val result = response.body()
            if (result?.valid == true) {
                // Prelaz na sljedeći ekran
                val intent = Intent(activity, SetupAccountActivity::class.java)
                intent.putExtra("TOKEN", token)
                intent.putExtra("FULL_NAME", result.full_name ?: "")
                activity.startActivity(intent)
                activity.finish()
            } else {
                // Covers both a body with valid false and a missing body, falling back to a
                // default text.
                val message = result?.message ?: "Token nije validan"
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
        } else {
            val message = activity.parseErrorMessage(response)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(activity, "Greska: " + e.localizedMessage, Toast.LENGTH_LONG).show()
    } finally {
        // Runs on every outcome, exceptions included, so the verify button is always re-enabled
        // and its label restored.
        activity.btnVerify.isEnabled = true
        activity.btnVerify.text = "PROVJERI TOKEN"
    }
}
