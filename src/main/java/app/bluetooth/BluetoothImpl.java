/*
 * Runs a Bluetooth scanning state machine and keeps one peripheral object per device address.
 * Public calls and adapter, bond and discovery callbacks become Command objects, and execute hands
 * each one to the MutableState as a Transition. The Transition runs reduce on the current
 * ScanState, and the reduce method for that state class returns the next state. StateMutator,
 * given to the MutableState at construction, forwards old/new state pairs to updateScanning, which
 * registers or unregisters the DiscoveryReceiver. On Android 12 and later, start also begins a 250
 * ms polling loop that turns a change in scan/connect permission into a PermissionChanged command
 * until stop cancels it.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import app.bluetooth.Bluetooth.Command;
import app.bluetooth.BluetoothService.ScanState;
import app.bluetooth2.BondablePeripheral;
import app.bluetooth2.ClassicBluetoothScanner;
import app.bluetooth2.ClassicScannerFactory;
import app.bluetooth2.DefaultSessionFactory;
import app.state2.MutableState;
import ble.gatt.LeScanner2;
import ble.gatt.LowEnergyPeripheral;
import ble.gatt.ScanConfigs;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import platform.ClockFactory;
import logging.Logger;
import platform.SdkVersion;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts both as the Bluetooth facade and as the listener handed to both scanners, to each
 * peripheral and to the DiscoveryReceiver, so adapter, bond, connection and discovery callbacks
 * all come back to this object.
 */
public final class BluetoothImpl implements Bluetooth, DiscoveryListener {
    private final Context context;
    /**
     * Supplies the platform version used by every permission gate and the BluetoothAdapter used to
     * check isEnabled and to look up remote devices.
     */
    private final ClockFactory environment;
    /**
     * Registered with the context, with this object as listener, when the state leaves Stopped,
     * and unregistered when it returns to Stopped; see updateScanning.
     */
    private final DiscoveryReceiver callbacks;

    /**
     * Holds the current ScanState; execute changes it by funnelling each command through reduce
     * inside update.
     */
    private final MutableState<BluetoothService.ScanState> state;
    /**
     * openReader chooses between the two scanners by transport: classic requests go to
     * classicScanner, low-energy ones to bleScanner.
     */
    private final ConnectionManager bleScanner;
    /**
     * Besides opening readers, this scanner receives RSSI values from onDeviceFound and is
     * released in onDiscoveryStopped.
     */
    private final ConnectionManager classicScanner;
    private final ScanSettings scanSettings;

    /**
     * Guards every read and write of devices, a plain LinkedHashMap, on both the callback paths
     * and the open paths.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * One peripheral per address, shared by both transports: an address first opened as classic
     * cannot later be opened as low energy, and the reverse also throws.
     */
    private final Map<String, ServiceLister> devices = new LinkedHashMap<>();
    private final Scheduler scheduler;
    /**
     * Last permission result seen by the polling loop; recheckPermissions compares the current
     * result against it so PermissionChanged is sent only when the result flips.
     */
    private boolean hasPermissions;

    public BluetoothImpl(
        Context context,
        ClockFactory environment,
        DiscoveryReceiver callbacks,
        Scheduler scheduler,
        ScanSettings scanSettings) {

        this.context = context;
        this.environment = environment;
        this.callbacks = callbacks;
        this.scheduler = scheduler;
        this.scanSettings = scanSettings;

        // Starts in Stopped, so the first move to any other state makes updateScanning register
        // the DiscoveryReceiver.
        state = MutableState.Companion.create(ScanState.StoppedState.INSTANCE, new StateMutator(this));
        bleScanner = new LeScanner2(this, scheduler, null, environment, scanSettings, 4, null);
        classicScanner = new ClassicBluetoothScanner(this, scheduler, null, null, 12, null);
        // Snapshot taken at construction, so the first poll reports a change only if permissions
        // differ from what they were here.
        hasPermissions = hasBluetoothPermissions();
    }

