package app.listeners

import android.text.method.PasswordTransformationMethod
import android.widget.EditText

/**
 * A password field with a show/hide toggle, checked while the password shows in plain text.
 */
class PasswordToggle(@JvmField val passwordField: EditText?) {
    var checked = false

    fun refreshState() {
        checked = passwordField?.transformationMethod !is PasswordTransformationMethod
    }
}
