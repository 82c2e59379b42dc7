/*
 * Supplies the shared Bluetooth logger tagged "Gatt"; GattUtils passes its single INSTANCE to
 * LazyKt.lazy, so it runs at most once.
 */
package ble.gatt;

import app.bluetooth.BluetoothLoggerKt;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class GattLoggerSupplier extends Lambda<Logger> implements Function0<Logger>
{
	public static final GattLoggerSupplier INSTANCE = new GattLoggerSupplier();
	public GattLoggerSupplier() {
		super(0);
	}

	@Override
	public final Logger invoke() {
		return BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).withTag("Gatt");
	}
}
