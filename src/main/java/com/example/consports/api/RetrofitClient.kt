package com.example.consports.api

import D1.F_2
import D1.G_2
import D1.z_2

import E1.d_2

import I1.g_2

import Q1.c_2

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private const val BASE_URL = "https://server.example/api/"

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

    private val authInterceptor: z_2 = z_2 { chain ->
        val realChain = chain as g_2
        val request = realChain.e

        // Skip adding Authorization header for the version check
        val url = request.a.b()
        if (url.contains("app.php")) {
            // Entries alternate name and value. This takes the first "action" value, so [action,
            // check-update] gives check-update.
            val action = request.a.g?.let { queries ->
                for (i in queries.indices step 2) {
                    if (queries[i] == "action") return@let queries[i + 1]
                }
                null
            }
            if (action == "check-update") {
                // Returns before the 401 check, so a rejected update check never triggers
                // onUnauthorized.
                return@z_2 realChain.b(request)
            }
        }

        // Read once so the header and the null check see the same value.
        val token = authToken
        val authedRequest = if (token != null) {
            request.b()
                .apply { c.a("Authorization", "Bearer $token") }
                .a()
        } else {
            request.b().a()
        }

        val response = realChain.b(authedRequest)

        // Notify the app when the server rejects the token
        if (response.i == 401) {
            onUnauthorized?.invoke()
        }
        response
    }

    private val logging: c_2 = c_2().apply {
        a = emptySet()
        b = Q1.a_2.NONE
    }

    val api: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(
            G_2(
                F_2().apply {
                    c.add(authInterceptor)
                    c.add(logging)
                    r = d_2.b(30L, TimeUnit.SECONDS)
                    s = d_2.b(30L, TimeUnit.SECONDS)
                    t = d_2.b(30L, TimeUnit.SECONDS)
                }
            )
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
