/*
 * Plays the STREAM_URL extra in an ExoPlayer shown in the PlayerView, with the CHANNEL_NAME extra
 * as its title. Playback starts as soon as the player is ready. The retry and close buttons are
 * wired through PlayerClickListener with codes 1 and 0. PlayerStateListener receives both the
 * activity and the player, and it can reach the public fields and showError. onDestroy cancels the
 * scope, then releases the player and clears the reference.
 */
package com.example.consports

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.update.PlayerClickListener
import app.update.PlayerStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Plays the stream URL given as STREAM_URL; PlayerStateListener retries errors.
 */
class PlayerActivity : AppCompatActivity() {
    val scope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Nullable, so it can be dropped in onDestroy after release.
     */
    var player: ExoPlayer? = null
    var retryCount = 0
    lateinit var tvError: TextView
    lateinit var loadingIndicator: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        tvError = findViewById(R.id.tvError)
        loadingIndicator = findViewById(R.id.loadingIndicator)
        // A missing CHANNEL_NAME extra gives a null string, which leaves the title empty.
        findViewById<TextView>(R.id.tvChannelName).text = intent.getStringExtra("CHANNEL_NAME")
        findViewById<View>(R.id.btnRetry).setOnClickListener(PlayerClickListener(this, 1))
        findViewById<View>(R.id.btnClose).setOnClickListener(PlayerClickListener(this, 0))

        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        findViewById<PlayerView>(R.id.playerView).player = exoPlayer
        // The listener is added before prepare(), so it sees the first state changes and errors.
        exoPlayer.addListener(PlayerStateListener(this, exoPlayer))
        // A missing STREAM_URL becomes an empty URI rather than a null.
        exoPlayer.setMediaItem(MediaItem.fromUri(intent.getStringExtra("STREAM_URL").orEmpty()))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    fun showError(message: String) {
        tvError.text = message
        tvError.visibility = View.VISIBLE
        // The controls overlay is shown together with the error text.
        findViewById<View>(R.id.controlsOverlay).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        scope.cancel()
        player?.release()
        // Cleared after release so the released instance is not reached through this field again.
        player = null
        super.onDestroy()
    }
}
