/*
 * Handles clicks on the token screen. Action 0 validates the entered code and launches
 * verification in the activity's scope, and any other action value closes the activity.
 */
package app.update

import android.view.View
import android.widget.Toast
import com.example.consports.TokenActivity
import kotlinx.coroutines.launch

class TokenClickListener(
    private val activity: TokenActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // Trimming comes before the length check, so " ab12345678 " becomes "AB12345678",
                // which has 10 characters and passes.
                val token = activity.codeInput.text.toString().trim().uppercase()
                if (token.length != 10) {
                    Toast.makeText(activity, "Token mora imati tacno 10 karaktera", Toast.LENGTH_SHORT).show()
                } else {
                    // Disabling the button blocks repeat submissions, and nothing in this listener
                    // re-enables it.
                    activity.btnVerify.isEnabled = false
                    activity.btnVerify.text = "Provjeravam..."
                    activity.scope.launch { verifyTokenCoroutine(activity, token) }
                }
            }
            else -> activity.finish()
        }
    }
}
