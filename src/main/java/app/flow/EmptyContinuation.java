/*
 * Provides one shared continuation with an empty context that ignores whatever result it is
 * resumed with.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

@SuppressWarnings("KotlinInternalInJava")
public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();


    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    /**
     * Values and failures are both dropped, so an exception passed here goes nowhere.
     */
    @Override
    public void resumeWith(Object result) {}

}
