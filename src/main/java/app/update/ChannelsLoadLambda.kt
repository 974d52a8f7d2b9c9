/*
 * Calls the API's getMyChannels request when invoked from a coroutine.
 */
package app.update

import com.example.consports.api.RetrofitClient

class ChannelsLoadLambda {
        suspend operator fun invoke() = RetrofitClient.api.getMyChannels()
    }
