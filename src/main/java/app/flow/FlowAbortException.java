/*
 * Defines a cancellation exception without a stack trace that records which collector it refers
 * to.
 */
package app.flow;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAbortException extends CancellationException {

    /**
     * Transient, so the collector is left out if the exception is serialized.
     */
    public final transient FlowCollector collector;

    public FlowAbortException(FlowCollector collector) {
        super("Flow was aborted, no more elements needed");
        this.collector = collector;
    }

    /**
     * Skips the stack walk and leaves an empty trace, which keeps each new instance cheap to
     * create and throw.
     */
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
