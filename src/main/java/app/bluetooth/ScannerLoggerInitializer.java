/*
 * Builds the scanner logger by tagging the shared Bluetooth logger with Scanner, so creating it
 * also forces the Bluetooth logger into existence; ScannerLoggerKt's lazy holder invokes it.
 */
package app.bluetooth;

import logging.Logger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScannerLoggerInitializer extends Lambda<Logger> implements Function0<Logger> {

    @Override
    public final Logger invoke() {
        return BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).withTag("Scanner");
    }

    public ScannerLoggerInitializer() {
        super(0);
    }

    public static final ScannerLoggerInitializer INSTANCE = new ScannerLoggerInitializer();
}
