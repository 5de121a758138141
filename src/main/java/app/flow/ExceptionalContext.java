/*
 * Pairs a coroutine context with a Throwable and forwards every context operation to the wrapped
 * context.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionalContext implements CoroutineContext {
    /**
     * Only held as a field; none of the context operations below read it.
     */
    public final Throwable cause;
    public final CoroutineContext delegate;

    public ExceptionalContext(CoroutineContext delegate, Throwable cause) {
        this.cause = cause;
        this.delegate = delegate;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        return delegate.get(key);
    }

    /**
     * minusKey and plus return the delegate's results, so the context they return no longer
     * carries this wrapper or its cause.
     */
    @Override
    public CoroutineContext minusKey(Key<?> key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return delegate.plus(coroutineContext);
    }


}
