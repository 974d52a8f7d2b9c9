package dispatch

/**
 * What a [ReceiverAction] hands to a [Receiver].
 */
interface Payload
