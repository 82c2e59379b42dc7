/*
 * Declares the service that Bluetooth extends. It has a lifecycle (start, stop), device operations
 * (openDevice by address, bond with a timeout, openReader for devices matching a DeviceFilter) and
 * an observable ScanState. BluetoothProvider, reachable as PROVIDER, hands out one shared
 * scheduler and builds a service from an Android Context. ScanState lists the states a service can
 * report. Some are singletons such as Stopped, Working, Denied and Disabled. Others are per-device
 * or transitional and keep an address and the ScanState passed to them as previous.
 */
package app.bluetooth;

import android.content.Context;

import platform.ClockFactory;
import app.state2.ObservableState;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

public interface BluetoothService {


    /**
     * Observers read the current ScanState here; its values are the nested ScanState subclasses
     * below.
     */
    ObservableState<ScanState> getState();


    void start();

    void stop();

    /**
     * connectionTimeout is a bare int with no unit given here, unlike bond, which takes an
     * explicit TimeUnit.
     */
    ServiceLister openDevice(String address, int connectionTimeout);


    /**
     * Takes a ServiceLister, the type openDevice returns, and reports the outcome as a BondResult:
     * Failed, AlreadyBonded or Bonded.
     */
    BondResult bond(ServiceLister device, long timeout, TimeUnit timeUnit);



    /**
     * The filter selects devices by transport and, optionally, by service UUID and address;
     * DeviceFilter.matches checks the UUID and address.
     */
    PacketReader openReader(DeviceFilter filter);

    /**
     * Entry point for the shared scheduler and for creating services.
     */
    BluetoothService.BluetoothProvider PROVIDER = BluetoothService.BluetoothProvider.INSTANCE;

    final class BluetoothProvider {

        public static final BluetoothService.BluetoothProvider INSTANCE = new BluetoothService.BluetoothProvider();

        /**
         * A single scheduler named "bluetooth", created once at class load and shared by every
         * caller of getScheduler.
         */
        private static final Scheduler SCHEDULER =
                Scheduler.Companion.newThreadScheduler("bluetooth");

        public final Scheduler getScheduler() {
            return SCHEDULER;
        }

        /**
         * Each call builds a fresh BluetoothImpl with its own receiver from
         * DiscoveryReceiver.FACTORY, so two calls give two separate service objects and receivers.
         */
        public final BluetoothService createService(Context context) {
            // 24 selects the default values of the two nullable parameters
            return  new BluetoothImpl(context, ClockFactory.INSTANCE,
                    DiscoveryReceiver.FACTORY.create(), null, null, 24, null);

        }

        private BluetoothProvider() {
        }
    }

    /**
     * Base of the service states; every subclass here calls the marker constructor with null,
     * which delegates to the private one.
     */
    abstract class ScanState {

        private ScanState() {
        }

