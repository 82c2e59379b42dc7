/*
 * Runs a Bluetooth reader scan as a state machine over Scanner.ScanState. Events come in through
 * post or direct dispatch, and reduce computes the next state inside the state store. The store is
 * created with mutate as its callback, and mutate performs the side effects for each old/new pair:
 * starting the scan thread, closing the reader, arming or cancelling a timeout, and subscribing to
 * the reader store. The scan thread opens a packet reader and turns supported packets into
 * found/lost events, which build the device list in ScanningState. A select, stop or requirement
 * denial then passes through StoppingScannerState until the thread reports it has stopped, and
 * DoneState and FailedState absorb every later event.
 */
package app.modelpicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.cardreader.ReaderStore;

import app.bluetooth.BluetoothService;
import app.bluetooth.Packet;
import app.bluetooth.PacketReader;
import app.bluetooth.ScanEventType;
import app.bluetooth.ScanResult2;
import app.cardreader.DeviceColor;
import app.reader2.SchedulerFactory;
import app.state.PowerStatusSource;
import app.state2.MutableState;
import app.state2.ValueListener;
import logging.Logger;
import threads.Scheduler;
import threads.ThreadFactory;

public final class ReaderScanner implements Scanner {
    /**
     * Reader store observed while the state counts as scanning; its EmptyState is turned into a
     * requirements-granted event and its LoadedState into a denied event carrying its items.
     */
    private final ReaderStore source;
    private final BluetoothService scannerClient;
    private final ScannerSettings scanConfig;
    private final ThreadFactory threadFactory;
    /**
     * Used three ways: post runs events on it, the 500 ms verification timeout is scheduled on it
     * under scannerName, and reader store notifications are subscribed with it.
     */
    private final Scheduler dispatcher;
    private final String scannerName;
    private final Logger logger;
    private final ValueListener<ReaderStore.State> stateConsumer;
    private final MutableState<Scanner.ScanState> stateStore;

    public ReaderScanner(ReaderStore source, BluetoothService scannerClient, ScannerSettings scanConfig, ThreadFactory threadFactory, Scheduler dispatcher, Scanner.ScanState initState) {
        this.source = source;
        this.scannerClient = scannerClient;
        this.scanConfig = scanConfig;
        this.threadFactory = threadFactory;
        this.dispatcher = dispatcher;
        // For a reader type printing as "X" and a hashCode of 12345 this gives "X-12345". It
        // serves as the log tag, as the scan thread's name suffix and as the key that lets mutate
        // cancel this instance's delayed timeout.
        this.scannerName = scanConfig.getReaderType() + "-" + hashCode();
        this.logger = ScannerLogHolder.getLogger(Logger.Companion).withTag(this.scannerName);
        this.stateConsumer = new ValueListener<ReaderStore.State>() {
            @Override
            public void onChanged(ReaderStore.State state) {
                // Any other store state is ignored and dispatches nothing.
                if (state instanceof ReaderStore.State.EmptyState) {
                    ReaderScanner.dispatchAction(ReaderScanner.this, Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent.INSTANCE);
                } else if (state instanceof ReaderStore.State.LoadedState) {
                    ReaderScanner.dispatchAction(ReaderScanner.this, new Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent(((ReaderStore.State.LoadedState) state).getItems()));
                }
            }
        };
        // Created last, so every field that mutate reads is already set when the store calls back
        // into this instance.
        this.stateStore = MutableState.Companion.create(initState, new StateMutatorReference(this));
    }

    // Substitutes defaults for the arguments whose bits are set in the mask.
    public ReaderScanner(ReaderStore readerStore, BluetoothService bluetoothService, ScannerSettings scannerSettings, ThreadFactory threadFactory, Scheduler scheduler, Scanner.ScanState scanState, int i, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 8 selects the thread factory, 16 the scheduler and 32 the initial state. For
        // example, a mask of 40 uses ThreadFactory.DEFAULT and InitialState but keeps the given
        // scheduler.
        this(readerStore, bluetoothService, scannerSettings, (i & 8) != 0 ? ThreadFactory.DEFAULT : threadFactory, (i & 16) != 0 ? SchedulerFactory.create(Scheduler.INSTANCE) : scheduler, (i & 32) != 0 ? Scanner.ScanState.InitialState.INSTANCE : scanState);
    }

    /**
     * These static entry points let the inner function classes and the anonymous store listener
     * reach this instance's private members.
     */
    public static final boolean dispatchAction(ReaderScanner scanner, Scanner.ScanEvent action) {
        return scanner.dispatchOne(action);
    }

