/*
 * Single callback through which a page bridge hands an action and its data upward.
 */
package bridge

/**
 * What a page bridge asks of the view that holds it, such as ("load", script).
 */
interface NativeBridgeHost {
    fun invoke(action: String, data: Any?)
}
