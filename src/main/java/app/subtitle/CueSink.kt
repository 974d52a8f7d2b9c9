/*
 * Single-method callback that takes one CuesWithTiming; the tests pass a lambda as it.
 */
package app.subtitle

import androidx.media3.extractor.text.CuesWithTiming

fun interface CueSink {
    fun onCues(cues: CuesWithTiming)
}
