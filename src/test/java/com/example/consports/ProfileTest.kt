/*
 * Opens ProfileActivity under Robolectric against a freshly started API server and steps the main
 * looper until its asynchronous load fills the screen. One test logs in first and checks the
 * account fields, one card per subscription and the TV link button. The other skips login, so the
 * load fails and the fallbacks show.
 */
package com.example.consports

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.consports.StandIn.loginAs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val standIn = StandIn.fresh()

    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsUserPlanAndEachSubscription() {
        // Logs in through the app's own client and saves the token before the activity is built,
        // so the profile request carries a session.
        standIn.loginAs("ana", "ana123")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val cards = activity.findViewById<LinearLayout>(R.id.layoutSubscriptions)
        StandIn.waitUntil { cards.childCount == 2 }
        assertEquals("Ana Jovic", activity.text(R.id.profileName))
        assertEquals("ana@example.com", activity.text(R.id.profileEmail))
        assertEquals("ConSports", activity.text(R.id.profilePlan))
        assertEquals("AKTIVAN", activity.text(R.id.statusValue))
        // The server ends each subscription its seed days after today, so 12 means the active one
        // is seeded with 12 days, and the overall count is the largest of them, never below 0.
        assertEquals("12", activity.text(R.id.daysLeftValue))
        assertEquals("v1.0", activity.text(R.id.versionText))
        val expired = cards.getChildAt(1)
        assertEquals("Filmovi", expired.findViewById<TextView>(R.id.tvGroupName).text.toString())
        assertEquals("ISTEKLO", expired.findViewById<TextView>(R.id.tvStatus).text.toString())
        // The server reports -3 remaining days for this card, yet the card is expected to show 0.
        assertEquals("0", expired.findViewById<TextView>(R.id.tvDays).text.toString())
        assertEquals("Do " + java.time.LocalDate.now().minusDays(3), expired.findViewById<TextView>(R.id.tvEndDate).text.toString())
        assertEquals("AKTIVAN", cards.getChildAt(0).findViewById<TextView>(R.id.tvStatus).text.toString())

        activity.findViewById<View>(R.id.btnLinkTv).performClick()
        assertEquals(LinkTvActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun failedLoadShowsExpiredFallbacks() {
        // StandIn.fresh cleared the client's token, so the server answers the profile request with
        // 401.
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        StandIn.waitUntil { activity.text(R.id.statusValue).isNotEmpty() }
        assertEquals("Korisnik", activity.text(R.id.profileName))
        assertEquals("ISTEKLO", activity.text(R.id.statusValue))
        assertEquals("0", activity.text(R.id.daysLeftValue))
        assertEquals(Color.parseColor("#FF5252"), activity.findViewById<TextView>(R.id.statusValue).currentTextColor)
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertEquals(true, activity.isFinishing)
    }
}
