/*
 * Discovers the services of a classic Bluetooth device on demand and caches one service per
 * reported UUID. listServices goes through getServicesOrDiscover, which refuses unbonded devices
 * and returns the cache when present. Otherwise it starts an SDP fetch and waits on
 * servicesDiscovered until notifyServicesDiscovered signals it or the timeout expires. A Bluetooth
 * state subscription made in the constructor handles a disabled or stopped state: it clears the
 * cache, marks the peripheral stopped, wakes waiters and closes the dropped services; a working
 * state clears the flag. The lock guards the cache and the condition, while the volatile fields
 * let the fast path skip the lock.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.bluetooth.Bluetooth;
import app.bluetooth.BluetoothLoggerKt;
import app.bluetooth.BluetoothService.ScanState;
import app.bluetooth.BondRequest;
import app.bluetooth.BondResult;
import app.bluetooth.GattClient;
import logging.Logger;
import platform.ClockFactory;
import app.state2.ValueListener;
import kotlin.collections.CollectionsKt;
import threads.Scheduler;

public final class BondingBluetoothPeripheral implements BondablePeripheral {
    private final String address;
    private final ClockFactory adapter;
    private final BondRequest bondingHandler;
    private final BluetoothDevice device;
    private final ReentrantLock lock;
    private final Condition servicesDiscovered;
    /**
     * Null until discovery succeeds and again after a stop; it is written only under the lock but
     * read without it.
     */
    private volatile ServiceList servicesCache;
    private final SessionFactory serviceFactory;
    /**
     * Set by the state subscription and checked both before and inside the lock, so a stopped
     * peripheral fails fast.
     */
    private volatile boolean stopped;
    /**
     * Limits only the SDP wait during discovery; bond() takes its own timeout.
     */
    private final long timeout;
    private final TimeUnit timeUnit;

    public static final class ServiceList {
        private final List<BluetoothService> services;

        @SuppressWarnings("unchecked")
        public ServiceList(List<? extends BluetoothService> services) {
            this.services = (List<BluetoothService>) services;
        }

        public final List<BluetoothService> getServices() {
            return this.services;
        }
    }

    public BondingBluetoothPeripheral(Bluetooth bluetooth, ClockFactory adapter, BluetoothDevice device, SessionFactory serviceFactory, BondRequest bondingHandler, long timeout, TimeUnit timeUnit, Scheduler scheduler) {
        this.adapter = adapter;
        this.device = device;
        this.serviceFactory = serviceFactory;
        this.bondingHandler = bondingHandler;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.lock = new ReentrantLock();
        this.servicesDiscovered = this.lock.newCondition();
        this.address = this.device.getAddress();
        // The listener runs on the given scheduler for every state change.
        bluetooth.getState().subscribe(new ValueListener<ScanState>() {
            @Override
            public void onChanged(ScanState scanState) {
                List<BluetoothService> serviceList = null;
                if ((scanState instanceof ScanState.DisabledState) || (scanState instanceof ScanState.StoppedState)) {
                    ReentrantLock reentrantLock = BondingBluetoothPeripheral.this.lock;
                    reentrantLock.lock();
                    try {
                        ServiceList oldList = BondingBluetoothPeripheral.this.servicesCache;
                        BondingBluetoothPeripheral.this.servicesCache = null;
                        BondingBluetoothPeripheral.this.stopped = true;
                        // Wakes any discovery thread blocked in await, so it sees stopped and
                        // throws.
                        BondingBluetoothPeripheral.this.servicesDiscovered.signalAll();
                        if (oldList != null) {
                            serviceList = oldList.getServices();
                        }
                    } finally {
                        reentrantLock.unlock();
                    }
                    // Services are closed after the lock is released, so discovery callers are not
                    // held up by slow closes.
                    if (serviceList != null) {
                        IOException failure = null;
                        // Every service is closed even if an earlier one fails; the first failure
                        // is kept and later ones are attached to it as suppressed.
                        for (BluetoothService bluetoothService : serviceList) {
                            try {
                                bluetoothService.close();
                            } catch (IOException e) {
                                if (failure == null) {
                                    failure = e;
                                } else {
                                    failure.addSuppressed(e);
                                }
                            }
                        }
                        if (failure != null) {
                            // Close failures are rethrown unchecked
                            throw sneakyThrow(failure);
                        }
                    }
                } else if (scanState instanceof ScanState.WorkingState) {
                    BondingBluetoothPeripheral.this.stopped = false;
                }
            }
        }, scheduler);
    }

    private final boolean isBondRequired() {
        // Bonding counts as required only while the adapter is enabled and the device is not in
        // bond state 12, the state bond() reports as already bonded.
        return this.adapter.getBluetoothAdapter().isEnabled() && this.device.getBondState() != 12;
    }

    /**
     * The stopped flag, the bond state and the cache are tested once without the lock and again
     * under it, because another thread may have stopped the peripheral or filled the cache in
     * between.
     */
    private final ServiceList getServicesOrDiscover() throws IOException, InterruptedException {
        if (!this.stopped) {
            if (isBondRequired()) {
                throw new BondingRequiredException();
            }
            ServiceList result = this.servicesCache;
            if (result != null) {
                return result;
            }
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                if (this.stopped) {
                    throw new IOException("Peripheral is stopped");
                }
                if (isBondRequired()) {
                    throw new BondingRequiredException();
                }
                result = this.servicesCache;
                if (result != null) {
                    return result;
                }
                boolean hasUuids = false;
                // If the device already holds UUIDs from an earlier query, no fetch or wait is
                // needed.
                ParcelUuid[] uuids = this.device.getUuids();
                if (uuids != null && uuids.length != 0) {
                    hasUuids = true;
                }
                if (!hasUuids) {
                    this.device.fetchUuidsWithSdp();
                    // await releases the lock while waiting and returns false on timeout. A stop
                    // also signals this condition, hence the stopped check after waking.
                    if (this.servicesDiscovered.await(this.timeout, this.timeUnit)) {
                        if (this.stopped) {
                            throw new IOException("Peripheral is stopped");
                        }
                    } else {
                        throw new IOException("Can't discover services from " + this.device.getName());
                    }
                }
                // Another caller may have filled the cache while this thread waited with the lock
                // released.
                result = this.servicesCache;
                if (result != null) {
                    return result;
                }
                ParcelUuid[] discoveredUuids = this.device.getUuids();
                if (discoveredUuids != null) {
                    // Creates one session per UUID, in the device's order; two UUIDs yield a
                    // cached list of two services.
                    Collection<BluetoothService> sessions = new ArrayList<>(discoveredUuids.length);
                    for (ParcelUuid uuid : discoveredUuids) {
                        sessions.add(this.serviceFactory.createSession(uuid.getUuid()));
                    }
                    ServiceList result2 = new ServiceList(CollectionsKt.toList(sessions));
                    this.servicesCache = result2;
                    return result2;
                }
                // Reached when getUuids still returns null after the fetch.
                throw new IOException("SDP request timeout. Most probably device is unreachable.");
            } finally {
                reentrantLock.unlock();
            }
        } else {
            throw new IOException("Peripheral is stopped");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<GattClient> listServices() throws IOException, InterruptedException {
        // The unchecked cast returns the cached list itself, typed as GattClient entries.
        return (List<GattClient>) (List) getServicesOrDiscover().getServices();
    }

    @Override
    public void onLinkStateChanged(int state) {
        // Reads the cache without locking; if no services have been discovered, the state change
        // is dropped.
        ServiceList services = this.servicesCache;
        if (services != null) {
            Iterator<BluetoothService> iterator = services.getServices().iterator();
            while (iterator.hasNext()) {
                iterator.next().onLinkStateChanged(state);
            }
        }
    }

    @Override
    public String getName() {
        // Returns the address captured at construction, not the device name.
        return this.address;
    }

    @Override
    public BondResult bond(long timeout, TimeUnit timeUnit) {
        // Bond state 12 returns AlreadyBonded without touching the bond request.
        if (this.device.getBondState() == 12) {
            return BondResult.AlreadyBonded;
        }
        try {
            // A finished wait is not enough: the bond state is read again, so a completed but
            // rejected bond gives Failed.
            if (this.bondingHandler.await(timeout, timeUnit)) {
                return this.device.getBondState() == 12 ? BondResult.Bonded : BondResult.Failed;
            }
            BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).warn("Timeout reached while bonding to " + this.device.getAddress());
            return BondResult.Failed;
        } catch (IOException exc) {
            BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).error("Bonding to " + this.device.getAddress() + " failed", exc);
            return BondResult.Failed;
        }
    }

    /**
     * Signalling a Condition requires holding its lock. This wakes every thread waiting in
     * discovery, which then rereads the device UUIDs.
     */
    @Override
    public void notifyServicesDiscovered() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.servicesDiscovered.signalAll();
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Casting to the inferred type parameter lets a checked exception escape undeclared. The
     * RuntimeException return type only lets callers write throw sneakyThrow(e); the method never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
