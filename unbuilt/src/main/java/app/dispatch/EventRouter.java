/*
 * Contract for routing event messages: two message checks, then handling a request into a
 * Subscription.
 */
package app.dispatch;

import app.ui.core.EventMessage;
import flow.Subscription;
import request.EventRequest;

public interface EventRouter {

    boolean canHandle(EventMessage message);

    boolean accepts(EventMessage message);

    Subscription handle(EventRequest request);
}
