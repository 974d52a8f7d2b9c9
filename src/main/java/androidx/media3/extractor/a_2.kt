package androidx.media3.extractor

import android.view.View
import androidx.media3.common.text.Cue
import androidx.media3.extractor.metadata.id3.Id3Decoder
import androidx.media3.extractor.mp3.Mp3Extractor
import androidx.media3.extractor.mp4.Mp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.CuesWithTimingSubtitle
import dispatch.Payload
import dispatch.Receiver
import dispatch.ReceiverAction
import functions.EventSink
import java.lang.reflect.Constructor
import viewinsets.InsetsListener
import viewinsets.WindowInsetsData

/**
 * Serves several small callbacks; [c] selects which behaviour each call runs.
 */
class a_2(@JvmField val c: Int) :
    ReceiverAction, InsetsListener, Id3Decoder.FramePredicate,
    EventSink,
    DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier {

    /**
     * Codes 7 to 10 each map to one receiver call; any other code resets the receiver.
     */
    override fun accept(receiver: Receiver, payload: Payload) {
        when (c) {
            7 -> receiver.add(payload)
            8 -> receiver.remove(payload)
            9 -> receiver.replace(payload)
            10 -> receiver.clear()
            else -> receiver.reset()
        }
    }

    /**
     * Codes 4 and 5 are handled; any other code treats the input as CuesWithTiming, so a
     * mismatched input throws ClassCastException.
     */
    override fun apply(input: Any?): Any? = when (c) {
        4 -> Mp4Extractor.a(input as Track)
        5 -> (input as Cue).toSerializableBundle()
        else -> CuesWithTimingSubtitle.a(input as CuesWithTiming)
    }

    /**
     * Code 2 applies the ID3 rule; every other code applies the MP3 rule.
     */
    override fun evaluate(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean =
        when (c) {
            2 -> Id3Decoder.a(majorVersion, id0, id1, id2, id3)
            else -> Mp3Extractor.b(majorVersion, id0, id1, id2, id3)
        }

    /**
     * Code 0 picks one constructor; every other code picks the other.
     */
    override fun getConstructor(): Constructor<out Extractor>? = when (c) {
        0 -> DefaultExtractorsFactory.b()
        else -> DefaultExtractorsFactory.c()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsData): WindowInsetsData {
        when (c) {
            12 -> {
                val bars = insets.impl.getInsets(7)
                // Sides get 16 and bottom 8; top adds the bar height, so a bar top of 24 gives 40.
                view.setPadding(16, 16 + bars.top, 16, 8)
            }
            else -> {
                val bars = insets.impl.getInsets(7)
                view.setPadding(16, 16 + bars.top, 16, 8)
            }
        }
        // The same insets object passed in is returned.
        return insets
    }

}
