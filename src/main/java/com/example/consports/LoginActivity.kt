/*
 * Shows the login screen, or jumps to MainActivity when SessionManager reports a session. An
 * update check runs first. Views and click handlers are bound only for a logged-out user, and
 * login and token clicks go to LoginClickListener. parseError turns a failed HTTP response into a
 * message.
 */
package com.example.consports

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.update.LoginClickListener
import app.update.UpdateHelper
import com.example.consports.api.SessionManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    @JvmField
    val scope = CoroutineScope(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> })

    lateinit var session: SessionManager
    lateinit var usernameInput: EditText
    lateinit var passwordInput: EditText
    lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        session = SessionManager(this)

        // Check for app updates
        UpdateHelper.checkForUpdates(this)

        // If already logged in, go to main
        if (session.isLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
            // finish drops the login screen from the back stack, and return skips the view
            // lookups, leaving the lateinit views unset.
            finish()
            return
        }

        usernameInput = findViewById(R.id.usernameInput)
        passwordInput = findViewById(R.id.passwordInput)
        btnLogin = findViewById(R.id.loginButton)

        btnLogin.setOnClickListener(LoginClickListener(this, LoginClickListener.LOGIN))

        findViewById<TextView>(R.id.tokenLink).setOnClickListener(LoginClickListener(this, 1))
        findViewById<TextView>(R.id.linkTvLink).setOnClickListener {
            startActivity(Intent(this, LinkTvActivity::class.java))
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        // Reads the "error" field from a failed response's body.
        @JvmStatic
        fun parseError(activity: LoginActivity, response: Response<*>): String {
            return try {
                // A missing body returns "Greska" at once. A body that isn't a JSON object makes
                // the parse throw, which gives "Greska na serveru".
                val errorBody = response.errorBody()?.string() ?: return "Greska"
                val json = com.google.gson.JsonParser.parseString(errorBody).asJsonObject
                // For example, {"error":"Bad login"} returns "Bad login", while {} returns
                // "Greska".
                json.get("error")?.asString ?: "Greska"
            } catch (e: Exception) {
                "Greska na serveru"
            }
        }
    }
}
