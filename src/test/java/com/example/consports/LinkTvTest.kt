/*
 * Robolectric tests of LinkTvActivity, which links a TV to the logged-in account by a numeric
 * code. The fields are set up per test in declaration order: a fresh StandIn, a login, then the
 * activity, so the activity starts with a session. link() types a code and presses the link
 * button. The cases cover a code accepted once and then refused, a locally rejected format that
 * sends no request, and a scanned code that fills the field and links on its own.
 */
package com.example.consports

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.example.consports.StandIn.loginAs

@RunWith(RobolectricTestRunner::class)
class LinkTvTest {
    private val standIn = StandIn.fresh().also { it.loginAs("marko", "marko123") }
    private val activity = Robolectric.buildActivity(LinkTvActivity::class.java).setup().get()
    private val status = activity.findViewById<TextView>(R.id.txtStatus)

    private fun link(code: String) {
        activity.etCode.setText(code)
        activity.findViewById<Button>(R.id.btnLink).performClick()
    }

    @Test
    fun pendingCodeLinksOnceThenTheServerRefusesIt() {
        link("482913")
        // The button is disabled while the request is in flight.
        assertFalse(activity.btnLink.isEnabled)
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("TV je povezan sa nalogom marko", status.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.green), status.currentTextColor)
        assertEquals("TV je povezan!", ShadowToast.getTextOfLatestToast())
        assertEquals("marko", standIn.linkedTvCodes["482913"])
        // After a successful link the activity finishes on its own, checked every 100 ms.
        StandIn.waitUntil(stepMs = 100) { activity.isFinishing }

        // The same code a second time is refused by the server, the status turns red, and the
        // button is enabled again.
        link("482913")
        StandIn.waitUntil { status.text.startsWith("Kod") }
        assertEquals("Kod nije pronadjen ili je vec iskoristen", status.text.toString())
        assertEquals(Color.parseColor("#FF5252"), status.currentTextColor)
        assertTrue(activity.btnLink.isEnabled)
    }

    @Test
    fun codeOfWrongFormatIsRefusedUntilRetyped() {
        val layout = activity.findViewById<TextInputLayout>(R.id.codeLayout)
        // A letter in the code fails the format check, which shows an error on the layout.
        link("12a456")
        assertEquals("Kod mora imati 6-9 cifara", layout.error)
        // Editing the field clears the error even before the text is valid.
        activity.etCode.setText("1")
        assertNull(layout.error)
        assertTrue(standIn.requests.none { "link-tv" in it })
    }

    @Test
    fun scannedCodeFillsTheFieldAndLinks() {
        activity.findViewById<Button>(R.id.btnScan).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)
        // The scan result is padded and carries letters; the field is expected to hold only the
        // digits, 482913, and linking starts without a press.
        val result = Intent().putExtra(Intents.Scan.RESULT, " 482913xyz ")
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result)
        assertEquals("482913", activity.etCode.text.toString())
        StandIn.waitUntil { standIn.linkedTvCodes.containsKey("482913") }
    }
}
