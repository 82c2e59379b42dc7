/*
 * Keeps the Bluetooth logger in a Kotlin lazy, so it is built on the first getBluetoothLogger call
 * and reused afterwards; the companion argument is ignored.
 */
package app.bluetooth;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class BluetoothLoggerKt {

    public static final Logger getBluetoothLogger(Logger.Companion companion) {
        return (Logger)logger.getValue();
    }

    private static final Lazy logger = LazyKt.lazy(BluetoothLoggerInitializer.INSTANCE);
}
