/*
 * Wraps a continuation so that resuming it resumes the delegate, while code running under it sees
 * a separately supplied coroutine context. It also links into the caller chain for stack walking.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class DelegatingContinuation implements Continuation, CoroutineStackFrame {

    public final Continuation delegate;
    public final CoroutineContext context;

    public DelegatingContinuation(Continuation delegate, CoroutineContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        // Exposes the delegate as the caller frame only when the delegate is itself a stack frame,
        // so stack walks continue through it. Otherwise the chain ends here.
        return delegate instanceof CoroutineStackFrame ? (CoroutineStackFrame) delegate : null;
    }

    // This frame has no stack trace element of its own.
    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public CoroutineContext getContext() {
        // Returns the stored context rather than the delegate's, so the two can differ.
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

}
