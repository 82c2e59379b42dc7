package ble.gatt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Serial queue for GATT operations: one task runs at a time, and completeCurrent marks the running one
 * done so the next can start.
 */
public interface CallbackQueue {
    void shutdown();

    void enqueue(Function0<Boolean> callback);

    void postDelayed(long timeout, Function0<Unit> callback);

    void completeCurrent();
}
