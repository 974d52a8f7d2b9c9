/*
 * Handles the login screen's buttons. In LOGIN mode it checks the fields, logs in on a background
 * thread and opens the main screen; any other mode opens the token screen. While a request runs,
 * the button is disabled and relabelled, and the finally block restores it whatever happens. A
 * successful response saves the token and username in the session before MainActivity starts and
 * this activity finishes.
 */
package app.update

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.example.consports.LoginActivity
import com.example.consports.MainActivity
import com.example.consports.TokenActivity
import com.example.consports.api.AppLoginRequest
import com.example.consports.api.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginClickListener(private val activity: LoginActivity, private val mode: Int) : View.OnClickListener {

        companion object {
            const val LOGIN = 0
        }

        override fun onClick(view: View?) {
            when (mode) {
                LOGIN -> {
                    val username = activity.usernameInput.text.toString().trim()
                    val password = activity.passwordInput.text.toString().trim()

                    // Both inputs are trimmed, so whitespace-only input counts as empty and stops
                    // here with a toast.
                    if (username.isEmpty() || password.isEmpty()) {
                        Toast.makeText(activity, "Popuni sva polja", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Disabling the button prevents a second request from starting while one is
                    // still running.
                    activity.btnLogin.isEnabled = false
                    activity.btnLogin.text = "Ucitavanje..."

                    activity.scope.launch {
                        try {
                            val response = withContext(Dispatchers.IO) {
                                RetrofitClient.api.login(AppLoginRequest(username, password))
                            }

                            if (response.isSuccessful) {
                                // A successful response with a null body does nothing beyond the
                                // button reset in finally.
                                response.body()?.let { loginResponse ->
                                    activity.session.saveToken(loginResponse.token)
                                    activity.session.saveUsername(loginResponse.user.username)

                                    val intent = Intent(activity, MainActivity::class.java)
                                    activity.startActivity(intent)
                                    activity.finish()
                                }
                            } else {
                                val msg = LoginActivity.parseError(activity, response)
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that it is not reported to the user as
                            // an error toast.
                            throw e
                        } catch (e: Exception) {
                            Toast.makeText(activity, "Greska: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                        } finally {
                            activity.btnLogin.isEnabled = true
                            activity.btnLogin.text = "PRIJAVA"
                        }
                    }
                }

                else -> {
                    activity.startActivity(Intent(activity, TokenActivity::class.java))
                }
            }
        }
    }
