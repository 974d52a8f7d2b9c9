/*
 * Retrofit endpoints, each a POST to app.php chosen by the action query parameter. Every call is
 * suspend and returns a Response, so HTTP errors arrive as unsuccessful responses that callers
 * inspect through isSuccessful, body and errorBody, while network failures still throw.
 */
package com.example.consports.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("app.php?action=check-token")
    suspend fun checkToken(@Body body: CheckTokenRequest): Response<CheckTokenResponse>

    @POST("app.php?action=activate")
    suspend fun activate(@Body body: ActivateRequest): Response<AuthResponse>

    @POST("app.php?action=login")
    suspend fun login(@Body body: AppLoginRequest): Response<AuthResponse>

    @POST("app.php?action=channels")
    suspend fun getMyChannels(): Response<ChannelsResponse>

    @POST("app.php?action=profile")
    suspend fun getProfile(): Response<ProfileResponse>

    @POST("app.php?action=link-tv")
    suspend fun linkTv(@Body body: LinkTvRequest): Response<LinkTvResponse>

    @POST("app.php?action=check-update")
    suspend fun checkUpdate(@Body body: UpdateCheckRequest): Response<UpdateResponse>
}
