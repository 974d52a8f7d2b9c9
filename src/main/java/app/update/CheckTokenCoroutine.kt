/*
 * Wraps the token in a CheckTokenRequest and returns the API's checkToken result unchanged.
 */
package app.update

import com.example.consports.api.CheckTokenRequest
import com.example.consports.api.RetrofitClient

suspend fun checkTokenCoroutine(token: String) =
    RetrofitClient.api.checkToken(CheckTokenRequest(token))
