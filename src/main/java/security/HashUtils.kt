/*
 * Formats each byte as two hex digits, so [10, -1] gives 0A:FF.
 */
package security

object HashUtils {
    /** Colon-separated upper-case hex pairs, such as "67:AE:1E". */
    fun toHexString(bytes: ByteArray): String = bytes.joinToString(":") { "%02X".format(it) }
}
