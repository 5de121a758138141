/*
 * Turns each dispatched event into a result for the subscriber: a success carrying the target's
 * detail on a match, otherwise the shared empty result.
 */
package app.dispatch;

import channel.EventSink;
import channel.EventSubscriber;
import result.EventResult;
import result.EventResultEmpty;
import result.EventResultSuccess;

/**
 * Sends an {@link EventResult} for each dispatched value, chosen by the {@link EventTarget}.
 */
public final class EventDispatcher {

    public final EventTarget sink;
    public final EventSubscriber subscriber;

    public EventDispatcher(EventTarget sink, EventSubscriber subscriber) {
        this.sink = sink;
        this.subscriber = subscriber;
    }

    public final void dispatch(Object event) {
        // The subscriber must also be an EventSink, or the cast on the send throws
        // ClassCastException.
        EventResult value = sink.matches(event) ? new EventResultSuccess(sink.getDetail()) : EventResultEmpty.INSTANCE;

        ((EventSink) subscriber).send(value);
    }
}
