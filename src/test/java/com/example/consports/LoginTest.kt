package com.example.consports

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.example.consports.api.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val standIn = StandIn.fresh()

    private fun logIn(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.usernameInput).setText(username)
        activity.findViewById<EditText>(R.id.passwordInput).setText(password)
        activity.findViewById<Button>(R.id.loginButton).performClick()
        return activity
    }

    @Test
    fun logInSavesSessionAndOpensChannels() {
        val activity = logIn("marko", "marko123")
        StandIn.waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("marko", SessionManager(activity).getUsername())
        assertTrue(SessionManager(activity).isLoggedIn())
    }
}
