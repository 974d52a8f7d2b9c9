/*
 * Subclasses turn a typed input into an Intent and parse the returned Intent and result code into
 * typed output; synchronous results default to null.
 */
package app.result

import android.content.Intent
import android.content.Context
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(
        context: Context,
        input: I,
    ): Intent

    abstract fun parseResult(
        intent: Intent?,
        resultCode: Int
    ): O

    open fun getSynchronousResult(
        context: Context,
        input: I
    ): SynchronousResult<O>? = null
}
