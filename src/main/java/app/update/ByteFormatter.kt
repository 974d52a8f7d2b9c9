/*
 * Formats a byte as signed decimal when mode is 0, otherwise as two-digit lowercase hex.
 */
package app.update

class ByteFormatter(private val mode: Int) : (Byte) -> String {
    companion object {
        @JvmField
        val BYTE_TO_STRING = ByteFormatter(0)
        @JvmField
        val BYTE_TO_HEX = ByteFormatter(1)
    }

    override fun invoke(b: Byte): String = when (mode) {
        0 -> b.toString()
        else -> "%02x".format(b)
    }
}
