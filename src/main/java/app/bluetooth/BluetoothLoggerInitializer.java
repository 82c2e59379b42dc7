/*
 * Creates the logger named Bluetooth; the 0 passed to Lambda is its arity, and INSTANCE is the
 * single initializer handed to BluetoothLoggerKt's lazy holder.
 */
package app.bluetooth;

import logging.Logger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BluetoothLoggerInitializer extends Lambda<Logger> implements Function0<Logger> {

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("Bluetooth");
    }

    public BluetoothLoggerInitializer() {
        super(0);
    }

    public static final BluetoothLoggerInitializer INSTANCE = new BluetoothLoggerInitializer();
}
