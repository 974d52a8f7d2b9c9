/*
 * Completes account activation. It takes the token and full name from the launching intent,
 * collects a username and a repeated password, and posts all three to RetrofitClient.api.activate.
 * On success, the returned token and username are stored through SessionManager, MainActivity
 * starts, and the earlier setup screens are closed. Without a token the activity closes at once,
 * so the click handler always works with a non-empty token. Server error text comes from
 * parseErrorMessage.
 */
package com.example.consports

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.consports.api.ActivateRequest
import com.example.consports.api.AuthResponse
import com.example.consports.api.RetrofitClient
import com.example.consports.api.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import java.io.IOException

class SetupAccountActivity : AppCompatActivity() {
    /**
     * onDestroy cancels this scope, which stops an activation request still in flight.
     */
    val scope = CoroutineScope(Dispatchers.Main + Job())

    lateinit var sessionManager: SessionManager
    var token: String = ""

    lateinit var usernameInput: EditText
    lateinit var passwordInput: EditText
    lateinit var confirmPasswordInput: EditText
    lateinit var btnComplete: Button

    /**
     * Reads the error body once. It returns the JSON "error" string, "Greska" when the body or the
     * field is missing, and "Greska na serveru" when parsing or reading throws.
     */
    fun parseErrorMessage(response: Response<*>): String {
        return try {
            val errStr = response.errorBody()?.string() ?: return "Greska"
            errStr.let {
                com.google.gson.JsonParser.parseString(it).asJsonObject["error"]?.asString
            } ?: "Greska"
        } catch (_: Exception) { "Greska na serveru" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_account)

        sessionManager = SessionManager(this)
        token = intent?.getStringExtra("TOKEN") ?: ""
        val fullName = intent?.getStringExtra("FULL_NAME") ?: ""

        // This check runs before the input views are bound or the listener is set, so a finishing
        // activity never reaches code that uses those lateinit fields.
        if (token.isEmpty()) {
            Toast.makeText(this, "Greska: token nije pronadjen", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        findViewById<TextView>(R.id.tvFullName).text = fullName

        usernameInput = findViewById(R.id.firstInput)
        passwordInput = findViewById(R.id.secondInput)
        confirmPasswordInput = findViewById(R.id.thirdInput)
        btnComplete = findViewById(R.id.btnComplete)

        btnComplete.setOnClickListener {
            // Only the username is trimmed. The passwords are compared and sent exactly as typed,
            // including spaces.
            val username = usernameInput.text?.toString()?.trim() ?: ""
            val password = passwordInput.text?.toString() ?: ""
            val confirmPassword = confirmPasswordInput.text?.toString() ?: ""

            if (username.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
                Toast.makeText(this, "Molimo unesite sva polja", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (password != confirmPassword) {
                Toast.makeText(this, "Lozinke se ne poklapaju", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            scope.launch {
                val request = ActivateRequest(token, username, password)
                // An offline device or unreachable server shows the error instead of crashing.
                val response = try {
                    // Only IOException is caught here; the toast shows its message and the
                    // coroutine stops.
                    RetrofitClient.api.activate(request)
                } catch (e: IOException) {
                    Toast.makeText(this@SetupAccountActivity, "Greska: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // The activity may have closed while the request was pending, so the UI work and
                // navigation are skipped in that case.
                if (isFinishing || isDestroyed) return@launch
                if (!response.isSuccessful) {
                    Toast.makeText(this@SetupAccountActivity, parseErrorMessage(response), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val body: AuthResponse = response.body() ?: run {
                    Toast.makeText(this@SetupAccountActivity, "Greska na serveru", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // Both values are stored before MainActivity starts.
                sessionManager.saveToken(body.token)
                sessionManager.saveUsername(body.user.username)

                val intent = Intent(this@SetupAccountActivity, MainActivity::class.java)
                startActivity(intent)
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so Back from MainActivity does not return to these setup
                // screens.
                finishAffinity()
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
