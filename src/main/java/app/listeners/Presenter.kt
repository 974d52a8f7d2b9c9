/*
 * Single-method click handler interface, so a lambda can implement it.
 */
package app.listeners

fun interface Presenter {
    fun handleClick()
}
