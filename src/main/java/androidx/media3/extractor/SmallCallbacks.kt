/*
 * Implements four callback interfaces in one class, and the constructor integer picks the branch
 * each call takes. Nothing is shared but that fixed code, and a code that none of a method's cases
 * list falls to that method's else branch.
 */
package androidx.media3.extractor

import android.view.View
import androidx.media3.common.text.Cue
import androidx.media3.extractor.metadata.id3.Id3Decoder
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import dispatch.Payload
import dispatch.Receiver
import dispatch.ReceiverAction
import com.google.common.base.Function
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.C

/**
 * Serves several small callbacks; [code] selects which behaviour each call runs.
 */
class SmallCallbacks(@JvmField val code: Int) :
    ReceiverAction, OnApplyWindowInsetsListener, Id3Decoder.FramePredicate,
    Function<Any?, Any?> {

    /**
     * Codes 7 to 10 select add, remove, replace or clear; any other code resets the receiver.
     */
    override fun accept(receiver: Receiver, payload: Payload) {
        when (code) {
            7 -> receiver.add(payload)
            8 -> receiver.remove(payload)
            9 -> receiver.replace(payload)
            10 -> receiver.clear()
            else -> receiver.reset()
        }
    }

    /**
     * Code 4 only casts the input and code 5 builds a cue bundle. Any other code returns the start
     * time, with C.TIME_UNSET mapped to 0.
     */
    override fun apply(input: Any?): Any? = when (code) {
        4 -> input as Track?
        5 -> (input as Cue).toSerializableBundle()
        else -> (input as CuesWithTiming).startTimeUs.let { if (it == C.TIME_UNSET) 0L else it }
    }

    /**
     * Outside code 2, only COMM and MLLT frames pass. When majorVersion is 2 the fourth id is
     * ignored, so C, O, M followed by any id3 is accepted.
     */
    override fun evaluate(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean =
        when (code) {
            2 -> Id3Decoder.NO_FRAMES_PREDICATE.evaluate(majorVersion, id0, id1, id2, id3)
            else -> (id0 == 'C'.code && id1 == 'O'.code && id2 == 'M'.code && (id3 == 'M'.code || majorVersion == 2)) ||
                (id0 == 'M'.code && id1 == 'L'.code && id2 == 'L'.code && (id3 == 'T'.code || majorVersion == 2))
        }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (code) {
            12 -> {
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // For example, a top bar inset of 24 gives top padding of 40.
                view.setPadding(16, 16 + bars.top, 16, 8)
            }
            else -> {
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(16, 16 + bars.top, 16, 8)
            }
        }
        return insets
    }

}
