/*
 * Checks an entered code with checkToken. When the server accepts it, SetupAccountActivity opens
 * with the code as "TOKEN" and the returned full_name as "FULL_NAME", the extras that activity
 * reads. This activity stays beneath it on the back stack. Network errors and HTTP errors are
 * shown as toasts, the latter through parseErrorMessage.
 */
package com.example.consports

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.consports.api.CheckTokenRequest
import com.example.consports.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import java.io.IOException

class TokenActivity : AppCompatActivity() {
    val scope = CoroutineScope(Dispatchers.Main + Job())

    lateinit var codeInput: EditText
    lateinit var btnVerify: Button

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
        setContentView(R.layout.activity_token)

        codeInput = findViewById(R.id.codeInput)
        btnVerify = findViewById(R.id.btnVerify)

        btnVerify.setOnClickListener {
            val token = codeInput.text?.toString()?.trim() ?: ""
            // Blank or whitespace-only input is ignored without any message.
            if (token.isEmpty()) return@setOnClickListener

            scope.launch {
                // An offline device or unreachable server shows the error instead of crashing.
                val response = try {
                    RetrofitClient.api.checkToken(CheckTokenRequest(token))
                } catch (e: IOException) {
                    Toast.makeText(this@TokenActivity, "Greska: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // UI work and navigation are skipped if the activity closed during the request.
                if (isFinishing || isDestroyed) return@launch
                if (!response.isSuccessful) {
                    Toast.makeText(this@TokenActivity, parseErrorMessage(response), Toast.LENGTH_SHORT).show()
                    return@launch
                }

                val intent = Intent(this@TokenActivity, SetupAccountActivity::class.java)
                intent.putExtra("TOKEN", token)
                // A missing body gives an empty name instead of failing; SetupAccountActivity only
                // requires the token.
                intent.putExtra("FULL_NAME", response.body()?.full_name ?: "")
                startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.tvGoLogin).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing here means Back from the login screen does not return to code entry.
            finish()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
