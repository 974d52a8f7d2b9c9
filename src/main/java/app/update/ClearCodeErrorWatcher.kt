/*
 * Clears the error on the activity's code field whenever the user edits its text, so a stale error
 * disappears while typing.
 */
package app.update

import android.text.Editable
import android.text.TextWatcher
import com.example.consports.LinkTvActivity

class ClearCodeErrorWatcher(private val activity: LinkTvActivity) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            activity.codeLayout.error = null
        }

        /**
         * Only the after-change callback does anything; the other two are no-ops.
         */
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            // ignore
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // ignore
        }

    }