    public static final void runScan(ReaderScanner scanner) {
        scanner.scan();
    }

    public static final ScannerSettings getScanConfig(ReaderScanner scanner) {
        return scanner.scanConfig;
    }

    public static final Logger getLogger(ReaderScanner scanner) {
        return scanner.logger;
    }

    public static final Scanner.ScanState reduceState(ReaderScanner scanner, Scanner.ScanState state, Scanner.ScanEvent action) {
        return scanner.reduce(state, action);
    }

    /**
     * Reducer handed to the state store for one event. It computes the next state through reduce
     * and logs every transition at debug level.
     */
    final class ReduceState extends kotlin.jvm.internal.Lambda<Scanner.ScanState> implements kotlin.jvm.functions.Function1<Scanner.ScanState, Scanner.ScanState> {
        private final Scanner.ScanEvent action;

        ReduceState(Scanner.ScanEvent action) {
            super(1);
            this.action = action;
        }

        @Override
        public final Scanner.ScanState invoke(Scanner.ScanState state) {
            Scanner.ScanState newState = ReaderScanner.reduceState(ReaderScanner.this, state, this.action);
            ReaderScanner.getLogger(ReaderScanner.this).debug("State: " + state + " -> " + newState + ". Action: " + this.action);
            return newState;
        }
    }

    /**
     * Runs the reduction on the calling thread, unlike post, which goes through the dispatcher.
     * The scan thread, the timeout and the store listener all use this path. The boolean comes
     * straight from the store's update.
     */
    private final boolean dispatchOne(final Scanner.ScanEvent action) {
        return this.stateStore.update(new ReduceState(action));
    }

