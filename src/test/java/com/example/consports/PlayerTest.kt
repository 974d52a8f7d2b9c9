/*
 * Opens PlayerActivity under Robolectric on channel 21's stream from a freshly started API server.
 * One test steps the main looper's clock until the stream has been requested twice. The other
 * sends errors straight to a PlayerStateListener until the retry limit is passed, then uses the
 * error overlay's buttons.
 */
package com.example.consports

import android.content.Intent
import android.view.View
import androidx.media3.common.PlaybackException
import app.update.PlayerStateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Field initializers run in order, so the server is up and its address is set before the
     * activity below is built and starts loading.
     */
    private val standIn = StandIn.fresh()
    private val activity = Robolectric.buildActivity(
        PlayerActivity::class.java,
        Intent().putExtra("STREAM_URL", standIn.baseUrl + "stream/21").putExtra("CHANNEL_NAME", "Film 1"),
    ).setup().get()
    private val overlay = activity.findViewById<View>(R.id.controlsOverlay)

    @Test
    fun playerRequestsTheChannelsStreamAndRetriesItsError() {
        StandIn.waitUntil(stepMs = 50) { "/stream/21" in standIn.requests }
        // No decoder reads the stand-in's stream: the error is retried after 3 s.
        StandIn.waitUntil(stepMs = 50) { activity.retryCount > 0 }
        // At 500 ms a turn, the 3 s wait passes in about six turns, and a second request shows
        // that the retry reopened the stream.
        StandIn.waitUntil(stepMs = 500) { standIn.requests.count { it == "/stream/21" } > 1 }
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun twentyRetriesThenTheErrorAndAManualRetry() {
        val listener = PlayerStateListener(activity, activity.player!!)
        val error = PlaybackException("Nema signala", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        // The stream's own error may already have counted one.
        while (activity.retryCount < 20) listener.onPlayerError(error)
        assertEquals(View.GONE, overlay.visibility)
        listener.onPlayerError(error)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.VISIBLE, activity.tvError.visibility)
        assertEquals("Greska: Nema signala", activity.tvError.text.toString())

        activity.findViewById<View>(R.id.btnRetry).performClick()
        assertEquals(0, activity.retryCount)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(View.VISIBLE, activity.loadingIndicator.visibility)
        activity.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(activity.isFinishing)
    }
}
