/*
 * Sends the stored code to the API's linkTv call from a coroutine.
 */
package app.update

import com.example.consports.api.LinkTvRequest
import com.example.consports.api.RetrofitClient

class LinkTvRequestJob(private val code: String) {
    suspend fun run() = RetrofitClient.api.linkTv(LinkTvRequest(code))
}
