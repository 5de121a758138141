/*
 * Pairs a tag with a work spec id as two immutable fields.
 */
package app.ui.core

class TagWorkSpecPair (
    @JvmField val tag: String,
    @JvmField val workSpecId: String
)
