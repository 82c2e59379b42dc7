/*
 * Supplies the shared Bluetooth logger tagged "GattWrapper". GattUtils wraps the single INSTANCE
 * in LazyKt.lazy, so the logger is built on first use and reused.
 */
package ble.gatt;

import app.bluetooth.BluetoothLoggerKt;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class GattWrapperLoggerSupplier extends Lambda<Logger> implements Function0<Logger>
{
    public static final GattWrapperLoggerSupplier INSTANCE = new GattWrapperLoggerSupplier();

    public GattWrapperLoggerSupplier()
    {
        super(0);
    }

    @Override
    public final Logger invoke()
    {
        return BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).withTag("GattWrapper");
    }
}
