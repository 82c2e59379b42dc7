/*
 * Shares one hardware Bluetooth LE scan among many readers. connect returns a ScanResultCursor and
 * registers its DeviceFilter on the dispatcher. addFilter and removeFilter then start, restart or
 * stop the hardware through the abstract startHardwareScan and stopHardwareScan, while adapter
 * state changes drive startScan, restartScan and the bluetoothOff flag. Scan callbacks add
 * BleScanEvent entries to pendingResults under lock and signal resultsAvailable, and each cursor
 * walks that shared list from its own position. resetScan clears the list and takes a new
 * generation, which ends every cursor created before it.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.Bluetooth;
import app.bluetooth.BluetoothService;
import app.bluetooth.ConnectionManager;
import app.bluetooth.DeviceFilter;
import app.bluetooth.Packet;
import app.bluetooth.PacketReader;
import app.bluetooth.ScanEventType;
import app.bluetooth.ScanResult2;
import app.bluetooth.ScannerLoggerKt;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import platform.Clock;
import logging.Logger;

import threads.Scheduler;

public abstract class BaseScanner implements ConnectionManager {

    private final Bluetooth adapterState;
    private final Scheduler dispatcher;
    private final Clock clock;
    private final ReentrantLock lock;
    /**
     * Signalled whenever pendingResults changes or a cursor closes, so a pollResult blocked in
     * await or awaitNanos wakes and checks again.
     */
    private final Condition resultsAvailable;
    /**
     * Guarded by lock. A found or lost event removes any earlier entry for the same address, so
     * each device has at most one entry, at the position of its latest event.
     */
    private final List<BleScanEvent> pendingResults;
    private final List<DeviceFilter> filters;
    /**
     * Taken from clock.now() cut to int at construction and on each resetScan. A cursor whose
     * stored value differs from it returns null from then on; only equality is checked.
     */
    private volatile int generation;
    // 0 = idle, 1 = stop pending, 2 = scanning
    private int scanState;
    /**
     * True when the running hardware scan was started with the single registered filter passed
     * down to the scanner, so adding another filter must restart the scan unfiltered.
     */
    private boolean lowEnergyFiltered;
    /**
     * Set on DisabledState and cleared on WorkingState; while it is set, pollResult returns null
     * without taking the lock or waiting.
     */
    private volatile boolean bluetoothOff;

    public BaseScanner(@NonNull Bluetooth adapterState,
            @NonNull Scheduler dispatcher, @NonNull Clock clock) {
        this.adapterState = adapterState;
        this.dispatcher = dispatcher;
        this.clock = clock;
        this.lock = new ReentrantLock();
        this.resultsAvailable = lock.newCondition();
        this.pendingResults = new ArrayList<>();
        this.filters = new ArrayList<>();
        this.generation = (int) clock.now();

        // WorkingState clears bluetoothOff, LowEnergyScanningState starts the hardware scan, and
        // StoppingLowEnergyScanState and DisabledState tear down a running scan. Other states are
        // ignored, and the callbacks run on the dispatcher.
        adapterState.getState().subscribe(value -> {
            if (value instanceof BluetoothService.ScanState.WorkingState) {
                clearBluetoothOff();
            } else if (value instanceof BluetoothService.ScanState.LowEnergyScanningState) {
                startScan();
            } else if (value instanceof BluetoothService.ScanState.StoppingLowEnergyScanState) {
                restartScan();
            } else if (value instanceof BluetoothService.ScanState.DisabledState) {
                onBluetoothOff();
            }
        }, dispatcher);

    }

    public abstract boolean startHardwareScan(@Nullable DeviceFilter filter);

    public abstract void stopHardwareScan();

    @Override
    public @NonNull PacketReader connect(@NonNull DeviceFilter filter) {
        // The cursor takes the generation before its filter is added. If the posted addFilter
        // fails to start the hardware and calls resetScan, the generation changes and this cursor
        // only ever returns null.
        ScanResultCursor cursor = new ScanResultCursor(filter, generation);
        // addFilter runs later on the dispatcher, so the cursor can be polled before its filter is
        // registered.
        dispatcher.postImmediately(() -> {
            addFilter(filter);
            return Unit.INSTANCE;
        });
        return cursor;
    }

    @Override
    public void updateRssi(@NonNull BluetoothDevice device, short rssi) {
        throw new AssertionError("Should never be called");
    }

    @Override
    public void release() {
        throw new AssertionError("Should never be called");
    }

    private void onBluetoothOff() {
        bluetoothOff = true;
        restartScan();
    }

    /**
     * Nothing changes while other filters remain. When the last filter goes during a scan, the
     * state becomes 1 and a stop is scheduled 800 ms later. If a filter was added in the meantime,
     * the task sets the state back to 2; otherwise resetScan stops the hardware. In state 0 or 1
     * nothing is scheduled.
     */
    public final void removeFilter(DeviceFilter filter) {

        filters.remove(filter);
        if (!filters.isEmpty()) {
            return;
        }
        if (scanState == 2) {
            scanState = 1;
            dispatcher.postDelayed("ble-scanner-stop", 800L, TimeUnit.MILLISECONDS, () -> {
                if (filters.isEmpty()) {
                    if (scanState == 1) {
                        resetScan();
                    }
                } else if (scanState == 1) {
                    scanState = 2;
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * A scan that is running filtered on one filter (state 2 with lowEnergyFiltered), or is
     * waiting out its stop delay (state 1), is restarted unfiltered so every registered filter can
     * match. Otherwise the adapter is asked to start an LE scan, and its later
     * LowEnergyScanningState reaches startScan.
     */
    public final void addFilter(@NonNull DeviceFilter filter) {
        filters.add(filter);
        if (scanState == 2 && lowEnergyFiltered ||
                scanState == 1) {
            stopHardwareScan();
            if (!startHardwareScan(null)) {
                // Setting state 0 first makes resetScan skip a second stopHardwareScan, because
                // the scan was already stopped just above.
                scanState = 0;
                resetScan();
            } else {
                lowEnergyFiltered = false;
            }
        } else {
            // This branch is also taken while an unfiltered scan is already running; startScan
            // then returns at once because the state is 2.
            adapterState.execute(Bluetooth.Command.StartLowEnergyScan.INSTANCE);
        }
    }

    private void clearBluetoothOff() {
        bluetoothOff = false;
    }

    /**
     * Acts only while scanning (state 2). It drops every filter and tears the scan down, and the
     * generation change ends every open cursor.
     */
    private void restartScan() {
        if (scanState < 2) {
            return;
        }
        scanState = 1;

        filters.clear();
        resetScan();
    }

    /**
     * State 1 means the hardware is still running from before the stop delay, so it only returns
     * to state 2. From state 0, exactly one filter is passed to the hardware; zero or several
     * start an unfiltered scan, and each cursor does its own matching. For example, filters [A]
     * gives startHardwareScan(A) and lowEnergyFiltered true, while [A, B] gives null and false.
     */
    private void startScan() {
        if (scanState == 2) {
            return;
        }
        if (scanState == 1) {
            scanState = 2;
            return;
        }

        DeviceFilter filter;
        if (filters.size() == 1) {
            filter = CollectionsKt.first(filters);
        } else {
            filter = null;
        }

        if (startHardwareScan(filter)) {

            scanState = 2;
            lowEnergyFiltered = filter != null;
        } else {
            ScannerLoggerKt.getScannerLogger(Logger.Companion).error(
                    "Failed to start low energy scanning");
            resetScan();
        }
    }

    /**
     * Stops the hardware unless already idle, goes idle and takes a new generation. It then clears
     * pending events and wakes all waiting cursors so they see the new generation and return null.
     * Last, it reports the stopped LE scan to the adapter.
     */
    private void resetScan() {
        int currentState = scanState;

        if (currentState != 0) {
            stopHardwareScan();
        }

        scanState = 0;
        generation = (int) clock.now();


        lock.lock();
        try {
            pendingResults.clear();
            resultsAvailable.signalAll();
        } finally {
            lock.unlock();
        }

        adapterState.execute(Bluetooth.Command.LowEnergyScanStopped.INSTANCE);

    }

    /**
     * Removes any earlier entry with this address and appends a DeviceFound entry stamped with
     * elapsedRealtime. Entries without a packet, such as a pending error, have a null address and
     * are kept. Always returns true.
     */
    public final boolean onDeviceFound(ScanResult2 result) {
        lock.lock();
        try {
            CollectionsKt.retainAll(pendingResults, event -> {
                Packet packet = event.getEvent();
                ScanResult2 device;
                String address;
                if (packet != null && (device = packet.getScanResult()) != null) {
                    address = device.getAddress();
                } else {
                    address = null;
                }
                return !Intrinsics.areEqual(address, result.getAddress());
            });
            pendingResults.add(new BleScanEvent(SystemClock.elapsedRealtime(),
                    new Packet(ScanEventType.DeviceFound, result), null, 4, null));

            resultsAvailable.signalAll();
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Discards every pending event and leaves only the error entry; any cursor that reaches it
     * throws an IOException wrapping this exception.
     */
    public final boolean onScanError(@NonNull Exception exception) {
        lock.lock();
        try {
            pendingResults.clear();
            pendingResults.add(new BleScanEvent(SystemClock.elapsedRealtime(), null, exception, 2, null));
            resultsAvailable.signalAll();
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Same replacement by address as onDeviceFound, but the appended entry is DeviceLost, so a
     * lost device's found entry disappears from the list.
     */
    public final boolean onDeviceLost(ScanResult2 result) {
        lock.lock();
        try {
            CollectionsKt.retainAll(pendingResults, event -> {
                Packet packet = event.getEvent();
                ScanResult2 device;
                String address;
                if (packet != null && (device = packet.getScanResult()) != null) {
                    address = device.getAddress();
                } else {
                    address = null;
                }
                return !Intrinsics.areEqual(address, result.getAddress());
            });

            pendingResults.add(new BleScanEvent(SystemClock.elapsedRealtime(),
                    new Packet(ScanEventType.DeviceLost, result), null, 4, null));
            resultsAvailable.signalAll();
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * Per-reader view of pendingResults. cursor is the index of the next entry to read, and
     * lastTimestamp with lastAddress identify the last packet returned; they are used to find the
     * place again after the list is reshuffled and to avoid returning an event twice.
     */
    public final class ScanResultCursor implements PacketReader {
        private final DeviceFilter filter;
        private final int generation;
        private int cursor;
        private long lastTimestamp;
        private String lastAddress;
        private boolean closed;

        public ScanResultCursor(DeviceFilter filter, int generation) {
            this.filter = filter;
            this.generation = generation;
            lastTimestamp = Long.MIN_VALUE;
            // A MIN_VALUE timestamp and an index past the end make the first poll walk back to
            // index 0 and read every entry already pending.
            cursor = Integer.MAX_VALUE;
        }

        @Override
        public @Nullable Packet poll(long timeout, @NonNull TimeUnit unit) {
            // A timeout of 0 becomes 0 nanos and so waits without limit, the same as next.
            return pollResult(unit.toNanos(timeout));
        }

        @Override
        public void close() {
            lock.lock();
            try {
                if (closed) {
                    return;
                }
                closed = true;
                resultsAvailable.signalAll();
            } finally {
                lock.unlock();
            }
            dispatcher.postImmediately(() -> {
                removeFilter(filter);
                return Unit.INSTANCE;
            });
        }

        @Override
        public @Nullable Packet next() {
            return pollResult(0);
        }

        /**
         * Returns null at once when Bluetooth is off, the cursor is closed or the generation has
         * changed. Otherwise it reads forward for the next entry that matches the filter, throws
         * for an error entry, and waits on resultsAvailable when none is left, checking everything
         * again after each wake.
         */
        private Packet pollResult(long timeoutNanos) {
            try {
                if (bluetoothOff) {
                    ScannerLoggerKt.getScannerLogger(Logger.Companion).debug(
                            "Bluetooth disabled, ignoring scan attempt");
                    return null;
                }
                lock.lock();
                try {
                    long remainingTimeout = timeoutNanos;
                    while (true) {
                        if (closed || generation != BaseScanner.this.generation) {
                            return null;
                        }
                        if (!pendingResults.isEmpty()) {
                            // The position is stale after the list was cleared or entries were
                            // removed. Walk back past every event newer than the last one
                            // returned, so no newer event is skipped.
                            if (cursor > pendingResults.size()) {
                                cursor = pendingResults.size();
                            }
                            // Example: timestamps [10, 20, 30], lastTimestamp 20 and cursor 3. The
                            // walk steps back past 30 to index 2 and stops at 20, so the entry at
                            // 30 is returned next.
                            while (cursor > 0 && pendingResults.get(cursor - 1).getTimestamp() > lastTimestamp) {
                                cursor--;
                            }
                            while (cursor < pendingResults.size()) {
                                BleScanEvent scanEvent = pendingResults.get(cursor++);
                                if (scanEvent.getException() != null) {
                                    throw new IOException("Scan attempt failed",
                                            scanEvent.getException());
                                }

                                Packet packet = scanEvent.getEvent();
                                if (packet != null && filter.matches(packet.getScanResult())) {
                                    // An entry with the same timestamp and address as the last one
                                    // returned is that same event met again after the walk back,
                                    // so it is skipped.
                                    if (lastTimestamp != scanEvent.getTimestamp() ||
                                            !Intrinsics.areEqual(lastAddress, packet.getScanResult().getAddress())) {
                                        lastTimestamp = scanEvent.getTimestamp();
                                        lastAddress = packet.getScanResult().getAddress();
                                        return packet;
                                    }
                                }
                            }
                        }

                        // With a nonzero timeout, awaitNanos returns the time still left.
                        // TimeoutException is thrown only after that value has gone negative and
                        // the list has been checked once more.
                        if (timeoutNanos == 0) {
                            resultsAvailable.await();
                        } else if (remainingTimeout < 0) {
                            throw new TimeoutException();
                        } else {
                            remainingTimeout = resultsAvailable.awaitNanos(remainingTimeout);
                        }
                    }
                } finally {
                    lock.unlock();
                }
            } catch (Throwable thrown) {
                // checked exceptions pass through undeclared
                throw sneakyThrow(thrown);
            }

        }

        /**
         * The unchecked cast to T lets a checked exception such as IOException or TimeoutException
         * be thrown without a throws clause. The RuntimeException return type only lets callers
         * write throw sneakyThrow(...).
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
