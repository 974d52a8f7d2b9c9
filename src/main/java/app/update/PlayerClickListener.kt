/*
 * Handles player-screen clicks: mode 0 closes the activity, and any other mode resets retryCount,
 * hides the error and controls overlay, shows loading and restarts playback.
 */
package app.update

import com.example.consports.PlayerActivity
import com.example.consports.R

class PlayerClickListener(
    private val activity: PlayerActivity,
    private val mode: Int,
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (mode) {
            0 -> activity.finish()
            else -> {
                activity.retryCount = 0
                activity.tvError.visibility = android.view.View.GONE
                activity.findViewById<android.view.View>(R.id.controlsOverlay).visibility = android.view.View.GONE
                activity.loadingIndicator.visibility = android.view.View.VISIBLE
                // Stop then prepare re-prepares the current media, and a null player skips all
                // three calls.
                activity.player?.stop()
                activity.player?.prepare()
                activity.player?.playWhenReady = true
            }
        }
    }
}
