/*
 * Defines the command vocabulary of a Bluetooth service. execute takes a Command, whose
 * payload-free cases are singletons reached through INSTANCE. Its per-device cases carry an
 * address and, for bonding, a bond state int or a BondRequest. Singleton cases use the private
 * constructor, while data-carrying cases call the marker constructor with null. Each command's
 * toString yields a short label, and for several cases that label differs from the class name.
 */
package app.bluetooth;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface Bluetooth extends BluetoothService {

    void execute(Command command);

    abstract class Command {

        /**
         * Used implicitly by the singleton subclasses, whose private constructors call super()
         * with no arguments; access works because they are nested inside Command.
         */
        private Command() {
        }

        /**
         * The marker is ignored, so callers pass null; it only gives the data-carrying subclasses
         * a non-private constructor to call.
         */
        public Command(DefaultConstructorMarker marker) {
            this();
        }


        public static final class LowEnergyScanStopped extends Command {


            @Override
            public String toString() {
                // The label differs from the class name: printing this command gives
                // StopLowEnergyScan.
                return "StopLowEnergyScan";
            }

            private LowEnergyScanStopped() {
            }

            /**
             * Sole instance; the constructor is private, so an identity check against INSTANCE
             * identifies this command.
             */
            public static final LowEnergyScanStopped INSTANCE = new LowEnergyScanStopped();
        }


        public static final class StartClassicScan extends Command {


            @Override
            public String toString() {
                return "StartClassicScan";
            }

            private StartClassicScan() {
            }

            public static final StartClassicScan INSTANCE = new StartClassicScan();
        }

        public static final class ClassicScanStopped extends Command {


            @Override
            public String toString() {
                return "StopClassicScan";
            }

            private ClassicScanStopped() {
            }

            public static final ClassicScanStopped INSTANCE = new ClassicScanStopped();
        }

        public static final class StartLowEnergyScan extends Command {


            @Override
            public String toString() {
                return "StartLowEnergyScan";
            }

            private StartLowEnergyScan() {
            }

            public static final StartLowEnergyScan INSTANCE = new StartLowEnergyScan();
        }

        /**
         * Carries a bond state int for one address; toString prints both, e.g. address A with
         * state 12 prints BondState[A, 12].
         */
        public static final class BondStateChanged extends Command {

            private final int state;

            private final String address;

            public final int getState() {
                return this.state;
            }

            public final String getAddress() {
                return this.address;
            }

            @Override
            public String toString() {
                return "BondState[" + this.address + ", " + this.state + ']';
            }

            public BondStateChanged(String address, int state) {
                super(null);
                this.address = address;
                this.state = state;
            }
        }

        public static final class EndBondRequest extends Command {

            private final String address;

            public final String getAddress() {
                return this.address;
            }

            @Override
            public String toString() {
                // Printed as Bonded[...] although the class is EndBondRequest.
                return "Bonded[" + this.address + ']';
            }

            public EndBondRequest(String address) {
                super(null);
                this.address = address;
            }
        }

        /**
         * The payload type is written fully qualified because this nested class's simple name
         * BondRequest would otherwise shadow the top-level app.bluetooth.BondRequest interface.
         */
        public static final class BondRequest extends Command {

            private final String address;

            private final app.bluetooth.BondRequest device;

            public final String getAddress() {
                return this.address;
            }

            public final app.bluetooth.BondRequest getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Bond[" + this.address + ']';
            }

            public BondRequest(String address, app.bluetooth.BondRequest device) {
                super(null);
                this.address = address;
                this.device = device;
            }
        }

        public static final class StopScan extends Command {

            @Override
            public String toString() {
                // StopScan prints as Pause, and StartScan below prints as Resume.
                return "Pause";
            }

            private StopScan() {
            }

            public static final StopScan INSTANCE = new StopScan();
        }

        public static final class PermissionChanged extends Command {

            @Override
            public String toString() {
                return "PermissionChange";
            }

            private PermissionChanged() {
            }

            public static final PermissionChanged INSTANCE = new PermissionChanged();
        }

        public static final class StartScan extends Command {

            @Override
            public String toString() {
                return "Resume";
            }

            private StartScan() {
            }

            public static final StartScan INSTANCE = new StartScan();
        }

        public static final class AdapterStateChanged extends Command {

            @Override
            public String toString() {
                // Prints TurnOn, while BluetoothOff below prints TurnOff.
                return "TurnOn";
            }

            private AdapterStateChanged() {
            }

            public static final AdapterStateChanged INSTANCE = new AdapterStateChanged();
        }

        public static final class BluetoothOff extends Command {

            @Override
            public String toString() {
                return "TurnOff";
            }

            private BluetoothOff() {
            }

            public static final BluetoothOff INSTANCE = new BluetoothOff();
        }


        public static final class UnlockRequest extends Command {

            private final String address;

            public final String getAddress() {
                return this.address;
            }

            @Override
            public String toString() {
                // Printed as Connected [...], with a space before the bracket, like
                // ConnectRequest's Connect [...].
                return "Connected [" + this.address + ']';
            }

            public UnlockRequest(String address) {
                super(null);
                this.address = address;
            }
        }

        public static final class ConnectRequest extends Command {

            private final String address;

            public final String getAddress() {
                return this.address;
            }

            @Override
            public String toString() {
                return "Connect [" + this.address + ']';
            }

            public ConnectRequest(String address) {
                super(null);
                this.address = address;
            }
        }

    }
}
