package dispatch

/**
 * Takes the changes that a [ReceiverAction] sends it, one [Payload] at a time.
 */
interface Receiver {
    fun add(payload: Payload)
    fun remove(payload: Payload)
    fun replace(payload: Payload)
    fun clear()
    fun reset()
}
