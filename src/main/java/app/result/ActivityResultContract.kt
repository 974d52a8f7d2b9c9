package app.result

import android.content.Intent
import androidx.fragment.app.D_2
import sync.SynchronousResult

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(
        context: D_2,
        input: I,
    ): Intent

    abstract fun parseResult(
        intent: Intent?,
        resultCode: Int
    ): O

    /**
     * The default returns null, meaning no result is available without launching.
     */
    open fun getSynchronousResult(
        context: D_2,
        input: I
    ): SynchronousResult<O>? = null
}
