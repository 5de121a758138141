/*
 * A continuation that resumes a suspended FlowEmitter.emit by calling emit again with itself.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public final FlowEmitter owner;
    public Object result;
    public int stateBits;
    public Object savedArg;
    public FlowEmitter ownerRef;

    public FlowEmitContinuation(FlowEmitter owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of stateBits and keeps the resume value in result. emit receives null
        // as its value, so the resume value reaches it only through this object.
        this.stateBits |= 0x80000000;
        return owner.emit(null, this);
    }

}
