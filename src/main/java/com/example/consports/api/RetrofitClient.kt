package com.example.consports.api

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /** A setting: the system property consports.baseUrl, read once; tests and runs point it at the stand-in. */
    private val BASE_URL = System.getProperty("consports.baseUrl", "https://server.example/api/")

    /**
     * Called for each response with status 401. It may fire once per failed request. When null,
     * nobody is told.
     */
    var onUnauthorized: (() -> Unit)? = null

    /**
     * Held in memory only. It stays null until SessionManager sets it, so earlier requests go out
     * without Authorization.
     */
    private var authToken: String? = null

    fun setToken(token: String?) { authToken = token }

    private val authInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()

        // Skip adding Authorization header for the version check
        val url = request.url.toString()
        if (url.contains("app.php")) {
            // This takes the first "action" value, so ?action=check-update gives check-update.
            val action = request.url.queryParameter("action")
            if (action == "check-update") {
                // Returns before the 401 check, so a rejected update check never triggers
                // onUnauthorized.
                return@Interceptor chain.proceed(request)
            }
        }

        // Read once so the header and the null check see the same value.
        val token = authToken
        val authedRequest = if (token != null) {
            request.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            request.newBuilder().build()
        }

        val response = chain.proceed(authedRequest)

        // Notify the app when the server rejects the token
        if (response.code == 401) {
            onUnauthorized?.invoke()
        }
        response
    }

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    val api: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .addInterceptor(logging)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
