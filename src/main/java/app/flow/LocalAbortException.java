/*
 * Defines a cancellation exception with a message chosen by the caller and no stack trace.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class LocalAbortException extends CancellationException {

    public LocalAbortException(String message) {
        super(message);
    }


    /**
     * An empty trace avoids the cost of capturing the stack each time one is created.
     */
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
