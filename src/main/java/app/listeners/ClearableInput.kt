package app.listeners

import android.widget.EditText

/**
 * A field with a clear icon, shown while the field holds text.
 */
class ClearableInput(@JvmField val input: EditText?) {
    var iconVisible = false

    fun refreshState() {
        iconVisible = !input?.text.isNullOrEmpty()
    }
}
