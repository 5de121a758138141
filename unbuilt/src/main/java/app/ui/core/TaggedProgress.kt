/*
 * Pairs an optional tag with a progress value as two immutable fields.
 */
package app.ui.core

class TaggedProgress (
    @JvmField val tag: String?,
    @JvmField val progress: v3.h_2
)
