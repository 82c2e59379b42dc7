package app.mirivo;

/**
 * Told when the system UI opens again (no pinpad reader is preparing or present) and when a
 * pinpad reader entering Preparing closes it. The pinpad reader component implements it.
 */
public interface FlowCallbacks {
    void onOpened();

    void onClosed();
}
