/*
 * Supplies one shared flow collector that discards every value emitted to it.
 */
package app.flow;

import kotlin.Unit;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;

public final class NoOpCollector implements FlowCollector {

    public static final NoOpCollector INSTANCE = new NoOpCollector();

    /**
     * Returns Unit at once and never suspends, so the upstream flow keeps emitting without
     * waiting.
     */
    @Override
    public Object emit(Object object, Continuation continuation) {
        return Unit.INSTANCE;
    }

}
