/*
 * Builds the Bluetooth logger tagged "ClassicCharacteristic" as a no-argument function, so
 * ClassicCharacteristicProvider can create it lazily.
 */
package app.bluetooth2;

import app.bluetooth.BluetoothLoggerKt;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ClassicCharacteristicFactory extends Lambda<Logger> implements Function0<Logger> {
    /**
     * Shared instance handed to the lazy holder.
     */
    public static final ClassicCharacteristicFactory INSTANCE = new ClassicCharacteristicFactory();

    public ClassicCharacteristicFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).withTag("ClassicCharacteristic");
    }
}
