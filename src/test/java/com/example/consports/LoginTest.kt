/*
 * Robolectric tests of LoginActivity and of the update flow that UpdateHelper runs, against the
 * StandIn server. logIn() fills both fields and presses the login button, and dialog() takes the
 * latest shown AlertDialog. The cases cover a saved session, blank input caught locally, a wrong
 * password with the button restored, and the token link. They also cover downloading an offered
 * update and handing it to the installer through the FileProvider, and a failed mandatory download
 * that offers only a retry.
 */
package com.example.consports

import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.UpdateHelper
import com.example.consports.api.SessionManager
import com.example.consports.api.UpdateResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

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

    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog, or
     * NullPointerException-style failures if none has been shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun logInSavesSessionAndOpensChannels() {
        val activity = logIn("marko", "marko123")
        StandIn.waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("marko", SessionManager(activity).getUsername())
        assertTrue(SessionManager(activity).isLoggedIn())
    }

    @Test
    fun blankFieldsAskForBothWithoutARequest() {
        // A password of spaces only counts as blank and sends no login request.
        logIn("marko", "   ")
        assertEquals("Popuni sva polja", ShadowToast.getTextOfLatestToast())
        assertTrue(standIn.requests.none { "login" in it })
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndRestoresTheButton() {
        val activity = logIn("marko", "netacna")
        val button = activity.findViewById<Button>(R.id.loginButton)
        // Checked straight after the click: the button stays disabled until the server answers.
        assertFalse(button.isEnabled)
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Pogresno korisnicko ime ili lozinka", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        // The button's label is restored along with its enabled state.
        assertEquals("PRIJAVA", button.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun savedSessionGoesStraightToChannels() {
        // With a token already saved, the login screen forwards to channels and finishes without
        // any input.
        SessionManager(RuntimeEnvironment.getApplication()).saveToken("saved")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun tokenLinkOpensTokenScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.tokenLink).performClick()
        assertEquals(TokenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun updateIsOfferedDownloadedAndHandedToInstaller() {
        // Reset so that building this activity runs the update check again.
        UpdateHelper.checkStarted = false
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        StandIn.waitUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(standIn.requests.any { "check-update" in it })
        // A shown negative button means the offered update can be declined.
        assertTrue(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The download's expected location: the app's external Downloads directory.
        val apk = File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "consports-update.apk")
        // Without the install permission: the toast and the unknown-sources settings.
        StandIn.waitUntil { shadowOf(activity.application).peekNextStartedActivity() != null }
        // The whole download of 300000 bytes must be on disk before the installer step.
        assertEquals(300000L, apk.length())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity.application).nextStartedActivity.action)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Dozvolite instalaciju"))
        // With it: the installer views the file through the FileProvider.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Called directly, because the permission is granted only after the first attempt.
        UpdateHelper.installApk(activity, apk)
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK is exposed under the fileprovider authority and its downloads path, not as a
        // file URI.
        assertEquals("content://com.example.consports.fileprovider/downloads/consports-update.apk", install.data.toString())
    }

    @Test
    fun failedMandatoryDownloadOffersOnlyRetry() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Points the download at a file the server does not have, so the request fails.
        val missing = UpdateResponse(true, 2, "1.1", standIn.baseUrl + "download/none.apk", null, true)
        UpdateHelper.showDownloadDialog(activity, missing)
        // The positive button is relabelled for a retry once the download fails.
        StandIn.waitUntil { dialog().getButton(AlertDialog.BUTTON_POSITIVE)?.text == "Pokusaj ponovo" }
        // The message includes the HTTP status 404.
        assertTrue(dialog().findViewById<TextView>(android.R.id.message)!!.text.contains("(404)"))
        // A mandatory update hides or omits the decline button.
        assertNull(dialog().getButton(AlertDialog.BUTTON_NEGATIVE)?.takeIf { it.isShown })
    }
}
