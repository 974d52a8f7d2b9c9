/*
 * Keeps the loading and error views in step with playback state, loops the stream when it ends,
 * and retries failed playback on the activity's coroutine scope. It shares retryCount with the
 * click listener's manual retry.
 */
package app.update

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.consports.PlayerActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerStateListener(
    private val activity: PlayerActivity,
    private val player: ExoPlayer,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                activity.loadingIndicator.visibility = android.view.View.VISIBLE
                activity.tvError.visibility = android.view.View.GONE
            }
            Player.STATE_READY -> {
                activity.loadingIndicator.visibility = android.view.View.GONE
                activity.tvError.visibility = android.view.View.GONE
                // Resetting here means a stream that recovers gets a fresh budget of 20 automatic
                // retries.
                activity.retryCount = 0
            }
            Player.STATE_ENDED -> {
                activity.loadingIndicator.visibility = android.view.View.GONE
                // An ended stream restarts from position zero and keeps playing.
                player.seekTo(0)
                player.playWhenReady = true
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Retry up to 20 times, restarting the stream after 3 seconds
        if (activity.retryCount < 20) {
            activity.retryCount++
            activity.loadingIndicator.visibility = android.view.View.VISIBLE
            activity.tvError.visibility = android.view.View.GONE
            // The wait runs in a coroutine, so the callback returns at once, and cancelling the
            // scope drops a pending retry.
            activity.scope.launch {
                delay(3000)
                player.stop()
                player.prepare()
                player.playWhenReady = true
            }
        } else {
            activity.loadingIndicator.visibility = android.view.View.GONE
            activity.showError("Greska: ${error.localizedMessage}")
        }
    }
}
