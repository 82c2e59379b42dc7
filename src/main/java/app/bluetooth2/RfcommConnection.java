/*
 * Owns one RFCOMM link to a device service and lazily creates an RfcommTransport shared by its
 * readers and writers. The transport reports back through three callback objects. An established
 * connection clears the disconnect timestamp, and a closed one records it and drops the transport.
 * canTryConnect makes a new transport wait until ten seconds have passed since the last
 * disconnect, a link state of 2 arrives, or close is called. One lock guards all mutable state,
 * and its condition carries these wake-ups.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.bluetooth.ConnectionLock;
import app.bluetooth.FrameReader;
import app.bluetooth.FrameWriter;
import logging.Logger;

/**
 * Measures the lag between the loss of a connection and the next connection attempt
 * to give the Android Bluetooth stack some time.
 */
public final class RfcommConnection implements BluetoothScannerHandle {
	private final ConnectionLock config;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition stateChanged = lock.newCondition();
	private final BluetoothDevice device;
	private final UUID serviceUuid;
	private final Logger logger;
	/**
	 * Null until first use and again after the transport reports closed, so the next open builds a
	 * fresh socket.
	 */
	private BluetoothTransport transport;
	private volatile boolean closed;
	/**
	 * Zero means no reconnection delay is pending.
	 */
	private long lastDisconnectTime;

	public RfcommConnection(BluetoothDevice device, UUID serviceUuid, ConnectionLock config) {
		this.device = device;
		this.serviceUuid = serviceUuid;
		this.config = config;
		this.logger = ClassicCharacteristicProvider.getClassicCharacteristic(Logger.Companion).withTag(device.getAddress());
	}

	/**
	 * These static entry points let the callback objects reach the private handlers.
	 */
	public static void dispatchConnectionEstablished(RfcommConnection connection) {
		connection.onConnectionEstablished();
	}

	public static void dispatchConnectionClosed(RfcommConnection connection) {
		connection.onConnectionClosed();
	}

	public static boolean checkCanTryConnect(RfcommConnection connection) {
		return connection.canTryConnect();
	}

	@Override
	public UUID getUuid() {
		return serviceUuid;
	}

	@Override
	public FrameReader openReader() throws IOException {
		BluetoothTransport transport = getOrCreateTransport();
		return transport.openInputStream();
	}

	@Override
	public FrameWriter openStream() throws IOException {
		return getOrCreateTransport().openOutputStream();
	}

	@Override
	public void onLinkStateChanged(int state) {
		logger.debug("onLinkStateChanged() state: " + state);
		// State 2 resets the reconnection delay and wakes up waiting connection attempts
		if (state == 2) {
			lock.lock();
			try {
				lastDisconnectTime = 0;
				stateChanged.signalAll();
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void close() throws IOException {
		lock.lock();
		try {
			closed = true;
			if (transport != null) {
				transport.close();
			}
			transport = null;
			stateChanged.signalAll();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * closed is checked before and after taking the lock, so a close racing with this call still
	 * makes it throw.
	 */
	private BluetoothTransport getOrCreateTransport() throws IOException {
		if (closed) {
			throw new IOException("Connection is already destroyed");
		}
		lock.lock();
		try {
			if (closed) {
				throw new IOException("Connection is already destroyed");
			}
			if (transport == null) {
				// The device name labels the transport's thread and error messages, falling back
				// to the address when the name is null.
				String address = device.getName();
				if (address == null) {
					address = device.getAddress();
				}
				BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(getUuid());
				transport = new RfcommTransport(config, address, socket, new ConnectionEstablishedCallback(this), new ConnectionClosedCallback(this), new CanConnectCallback(this), logger);
			}
			return transport;
		} finally {
			lock.unlock();
		}
	}

	private void onConnectionClosed() {
		lock.lock();
		try {
			// Only the first close after a connection stamps the time, so repeated closes do not
			// push the delay further out.
			if (lastDisconnectTime == 0) {
				lastDisconnectTime = SystemClock.elapsedRealtime();
				logger.debug("Connection closed. Set last time to " + lastDisconnectTime);
			}
			transport = null;
		} finally {
			lock.unlock();
		}
	}

	private void onConnectionEstablished() {
		lock.lock();
		try {
			lastDisconnectTime = 0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Example: a disconnect stamped at 100000 ms and a call at 104000 ms gives 4000 ms, which is
	 * not over 10000. The call then waits up to ten seconds and returns true only if a link state
	 * of 2 or close signals first, or false on timeout.
	 */
	private boolean canTryConnect() {
		boolean delayPassed;
		lock.lock();
		try {
			long elapsed = SystemClock.elapsedRealtime() - lastDisconnectTime;
			delayPassed = elapsed > TimeUnit.SECONDS.toMillis(10);
			if (delayPassed) {
				return true;
			} else {
				return stateChanged.await(10, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// Interruption is rethrown unchecked
			throw sneakyThrow(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Lets the checked InterruptedException escape undeclared; the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
