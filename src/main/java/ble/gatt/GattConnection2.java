/*
 * Wraps one Android BluetoothGatt link. It turns connection, discovery and characteristic
 * callbacks into state on a set of GattServiceHandle objects. Reads, writes, notification changes
 * and the shutdown disconnect are queued on the CallbackQueue so they run one at a time, and each
 * result callback calls completeCurrent to let the next one start. Discovery builds the handles
 * through the service factory and publishes them under lock, waking threads blocked in
 * getServices. A usage count decides when shutdown happens, and stateLock is released each time
 * the link starts discovering or is torn down.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import app.bluetooth.ConnectionLock;
import app.bluetooth.DefaultConnectionFactory;
import app.bluetooth.GattClient;
import app.diagnostics.HexKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.CharsKt;

import logging.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GattConnection2 implements GattConnection, GattEventListener
{
	/**
	 * Set by startServiceDiscovery and cleared on close or failure; queued tasks read it when they
	 * run and treat null as nothing to do, returning true so the queue keeps draining.
	 */
	private BluetoothGatt gatt;
	private final    ConnectionLock stateLock;
	/**
	 * Guards services and valid; servicesReady is signalled whenever services is set or cleared,
	 * so getServices waiters wake in both cases.
	 */
	private final ReentrantLock   lock = new ReentrantLock();
	private final Condition servicesReady=lock.newCondition();
	/**
	 * Starts true and goes false on shutdown, closeGatt, disconnect, or a first discovery that
	 * produced no handles.
	 */
	private boolean valid = true;
	/**
	 * Reaching 0 in releaseUsage triggers shutdown; going below 0 throws AssertionError.
	 */
	private final AtomicInteger userCount = new AtomicInteger(0);
	/**
	 * Handed to every service handle the factory creates.
	 */
	private final CharacteristicFactoryImpl callbackBridge;
	private final GattServiceFactory serviceFactory;
	private final Logger logger;
	private final CallbackQueue callbackQueue;
	/**
	 * Null until discovery succeeds and null again after close or disconnect; getServices blocks
	 * while it is null.
	 */
	private       List<GattServiceHandle> services;

	@Override
	public void acquireUsage() {
		userCount.incrementAndGet();
	}

	/**
	 * No link exists yet; the BluetoothGatt arrives later through onConnectionStateChanged.
	 */
	public GattConnection2(String name,CallbackQueue queue, ConnectionLock connectionLock,GattServiceFactory factory)
	{
		serviceFactory = factory;
		logger = GattUtils.getGattLogger(Logger.Companion).withTag(name);
		callbackQueue = queue;
		stateLock=connectionLock;
		DefaultConnectionFactory eventSink = new DefaultConnectionFactory();
		this.callbackBridge = new CharacteristicFactoryImpl(this,eventSink);
	}

	@Override
	public void releaseUsage()
	{
		// Example: after two acquires, the first release gives 1 and does nothing, the second
		// gives 0 and calls shutdown, and a third gives -1 and throws.
		int level = userCount.decrementAndGet();
		if (level < 0)
		{
			throw new AssertionError("Users count is less then 0. It is definitely a bug");
		}
		else if (level == 0)
		{
			shutdown();
		}
	}

	@Override
	public void shutdown()
	{
		// The disconnect runs as a queued task, so it waits behind any operation already in
		// flight; returning true lets the queue carry on.
		class ShutdownTask extends Lambda<Boolean> implements Function0<Boolean> {
			ShutdownTask() {
				super(0);
			}

			@Override
			public final Boolean invoke() {
				BluetoothGatt g = gatt;
				if(g!=null)
				{
					g.disconnect();
				}
				gatt = null;
				return true;
			}
		}
		callbackQueue.enqueue(new ShutdownTask());
		// stateLock and valid are updated at once, without waiting for the queued disconnect to
		// run.
		stateLock.unlock();
		lock.lock();
		valid = false;
		lock.unlock();
	}

	/**
	 * Handles a disconnected or failed connect event: it closes the given gatt, takes and clears
	 * services under lock, and wakes waiters so getServices throws IOException. The handles are
	 * closed after the lock is released, and the callback queue is shut down last.
	 */
	private void closeGatt(BluetoothGatt gatt)
	{
		try {
			this.gatt = null;
			stateLock.unlock();
			if(gatt != null) {
				gatt.close();
			}
			final List<GattServiceHandle> s;
			lock.lock();
			try {
				s = services;
				services = null;
				servicesReady.signalAll();
				valid = false;
			}finally {
				lock.unlock();
			}
			if(s!=null)
			{
				for(GattServiceHandle service:s)
				{
					service.close();
				}
			}
			callbackQueue.shutdown();
		} catch (Throwable thrown) {
			// Passes the original throwable on unchanged, checked or not.
			throw rethrow(thrown);
		}
	}

	/**
	 * Discovery is requested before the field is published; its result arrives in
	 * onServicesDiscovered.
	 */
	private void  startServiceDiscovery(BluetoothGatt gatt)
	{
		if(gatt!=null)
		{
			gatt.discoverServices();
		}
		this.gatt = gatt;
		stateLock.unlock();
	}

	/**
	 * Finds the first handle whose UUID equals the callback service's UUID. On success it delivers
	 * data, otherwise it fails that characteristic with a GattException carrying the status.
	 * completeCurrent runs whatever the inputs, freeing the queue that ReadCharacteristicTask left
	 * busy.
	 */
	@Override
	public void onCharacteristicRead(int status, BluetoothGattService service, UUID uuid, byte[] data)
	{
		logger.debug("onCharacteristicRead() "+uuid+" called");
		if (service != null && uuid != null && data != null) {
			// The failure status is printed in hex, e.g. status 133 logs "Characteristic read
			// failed 0x85".
			String text = status == BluetoothGatt.GATT_SUCCESS ? ("Device <- Peripheral 0x" + HexKt.toHex(data, 0, data.length)) : ("Characteristic read failed 0x" + Integer.toString(status, CharsKt.checkRadix(16)));
			logger.debug(text + " [" + uuid + ']');
			List<GattServiceHandle> serviceList = this.services;
			GattServiceHandle service1 = null;
			if (serviceList != null)
			{
				Iterator<GattServiceHandle> serviceStream = serviceList.iterator();
				// Leaves service1 on the matching element, or null when none matches.
				while (true) {
					if (serviceStream.hasNext()) {
						GattServiceHandle element = serviceStream.next();
						service1 = element;
						UUID uuid1 = element.getUuid();
						if (Intrinsics.areEqual(uuid1, service.getUuid())) {
							break;
						}
					} else {
						service1 = null;
						break;
					}
				}
				GattServiceHandle match = service1;
				if (match != null)
				{
					if (status == BluetoothGatt.GATT_SUCCESS) {
						match.deliverValue(uuid, data);
					} else {
						match.failCharacteristic(uuid, new GattException(status, Intrinsics.stringPlus("Can't read the characteristic value. Error code: ", status)));
					}
				}
			}
		}
		callbackQueue.completeCurrent();
	}

	/**
	 * Same UUID matching as reads. A successful write calls closeCharacteristic on the handle and
	 * a failed one fails the characteristic. completeCurrent always ends the queue entry held by
	 * WriteCharacteristicTask.
	 */
	@Override
	public void onCharacteristicWritten(int status, BluetoothGattService service, UUID uuid, byte[] data)
	{
		logger.debug(Intrinsics.stringPlus("onCharacteristicWrite() called ", uuid));
		if (service != null && uuid != null && data != null) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logger.debug("Device -> Peripheral 0x" + HexKt.toHex(data, 0, data.length) + " [" + uuid + "]");
			}
			List<GattServiceHandle> serviceList = this.services;
			if (serviceList != null)
			{
				GattServiceHandle match = null;
				for (GattServiceHandle element : serviceList) {
					if (Intrinsics.areEqual(element.getUuid(), service.getUuid())) {
						match = element;
						break;
					}
				}
				if (match != null)
				{
					if (status == BluetoothGatt.GATT_SUCCESS) {
						match.closeCharacteristic(uuid);
					} else {
						match.failCharacteristic(uuid, new GattException(status, Intrinsics.stringPlus("Can't write the characteristic value. Error code: ", status)));
					}
				}
			}
		}
		callbackQueue.completeCurrent();
	}

	/**
	 * Handles unsolicited value changes. No queued task waits for these, so unlike reads and
	 * writes this does not call completeCurrent.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGattService service, UUID uuid, byte[] data)
	{
		if (service != null && uuid != null && data != null) {
			logger.debug("Device <- Peripheral 0x" + HexKt.toHex(data, 0, data.length) + " [" + uuid + "]");
			List<GattServiceHandle> serviceList = this.services;
			if (serviceList != null)
			{
				GattServiceHandle match = null;
				for (GattServiceHandle element : serviceList) {
					if (Intrinsics.areEqual(element.getUuid(), service.getUuid())) {
						match = element;
						break;
					}
				}
				if (match != null)
				{
					match.deliverValue(uuid, data);
				}
			}
		}
	}

	@Override
	public void setNotify(final BluetoothGattCharacteristic characteristic, final boolean isEnabled) {
		// Enables or disables notification locally, then writes the matching value to the client
		// config descriptor. If either step cannot start, the link is dropped. Returns true when
		// there is no client config descriptor; otherwise returns false, so the queue waits for
		// onDescriptorWritten.
		class NotificationTask extends Lambda<Boolean> implements Function0<Boolean>{
			NotificationTask() {
				super(0);
			}

			@Override
			public final Boolean invoke()
			{
				final BluetoothGatt gatt = GattConnection2.this.gatt;
				if(gatt==null)
				{
					//gatt is null
					return true;
				}
				if (gatt.setCharacteristicNotification(characteristic, isEnabled))
				{
					byte[] value = isEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
					// Takes the first descriptor whose UUID equals
					// GattUtils.getClientConfigUuid(); clientConfig ends null when there is none.
					Iterator<BluetoothGattDescriptor> descriptor = characteristic.getDescriptors().iterator();
					BluetoothGattDescriptor clientConfig = null;
					while (true) {
						if (descriptor.hasNext())
						{
							BluetoothGattDescriptor element = descriptor.next();
							clientConfig = element;
							if (!Intrinsics.areEqual(clientConfig.getUuid(), GattUtils.getClientConfigUuid()))
							{
								continue;
							}
						}
						else
						{
							clientConfig = null;
						}
						break;
					}
					if (clientConfig != null)
					{
						clientConfig.setValue(value);
						if(! gatt.writeDescriptor(clientConfig))
						{
							logger.warn("Updating notification descriptor for "+characteristic.getUuid()+" failed");
							// The link is dropped here instead of completing the queue entry.
							gatt.disconnect();
						}
					}
					else
					{
						return true;
					}
				}
				else
				{
					logger.warn("Can't "+(isEnabled?"enable":"disable")+" notifications for "+characteristic.getUuid());
					gatt.disconnect();
				}
				return false;
			}
		}
		callbackQueue.enqueue(new NotificationTask());
	}

	@Override
	public boolean isValid()
	{
		boolean b;
		// Read under the same lock the writers use, so other threads see the latest value.
		lock.lock();
		try {
			b = valid;
		}finally {
			lock.unlock();
		}
		return b;
	}

	@Override
	public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState)
	{
		logger.debug("Connection state changed: "+ GattUtils.connectionStateName(newState)+". Status: "+status);
		// Only DISCONNECTED and CONNECTED act; connecting and disconnecting states are only
		// logged. A CONNECTED event with a non-success status is torn down like a disconnect.
		switch(newState)
		{
			case BluetoothProfile.STATE_DISCONNECTED:
			{
				closeGatt(gatt);
				break;
			}
			default:
				break;
			case BluetoothProfile.STATE_CONNECTED:
			{
				if(status==BluetoothGatt.GATT_SUCCESS)
				{
					startServiceDiscovery(gatt);
				}
				else
				{
					closeGatt(gatt);
				}
			}
		}
	}

	@Override
	public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] data, final int writeType) {
		// Value and write type are set on the characteristic only when the task runs, not when it
		// is queued. Returning false keeps the queue busy until onCharacteristicWritten; if the
		// write cannot start, a disconnect is issued instead.
		class WriteCharacteristicTask extends Lambda<Boolean> implements Function0<Boolean>{
			WriteCharacteristicTask() {
				super(0);
			}

			@Override
			public final Boolean invoke()
			{
				BluetoothGatt gatt = GattConnection2.this.gatt;
				if(gatt==null)
				{
					//gatt is null
					return true;
				}
				characteristic.setValue(data);
				characteristic.setWriteType(writeType);
				if(!gatt.writeCharacteristic(characteristic))
				{
					logger.warn(Intrinsics.stringPlus("Write data unexpectedly failed for ", characteristic.getUuid()));
					gatt.disconnect();
				}
				return false;
			}
		}
		callbackQueue.enqueue(new WriteCharacteristicTask());
	}

	@Override
	public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		// Queues one characteristic read; the result arrives in onCharacteristicRead.
		class ReadCharacteristicTask extends Lambda<Boolean> implements Function0<Boolean>{
			ReadCharacteristicTask() {
				super(0);
			}

			@Override
			public final Boolean invoke()
			{
				BluetoothGatt gatt = GattConnection2.this.gatt;
				if(gatt==null)
				{
					//gatt is null
					return true;
				}
				// Returns false either way, so the queue waits for onCharacteristicRead or for the
				// disconnect that follows a failed start.
				if(!gatt.readCharacteristic(characteristic))
				{
					logger.warn("Data request for "+characteristic.getUuid()+" unexpectedly failed");
					gatt.disconnect();
				}
				return false;
			}
		}

		callbackQueue.enqueue(new ReadCharacteristicTask());
	}

	/**
	 * Success completes the queue entry that NotificationTask left busy; failure disconnects and
	 * clears the gatt field instead.
	 */
	@Override
	public void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Logs the characteristic UUID, or null when the descriptor or its characteristic is
		// missing.
		logger.debug("onDescriptorWrite() characteristic: "+((descriptor!=null && descriptor.getCharacteristic()!=null)?(descriptor.getCharacteristic().getUuid()):null)+". Status: "+status);
		if(status!= BluetoothGatt.GATT_SUCCESS)
		{
			logger.debug("onDescriptorWrite()  descriptor: "+((descriptor!=null && descriptor.getCharacteristic()!=null)?(descriptor.getCharacteristic().getUuid()):null)+" status: "+status);
			if(gatt!=null)
			{
				gatt.disconnect();
			}
			this.gatt=null;
		}
		else
		{
			callbackQueue.completeCurrent();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		logger.debug(Intrinsics.stringPlus("Services discovery finished. Status: ", status));
		List<GattServiceHandle> handles=null;
		// Handles are built only for a success status with a non-empty service list; anything else
		// disconnects and clears gatt, leaving handles null.
		if(status==BluetoothGatt.GATT_SUCCESS && gatt!=null && gatt.getServices()!=null && !gatt.getServices().isEmpty() ) {
			List<BluetoothGattService> list = gatt.getServices();
			Sequence<BluetoothGattService> sequence = (list != null) ? CollectionsKt.asSequence(list) : null;
			if (sequence != null)
			{
				class ServiceCreationTask extends Lambda<GattServiceHandle> implements Function1<BluetoothGattService, GattServiceHandle>{
					ServiceCreationTask() {
						super(1);
					}

					@Override
					public final GattServiceHandle invoke(BluetoothGattService service)
					{
						return serviceFactory.createService(service, callbackBridge);
					}
				}
				// The sequence map is lazy; toList forces every handle to be created here, before
				// the lock is taken.
				Sequence<GattServiceHandle> streamServiceList = SequencesKt.map(sequence,new ServiceCreationTask());
				handles = SequencesKt.toList(streamServiceList);
			}
		}
		else
		{
			if(gatt!=null)
			{
				gatt.disconnect();
			}
			this.gatt = null;
		}
		lock.lock();
		try {
			// Only the first publish, while services is still null, changes valid or the usage
			// count; a later discovery just replaces the list.
			if(services==null)
			{
				if(handles==null)
				{
					valid=false;
				}
				else
				{
					//Hold an extra user while the services start and release it after 5 seconds
					acquireUsage();
					class ReleaseTimeoutTask extends Lambda implements Function0
					{
						ReleaseTimeoutTask() {
							super(0);
						}

						@Override
						public Object invoke() {
							releaseUser();
                            return Unit.INSTANCE;
						}
						private void releaseUser(){
							releaseUsage();
						}
					}
					// Example: if no caller acquires in the meantime, the count goes 0 to 1 here
					// and back to 0 after 5000 ms, which calls shutdown.
					callbackQueue.postDelayed(5000, new ReleaseTimeoutTask());
				}
			}
			// Stored even when null, and signalAll wakes getServices, which then throws
			// IOException for a null list.
			services = handles;
			servicesReady.signalAll();
		}finally {
			lock.unlock();
		}
	}

	/**
	 * Blocks until discovery publishes services or a teardown clears them. It waits once, rereads
	 * the field and throws IOException("Connection closed") if it is still null; an interrupt
	 * while waiting surfaces as InterruptedException.
	 */
	@Override
	public List<GattClient> getServices() throws IOException,InterruptedException
	{
		List localServices;
		lock.lock();
		try {
			localServices = services;
			if (localServices == null)
			{
				servicesReady.await();
				localServices = services;
			}
			if (localServices == null)
			{
				throw new IOException("Connection closed");
			}
		}finally {
			lock.unlock();
		}
		return localServices;
	}

	/**
	 * Local teardown: it never calls disconnect or close on the BluetoothGatt. It clears the
	 * field, takes and clears services under lock, wakes waiters, closes the handles, shuts down
	 * the queue, and releases stateLock last, whereas closeGatt releases it first.
	 */
	@Override
	public void disconnect() {
		try {
			List<GattServiceHandle> s;
			lock.lock();
			try {
				this.gatt=null;
				s = services;
				services = null;
				servicesReady.signalAll();
				valid = false;
			}finally {
				lock.unlock();
			}
			if(s!=null)
			{
				for(GattServiceHandle service:s)
				{
					service.close();
				}
			}
			callbackQueue.shutdown();
			stateLock.unlock();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
