/*
 * A subscriber that treats LocalAbortException as caught and leaves every other cause to
 * cancelWithCause.
 */
package app.flow;

import app.scope.AbstractSubscriber;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class CatchingSubscriber extends AbstractSubscriber {

    public CatchingSubscriber(Continuation continuation, CoroutineContext parentContext) {
        super(continuation, parentContext);
    }

    @Override
    public final boolean shouldCatch(Throwable cause) {
        // Short-circuits, so cancelWithCause is never called for a LocalAbortException.
        return cause instanceof LocalAbortException || cancelWithCause(cause);
    }


}
