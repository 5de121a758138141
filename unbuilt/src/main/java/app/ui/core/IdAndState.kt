/*
 * Holds a mutable id and an integer state, where two instances are equal only when both fields
 * match.
 */
package app.ui.core

import p.o0_2

class IdAndState {
    @JvmField
    var id: String? = null

    @JvmField
    var state = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) return false
        return id == other.id && state == other.state
    }

    override fun hashCode(): Int {
        // Requires id to be set: when id is null, the !! throws before any hash is built.
        val result = id!!.hashCode() * 31
        return o0_2.g(state) + result
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=${u0.o_2.e(state)})"
    }
}