    /**
     * Bit 8 of the mask replaces scheduler with the BluetoothService provider's scheduler, and bit
     * 16 builds scan settings for the platform version; with i = 24 both passed-in values are
     * ignored, with i = 0 both are used.
     */
    public BluetoothImpl(Context context, ClockFactory environment, DiscoveryReceiver callbacks, Scheduler scheduler, ScanSettings scanSettings, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, environment, callbacks, (i & 8) != 0 ? BluetoothService.PROVIDER.getScheduler() : scheduler, (i & 16) != 0 ? ScanConfigs.buildScanSettings(environment.getVersion()) : scanSettings);
    }

    @Override
    public void onAdapterTurningOn() {
        // This command is what moves Disabled back to Working, or to Denied when permissions are
        // missing.
        execute(Command.AdapterStateChanged.INSTANCE);
    }

    @Override
    public void execute(Command command) {
        // Reduction runs inside update, so reduce must return a ScanState for every state/command
        // pair; in Bonding it also calls the device's onBondStateChanged from within this call.
        getState().update(new Transition(this, command));
    }

    /**
     * Function passed to MutableState.update: it takes the current state, returns reduce's result
     * for the captured command and logs the transition.
     */
    class Transition extends Lambda<ScanState> implements Function1<ScanState, ScanState> {
        final BluetoothImpl owner;
        final Command command;

        public Transition(BluetoothImpl owner, Command command) {
            super(1);
            this.owner = owner;
            this.command = command;
        }

        @Override
        public final ScanState invoke(ScanState state) {
            ScanState next = this.owner.reduce(state, this.command);
            // Logged for every command, including those that leave the state unchanged.
            BluetoothLoggerKt.getBluetoothLogger(Logger.Companion).debug("State: " + state + " -> " + next + ". Action: " + this.command);
            return next;
        }
    }

    @Override
    public void onBondStateChanged(String address, int state) {
        // Bond updates have an effect only when the state is Bonding, where they are forwarded to
        // the device if the address matches.
        execute(new Command.BondStateChanged(address, state));
    }

    @SuppressLint({"NewApi"})
    @Override
    public PacketReader openReader(DeviceFilter deviceFilter) {
        // Location gate by API level: Android 10 and later need fine location, Marshmallow up to
        // Android 10 accept coarse or fine, and older versions skip the check. A
        // checkSelfPermission result other than 0 (PERMISSION_GRANTED) counts as missing.
        if (environment.getVersion().isAtLeast(SdkVersion.Android10)) {
            if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                throw new SecurityException("Need android.permission.ACCESS_FINE_LOCATION permission for this action");
            }
        } else if (environment.getVersion().isAtLeast(SdkVersion.Marshmallow) && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0 && context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            throw new SecurityException("Need android.permission.ACCESS_COARSE_LOCATION or android.permission.ACCESS_FINE_LOCATION permission for this action");
        }
        // Android 12 adds the scan and connect permissions on top of the location check above, so
        // both gates must pass before a reader is opened.
        if (environment.getVersion().isAtLeast(SdkVersion.Android12) && !this.hasBluetoothPermissions()) {
            throw new SecurityException("Need android.permission.BLUETOOTH_SCAN and android.permission.BLUETOOTH_CONNECT permission for this action");
        }
        // Transport ordinal 0 goes to the classic scanner and 1 to the BLE scanner; any other
        // ordinal throws.
        int ordinal = deviceFilter.getTransport().ordinal();
        if (ordinal == 0) {
            return classicScanner.connect(deviceFilter);
        }
        if (ordinal == 1) {
            return bleScanner.connect(deviceFilter);
        }
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public void onConnectionChanged(String address, int state) {
        BondablePeripheral bondablePeripheral;
        // Only the map lookup runs under the lock; the peripheral is notified after unlocking, so
        // its handler runs without the map lock held.
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            ServiceLister it = this.devices.get(address);
            // Link state changes reach only classic (BondablePeripheral) entries; low-energy
            // peripherals and unknown addresses are ignored here.
            if (it instanceof BondablePeripheral) {
                bondablePeripheral = (BondablePeripheral) it;
            } else {
                bondablePeripheral = null;
            }
        } finally {
            this.lock.unlock();
        }
        if (bondablePeripheral != null) {
            bondablePeripheral.onLinkStateChanged(state);
        }
    }

    @Override
    public ServiceLister openDevice(String address, int type) {
        // Type 1 creates or returns a classic peripheral and type 2 a low-energy one, matching
        // BluetoothDevice's classic and LE type constants; any other value throws. Repeated calls
        // with the same address return the cached instance.
        if (type == 1) {
            return getOrCreateClassicPeripheral(address);
        }
        if (type == 2) {
            return getOrCreateBlePeripheral(address);
        }
        throw new RuntimeException(Intrinsics.stringPlus("Unsupported device type: ", Integer.valueOf(type)));
    }

    @Override
    public void onAdapterTurningOff() {
        // Every state other than Denied, Disabled and Stopped goes straight to Disabled on this
        // command, dropping any pending bond, connect or stop target.
        execute(Command.BluetoothOff.INSTANCE);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, String name, Short rssi) {
        // A missing RSSI is passed on as 0.
        classicScanner.updateRssi(device, rssi != null ? rssi.shortValue() : (short) 0);
    }

    @Override
    public void onDiscoveryStopped() {
        classicScanner.release();
    }

    @Override
    public BondResult bond(ServiceLister device, long timeout, TimeUnit timeUnit) {
        // Only classic peripherals can bond; a low-energy or other ServiceLister gets Failed at
        // once.
        if (!(device instanceof BondablePeripheral)) {
            return BondResult.Failed;
        }
        return ((BondablePeripheral) device).bond(timeout, timeUnit);
    }

    @Override
    public void onUuidsUpdated(String address) {
        BondablePeripheral bondablePeripheral;
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // Same lock-then-notify pattern as onConnectionChanged: the services-discovered signal
            // reaches only a classic peripheral already registered for this address.
            ServiceLister it = this.devices.get(address);
            if (it instanceof BondablePeripheral) {
                bondablePeripheral = (BondablePeripheral) it;
            } else {
                bondablePeripheral = null;
            }
        } finally {
            this.lock.unlock();
        }
        if (bondablePeripheral != null) {
            bondablePeripheral.notifyServicesDiscovered();
        }
    }

    @Override
    public MutableState<ScanState> getState() {
        return state;
    }

    // Computes the next scan state for the given command.
    public final ScanState reduce(ScanState scanState, Command command) {
        // Dispatches on the concrete state class. Each reducer returns one of three things: the
        // same object when the command is ignored, a fixed singleton, or a new wrapper that
        // records where to go next. A state outside these ten classes throws.
        if (scanState instanceof ScanState.DeniedState) {
            return reduceDenied((ScanState.DeniedState) scanState, command);
        }
        if (scanState instanceof ScanState.DisabledState) {
            return reduceDisabled((ScanState.DisabledState) scanState, command);
        }
        if (scanState instanceof ScanState.StoppedState) {
            return reduceStopped((ScanState.StoppedState) scanState, command);
        }
        if (scanState instanceof ScanState.WorkingState) {
            return reduceWorking((ScanState.WorkingState) scanState, command);
        }
        if (scanState instanceof ScanState.BondingState) {
            return reduceBonding((ScanState.BondingState) scanState, command);
        }
        if (scanState instanceof ScanState.LowEnergyScanningState) {
            return reduceLowEnergyScanning((ScanState.LowEnergyScanningState) scanState, command);
        }
        if (scanState instanceof ScanState.ClassicScanningState) {
            return reduceClassicScanning((ScanState.ClassicScanningState) scanState, command);
        }
        // Stopping states keep, in previous, the state to enter once the scanner reports that it
        // has stopped. Example: LowEnergyScanning + BondRequest(A) gives
        // StoppingLowEnergyScan(Bonding(A, dev, Working)); LowEnergyScanStopped then yields
        // Bonding(A, dev, Working), and EndBondRequest(A) returns to Working.
        if (scanState instanceof ScanState.StoppingLowEnergyScanState) {
            return reduceStoppingLowEnergyScan((ScanState.StoppingLowEnergyScanState) scanState, command);
        }
        if (scanState instanceof ScanState.StoppingClassicScanState) {
            return reduceStoppingClassicScan((ScanState.StoppingClassicScanState) scanState, command);
        }
        if (scanState instanceof ScanState.ConnectingState) {
            return reduceConnecting((ScanState.ConnectingState) scanState, command);
        }
        throw new NoWhenBranchMatchedException();
    }

    private final ScanState reduceDenied(ScanState.DeniedState scanState, Command command) {
        ScanState scanState2 = scanState;
        // Only PermissionChanged leaves Denied. It re-reads permissions and then the adapter; for
        // example, granted permissions with the adapter off give Disabled. Every other command,
        // StopScan included, keeps Denied.
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                if (environment.getBluetoothAdapter().isEnabled()) {
                    scanState2 = ScanState.WorkingState.INSTANCE;
                } else {
                    scanState2 = ScanState.DisabledState.INSTANCE;
                }
            } else {
                scanState2 = ScanState.DeniedState.INSTANCE;
            }
        }
        return scanState2;
    }

    private final ScanState reduceDisabled(ScanState.DisabledState scanState, Command command) {
        ScanState scanState2 = scanState;
        // An adapter turning on leads to Working without checking isEnabled, or to Denied if
        // permissions are missing; StopScan returns to Stopped, and every other command is
        // ignored.
        if (command instanceof Command.AdapterStateChanged) {
            if (hasBluetoothPermissions()) {
                scanState2 = ScanState.WorkingState.INSTANCE;
            } else {
                scanState2 = ScanState.DeniedState.INSTANCE;
            }
        } else if (command instanceof Command.StopScan) {
            scanState2 = ScanState.StoppedState.INSTANCE;
        }
        return scanState2;
    }

    private final ScanState reduceStopped(ScanState.StoppedState scanState, Command command) {
        ScanState scanState2 = scanState;
        // Only StartScan leaves Stopped. Permissions are checked before the adapter, so missing
        // permissions give Denied even when the adapter is also off.
        if (command instanceof Command.StartScan) {
            if (hasBluetoothPermissions()) {
                if (environment.getBluetoothAdapter().isEnabled()) {
                    scanState2 = ScanState.WorkingState.INSTANCE;
                } else {
                    scanState2 = ScanState.DisabledState.INSTANCE;
                }
            } else {
                scanState2 = ScanState.DeniedState.INSTANCE;
            }
        }
        return scanState2;
    }

    private final ScanState reduceWorking(ScanState.WorkingState scanState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        // The adapter is already usable in Working, so this notification is ignored.
        if (command instanceof Command.AdapterStateChanged) {
            return scanState;
        }
        if (command instanceof Command.StopScan) {
            return ScanState.StoppedState.INSTANCE;
        }
        // StartScan and PermissionChanged both re-read permissions and drop to Denied if they were
        // revoked.
        if (command instanceof Command.PermissionChanged || command instanceof Command.StartScan) {
            if (hasBluetoothPermissions()) {
                return scanState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.BondRequest) {
            // Bonding records Working as the state to restore when EndBondRequest arrives for this
            // address.
            return new ScanState.BondingState(((Command.BondRequest) command).getAddress(), ((Command.BondRequest) command).getDevice(), ScanState.WorkingState.INSTANCE);
        } else {
            if (command instanceof Command.StartLowEnergyScan) {
                return ScanState.LowEnergyScanningState.INSTANCE;
            }
            if (command instanceof Command.StartClassicScan) {
                return ScanState.ClassicScanningState.INSTANCE;
            }
            if (command instanceof Command.ConnectRequest) {
                // Connecting likewise records Working as the state that a matching UnlockRequest
                // restores.
                return new ScanState.ConnectingState(((Command.ConnectRequest) command).getAddress(), ScanState.WorkingState.INSTANCE);
            }
            // Stop reports and bond or unlock commands have nothing to act on in Working.
            if (command instanceof Command.LowEnergyScanStopped || command instanceof Command.ClassicScanStopped
                    || command instanceof Command.EndBondRequest || command instanceof Command.BondStateChanged
                    || command instanceof Command.UnlockRequest) {
                return scanState;
            }
            // A Command type not listed above ends up here and throws, so a new command kind needs
            // a branch in this chain.
            throw new NoWhenBranchMatchedException();
        }
    }

    private final ScanState reduceBonding(ScanState.BondingState bondingState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                return bondingState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.StopScan) {
            return ScanState.StoppedState.INSTANCE;
        } else {
            // Bond state changes are forwarded to the bonding device only for its own address; the
            // state stays Bonding either way.
            if (command instanceof Command.BondStateChanged) {
                if (Intrinsics.areEqual(((Command.BondStateChanged) command).getAddress(), bondingState.getAddress())) {
                    bondingState.getDevice().onBondStateChanged(((Command.BondStateChanged) command).getState());
                }
                return bondingState;
            } else if (command instanceof Command.EndBondRequest) {
                // Only an EndBondRequest for the bonding address ends bonding and restores previous.
                if (Intrinsics.areEqual(((Command.EndBondRequest) command).getAddress(), bondingState.getAddress())) {
                    return bondingState.getPrevious();
                }
                return bondingState;
            } else if (command instanceof Command.StartLowEnergyScan) {
                return new ScanState.BondingState(bondingState.getAddress(), bondingState.getDevice(), ScanState.LowEnergyScanningState.INSTANCE);
            } else {
                if (command instanceof Command.LowEnergyScanStopped) {
                    // A stop report for a scan that is not the restore target is ignored.
                    if (!(bondingState.getPrevious() instanceof ScanState.LowEnergyScanningState)) {
                        return bondingState;
                    }
                    return new ScanState.BondingState(bondingState.getAddress(), bondingState.getDevice(), ScanState.WorkingState.INSTANCE);
                } else if (command instanceof Command.StartClassicScan) {
                    return new ScanState.BondingState(bondingState.getAddress(), bondingState.getDevice(), ScanState.ClassicScanningState.INSTANCE);
                } else {
                    if (command instanceof Command.ClassicScanStopped) {
                        if (!(bondingState.getPrevious() instanceof ScanState.ClassicScanningState)) {
                            return bondingState;
                        }
                        return new ScanState.BondingState(bondingState.getAddress(), bondingState.getDevice(), ScanState.WorkingState.INSTANCE);
                    }
                    // All other commands, including StartScan, BondRequest, ConnectRequest and
                    // UnlockRequest, leave the bond in progress unchanged.
                    return bondingState;
                }
            }
        }
    }

    private final ScanState reduceLowEnergyScanning(ScanState.LowEnergyScanningState scanState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                return scanState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.AdapterStateChanged) {
            return scanState;
        } else {
            // StopScan and BondRequest don't switch states directly. Each wraps its target in
            // StoppingLowEnergyScan, and that target is entered when LowEnergyScanStopped arrives.
            if (command instanceof Command.StopScan) {
                return new ScanState.StoppingLowEnergyScanState(ScanState.StoppedState.INSTANCE);
            }
            if (command instanceof Command.BondRequest) {
                return new ScanState.StoppingLowEnergyScanState(new ScanState.BondingState(((Command.BondRequest) command).getAddress(), ((Command.BondRequest) command).getDevice(), ScanState.WorkingState.INSTANCE));
            }
            // A stop report with no pending target returns to Working.
            if (command instanceof Command.LowEnergyScanStopped) {
                return ScanState.WorkingState.INSTANCE;
            }
            // Start, connect, unlock and the remaining stop/bond commands are ignored while an LE
            // scan runs; a ConnectRequest here is dropped, not queued.
            if (command instanceof Command.StartScan || command instanceof Command.StartClassicScan
                    || command instanceof Command.StartLowEnergyScan || command instanceof Command.ConnectRequest
                    || command instanceof Command.UnlockRequest || command instanceof Command.ClassicScanStopped
                    || command instanceof Command.EndBondRequest || command instanceof Command.BondStateChanged) {
                return scanState;
            }
            throw new NoWhenBranchMatchedException();
        }
    }

    private final ScanState reduceStoppingLowEnergyScan(ScanState.StoppingLowEnergyScanState scanState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        if (command instanceof Command.AdapterStateChanged) {
            return scanState;
        }
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                return scanState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.StopScan) {
            if (scanState.getPrevious() instanceof ScanState.StoppedState) {
                return scanState;
            }
            return new ScanState.StoppingLowEnergyScanState(ScanState.StoppedState.INSTANCE);
        } else if (command instanceof Command.StartScan) {
            if (scanState.getPrevious() instanceof ScanState.StoppedState) {
                return new ScanState.StoppingLowEnergyScanState(ScanState.WorkingState.INSTANCE);
            }
            return scanState;
        } else if (command instanceof Command.BondRequest) {
            // BondRequest replaces the target with Bonding(address, device, Working) unless the
            // target is Stopped or already Bonding. The first bond request wins, and a pending
            // stop is not overridden.
            if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.BondingState)) {
                return scanState;
            }
            return new ScanState.StoppingLowEnergyScanState(new ScanState.BondingState(((Command.BondRequest) command).getAddress(), ((Command.BondRequest) command).getDevice(), ScanState.WorkingState.INSTANCE));
        } else if (command instanceof Command.StartLowEnergyScan) {
            // Scan-start requests replace the target only when it is none of the listed states,
            // such as Working. Example: target Working + StartClassicScan gives
            // StoppingLowEnergyScan(ClassicScanning), while a Bonding target keeps the bond.
            if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.BondingState) || (scanState.getPrevious() instanceof ScanState.ConnectingState) || (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) || (scanState.getPrevious() instanceof ScanState.ClassicScanningState)) {
                return scanState;
            }
            return new ScanState.StoppingLowEnergyScanState(ScanState.LowEnergyScanningState.INSTANCE);
        } else if (command instanceof Command.StartClassicScan) {
            if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) || (scanState.getPrevious() instanceof ScanState.ClassicScanningState) || (scanState.getPrevious() instanceof ScanState.BondingState) || (scanState.getPrevious() instanceof ScanState.ConnectingState)) {
                return scanState;
            }
            return new ScanState.StoppingLowEnergyScanState(ScanState.ClassicScanningState.INSTANCE);
        } else if (command instanceof Command.ConnectRequest) {
            // Unlike the scan-start cases, the protected list here omits Connecting, so a second
            // ConnectRequest replaces a pending Connecting target with the new address.
            if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) || (scanState.getPrevious() instanceof ScanState.ClassicScanningState) || (scanState.getPrevious() instanceof ScanState.BondingState)) {
                return scanState;
            }
            return new ScanState.StoppingLowEnergyScanState(new ScanState.ConnectingState(((Command.ConnectRequest) command).getAddress(), ScanState.WorkingState.INSTANCE));
        } else if (command instanceof Command.LowEnergyScanStopped) {
            // The awaited stop report arrives, and the pending target becomes the current state.
            return scanState.getPrevious();
        } else if (command instanceof Command.ClassicScanStopped) {
            // If the pending target was a classic scan that has itself reported stopping, the
            // target falls back to Working.
            if (scanState.getPrevious() instanceof ScanState.ClassicScanningState) {
                return new ScanState.StoppingLowEnergyScanState(ScanState.WorkingState.INSTANCE);
            }
            return scanState;
        } else {
            if (command instanceof Command.EndBondRequest) {
                return scanState;
            }
            if (command instanceof Command.BondStateChanged) {
                return scanState;
            }
            if (command instanceof Command.UnlockRequest) {
                return scanState;
            }
            throw new NoWhenBranchMatchedException();
        }
    }

    private final ScanState reduceClassicScanning(ScanState.ClassicScanningState scanState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                return scanState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.StopScan) {
            // Same wrapping as the LE case: the stop or bond target waits in StoppingClassicScan
            // until ClassicScanStopped arrives.
            return new ScanState.StoppingClassicScanState(ScanState.StoppedState.INSTANCE);
        } else {
            if (command instanceof Command.BondRequest) {
                return new ScanState.StoppingClassicScanState(new ScanState.BondingState(((Command.BondRequest) command).getAddress(), ((Command.BondRequest) command).getDevice(), ScanState.WorkingState.INSTANCE));
            }
            if (command instanceof Command.ClassicScanStopped) {
                return ScanState.WorkingState.INSTANCE;
            }
            // Everything else, including StartScan, ConnectRequest and AdapterStateChanged, keeps
            // the classic scan running; unlike the other active reducers, this one has no throwing
            // default.
            return scanState;
        }
    }

    private final ScanState reduceConnecting(ScanState.ConnectingState scanState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        // StopScan, like BluetoothOff above, abandons the connection immediately without waiting
        // for an UnlockRequest.
        if (command instanceof Command.StopScan) {
            return ScanState.StoppedState.INSTANCE;
        }
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                return scanState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.AdapterStateChanged) {
            return scanState;
        } else {
            if (command instanceof Command.StartScan) {
                return scanState;
            }
            if (command instanceof Command.BondRequest) {
                // A bond requested during connecting is queued in previous. Connecting continues
                // for the original address, and the matching UnlockRequest then moves to
                // Bonding(new address, device, Working).
                return new ScanState.ConnectingState(scanState.getAddress(), new ScanState.BondingState(((Command.BondRequest) command).getAddress(), ((Command.BondRequest) command).getDevice(), ScanState.WorkingState.INSTANCE));
            }
            if (command instanceof Command.EndBondRequest || command instanceof Command.BondStateChanged) {
                return scanState;
            }
            if (command instanceof Command.StartLowEnergyScan) {
                // Scan starts are queued the same way, replacing whatever previous held.
                return new ScanState.ConnectingState(scanState.getAddress(), ScanState.LowEnergyScanningState.INSTANCE);
            }
            if (command instanceof Command.StartClassicScan) {
                return new ScanState.ConnectingState(scanState.getAddress(), ScanState.ClassicScanningState.INSTANCE);
            }
            if (command instanceof Command.LowEnergyScanStopped) {
                return scanState;
            }
            if (command instanceof Command.ClassicScanStopped) {
                return scanState;
            }
            if (command instanceof Command.ConnectRequest) {
                return scanState;
            }
            if (command instanceof Command.UnlockRequest) {
                // Only an UnlockRequest for the connecting address releases it by restoring
                // previous. Example: Connecting(A, Working) + UnlockRequest(B) stays put, while
                // UnlockRequest(A) gives Working.
                if (Intrinsics.areEqual(((Command.UnlockRequest) command).getAddress(), scanState.getAddress())) {
                    return scanState.getPrevious();
                }
                return scanState;
            }
            throw new NoWhenBranchMatchedException();
        }
    }

    private final ScanState reduceStoppingClassicScan(ScanState.StoppingClassicScanState scanState, Command command) {
        if (command instanceof Command.BluetoothOff) {
            return ScanState.DisabledState.INSTANCE;
        }
        if (command instanceof Command.PermissionChanged) {
            if (hasBluetoothPermissions()) {
                return scanState;
            }
            return ScanState.DeniedState.INSTANCE;
        } else if (command instanceof Command.AdapterStateChanged) {
            return scanState;
        } else {
            // Mirrors reduceStoppingLowEnergyScan with the two scan kinds swapped: the target in
            // previous is entered on ClassicScanStopped, and LowEnergyScanStopped turns an LE-scan
            // target into Working.
            if (command instanceof Command.StopScan) {
                if (scanState.getPrevious() instanceof ScanState.StoppedState) {
                    return scanState;
                }
                return new ScanState.StoppingClassicScanState(ScanState.StoppedState.INSTANCE);
            } else if (command instanceof Command.StartScan) {
                if (scanState.getPrevious() instanceof ScanState.StoppedState) {
                    return new ScanState.StoppingClassicScanState(ScanState.WorkingState.INSTANCE);
                }
                return scanState;
            } else if (command instanceof Command.BondRequest) {
                if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.BondingState)) {
                    return scanState;
                }
                return new ScanState.StoppingClassicScanState(new ScanState.BondingState(((Command.BondRequest) command).getAddress(), ((Command.BondRequest) command).getDevice(), ScanState.WorkingState.INSTANCE));
            } else if (command instanceof Command.StartLowEnergyScan) {
                if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.BondingState) || (scanState.getPrevious() instanceof ScanState.ConnectingState) || (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) || (scanState.getPrevious() instanceof ScanState.ClassicScanningState)) {
                    return scanState;
                }
                return new ScanState.StoppingClassicScanState(ScanState.LowEnergyScanningState.INSTANCE);
            } else if (command instanceof Command.StartClassicScan) {
                if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) || (scanState.getPrevious() instanceof ScanState.ClassicScanningState) || (scanState.getPrevious() instanceof ScanState.BondingState) || (scanState.getPrevious() instanceof ScanState.ConnectingState)) {
                    return scanState;
                }
                return new ScanState.StoppingClassicScanState(ScanState.ClassicScanningState.INSTANCE);
            } else if (command instanceof Command.ConnectRequest) {
                if ((scanState.getPrevious() instanceof ScanState.StoppedState) || (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) || (scanState.getPrevious() instanceof ScanState.ClassicScanningState) || (scanState.getPrevious() instanceof ScanState.BondingState)) {
                    return scanState;
                }
                return new ScanState.StoppingClassicScanState(new ScanState.ConnectingState(((Command.ConnectRequest) command).getAddress(), ScanState.WorkingState.INSTANCE));
            } else if (command instanceof Command.LowEnergyScanStopped) {
                if (scanState.getPrevious() instanceof ScanState.LowEnergyScanningState) {
                    return new ScanState.StoppingClassicScanState(ScanState.WorkingState.INSTANCE);
                }
                return scanState;
            } else if (command instanceof Command.ClassicScanStopped) {
                return scanState.getPrevious();
            } else {
                if (command instanceof Command.EndBondRequest) {
                    return scanState;
                }
                if (command instanceof Command.UnlockRequest) {
                    return scanState;
                }
                if (command instanceof Command.BondStateChanged) {
                    return scanState;
                }
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    public final void updateScanning(ScanState oldState, ScanState newState) {
        // Registration follows only the Stopped boundary. Stopped to any other state registers the
        // receiver, any other state to Stopped unregisters it, and moves between other states (for
        // example Working to Bonding) do neither. Example: Stopped + StartScan without permissions
        // gives Denied, which still registers.
        boolean wasStopped = oldState instanceof ScanState.StoppedState;
        if (wasStopped && !(newState instanceof ScanState.StoppedState)) {
            callbacks.register(this.context, this);
        }
        if (!wasStopped && (newState instanceof ScanState.StoppedState)) {
            callbacks.unregister(this.context);
        }
    }

    @Override
    public void start() {
        // StartScan is applied first. Polling starts only on Android 12 and later, since below
        // that hasBluetoothPermissions is always true.
        execute(Command.StartScan.INSTANCE);
        if (environment.getVersion().isAtLeast(SdkVersion.Android12)) {
            schedulePermissionCheck();
        }
    }

    @Override
    public void stop() {
        // The pending check is cancelled by its tag before StopScan is applied, ending the polling
        // loop.
        cancelPermissionCheck();
        execute(Command.StopScan.INSTANCE);
    }

    /**
     * Static entry point that PermissionCheckAction uses to reach the private recheck.
     */
    public static final void onPermissionCheck(BluetoothImpl bluetooth) {
        bluetooth.recheckPermissions();
    }

    // Polls the runtime Bluetooth permissions while scanning is started.
    private final void schedulePermissionCheck() {
        Scheduler scheduler = this.scheduler;
        // Posts one check 250 ms later under a fixed tag; recheckPermissions re-posts after each
        // run, forming a loop that cancelPermissionCheck ends by tag.
        scheduler.postDelayed("BLUETOOTH_PERMISSION_CHECK_TAG", 250L, TimeUnit.MILLISECONDS, new PermissionCheckAction(this));
    }

    private final void cancelPermissionCheck() {
        this.scheduler.cancel("BLUETOOTH_PERMISSION_CHECK_TAG");
    }

    private final void recheckPermissions() {
        // Example: permissions granted at construction (true), then scan permission revoked. The
        // next poll sees false, stores it and sends PermissionChanged, which moves an active state
        // to Denied; later polls that still see false send nothing.
        if (this.hasPermissions != hasBluetoothPermissions()) {
            this.hasPermissions = hasBluetoothPermissions();
            execute(Command.PermissionChanged.INSTANCE);
        }
        // Re-armed whether or not anything changed, so the loop runs until cancelled.
        schedulePermissionCheck();
    }

    @SuppressLint({"NewApi"})
    private final boolean hasBluetoothPermissions() {
        // Before Android 12 this always returns true; from Android 12 on, both BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT must return 0 (granted).
        if (!environment.getVersion().isAtLeast(SdkVersion.Android12) || (context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == 0 && context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0)) {
            return true;
        }
        return false;
    }

    private final ServiceLister getOrCreateBlePeripheral(String address) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // Look-up and creation run under one lock hold, so two callers asking for the same
            // address get the same instance.
            ServiceLister peripheral = this.devices.get(address);
            if (peripheral == null) {
                // A null from getRemoteDevice raises an AssertionError instead of returning null.
                BluetoothDevice device = environment.getBluetoothAdapter().getRemoteDevice(address);
                if (device != null) {
                    peripheral = LowEnergyPeripheral.Companion.create(this.context, this, bleScanner, ConnectionLock.Factory.createDefault(ConnectionLock.FACTORY, device.getAddress(), this, null, 4, null), device);
                    this.devices.put(address, peripheral);
                } else {
                    throw new AssertionError("Device is null. Is bluetooth disabled?");
                }
            }
            // A cached entry is returned only if it is not a classic peripheral; an address first
            // opened as classic makes this throw.
            if (peripheral instanceof BondablePeripheral) {
                throw new IllegalStateException("Classic peripheral with the same MAC address was already created");
            }
            return peripheral;
        } finally {
            this.lock.unlock();
        }
    }

    private final ServiceLister getOrCreateClassicPeripheral(String address) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            ServiceLister peripheral = this.devices.get(address);
            if (peripheral == null) {
                BluetoothDevice device = environment.getBluetoothAdapter().getRemoteDevice(address);
                if (device != null) {
                    // The new classic peripheral gets a connection lock keyed by the device's
                    // address, wrapped in a scanner factory and then a session factory.
                    ClassicScannerFactory scannerFactory = new ClassicScannerFactory(device, ConnectionLock.Factory.createDefault(ConnectionLock.FACTORY, device.getAddress(), this, null, 4, null));
                    peripheral = BondablePeripheral.PeripheralFactory.create$default(BondablePeripheral.factory, this, ClockFactory.INSTANCE, device, new DefaultSessionFactory(scannerFactory), null, null, 0L, null, 240, null);
                    this.devices.put(address, peripheral);
                } else {
                    throw new AssertionError("Device is null. Is bluetooth disabled?");
                }
            }
            // Mirror of the BLE check: an address already holding a low-energy peripheral cannot
            // be opened as classic.
            if (peripheral instanceof LowEnergyPeripheral) {
                throw new IllegalStateException("BLE with the same MAC address was already created");
            }
            return peripheral;
        } finally {
            this.lock.unlock();
        }
    }
}
