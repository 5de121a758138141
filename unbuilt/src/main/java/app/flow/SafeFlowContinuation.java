/*
 * A continuation that resumes a suspended SafeFlowEmitter.emit by calling emit again with itself.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SafeFlowContinuation extends ContinuationImpl {
    public final SafeFlowEmitter owner;
    public Object result;
    public int stateBits;


    public SafeFlowContinuation(SafeFlowEmitter owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of stateBits and keeps the resume value in result. emit gets null as
        // its value argument.
        this.stateBits |= 0x80000000;
        return owner.emit(null, this);
    }


}
