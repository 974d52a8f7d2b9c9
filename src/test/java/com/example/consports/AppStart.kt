/*
 * Prints the visible text of the login screen, then the text of the dialog that appears over it,
 * walking each view tree recursively. UpdateHelper.checkStarted is reset before the activity is
 * built, as in LoginTest before it expects the update dialog. The test then waits for that dialog
 * and prints it too.
 */
package com.example.consports

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.UpdateHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The start command of the README, kept out of the test run: the app's launcher screen in its host. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        StandIn.fresh()
        UpdateHelper.checkStarted = false
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        println("LoginActivity, against the API stand-in at ${System.getProperty("consports.baseUrl")}")
        show(activity.window.decorView)
        StandIn.waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("Dialog over it:")
        show(dialog.window!!.decorView)
    }

    private fun show(view: View) {
        // Covers TextView subclasses such as buttons and edit fields, and skips hidden views and
        // views with neither text nor hint.
        if (view is TextView && view.isShown && (view.text.isNotEmpty() || view.hint != null)) {
            val hint = view.hint?.let { " (hint: $it)" } ?: ""
            println("  ${view.javaClass.simpleName}: ${view.text}$hint")
        }
        // Depth-first, so lines come out in layout order.
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
