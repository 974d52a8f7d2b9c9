/*
 * Handles a View click according to the integer type fixed at construction: 0 clears a
 * ClearableInput, 1 calls Presenter.handleClick, 2 toggles password masking on a PasswordToggle,
 * and any other value validates the account setup form and starts activation. Each branch casts
 * target with as, so a target that does not match its type throws ClassCastException on click.
 */
package app.listeners

import app.update.activateAccountCoroutine
import kotlinx.coroutines.launch

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import com.example.consports.SetupAccountActivity

class ClickActions(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val clearableInput = target as ClearableInput
                clearableInput.input?.let { editText ->
                    editText.text?.clear()
                    clearableInput.refreshState()
                }
            }

            1 -> (target as Presenter).handleClick()
            2 -> {
                val passwordToggle = target as PasswordToggle
                passwordToggle.passwordField?.let { editText ->
                    val selection = editText.selectionEnd
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selection >= 0) {
                        editText.setSelection(selection)
                    }
                    passwordToggle.refreshState()
                }
            }
            else -> {
                val setupAccountActivity = target as SetupAccountActivity
                // Trimming means surrounding spaces do not count, so a nickname "  ab " trims to
                // length 2 and fails the first check.
                val nickname = setupAccountActivity.usernameInput.text.toString().trim()
                val password = setupAccountActivity.passwordInput.text.toString().trim()
                val confirmPassword = setupAccountActivity.confirmPasswordInput.text.toString().trim()

                // Only the first failing rule shows a toast, checked in this order: nickname
                // length, password length, then whether the two passwords match.
                when {
                    nickname.length < 3 -> Toast.makeText(setupAccountActivity, "Nickname mora imati najmanje 3 karaktera", Toast.LENGTH_SHORT).show()
                    password.length < 6 -> Toast.makeText(setupAccountActivity, "Lozinka mora imati najmanje 6 karaktera", Toast.LENGTH_SHORT).show()
                    password != confirmPassword -> Toast.makeText(setupAccountActivity, "Lozinke se ne poklapaju", Toast.LENGTH_SHORT).show()
                    else -> {
                        // The button is disabled before launching so further taps cannot start a
                        // second activation, and this listener never re-enables it.
                        setupAccountActivity.btnComplete.isEnabled = false
                        setupAccountActivity.btnComplete.text = "Aktivacija..."
                        setupAccountActivity.scope.launch { activateAccountCoroutine(setupAccountActivity, nickname, password) }
                    }
                }
            }
        }
    }
}
