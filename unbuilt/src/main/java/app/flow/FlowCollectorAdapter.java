/*
 * Adapts an event subscriber to FlowCollector, so each emitted value goes to its handleEvent.
 */
package app.flow;

import kotlin.Unit;
import app.events.EventSubscriber;
import app.events.EventSubscriberScope;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class FlowCollectorAdapter implements FlowCollector {
    public final EventSubscriber target;

    public FlowCollectorAdapter(EventSubscriberScope target) {
        // Takes a scope but stores it as an EventSubscriber, so the scope type must be a subtype
        // of it.
        this.target = target;
    }

    @Override
    public Object emit(Object object, Continuation continuation) {
        Object handleEvent = target.handleEvent(object, continuation);
        // Returns the suspension marker unchanged, so emit suspends whenever handleEvent does;
        // other results become Unit.
        return handleEvent == CoroutineSingletons.COROUTINE_SUSPENDED ? handleEvent : Unit.INSTANCE;
    }

}
