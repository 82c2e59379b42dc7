/*
 * Turns classic Bluetooth discovery into pull-style packet readers. Adapter state changes arrive
 * through the subscription made in the constructor and drive startClassicScan, restartClassicScan
 * and the disabled flag. updateRssi and release append events to a shared list under a lock and
 * signal a condition, and each ScanResultReader walks that list by index, blocking on the
 * condition until more entries arrive. A counter of open readers makes the first connect request a
 * classic scan and the last close stop the Startable. A restart replaces scanVersion and clears
 * the list, which ends every reader created before it.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.Bluetooth;
import app.bluetooth.BluetoothService;
import app.bluetooth.ConnectionManager;
import app.bluetooth.DeviceFilter;
import app.bluetooth.Packet;
import app.bluetooth.PacketReader;
import app.bluetooth.ScanEventType;
import app.bluetooth.ScanResult2;
import app.bluetooth.ScannerLoggerKt;

import app.state2.ValueListener;

import platform.Clock;
import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import threads.Scheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ClassicBluetoothScanner implements ConnectionManager {
    private final Bluetooth bluetooth;
    private final Scheduler scheduler;
    private final Startable startable;
    private final Clock clock;
    /**
     * Counts readers opened by connect and not yet closed; the change from 0 to 1 requests a scan
     * and the change from 1 to 0 stops discovery.
     */
    private final AtomicInteger activeReaders;
    /**
     * Guards discoveredList, the state changes made with it and each reader's closed flag;
     * condition is signalled whenever the list grows, is cleared or a reader closes.
     */
    private final ReentrantLock lock;
    private final Condition condition;
    /**
     * Events in arrival order; readers keep their own index into it, so entries are only appended
     * or the whole list cleared, never edited in between.
     */
    private final List<ClassicScanEvent> discoveredList;
    /**
     * Clock time cast to int, replaced on each restart; a reader whose captured version no longer
     * matches stops reading and returns null.
     */
    private volatile int scanVersion;
    /**
     * Set to 2 by startClassicScan, to 1 by restartClassicScan and stopDiscovery, and to 0 by
     * release; 2 makes startClassicScan skip and is the only value that lets restartClassicScan
     * act.
     */
    private volatile int state;

    /**
     * Set true on the adapter's DisabledState and false on WorkingState; while true,
     * readNextResult returns null at once without waiting.
     */
    private volatile boolean enabled;

    public ClassicBluetoothScanner(
            Bluetooth bluetooth, Scheduler scheduler, Startable diskScanner, Clock clock) {

        this.bluetooth = bluetooth;
        this.scheduler = scheduler;
        this.startable = diskScanner;
        this.clock = clock;

        this.activeReaders = new AtomicInteger();
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.discoveredList = new ArrayList<>();
        this.scanVersion = (int) clock.now();

        // Updates are delivered on the given scheduler; the four handled states go to the static
        // bridges below and any other state is ignored.
        bluetooth.getState().subscribe(new ValueListener() {
            @Override
            public void onChanged(Object value) {
                BluetoothService.ScanState state1 = (BluetoothService.ScanState) value;
                if (state1 instanceof BluetoothService.ScanState.WorkingState) {
                    onBluetoothEnabled(ClassicBluetoothScanner.this);
                } else if (state1 instanceof BluetoothService.ScanState.ClassicScanningState) {
                    onScanStarted(ClassicBluetoothScanner.this);
                } else if (state1 instanceof BluetoothService.ScanState.StoppingClassicScanState) {
                    onScanRestarted(ClassicBluetoothScanner.this);
                } else if (state1 instanceof BluetoothService.ScanState.DisabledState) {
                    onBluetoothDisabled(ClassicBluetoothScanner.this);
                }
            }
        }, scheduler);
    }


    /**
     * Bit 4 of mask defaults the discovery to the adapter's and bit 8 the clock to the platform's.
     */
    public ClassicBluetoothScanner(Bluetooth bluetooth, Scheduler scheduler, Startable diskScanner, Clock clock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(bluetooth, scheduler, (mask & 4) != 0 ? new BluetoothDiscovery() : diskScanner, (mask & 8) != 0 ? platform.ClockFactory.INSTANCE.getClock() : clock);
    }

    /**
     * These static bridges give the inner reader and the command lambda access to private members;
     * getScannerState returns the Bluetooth object itself.
     */
    public static Bluetooth getScannerState(ClassicBluetoothScanner classicBluetoothScanner) {
        return classicBluetoothScanner.bluetooth;
    }

    public static Condition getCondition(ClassicBluetoothScanner classicBluetoothScanner) {
        return classicBluetoothScanner.condition;
    }

    public static List<ClassicScanEvent> getDiscoveredList(ClassicBluetoothScanner classicBluetoothScanner) {
        return classicBluetoothScanner.discoveredList;
    }

    public static ReentrantLock getLock(ClassicBluetoothScanner classicBluetoothScanner) {
        return classicBluetoothScanner.lock;
    }

    public static int getScanVersion(ClassicBluetoothScanner classicBluetoothScanner) {
        return classicBluetoothScanner.scanVersion;
    }

    public static boolean getEnabled(ClassicBluetoothScanner classicBluetoothScanner) {
        return classicBluetoothScanner.enabled;
    }

    public static void onBluetoothDisabled(ClassicBluetoothScanner classicBluetoothScanner) {
        classicBluetoothScanner.onBluetoothOff();
    }

    public static void onBluetoothEnabled(ClassicBluetoothScanner classicBluetoothScanner) {
        classicBluetoothScanner.startDiscovery();
    }

    public static void onScanStopped(ClassicBluetoothScanner classicBluetoothScanner) {
        classicBluetoothScanner.stopDiscovery();
    }

    public static void onScanStarted(ClassicBluetoothScanner classicBluetoothScanner) {
        classicBluetoothScanner.startClassicScan();
    }

    public static void onScanRestarted(ClassicBluetoothScanner classicBluetoothScanner) {
        classicBluetoothScanner.restartClassicScan();
    }

    /**
     * Besides setting the flag, this ends a running round (state 2), so readers waiting on the
     * condition wake and return null.
     */
    private void onBluetoothOff() {
        enabled = true;

        restartClassicScan();
    }

    private void startDiscovery() {
        enabled = false;
    }

    /**
     * Runs once per closed reader; only the last one resets state, clears the events and stops the
     * Startable, and the stop happens after the lock is released.
     */
    private void stopDiscovery() {
        if (activeReaders.decrementAndGet() == 0) {
            lock.lock();
            try {
                state = 1;
                discoveredList.clear();
            } finally {
                lock.unlock();
            }

            startable.stop();
        }
    }

    /**
     * State is checked before and again after taking the lock, so concurrent callers cannot both
     * reach startable.start(); the first check is a lock-free fast path.
     */
    private void startClassicScan() {
        if (state == 2) {
            return;
        }

        lock.lock();
        try {
            if (state == 2) {
                return;
            }
            // Set before start() is tried and left at 2 even if start fails; the failure path
            // instead posts ClassicScanStopped to the Bluetooth object.
            state = 2;
        } finally {
            lock.unlock();
        }

        if (startable.start()) {
            ScannerLoggerKt.getScannerLogger(Logger.Companion).debug("Classic bluetooth scanner started");
        } else {
            // Wrapped as a Function0 so the scheduler runs the command rather than this call.
            class ExecuteCommandAction extends Lambda implements Function0 {
                public ExecuteCommandAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    sendDisableCommand();
                    return Unit.INSTANCE;
                }

                public final void sendDisableCommand() {
                    ClassicBluetoothScanner.getScannerState(ClassicBluetoothScanner.this).execute(Bluetooth.Command.ClassicScanStopped.INSTANCE);
                }
            }

            scheduler.postImmediately(new ExecuteCommandAction());
            ScannerLoggerKt.getScannerLogger(Logger.Companion).debug("Can't start classic bluetooth scanner");
        }
    }

    /**
     * Same double check as startClassicScan. The new scanVersion, the clear and signalAll make
     * every current reader leave its wait loop and return null, while readers connected afterwards
     * capture the new version.
     */
    private void restartClassicScan() {
        if (state < 2) return;

        lock.lock();
        try {
            if (state < 2) {
                return;
            }
            scanVersion = (int) clock.now();
            discoveredList.clear();
            condition.signalAll();

            this.state = 1;
        } finally {
            lock.unlock();
        }

        // Runs after the lock is released.
        startable.stop();
    }

    @Override
    public PacketReader connect(DeviceFilter deviceFilter) {
        // The reader captures the current version; if it is 5000 here and a restart later sets
        // 7000, this reader's next call returns null.
        ScanResultReader reader = new ScanResultReader(scanVersion);
        // The first open reader asks for classic discovery to start
        if (activeReaders.incrementAndGet() == 1) {
            bluetooth.execute(Bluetooth.Command.StartClassicScan.INSTANCE);
        }
        return reader;
    }

    /**
     * Appends one DeviceFound packet per call and wakes readers. Only when getType() is 3 is the
     * list first searched for an entry with the same address, and a match returns without adding,
     * so such devices appear once per round while others can appear repeatedly.
     */
    @Override
    public void updateRssi(BluetoothDevice device, short rssi) {
        this.lock.lock();
        try {
            ClassicScanEvent item = null;
            if (device.getType() == 3) {
                final var iterator = discoveredList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final ClassicScanEvent item1 = iterator.next();
                    Packet result = item1.getResult();
                    String address = null;
                    // Error entries carry no packet, so a null result or scan result gives a null
                    // address that does not match the device address.
                    ScanResult2 scanResult2 = result != null ? result.getScanResult() : null;
                    if (scanResult2 != null) {
                        address = scanResult2.getAddress();
                    }
                    if (Intrinsics.areEqual(address, device.getAddress())) {
                        item = item1;
                        break;
                    }
                }
                if (item != null) {
                    return;
                }
            }

            this.discoveredList.add(new ClassicScanEvent(
                    new Packet(ScanEventType.DeviceFound, new DiscoveredDevice(device, rssi)), null, 2, null));
            this.condition.signalAll();

        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs when discovery was stopped from outside. With readers still open it first tries to
     * restart, and on success it returns without changing anything else.
     */
    @Override
    public void release() {
        final var logger = ScannerLoggerKt.getScannerLogger(Logger.Companion);
        logger.debug("Classic bluetooth scanner stopped by system");
        if (activeReaders.get() != 0) {
            if (startable.start()) {
                logger.debug("Classic bluetooth scanner successfully restarted");
                return;
            }

            // If restarting fails, an error entry is appended so each open reader throws
            // IOException when its index reaches it.
            lock.lock();
            try {
                this.discoveredList.add(new ClassicScanEvent(null, new IOException("Can't restart scanning"),
                        1, null));
                this.condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        bluetooth.execute(Bluetooth.Command.ClassicScanStopped.INSTANCE);
        // Leaving state 0 lets a later startClassicScan proceed again.
        this.state = 0;

        ScannerLoggerKt.getScannerLogger(Logger.Companion).debug("Classic bluetooth scanner stopped");
    }

    /**
     * index counts entries this reader has already returned; closed is written under the owner's
     * lock and ends the wait loop.
     */
    public final class ScanResultReader implements PacketReader {
        private final int scanVersion;
        private int index;
        private boolean closed;

        public ScanResultReader(int scanVersion) {
            this.scanVersion = scanVersion;
        }

        /**
         * Returns the next packet, returns null when disabled, closed or the scan version has
         * moved on, and otherwise blocks. timeout is in nanoseconds and 0 waits without limit;
         * error entries become IOException, and checked exceptions such as InterruptedException
         * and TimeoutException escape through sneakyThrow.
         */
        private Packet readNextResult(long timeout) {
            try {
                if (ClassicBluetoothScanner.getEnabled(ClassicBluetoothScanner.this)) {
                    ScannerLoggerKt.getScannerLogger(Logger.Companion).debug("Bluetooth disabled, ignoring scan attempt");
                    return null;
                }

                ClassicScanEvent event;
                ReentrantLock lock1 = ClassicBluetoothScanner.getLock(ClassicBluetoothScanner.this);

                lock1.lock();
                try {
                    long remaining = timeout;
                    // Closed and version are re-checked after every wake-up, since signalAll also
                    // fires on clear and close, not only on new entries.
                    while (!closed && ClassicBluetoothScanner.getScanVersion(ClassicBluetoothScanner.this) == scanVersion) {
                        if (index < ClassicBluetoothScanner.getDiscoveredList(ClassicBluetoothScanner.this).size()) {
                            event = ClassicBluetoothScanner.getDiscoveredList(ClassicBluetoothScanner.this).get(index++);
                            if (event.getError() != null) {
                                throw new IOException("Scan attempt failed", event.getError());
                            }

                            return event.getResult();
                        }
                        if (timeout == 0L) {
                            ClassicBluetoothScanner.getCondition(ClassicBluetoothScanner.this).await();
                            continue;
                        }
                        // remaining is what awaitNanos left; for poll(2, SECONDS) it starts at
                        // 2,000,000,000 and, once it drops below zero, the next empty pass throws.
                        if (remaining < 0L) {
                            throw new TimeoutException();
                        }
                        remaining = ClassicBluetoothScanner.getCondition(ClassicBluetoothScanner.this).awaitNanos(remaining);
                        continue;
                    }
                    return null;
                } finally {
                    lock1.unlock();
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        @Override
        public Packet poll(long timeout, TimeUnit timeUnit) {
            return readNextResult(timeUnit.toNanos(timeout));
        }

        /**
         * The closed guard makes a repeated close a no-op, so activeReaders is decremented only
         * once per reader.
         */
        @Override
        public void close() {
            lock.lock();
            try {
                if (closed) {
                    return;
                }
                closed = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
            onScanStopped(ClassicBluetoothScanner.this);
        }

        /**
         * Blocks until an entry arrives, or the reader is closed, disabled or outrun by a restart.
         */
        @Override
        public Packet next() {
            return readNextResult(0L);
        }
    }
}
