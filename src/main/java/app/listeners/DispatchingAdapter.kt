/*
 * Adapts one target object to several callback interfaces: media3 ListenerSet events, a Consumer,
 * an ActivityResultCallback for scan results and a seek time converter. Each method casts target
 * to the type it needs, so the target must match whichever role the instance is registered for,
 * and only invoke(listener) reads type.
 */
package app.listeners

import com.journeyapps.barcodescanner.ScanIntentResult
import app.subtitle.CueSink

import androidx.activity.result.ActivityResultCallback
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming

import com.example.consports.LinkTvActivity

// One callback object for several listener types; where an interface is shared, [type] picks the branch.
class DispatchingAdapter(val target: Any, val type: Int) : ListenerSet.Event<Player.Listener>,
    ListenerSet.IterationFinishedEvent<Player.Listener>, Consumer<Any>, ActivityResultCallback<ScanIntentResult> {

    // ListenerSet.Event
    override fun invoke(listener: Player.Listener) {
        when (type) {
            // Type 2 sends the target as Tracks, and every other value sends it as MediaMetadata.
            2 -> listener.onTracksChanged(target as Tracks)
            else -> listener.onMediaMetadataChanged(target as MediaMetadata)
        }
    }

    // ListenerSet.IterationFinishedEvent
    override fun invoke(listener: Player.Listener, flags: FlagSet) {
        listener.onEvents(target as SimpleBasePlayer, Player.Events(flags))
    }

    // ActivityResultCallback
    override fun onActivityResult(result: ScanIntentResult) {
        // A null result does nothing; otherwise the code is trimmed, upper-cased and cut to at
        // most 6 characters, so " ab12cd9 " becomes AB12CD, which is shown in etCode and passed to
        // connect.
        result.contents?.let { code ->
            val cleanCode = code.trim().uppercase().take(6)
            (target as LinkTvActivity).etCode.setText(cleanCode)
            (target as LinkTvActivity).connect(cleanCode)
        }
    }

    // Consumer
    override fun accept(event: Any) {
        // Every type needs a CueSink target.
        (target as CueSink).onCues(event as CuesWithTiming)
    }

    // BinarySearchSeeker.SeekTimestampConverter
    fun timeUsToTargetTime(timeUs: Long): Long {
        // Converts a time in microseconds to a sample number of the FLAC stream.
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }
}
