/*
 * Gives a caller the connection to the device whose address is tag, until unlock is called.
 * tryLock moves state from idle to trying, subscribes to the manager's scan state through the sink
 * scheduler and waits on a condition. A working state sends a connect command, a connecting state
 * for this tag moves to connecting and wakes the waiter, and a disabled or stopped state fails the
 * wait. Each event and call appends a line to log. tryLock clears the log on entry and prints it,
 * numbered, if it finds the lock already held. unlock sends an unlock command only if connecting
 * was reached, then returns to idle.
 */
package app.bluetooth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.state2.ValueListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import threads.Scheduler;

public final class DefaultConnectionLock implements ConnectionLock {
    private final String tag;

    private final Bluetooth manager;

    private final Scheduler sink;

    private final ReentrantLock lock;

    private final Condition stateChanged;

    // 0 = idle, 1 = trying to connect, 2 = connecting, 3 = failed
    private int state;

    /**
     * History of events since the last successful entry to tryLock, kept for the nested-lock dump.
     */
    private final List<String> log;

    private final ValueListener<BluetoothService.ScanState> stateListener;

    public DefaultConnectionLock(String tag, Bluetooth manager, Scheduler sink) {
        this.tag = tag;
        this.manager = manager;
        this.sink = sink;
        lock = new ReentrantLock();
        stateChanged = lock.newCondition();
        log = new ArrayList<>();
        stateListener = new ValueListener<BluetoothService.ScanState>() {
            @Override
            public void onChanged(final BluetoothService.ScanState value) {
                if (value instanceof BluetoothService.ScanState.DisabledState) {
                    handleDisabled();
                    return;
                }
                if (value instanceof BluetoothService.ScanState.StoppedState) {
                    handleStopped();
                    return;
                }
                if (value instanceof BluetoothService.ScanState.ConnectingState) {
                    handleConnecting((BluetoothService.ScanState.ConnectingState) value);
                    return;
                }
                if (value instanceof BluetoothService.ScanState.WorkingState) {
                    handleWorking();
                }
            }
        };
    }

    private void handleConnecting(final BluetoothService.ScanState.ConnectingState value) {
        // Connecting events for other addresses are ignored before the lock is taken.
        if (!Intrinsics.areEqual(value.getAddress(), tag)) {
            return;
        }

        lock.lock();
        try {
            String msg = "onConnecting(state=" + stateName(state) + ")";
            BluetoothLoggerKt.getBluetoothLogger(
                        Logger.Companion).debug(msg);

            log.add(msg);

            if (state != 1) {
                return;
            }

            state = 2;
            // signal is enough because tryLock is the only code that waits on this condition.
            stateChanged.signal();
        } finally {
            lock.unlock();
        }
    }

    private void handleDisabled() {
        lock.lock();
        try {
            String msg = "onDisabled(state=" + stateName(state) + ")";
            BluetoothLoggerKt.getBluetoothLogger(
                        Logger.Companion).debug(msg);

            log.add(msg);

            if (state != 1) {
                return;
            }

            state = 3;
            stateChanged.signal();
        } finally {
            lock.unlock();
        }
    }

    private void handleStopped() {
        lock.lock();
        try {
            String msg = "onStopped(state=" + stateName(state) + ")";
            BluetoothLoggerKt.getBluetoothLogger(
                        Logger.Companion).debug(msg);

            log.add(msg);

            if (state != 1) {
                return;
            }

            state = 3;
            stateChanged.signal();
        } finally {
            lock.unlock();
        }
    }

    private void handleWorking() {
        boolean offer;

        lock.lock();
        try {
            String msg = "onWorking(state=" + stateName(state) + ")";
            BluetoothLoggerKt.getBluetoothLogger(
                        Logger.Companion).debug(msg);

            log.add(msg);

            // The decision is made under the lock, but the connect command is sent after the lock
            // is released.
            offer = state == 1;
        } finally {
            lock.unlock();
        }

        if (offer) {
            manager.execute(new Bluetooth.Command.ConnectRequest(tag));
        }
    }

    /**
     * Labels states 0 to 3 for log lines; any other value gives "Unknown".
     */
    private String stateName(final int i) {
        if (i == 0) {
            return "Idle";
        }

        if (i == 1) {
            return "TryingToConnect";
        }

        if (i == 2) {
            return "Connect";
        }

        if (i != 3) {
        } else {
            return "Failed";
        }
        return "Unknown";
    }

    @Override
    public boolean tryLock(final String reason, final long timeout, final TimeUnit unit) throws IOException {
        lock.lock();
        try {
            // A lock that is not idle is a nested attempt. The history is printed, for example "0:
            // lock(state=Idle, tag=scan)", then AssertionError is thrown.
            if (state != 0) {
                // Dump the numbered history of state transitions before failing
                Collection<String> lines = new ArrayList<>(log.size());
                int index = 0;
                for (String entry : log) {
                    lines.add(index + ": " + entry);
                    index++;
                }
                // Joins with newlines, no prefix or postfix; a limit of -1 means no truncation.
                String msg = CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null);
                BluetoothLoggerKt.getBluetoothLogger(
                        Logger.Companion).debug(msg);

                throw new AssertionError(Intrinsics.stringPlus("Nested lock attempt state=", Integer.valueOf(state)));
            }

            // Cleared so the history covers only this attempt.
            log.clear();

            String msg = "lock(state=" + stateName(state) + ", tag=" + reason + ")";
            Logger.Companion logger = Logger.Companion;

            BluetoothLoggerKt.getBluetoothLogger(logger).debug(msg);

            log.add(msg);

            this.state = 1;

            manager.getState().subscribe(stateListener, sink);
            try {
                // await returns false when the timeout passes without a signal; the lock then
                // resets to idle and reports failure.
                boolean timeoutReached = stateChanged.await(timeout, unit);
                if (!timeoutReached) {
                    state = 0;
                    return false;
                }

                // A failed attempt resets to idle before throwing. On success state stays 2, which
                // tells unlock to send the unlock command.
                if (state == 3) {
                    state = 0;
                    throw new IOException("Failed to switch to connecting state");
                }
                return true;
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                // The listener is detached on every exit, so events after tryLock returns no
                // longer reach the handlers.
                manager.getState().removeObserver(stateListener);

                BluetoothLoggerKt.getBluetoothLogger(logger).debug("Connection locker unlocked");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void unlock() {
        lock.lock();
        try {
            String msg = "unlock(state=" + stateName(state) + ")";
            BluetoothLoggerKt.getBluetoothLogger(
                        Logger.Companion).debug(msg);

            log.add(msg);

            // Only a reached connection (state 2) is released through the manager; any other state
            // just resets to idle.
            if (state == 2) {
                manager.execute(new Bluetooth.Command.UnlockRequest(tag));
            }
            state = 0;
        } finally {
            lock.unlock();
        }
    }
}