    /**
     * Body of the scan thread started by mutate when the state enters InitializingScannerState.
     */
    private final void scan() {
        this.logger.debug("Starting scanner thread");
        try {
            // Failures while opening the reader skip the packet loop and reach the outer catch, so
            // the stopped event is still sent.
            PacketReader scanner = this.scannerClient.openReader(this.scanConfig.getConfig());
            try {
                // The started event carries the reader into ScanningState, so mutate can close it
                // once the state leaves scanning. Packets are read only when update returns true
                // here.
                if (dispatchOne(new Scanner.ScanEvent.RequirementEvent.ScannerThreadStartedEvent(scanner))) {
                    // generateSequence calls reader.next() until it returns null. The filter keeps
                    // packets whose scan result the settings support, and the mapper turns each
                    // kept packet into a found or lost event.
                    Iterator it = kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.filter(kotlin.sequences.SequencesKt.generateSequence(new ScanNextAction(scanner)), new DeviceFilter()), new DeviceMapper()).iterator();
                    while (it.hasNext()) {
                        dispatchOne((Scanner.ScanEvent) it.next());
                    }
                }
            } catch (Throwable cause) {
                // Close the reader, keeping the original failure as the primary one.
                kotlin.io.CloseableKt.closeFinally(scanner, cause);
                // After closing, the failure propagates to the outer catch.
                throw cause;
            }
            // Reached when the packet sequence ends normally; any failure while closing propagates
            // to the outer catch.
            kotlin.io.CloseableKt.closeFinally(scanner, null);
        } catch (Exception e) {
            // Checked failures can come out of the reader without being declared.
            if (!(e instanceof SecurityException) && !(e instanceof IOException) && !(e instanceof TimeoutException)) {
                // Other exceptions leave the thread after the finally block has sent the stopped
                // event.
                throw e;
            }
            // Security, I/O and timeout failures are only logged, and the thread ends normally.
            this.logger.error("Scanning error", e);
        } finally {
            // Runs on every exit, so a pending StoppingScannerState resolves to its target. For
            // example, StoppingScannerState(DoneState(d)) becomes DoneState(d), and a
            // ScanningState moves on to VerifyingRequirementsState.
            dispatchOne(Scanner.ScanEvent.RequirementEvent.ScannerThreadStoppedEvent.INSTANCE);
            this.logger.debug("Scanner thread stopped");
        }
    }

    /**
     * Decides whether the reader store listener should be attached. It is true for the checking,
     * denied, initializing, scanning and verifying states, and false for initial, stopping, done
     * and failed.
     */
    private final boolean isScanning(Scanner.ScanState state) {
        if (state instanceof Scanner.ScanState.InitialState) {
            return false;
        }
        if (state instanceof Scanner.ScanState.CheckingRequirementsState) {
            return true;
        }
        if (state instanceof Scanner.ScanState.RequirementsDeniedState) {
            return true;
        }
        if (state instanceof Scanner.ScanState.InitializingScannerState) {
            return true;
        }
        if (state instanceof Scanner.ScanState.ScanningState) {
            return true;
        }
        if (state instanceof Scanner.ScanState.StoppingScannerState) {
            return false;
        }
        if (state instanceof Scanner.ScanState.VerifyingRequirementsState) {
            return true;
        }
        if (!(state instanceof Scanner.ScanState.DoneState) && !(state instanceof Scanner.ScanState.FailedState)) {
            // A ScanState subtype not listed above throws instead of being treated as either case.
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return false;
    }

    /**
     * Matches devices by raw name. An unknown device is appended. A known one is replaced only
     * when its power flag differs, and otherwise the same state instance is returned. For example,
     * with [A(on), B(off)], finding B(on) gives [A, B(on)], and finding B(off) again returns the
     * state unchanged, even if other fields such as rssi have changed.
     */
    private final Scanner.ScanState.ScanningState addDevice(Scanner.ScanState.ScanningState state, Device device) {
        List list = kotlin.collections.CollectionsKt.toMutableList(state.getDevices());
        Iterator iterator = list.iterator();
        int index = 0;
        while (true) {
            if (iterator.hasNext()) {
                if (!kotlin.jvm.internal.Intrinsics.areEqual(((Device) iterator.next()).getRawName(), device.getRawName())) {
                    index++;
                } else {
                    break;
                }
            } else {
                index = -1;
                break;
            }
        }
        // index is -1 when no device matched, which happens on every call when the list is empty.
        if (index != -1) {
            if (((Device) list.get(index)).isPowerOn() == device.isPowerOn()) {
                return state;
            }
            list.set(index, device);
        } else {
            list.add(device);
        }
        // A new state with the same reader, so the old state's list is never modified.
        return new Scanner.ScanState.ScanningState(list, state.getScanner());
    }

    /**
     * Drops every device whose raw name matches the lost one.
     */
    private final Scanner.ScanState.ScanningState removeDevice(Scanner.ScanState.ScanningState state, Device device) {
        Iterable devices = state.getDevices();
        ArrayList remaining = new ArrayList();
        for (Object element : devices) {
            if (!kotlin.jvm.internal.Intrinsics.areEqual(((Device) element).getRawName(), device.getRawName())) {
                remaining.add(element);
            }
        }
        // Equal sizes mean nothing matched, so the same state instance is returned.
        if (state.getDevices().size() == remaining.size()) {
            return state;
        }
        return new Scanner.ScanState.ScanningState(remaining, state.getScanner());
    }

    /**
     * Handles CheckingRequirementsState. No scan thread exists yet, so a stop fails immediately
     * with Cancelled instead of going through StoppingScannerState.
     */
    private final Scanner.ScanState reduceIdle(Scanner.ScanState.CheckingRequirementsState state, Scanner.ScanEvent action) {
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            return new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled);
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent) {
            return Scanner.ScanState.InitializingScannerState.INSTANCE;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) {
            return new Scanner.ScanState.RequirementsDeniedState(((Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) action).getRequirements());
        }
        // Any other event, such as a device event arriving before the thread starts, throws
        // InvalidTransitionError.
        throw new InvalidTransitionError(state, action);
    }

    /**
     * DoneState is final: every event leaves it as it is.
     */
    private final Scanner.ScanState reduceFinished(Scanner.ScanState.DoneState state, Scanner.ScanEvent action) {
        return state;
    }

    /**
     * FailedState is final in the same way.
     */
    private final Scanner.ScanState reduceFailed(Scanner.ScanState.FailedState state, Scanner.ScanEvent action) {
        return state;
    }

    /**
     * Handles InitialState, where only start and stop are accepted.
     */
    private final Scanner.ScanState reduceStopping(Scanner.ScanState.InitialState state, Scanner.ScanEvent action) {
        if (action instanceof Scanner.ScanEvent.StartEvent) {
            return Scanner.ScanState.CheckingRequirementsState.INSTANCE;
        }
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            return new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled);
        }
        throw new InvalidTransitionError(state, action);
    }

    /**
     * Handles InitializingScannerState. The scan thread is already started, so a stop or denial
     * waits in StoppingScannerState for the thread's stopped event. A stopped event that arrives
     * before the started event, as when opening the reader fails, leads to verification.
     */
    private final Scanner.ScanState reduceStarting(Scanner.ScanState.InitializingScannerState state, Scanner.ScanEvent action) {
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            return new Scanner.ScanState.StoppingScannerState(new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled));
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.ScannerThreadStartedEvent) {
            return new Scanner.ScanState.ScanningState(kotlin.collections.CollectionsKt.emptyList(), ((Scanner.ScanEvent.RequirementEvent.ScannerThreadStartedEvent) action).getThread());
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.ScannerThreadStoppedEvent) {
            return Scanner.ScanState.VerifyingRequirementsState.INSTANCE;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent) {
            // Repeated grants from the listener keep the current state.
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) {
            return new Scanner.ScanState.StoppingScannerState(new Scanner.ScanState.RequirementsDeniedState(((Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) action).getRequirements()));
        }
        throw new InvalidTransitionError(state, action);
    }

    /**
     * Handles RequirementsDeniedState. A later grant returns to InitializingScannerState, which
     * makes mutate start a new scan thread.
     */
    private final Scanner.ScanState reduceConnecting(Scanner.ScanState.RequirementsDeniedState state, Scanner.ScanEvent action) {
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            return new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled);
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent) {
            return Scanner.ScanState.InitializingScannerState.INSTANCE;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) {
            return new Scanner.ScanState.RequirementsDeniedState(((Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) action).getRequirements());
        }
        throw new InvalidTransitionError(state, action);
    }

    /**
     * Handles ScanningState. Device events edit the list, and stop, select or denial wait in
     * StoppingScannerState for the thread to end.
     */
    private final Scanner.ScanState reduceScanning(Scanner.ScanState.ScanningState state, Scanner.ScanEvent action) {
        Object obj;
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            return new Scanner.ScanState.StoppingScannerState(new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled));
        }
        if (action instanceof Scanner.ScanEvent.SelectEvent) {
            Iterator it = state.getDevices().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                Device device = (Device) obj;
                // The select event's address is compared with each device's raw name, and the
                // first match wins.
                if (kotlin.jvm.internal.Intrinsics.areEqual(device.getRawName(), ((Scanner.ScanEvent.SelectEvent) action).getAddress())) {
                    break;
                }
            }
            Device item = (Device) obj;
            Scanner.ScanState.DoneState done = item != null ? new Scanner.ScanState.DoneState(item) : null;
            // A select with no matching device is ignored and leaves the state unchanged.
            return done != null ? new Scanner.ScanState.StoppingScannerState(done) : state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.DeviceFoundEvent) {
            return addDevice(state, toScannedDevice(((Scanner.ScanEvent.RequirementEvent.DeviceFoundEvent) action).getDevice(), ((Scanner.ScanEvent.RequirementEvent.DeviceFoundEvent) action).isVerified()));
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.DeviceLostEvent) {
            // The false flag does not matter here, because removal matches on raw name only.
            return removeDevice(state, toScannedDevice(((Scanner.ScanEvent.RequirementEvent.DeviceLostEvent) action).getDevice(), false));
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.ScannerThreadStoppedEvent) {
            // The thread ended without being asked to stop, for example when the reader ran out of
            // packets or failed.
            return Scanner.ScanState.VerifyingRequirementsState.INSTANCE;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) {
            return new Scanner.ScanState.StoppingScannerState(new Scanner.ScanState.RequirementsDeniedState(((Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) action).getRequirements()));
        }
        throw new InvalidTransitionError(state, action);
    }

    /**
     * Handles StoppingScannerState, which holds the state to enter once the thread reports it has
     * stopped. Start, requirement and device events that arrive in the meantime are ignored.
     */
    private final Scanner.ScanState reduceSelected(Scanner.ScanState.StoppingScannerState state, Scanner.ScanEvent action) {
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            // A stop overrides a pending selection. For example,
            // StoppingScannerState(DoneState(d)) becomes
            // StoppingScannerState(FailedState(Cancelled)), while a target that has already failed
            // is kept.
            if (!(state.getPrevious() instanceof Scanner.ScanState.FailedState)) {
                return new Scanner.ScanState.StoppingScannerState(new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled));
            }
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.ScannerThreadStoppedEvent) {
            return state.getPrevious();
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.ScannerThreadStartedEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.DeviceFoundEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.DeviceLostEvent) {
            return state;
        }
        throw new InvalidTransitionError(state, action);
    }

    /**
     * Handles VerifyingRequirementsState, which mutate entered with a 500 ms timer. A timeout
     * fails the scan, a denial moves to RequirementsDeniedState, and a grant or a late device
     * event keeps waiting.
     */
    private final Scanner.ScanState reduceActive(Scanner.ScanState.VerifyingRequirementsState state, Scanner.ScanEvent action) {
        if (action instanceof Scanner.ScanEvent.StopEvent) {
            return new Scanner.ScanState.FailedState(Scanner.ScanError.Cancelled);
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsTimeoutEvent) {
            return new Scanner.ScanState.FailedState(Scanner.ScanError.Failed);
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsGrantedEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) {
            return new Scanner.ScanState.RequirementsDeniedState(((Scanner.ScanEvent.RequirementEvent.RequirementsDeniedEvent) action).getRequirements());
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.DeviceFoundEvent) {
            return state;
        }
        if (action instanceof Scanner.ScanEvent.RequirementEvent.DeviceLostEvent) {
            return state;
        }
        throw new InvalidTransitionError(state, action);
    }

    /**
     * Picks the handler for the current state's class. The handler either returns a state or
     * throws for an event it does not accept.
     */
    private final Scanner.ScanState reduce(Scanner.ScanState state, Scanner.ScanEvent action) {
        if (state instanceof Scanner.ScanState.InitialState) {
            return reduceStopping((Scanner.ScanState.InitialState) state, action);
        }
        if (state instanceof Scanner.ScanState.CheckingRequirementsState) {
            return reduceIdle((Scanner.ScanState.CheckingRequirementsState) state, action);
        }
        if (state instanceof Scanner.ScanState.RequirementsDeniedState) {
            return reduceConnecting((Scanner.ScanState.RequirementsDeniedState) state, action);
        }
        if (state instanceof Scanner.ScanState.InitializingScannerState) {
            return reduceStarting((Scanner.ScanState.InitializingScannerState) state, action);
        }
        if (state instanceof Scanner.ScanState.ScanningState) {
            return reduceScanning((Scanner.ScanState.ScanningState) state, action);
        }
        if (state instanceof Scanner.ScanState.StoppingScannerState) {
            return reduceSelected((Scanner.ScanState.StoppingScannerState) state, action);
        }
        if (state instanceof Scanner.ScanState.VerifyingRequirementsState) {
            return reduceActive((Scanner.ScanState.VerifyingRequirementsState) state, action);
        }
        if (state instanceof Scanner.ScanState.DoneState) {
            return reduceFinished((Scanner.ScanState.DoneState) state, action);
        }
        if (state instanceof Scanner.ScanState.FailedState) {
            return reduceFailed((Scanner.ScanState.FailedState) state, action);
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Thrown for an event the current state does not accept. As an Error rather than an Exception,
     * it passes through the catch (Exception) in scan.
     */
    public static final class InvalidTransitionError extends AssertionError {
        public InvalidTransitionError(Scanner.ScanState state, Scanner.ScanEvent action) {
            super("Invalid action " + action + " in state " + state);
        }
    }

    /**
     * Builds the list entry for a scan result; the given flag becomes the device's last field.
     */
    private final Device toScannedDevice(ScanResult2 result, boolean isPowerOn) {
        String removedPrefix;
        String name = result.getName();
        String displayName = name == null ? "" : name;
        // If parsing yields null, or no paper type is found, the color falls back to
        // DeviceColor.Unknown.
        PowerStatusSource powerStatus = PowerStatusSource.parser.parse(result.getManufacturerData());
        DeviceColor paperType = powerStatus == null ? null : powerStatus.getPaperType();
        DeviceColor deviceColor = paperType == null ? DeviceColor.Unknown : paperType;
        String rawName = result.getName();
        // The name with the fixed prefix removed. A name without that prefix passes through
        // unchanged, and a null name gives an empty string.
        String prefix = (rawName == null || (removedPrefix = kotlin.text.StringsKt.removePrefix(rawName, "zalsaVel ")) == null) ? "" : removedPrefix;
        String address = result.getAddress();
        short rssi = result.getRssi();
        return new Device(displayName, deviceColor, prefix, address, rssi, isPowerOn);
    }

    /**
     * Body that post schedules; it applies one event through dispatchOne on the dispatcher.
     */
    final class DispatchAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        private final Scanner.ScanEvent action;

        DispatchAction(Scanner.ScanEvent action) {
            super(0);
            this.action = action;
        }

        @Override
        public kotlin.Unit invoke() {
            dispatch();
            return kotlin.Unit.INSTANCE;
        }

        public final void dispatch() {
            ReaderScanner.dispatchAction(ReaderScanner.this, this.action);
        }
    }

    /**
     * Timer body armed by mutate on entering verification. It dispatches RequirementsTimeoutEvent,
     * which turns VerifyingRequirementsState into FailedState(Failed).
     */
    final class RestartScan extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        RestartScan() {
            super(0);
        }

        @Override
        public kotlin.Unit invoke() {
            dispatch();
            return kotlin.Unit.INSTANCE;
        }

        public final void dispatch() {
            ReaderScanner.dispatchAction(ReaderScanner.this, Scanner.ScanEvent.RequirementEvent.RequirementsTimeoutEvent.INSTANCE);
        }
    }

    /**
     * Keeps only packets whose scan result the scanner settings support.
     */
    final class DeviceFilter extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Packet, Boolean> {
        DeviceFilter() {
            super(1);
        }

        @Override
        public final Boolean invoke(Packet packet) {
            return Boolean.valueOf(ReaderScanner.getScanConfig(ReaderScanner.this).supports(packet.getScanResult()));
        }
    }

    final class DeviceMapper extends kotlin.jvm.internal.Lambda<Scanner.ScanEvent> implements kotlin.jvm.functions.Function1<Packet, Scanner.ScanEvent> {
        DeviceMapper() {
            super(1);
        }

        @Override
        public final Scanner.ScanEvent invoke(Packet packet) {
            // Any packet type other than DeviceFound becomes a lost event. For found devices,
            // canConnect from the settings supplies the flag that ends up on the Device.
            return packet.getType() == ScanEventType.DeviceFound ? new Scanner.ScanEvent.RequirementEvent.DeviceFoundEvent(packet.getScanResult(), ReaderScanner.getScanConfig(ReaderScanner.this).canConnect(packet.getScanResult())) : new Scanner.ScanEvent.RequirementEvent.DeviceLostEvent(packet.getScanResult());
        }
    }

    @Override
    public void post(final Scanner.ScanEvent action) {
        // Runs the event on the dispatcher, not on the caller's thread.
        this.dispatcher.postImmediately(new DispatchAction(action));
    }

    @Override
    public MutableState<Scanner.ScanState> getState() {
        return this.stateStore;
    }

    /**
     * Store callback for each transition. Every check compares old and new separately, so one
     * change can trigger several effects. For example, ScanningState to StoppingScannerState both
     * closes the reader and detaches the listener, while InitializingScannerState to ScanningState
     * triggers none.
     */
    public final void mutate(Scanner.ScanState oldState, Scanner.ScanState newState) {
        try {
            if (!(oldState instanceof Scanner.ScanState.InitializingScannerState) && (newState instanceof Scanner.ScanState.InitializingScannerState)) {
                ReaderScanner readerScanner = this;
                // Each entry into InitializingScannerState starts a fresh thread running scan,
                // named "readers-scanner-" followed by scannerName.
                ThreadFactory.ThreadFactoryDefaults.newThreadDefault(readerScanner.threadFactory, kotlin.jvm.internal.Intrinsics.stringPlus("readers-scanner-", readerScanner.scannerName), false, new ScanLoopReference(readerScanner), 2, null).start();
            }
            if ((oldState instanceof Scanner.ScanState.ScanningState) && !(newState instanceof Scanner.ScanState.ScanningState)) {
                ((Scanner.ScanState.ScanningState) oldState).getScanner().close();
            }
            if (!(oldState instanceof Scanner.ScanState.VerifyingRequirementsState) && (newState instanceof Scanner.ScanState.VerifyingRequirementsState)) {
                // The 500 ms timeout is keyed by scannerName, so the cancel below targets only
                // this instance's timer.
                this.dispatcher.postDelayed(this.scannerName, 500L, TimeUnit.MILLISECONDS, new RestartScan());
            }
            if ((oldState instanceof Scanner.ScanState.VerifyingRequirementsState) && !(newState instanceof Scanner.ScanState.VerifyingRequirementsState)) {
                this.dispatcher.cancel(this.scannerName);
            }
            if (!isScanning(oldState) && isScanning(newState)) {
                // Listener notifications are delivered through the dispatcher passed to subscribe.
                this.source.getState().subscribe(this.stateConsumer, this.dispatcher);
            }
            if (isScanning(oldState) && !isScanning(newState)) {
                this.source.getState().removeObserver(this.stateConsumer);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, even a checked one.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so it cannot fail, and the throwable keeps its own type.
        throw (T) thrown;
    }
}
