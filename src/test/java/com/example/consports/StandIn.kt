package com.example.consports

import android.os.Looper
import apistub.ApiStandIn
import app.update.UpdateHelper
import com.example.consports.api.AppLoginRequest
import com.example.consports.api.RetrofitClient
import com.example.consports.api.SessionManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts a freshly seeded API stand-in for each test, on the address RetrofitClient was given. */
object StandIn {
    private var current: ApiStandIn? = null

    fun fresh(): ApiStandIn {
        val port = current?.let { it.stop(); it.baseUrl.substringAfterLast(':').trimEnd('/').toInt() } ?: 0
        val standIn = ApiStandIn(port).start()
        current = standIn
        System.setProperty("consports.baseUrl", standIn.baseUrl + "api/")
        RetrofitClient.setToken(null)
        // Only the update test asks for the update check.
        UpdateHelper.checkStarted = true
        return standIn
    }

    /** Logs in on the stand-in and saves the session as the app does. */
    fun ApiStandIn.loginAs(username: String, password: String) {
        val auth = RetrofitClient.api.let { kotlinx.coroutines.runBlocking { it.login(AppLoginRequest(username, password)).body()!! } }
        SessionManager(RuntimeEnvironment.getApplication()).saveToken(auth.token)
    }

    /** Runs the main looper, and its clock by [stepMs] a turn, until [condition] holds. */
    fun waitUntil(stepMs: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
        }
    }
}
