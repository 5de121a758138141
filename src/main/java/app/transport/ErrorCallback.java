package app.transport;

/**
 * The callback interface for client to get notified when an error occurs.
 */
public interface ErrorCallback {
    /**
     * Receives the exception that describes the failure being reported.
     */
    void onError(Exception exception);
}
