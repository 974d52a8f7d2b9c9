/*
 * Robolectric tests of the token check on TokenActivity and the account setup on
 * SetupAccountActivity, run against the API server that StandIn provides. checkToken and activate
 * drive each screen through its inputs and buttons. Network results arrive asynchronously, so each
 * assertion first waits on a condition with StandIn.waitUntil. The cases cover forwarding of a
 * valid token, server and connection errors shown as toasts, local checks that send no request, a
 * saved session after activation, and a token that is spent afterwards.
 */
package com.example.consports

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.consports.api.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit builds a new instance for every test, so each test starts from StandIn.fresh() and
     * sees only its own requests and tokens.
     */
    private val standIn = StandIn.fresh()

    private fun checkToken(token: String): TokenActivity {
        val activity = Robolectric.buildActivity(TokenActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.codeInput).setText(token)
        activity.findViewById<Button>(R.id.btnVerify).performClick()
        return activity
    }

    private fun activate(username: String, password: String, confirmation: String): SetupAccountActivity {
        // Supplies the TOKEN and FULL_NAME extras that TokenActivity forwards, as the first test
        // asserts.
        val intent = Intent().putExtra("TOKEN", "AKT7Q2M9XZ").putExtra("FULL_NAME", "Jelena Nikolic")
        val activity = Robolectric.buildActivity(SetupAccountActivity::class.java, intent).setup().get()
        // Checks that the full name is shown before the fields are filled.
        assertEquals("Jelena Nikolic", activity.findViewById<TextView>(R.id.tvFullName).text.toString())
        activity.findViewById<EditText>(R.id.firstInput).setText(username)
        activity.findViewById<EditText>(R.id.secondInput).setText(password)
        activity.findViewById<EditText>(R.id.thirdInput).setText(confirmation)
        activity.findViewById<Button>(R.id.btnComplete).performClick()
        return activity
    }

    @Test
    fun validTokenOpensAccountSetupWithTheFullName() {
        // Padded with spaces; the forwarded TOKEN comes out trimmed.
        val activity = checkToken(" AKT7Q2M9XZ ")
        // Peeking leaves the started intent in place, so nextStartedActivity can take it on the
        // next line.
        StandIn.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SetupAccountActivity::class.java.name, next.component?.className)
        assertEquals("AKT7Q2M9XZ", next.getStringExtra("TOKEN"))
        assertEquals("Jelena Nikolic", next.getStringExtra("FULL_NAME"))
    }

    @Test
    fun unknownTokenShowsTheServersError() {
        checkToken("NEPOZNAT00")
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Token nije validan ili je vec iskoristen", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unreachableServerShowsAnErrorOnTokenCheckAndActivation() {
        // The server is stopped before either request, so both the token check and the activation
        // fail to connect.
        standIn.stop()
        checkToken("AKT7Q2M9XZ")
        // Counting toasts, here 1 and later 2, tells the activation's toast apart from the token
        // check's toast.
        StandIn.waitUntil { ShadowToast.shownToastCount() == 1 }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Greska: "))
        val activity = activate("jelena", "lozinka1", "lozinka1")
        StandIn.waitUntil { ShadowToast.shownToastCount() == 2 }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Greska: "))
        // A failed activation leaves the screen open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun goLoginReturnsToLogin() {
        val activity = Robolectric.buildActivity(TokenActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.tvGoLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun activationSavesSessionOpensChannelsAndUsesTheTokenUp() {
        val activity = activate("jelena", "lozinka1", "lozinka1")
        StandIn.waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("jelena", SessionManager(activity).getUsername())
        assertTrue(SessionManager(activity).isLoggedIn())
        // After activation the token is no longer among the server's unused tokens.
        assertFalse("AKT7Q2M9XZ" in standIn.unusedTokens)
    }

    @Test
    fun emptyOrMismatchedFieldsAreRefusedWithoutARequest() {
        activate("jelena", "", "")
        assertEquals("Molimo unesite sva polja", ShadowToast.getTextOfLatestToast())
        activate("jelena", "lozinka1", "lozinka2")
        assertEquals("Lozinke se ne poklapaju", ShadowToast.getTextOfLatestToast())
        // Neither the empty case nor the mismatched case reaches the server.
        assertTrue(standIn.requests.none { "activate" in it })
    }

    @Test
    fun takenUsernameShowsTheServersError() {
        val activity = activate("marko", "lozinka1", "lozinka1")
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Korisnicko ime je zauzeto", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun missingTokenClosesTheScreen() {
        // Built without the TOKEN extra, so the screen closes immediately with an error toast.
        val activity = Robolectric.buildActivity(SetupAccountActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals("Greska: token nije pronadjen", ShadowToast.getTextOfLatestToast())
    }
}
