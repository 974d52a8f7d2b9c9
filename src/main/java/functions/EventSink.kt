package functions

/**
 * Turns one input into one output.
 */
fun interface EventSink {
    fun apply(input: Any?): Any?
}
