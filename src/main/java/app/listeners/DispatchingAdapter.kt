package app.listeners

import app.events.EventSink
import app.relay.ClickRelay
import app.scanner.ScanResult
import app.subtitle.CueSink

import android.view.Display

import androidx.activity.result.ActivityResultCallback
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.exoplayer.video.VideoFrameReleaseHelper
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor

import com.example.consports.LinkTvActivity

// One callback object for several listener types; where an interface is shared, [type] picks the branch.
class DispatchingAdapter(val target: Any, val type: Int) : ListenerSet.Event<Player.Listener>,
    ListenerSet.IterationFinishedEvent<Player.Listener>, ClickRelay, DefaultTrackSelector.TrackInfo.Factory<Nothing>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory, VideoFrameReleaseHelper.DisplayHelper.Listener,
    BinarySearchSeeker.SeekTimestampConverter, EventSink, Consumer<Any?>, ActivityResultCallback<ScanResult> {

    // ListenerSet.Event
    override fun invoke(listener: Player.Listener) {
        // Type 2 expects a Tracks target; any other value casts the target to MediaMetadata, so a
        // mismatched type throws ClassCastException.
        when (type) {
            2 -> SimpleBasePlayer.d(target as Tracks, listener)
            else -> SimpleBasePlayer.G(target as MediaMetadata, listener)
        }
    }

    // ListenerSet.IterationFinishedEvent
    override fun invoke(listener: Player.Listener, flags: FlagSet) {
        SimpleBasePlayer.t(target as SimpleBasePlayer, listener, flags)
    }

    // ActivityResultCallback
    override fun onActivityResult(result: ScanResult) {
        // A result without contents changes nothing. The code is trimmed, uppercased and cut to
        // six characters, e.g. " ab12cd9 " becomes "AB12CD", and the same value is shown and used
        // to connect.
        result.contents?.let { code ->
            val cleanCode = code.trim().uppercase().take(6)
            (target as LinkTvActivity).etCode.setText(cleanCode)
            (target as LinkTvActivity).connect(cleanCode)
        }
    }

    // Consumer
    override fun accept(event: Any?) {
        // Type 11 hands the cues to the SubtitleExtractor target; any other type needs a CueSink
        // target.
        when (type) {
            11 -> SubtitleExtractor.a(target as SubtitleExtractor, event as CuesWithTiming)
            else -> (target as CueSink).onCues(event as CuesWithTiming)
        }
    }

    /**
     * The target must be a FragmentedMp4Extractor and the argument a Track, or the casts throw.
     */
    override fun apply(track: Any?): Any? {
        return (target as FragmentedMp4Extractor).modifyTrack(track as Track)
    }

    // DefaultTrackSelector.TrackInfo.Factory
    override fun create(
        rendererIndex: Int,
        group: TrackGroup,
        adaptiveSupport: IntArray
    ): List<Nothing> {
        // This cast is unchecked: only the List type is known at runtime, not its elements.
        @Suppress("UNCHECKED_CAST")
        return DefaultTrackSelector.c(
            target as DefaultTrackSelector.Parameters,
            rendererIndex, group, adaptiveSupport
        ) as List<Nothing>
    }

    // TrackSelectionUtil.AdaptiveTrackSelectionFactory
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        return RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    }

    // VideoFrameReleaseHelper.DisplayHelper.Listener
    override fun onDefaultDisplayChanged(defaultDisplay: Display?) {
        VideoFrameReleaseHelper.a(target as VideoFrameReleaseHelper, defaultDisplay)
    }

    // BinarySearchSeeker.SeekTimestampConverter
    override fun timeUsToTargetTime(timeUs: Long): Long {
        // The binary search runs in FLAC sample numbers rather than microseconds, e.g. one second
        // at 44100 Hz maps to sample 44100.
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }
}
