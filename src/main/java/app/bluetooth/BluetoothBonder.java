/*
 * Blocks a caller in await until one device finishes bonding, the timeout passes, or the scan
 * service reports disabled or stopped. await moves state from 0 to 1 and subscribes stateListener
 * to the manager's scan state, with events delivered through the sink scheduler. A working state
 * sends a bond command, a bonding state for this device's address checks or starts the bond, and
 * onBondStateChanged reports the result. Each path that ends a wait sets state under the lock and
 * signals the condition. await's finally block unsubscribes, sends an end-bond command and resets
 * state to idle.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.state2.ValueListener;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;

public final class BluetoothBonder implements BondRequest {

    private final Bluetooth manager;

    private final Scheduler sink;

    private final BluetoothDevice device;

    private final ReentrantLock lock;

    private final Condition stateChanged;

    // 0 = idle, 1 = waiting for the bond, 3 = failed
    private int state;

    /**
     * Built once and kept so that removeObserver in await detaches the same instance that
     * subscribe attached.
     */
    private final ValueListener<BluetoothService.ScanState> stateListener;

    public BluetoothBonder(Bluetooth manager, Scheduler sink, BluetoothDevice device) {
        this.manager = manager;
        this.sink = sink;
        this.device = device;
        lock = new ReentrantLock();
        stateChanged = lock.newCondition();
        stateListener = new ValueListener<>() {
            @Override
            public void onChanged(final BluetoothService.ScanState value) {
                if (value instanceof BluetoothService.ScanState.DisabledState) {
                    markDisabled();
                    return;
                }
                if (value instanceof BluetoothService.ScanState.StoppedState) {
                    markStopped();
                    return;
                }
                if (value instanceof BluetoothService.ScanState.WorkingState) {
                    requestBond();
                    return;
                }
                if (value instanceof BluetoothService.ScanState.BondingState) {
                    handleBondResult((BluetoothService.ScanState.BondingState) value);
                }
            }
        };
    }

    private void handleBondResult(final BluetoothService.ScanState.BondingState value) {
        // Bonding events for other devices are dropped before the lock is taken.
        if (!Intrinsics.areEqual(value.getAddress(), device.getAddress())) {
            return;
        }

        lock.lock();
        try {
            if (state != 1) {
                return;
            }

            // A device that is already bonded ends the wait successfully without calling
            // createBond.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                state = 0;
                stateChanged.signalAll();
                return;
            }

            // Only an unbonded device gets createBond; if that returns false the wait fails. A
            // device still in BOND_BONDING falls through, and onBondStateChanged settles the
            // outcome.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                if (!device.createBond()) {
                    state = 3;
                    stateChanged.signalAll();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * A disabled scan state fails a pending wait; with no wait pending it does nothing.
     */
    private void markDisabled() {
        lock.lock();
        try {
            if (state != 1) {
                return;
            }

            state = 3;
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same effect as markDisabled, for a stopped scan state.
     */
    private void markStopped() {
        lock.lock();
        try {
            if (state != 1) {
                return;
            }

            state = 3;
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private void requestBond() {
        // Runs outside the lock; the command carries this bonder as its BondRequest.
        manager.execute(new Bluetooth.Command.BondRequest(device.getAddress(), this));
    }

    @Override
    public boolean await(final long timeout, final TimeUnit unit) throws IOException {
        lock.lock();
        try {
            // A second await while one is pending throws AssertionError: the condition wait
            // releases the lock, so another thread can get in here and find state 1.
            if (state != 0) {
                throw new AssertionError("Nested bond attempt");
            }

            state = 1;

            manager.getState().subscribe(stateListener, sink);
            try {
                // Waits until the state leaves 1; false means the timeout elapsed first.
                long nanos = unit.toNanos(timeout);
                // The loop re-waits after spurious wakeups, using the time awaitNanos reports as
                // left. For example, a 2 s timeout starts at 2,000,000,000 ns; a wakeup after 0.5
                // s with state still 1 waits again for about 1,500,000,000 ns.
                while (state == 1) {
                    if (nanos <= 0L) {
                        return false;
                    }
                    nanos = stateChanged.awaitNanos(nanos);
                }

                // After the loop state is 0 (bonded, so true) or 3 (failed, so an exception).
                if (state == 3) {
                    throw new IOException("Failed to switch to bonding state");
                }
                return true;
            } catch (InterruptedException e) {
                // An interrupt is rethrown as IOException, so callers handle only one checked
                // exception type.
                throw new IOException(e);
            } finally {
                // Runs on success, timeout, failure and interrupt alike: it detaches the listener,
                // sends an end-bond request and returns to idle.
                manager.getState().removeObserver(stateListener);

                // The end-bond command is sent on success as well as on failure.
                manager.execute(new Bluetooth.Command.EndBondRequest(device.getAddress()));

                // Returning to 0 lets the next await pass the idle check.
                state = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onBondStateChanged(final int state) {
        // The parameter shadows the field. BOND_BONDING is an intermediate state, so the wait goes
        // on.
        if (state == BluetoothDevice.BOND_BONDING) {
            return;
        }

        lock.lock();
        try {
            if (this.state != 1) {
                return;
            }

            // A bonded device makes await report success; any other outcome fails the wait.
            this.state = state == BluetoothDevice.BOND_BONDED ? 0 : 3;
            stateChanged.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
