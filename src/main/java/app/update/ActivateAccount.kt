/*
 * Posts the activity's token with the given password and PIN as an activation request, returning
 * the response.
 */
package app.update

import com.example.consports.SetupAccountActivity
import com.example.consports.api.ActivateRequest
import com.example.consports.api.RetrofitClient

suspend fun SetupAccountActivity.activateAccount(password: String, pin: String) =
    RetrofitClient.api.activate(ActivateRequest(token, password, pin))
