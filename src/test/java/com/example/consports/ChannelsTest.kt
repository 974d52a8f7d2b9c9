/*
 * Robolectric tests of MainActivity against the StandIn server after logging in as different
 * users. open() builds and starts the activity. names() forces the RecyclerView to lay out, so
 * that the row titles can be read. The cases cover categories and channel lists, opening the
 * player, and logging out on an expired subscription, on a rejected saved token, and on the logout
 * button.
 */
package com.example.consports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.consports.StandIn.loginAs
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
class ChannelsTest {
    private val standIn = StandIn.fresh()

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.names(): List<String> {
        val list = findViewById<RecyclerView>(R.id.channelList)
        // Without a measure and layout pass the RecyclerView creates no child rows, and childCount
        // stays 0; 1000 by 2000 leaves room for every row in these lists.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.chName).text.toString() }
    }

    private fun assertLoggedOut(activity: MainActivity) {
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertFalse(SessionManager(activity).isLoggedIn())
    }

    @Test
    fun groupsBecomeCategoriesAndEachListsItsChannels() {
        standIn.loginAs("marko", "marko123")
        val activity = open()
        val categories = activity.findViewById<LinearLayout>(R.id.categoryContainer)
        // The groups load asynchronously; two entries means renderCategories has run.
        StandIn.waitUntil { categories.childCount == 2 }
        assertEquals("Sport", (categories.getChildAt(0) as TextView).text.toString())
        // The first group is selected by default, because selectedIndex starts at 0.
        assertTrue(categories.getChildAt(0).isSelected)
        assertEquals(listOf("Sport 1", "Sport 2", "Sport 3"), activity.names())

        // Clicking the second entry must switch the list and move the highlight.
        categories.getChildAt(1).performClick()
        assertEquals(listOf("Film 1", "Film 2"), activity.names())
        assertTrue(categories.getChildAt(1).isSelected)
        assertFalse(categories.getChildAt(0).isSelected)
    }

    @Test
    fun channelRowOpensThePlayerOnItsStream() {
        standIn.loginAs("ana", "ana123")
        val activity = open()
        StandIn.waitUntil { activity.groups.isNotEmpty() }
        // Called only to lay out the rows, so that child 1 exists to be clicked.
        activity.names()
        activity.findViewById<RecyclerView>(R.id.channelList).getChildAt(1).performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        // The second row's stream URL is expected to be the server's base URL followed by
        // stream/12.
        assertEquals(standIn.baseUrl + "stream/12", player.getStringExtra("STREAM_URL"))
    }

    @Test
    fun expiredSubscriptionsLogOut() {
        standIn.loginAs("stari", "stari123")
        val activity = open()
        StandIn.waitUntil { activity.isFinishing }
        assertEquals("Pretplata je istekla. Molimo kontaktirajte administratora.", ShadowToast.getTextOfLatestToast())
        assertLoggedOut(activity)
    }

    @Test
    fun rejectedSessionLogsOut() {
        // A saved token that the server rejects, so loading the channels ends in a logout.
        SessionManager(org.robolectric.RuntimeEnvironment.getApplication()).saveToken("istekao")
        val activity = open()
        StandIn.waitUntil { activity.isFinishing }
        assertLoggedOut(activity)
    }

    @Test
    fun logoutClearsSessionAndProfileOpens() {
        standIn.loginAs("marko", "marko123")
        val activity = open()
        // Profile is checked first, because logout finishes the activity.
        activity.findViewById<View>(R.id.btnProfile).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.btnLogout).performClick()
        assertLoggedOut(activity)
    }
}
