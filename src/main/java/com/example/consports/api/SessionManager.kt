/*
 * Stores the token, username and activation flag in the private "consports" preferences, and
 * copies the token into RetrofitClient so that requests carry it. RetrofitClient keeps the token
 * only in memory, so after a process restart getToken (or isLoggedIn) must run before
 * authenticated requests.
 */
package com.example.consports.api

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("consports", Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
        RetrofitClient.setToken(token)
    }

    fun getToken(): String? {
        val t = prefs.getString(KEY_TOKEN, null)
        // When nothing is stored, any token already set in RetrofitClient is left as it is.
        if (t != null) RetrofitClient.setToken(t)
        return t
    }

    /**
     * Like getToken, this also pushes the stored token into RetrofitClient.
     */
    fun isLoggedIn(): Boolean = getToken() != null

    fun isActivated(): Boolean = prefs.getBoolean(KEY_ACTIVATED, false)

    fun saveUsername(name: String) = prefs.edit().putString(KEY_USERNAME, name).apply()

    fun getUsername(): String? = prefs.getString(KEY_USERNAME, null)

    fun setActivated(activated: Boolean) = prefs.edit().putBoolean(KEY_ACTIVATED, activated).apply()

    fun logout() {
        // clear() removes every key, including the username and the activated flag.
        prefs.edit().clear().apply()
        RetrofitClient.setToken(null)
    }

    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_USERNAME = "username"
        private const val KEY_ACTIVATED = "activated"
    }
}
