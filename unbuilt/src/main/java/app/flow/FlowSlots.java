/*
 * Declares per-slot checks: whether a value can be emitted to a slot, and which continuations it
 * holds.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class FlowSlots {

    public abstract boolean canEmitTo(FlowSlot slot);
    public abstract Continuation[] getContinuations(FlowSlot slot);

}
