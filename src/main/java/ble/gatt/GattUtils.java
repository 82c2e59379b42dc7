/*
 * Static helpers for the GATT classes: two lazily created tagged loggers, the descriptor UUID that
 * setNotify looks for on characteristics, and readable connection-state names for log lines.
 */
package ble.gatt;

import android.bluetooth.BluetoothProfile;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

import java.util.UUID;

public final class GattUtils
{
	/**
	 * Built on the first getGattLogger call and reused afterwards.
	 */
	private static final Lazy gattLogger = LazyKt.lazy(GattLoggerSupplier.INSTANCE);
	private static final Lazy gattWrapperLogger = LazyKt.lazy(GattWrapperLoggerSupplier.INSTANCE);
	private static final UUID clientConfigUuid = new UUID(45088566677504L, -9223371485494954757L);

	public static final String connectionStateName(int newState)
	{
		return stateToString(newState);
	}
	/**
	 * Returns the same lazily created logger whatever Companion is passed.
	 */
	public static final Logger getGattLogger(Logger.Companion loggerKey)
	{
		return (Logger)gattLogger.getValue();
	}
	public static final Logger getGattWrapperLogger(Logger.Companion loggerKey)
	{
		return (Logger)gattWrapperLogger.getValue();
	}

	public static final UUID getClientConfigUuid() {
		return clientConfigUuid;
	}
	/**
	 * Maps the BluetoothProfile state constants to names; any other value gives "STATE_UNKNOWN".
	 */
	private static String stateToString(int state)
	{
		switch(state)
		{
			default:
			{
				return "STATE_UNKNOWN";
			}
			case BluetoothProfile.STATE_CONNECTING:
			{
				return "STATE_CONNECTING ";
			}
			case BluetoothProfile.STATE_CONNECTED:
			{
				return "STATE_CONNECTED ";
			}
			case BluetoothProfile.STATE_DISCONNECTED:
			{
				return "STATE_DISCONNECTED ";
			}
			case BluetoothProfile.STATE_DISCONNECTING:
			{
				return "STATE_DISCONNECTING ";
			}			
		}
	}
	
}
