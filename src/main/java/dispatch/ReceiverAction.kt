/*
 * Single-method action that applies one Payload to a Receiver; SmallCallbacks implements it by
 * code.
 */
package dispatch

fun interface ReceiverAction {
    fun accept(receiver: Receiver, payload: Payload)
}