        public ScanState(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Sole instance, built in the static block; the constructor is private, so states of this
         * kind can be compared with ==. The other singleton states follow the same pattern.
         */
        public static final class StoppedState extends ScanState {

            public static final BluetoothService.ScanState.StoppedState INSTANCE;

            @Override
            public String toString() {
                return "Stopped";
            }

            private StoppedState() {
                super(null);
            }

            static {
                BluetoothService.ScanState.StoppedState instance = new BluetoothService.ScanState.StoppedState();
                INSTANCE = instance;
            }
        }

        public static final class WorkingState extends ScanState {

            public static final BluetoothService.ScanState.WorkingState INSTANCE;

            @Override
            public String toString() {
                return "Working";
            }

            private WorkingState() {
                super(null);
            }

            static {
                BluetoothService.ScanState.WorkingState instance = new BluetoothService.ScanState.WorkingState();
                INSTANCE = instance;
            }
        }

        /**
         * Records the bonding device's address, its BondRequest and previous, the state supplied
         * by whoever created it; toString shows only the address, e.g. Bonding(A).
         */
        public static final class BondingState extends BluetoothService.ScanState {

            private final String address;

            private final BondRequest device;

            private final BluetoothService.ScanState previous;

            public final String getAddress() {
                return this.address;
            }

            public final BondRequest getDevice() {
                return this.device;
            }

            public final BluetoothService.ScanState getPrevious() {
                return this.previous;
            }

            @Override
            public String toString() {
                return "Bonding(" + this.address + ')';
            }

            public BondingState(String address, BondRequest device,
                                BluetoothService.ScanState previous) {
                super(null);
                this.address = address;
                this.device = device;
                this.previous = previous;
            }
        }

        public static final class LowEnergyScanningState extends ScanState {

            public static final BluetoothService.ScanState.LowEnergyScanningState INSTANCE;

            @Override
            public String toString() {
                return "LowEnergyScanning";
            }

            private LowEnergyScanningState() {
                super(null);
            }

            static {
                BluetoothService.ScanState.LowEnergyScanningState instance = new BluetoothService.ScanState.LowEnergyScanningState();
                INSTANCE = instance;
            }
        }

        public static final class ClassicScanningState extends ScanState {

            public static final BluetoothService.ScanState.ClassicScanningState INSTANCE;

            @Override
            public String toString() {
                return "ClassicScanning";
            }

            private ClassicScanningState() {
                super(null);
            }

            static {
                BluetoothService.ScanState.ClassicScanningState instance = new BluetoothService.ScanState
                        .ClassicScanningState();
                INSTANCE = instance;
            }
        }

        /**
         * Wraps previous and prints it nested, e.g. a previous of LowEnergyScanningState prints
         * StoppingLowEnergyScan  [LowEnergyScanning], with two spaces before the bracket.
         */
        public static final class StoppingLowEnergyScanState extends ScanState {

            private final BluetoothService.ScanState previous;

            public final BluetoothService.ScanState getPrevious() {
                return this.previous;
            }

            @Override
            public String toString() {
                return "StoppingLowEnergyScan  [" + this.previous + ']';
            }

            public StoppingLowEnergyScanState(ScanState previous) {
                super(null);
                this.previous = previous;
            }
        }


        /**
         * Same shape as the low-energy variant: a previous of ClassicScanningState prints
         * StoppingClassicScan [ClassicScanning].
         */
        public static final class StoppingClassicScanState extends ScanState {

            private final BluetoothService.ScanState previous;

            public final BluetoothService.ScanState getPrevious() {
                return this.previous;
            }

            @Override
            public String toString() {
                return "StoppingClassicScan [" + this.previous + ']';
            }

            public StoppingClassicScanState(ScanState previous) {
                super(null);
                this.previous = previous;
            }
        }

        public static final class DeniedState extends ScanState {

            public static final BluetoothService.ScanState.DeniedState INSTANCE;

            @Override
            public String toString() {
                return "Denied";
            }

            private DeniedState() {
                super(null);
            }

            static {
                BluetoothService.ScanState.DeniedState instance = new BluetoothService.ScanState.DeniedState();
                INSTANCE = instance;
            }
        }

        public static final class DisabledState extends ScanState {

            public static final BluetoothService.ScanState.DisabledState INSTANCE;

            @Override
            public String toString() {
                return "Disabled";
            }

            private DisabledState() {
                super(null);
            }

            static {
                BluetoothService.ScanState.DisabledState instance = new BluetoothService.ScanState.DisabledState();
                INSTANCE = instance;
            }
        }


        /**
         * Like BondingState it keeps the address and the previous state, but it holds no
         * BondRequest, and toString prints only Connecting[address].
         */
        public static final class ConnectingState extends BluetoothService.ScanState {

            private final String address;

            private final BluetoothService.ScanState previous;

            public final String getAddress() {
                return this.address;
            }

            public final BluetoothService.ScanState getPrevious() {
                return this.previous;
            }

            @Override
            public String toString() {
                return "Connecting[" + this.address + ']';
            }

            public ConnectingState(String address, ScanState previous) {
                super(null);
                this.address = address;
                this.previous = previous;
            }
        }
    }
}
