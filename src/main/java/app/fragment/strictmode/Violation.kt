/*
 * Base exception for strict-mode violations, carrying the offending fragment.
 */
package app.fragment.strictmode

import androidx.fragment.app.Fragment

abstract class Violation(
    @JvmField val fragment: Fragment, message: String?) : RuntimeException(message)
