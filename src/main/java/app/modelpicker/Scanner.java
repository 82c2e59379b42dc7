/*
 * Defines an event-driven scanner for card readers. Callers send ScanEvent values through post and
 * watch ScanState values through getState. Events cover user commands (start, stop, select by
 * address), results of requirement checks, the scanner thread starting and stopping, and devices
 * being found or lost. States name the stages: initial, checking and verifying requirements,
 * denial, initializing, scanning with a device list and PacketReader, and stopping with the prior
 * state kept. A scan ends in a chosen Device or a ScanError, and the nested factory builds a
 * ReaderScanner from per-model settings.
 */
package app.modelpicker;

import androidx.annotation.NonNull;

import app.state.ReaderUuids;

import java.util.List;

import app.cardreader.CardOption;
import app.cardreader.ReaderStore;
import app.state2.ObservableState;
import app.bluetooth.BluetoothService;
import app.bluetooth.PacketReader;
import app.bluetooth.ScanResult2;
import app.cardreader.MirivoModel;

public interface Scanner {

    /**
     * Aliases the factory singleton so callers can write Scanner.FACTORY.createScanner(...)
     * without naming the nested class.
     */
    ScannerFactory FACTORY = ScannerFactory.INSTANCE;

    /**
     * Callers observe this holder to follow the ScanState subclasses declared below, each of which
     * prints a short label through toString.
     */
    ObservableState<ScanState> getState();
    /**
     * Every input to the scanner goes through this single entry point. The private ScanEvent
     * constructor means only the event classes nested in this interface can be passed.
     */
    void post(ScanEvent input);

    /**
     * FailedState carries one of these values, which separate a cancelled scan from one that
     * failed.
     */
    enum ScanError {
        Cancelled,
        Failed,
    }

    abstract class ScanEvent {
        /**
         * A private constructor closes the hierarchy: only classes nested in Scanner can reach it,
         * so handlers can rely on the event set declared here.
         */
        private ScanEvent() {}

        public static final class StartEvent extends ScanEvent {

            /**
             * Events with no payload are singletons with private constructors, so INSTANCE is the
             * only value and handlers can test them by identity or instanceof.
             */
            public final static StartEvent INSTANCE = new StartEvent();

            private StartEvent() {
                super();
            }

            @NonNull
            @Override
            public String toString() {
                return "Start";
            }
        }

        public static final class StopEvent extends ScanEvent {
            public static final StopEvent INSTANCE = new StopEvent();

            private StopEvent() {
                super();
            }

            @NonNull
            @Override
            public String toString() {
                return "Stop";
            }
        }

        public static final class SelectEvent extends ScanEvent {
            /**
             * Identifies the device the user picked; toString embeds it, giving "Select[" +
             * address + "]".
             */
            private final String address;

            public SelectEvent(String address) {
                super();
                this.address = address;
            }
            public String getAddress() { return this.address; }

            @NonNull
            @Override
            public String toString() {
                return "Select[" + address + "]";
            }
        }

        /**
         * Groups events raised while requirements are checked and the scanner thread is managed,
         * so a handler can match them all with one instanceof test.
         */
        public static abstract class RequirementEvent extends app.modelpicker.Scanner.ScanEvent {

            private RequirementEvent() {
                super();
            }

            public static final class RequirementsGrantedEvent extends RequirementEvent {

                public final static RequirementsGrantedEvent INSTANCE = new RequirementsGrantedEvent();

                private RequirementsGrantedEvent() {
                    super();
                }

                @NonNull
                @Override
                public String toString() {
                    return "RequirementsGranted";
                }
            }

            public static final class RequirementsDeniedEvent extends RequirementEvent {

                @NonNull
                private final List<CardOption> requirements;

                /**
                 * Accepts a list of any CardOption subtype and stores that same list object
                 * through an unchecked cast without copying it, so later changes by the caller
                 * show through getRequirements.
                 */
                public RequirementsDeniedEvent(List<? extends CardOption> requirements) {
                    super();
                    this.requirements = (List<CardOption>)requirements;
                }

                @NonNull
                public List<CardOption> getRequirements() { return this.requirements; }

                @NonNull
                @Override
                public String toString() {
                    return "RequirementsDenied";
                }
            }

            public static final class RequirementsTimeoutEvent extends RequirementEvent {

                public final static RequirementsTimeoutEvent INSTANCE = new RequirementsTimeoutEvent();

                private RequirementsTimeoutEvent() {
                    super();
                }

                @NonNull
                @Override
                public String toString() {
                    return "RequirementsVerificationTimeout";
                }
            }

            public static final class ScannerThreadStartedEvent extends RequirementEvent {

                @NonNull
                private final PacketReader thread;

                public ScannerThreadStartedEvent(@NonNull PacketReader thread) {
                    super();
                    this.thread = thread;
                }
                public PacketReader getThread() { return this.thread; }

                @NonNull
                @Override
                public String toString() {
                    return "ScannerThreadStarted";
                }
            }

            public static final class ScannerThreadStoppedEvent extends RequirementEvent {

                public final static ScannerThreadStoppedEvent INSTANCE = new ScannerThreadStoppedEvent();

                private ScannerThreadStoppedEvent() {
                    super();
                }

                @NonNull
                @Override
                public String toString() {
                    return "ScannerThreadStopped";
                }
            }

            /**
             * Although nested inside RequirementEvent, this class extends ScanEvent directly, so
             * instanceof RequirementEvent is false for it; DeviceLostEvent below is the same.
             */
            public static final class DeviceFoundEvent extends app.modelpicker.Scanner.ScanEvent {

                private final ScanResult2 device;
                /**
                 * Set by whoever raises the event and exposed through isVerified; this class gives
                 * it no further meaning.
                 */
                private final boolean verified;

                public DeviceFoundEvent(ScanResult2 device, boolean verified) {
                    super();
                    this.device = device;
                    this.verified = verified;
                }
                public ScanResult2 getDevice() { return device; }

                public boolean isVerified() {
                    return verified;
                }

                @NonNull
                @Override
                public String toString() {
                    // Builds "DeviceFound[" + name + "," + address + "]" from the wrapped
                    // ScanResult2. A null device would throw here.
                    final StringBuilder str = new StringBuilder();
                    str.append("DeviceFound[");
                    str.append(device.getName());
                    str.append(",");
                    str.append(device.getAddress());
                    str.append("]");
                    return str.toString();
                }
            }

            public static final class DeviceLostEvent extends ScanEvent {

                private final ScanResult2 device;

                public DeviceLostEvent(ScanResult2 device) {
                    super();
                    this.device = device;
                }
                public ScanResult2 getDevice() { return device; }

                @NonNull @Override
                public String toString() {
                    // Same layout as DeviceFoundEvent, with the "DeviceLost[" prefix.
                    final StringBuilder str = new StringBuilder();
                    str.append("DeviceLost[");
                    str.append(device.getName());
                    str.append(",");
                    str.append(device.getAddress());
                    str.append("]");
                    return str.toString();
                }
            }
        }
    }

    abstract class ScanState {
        /**
         * Private for the same reason as ScanEvent's constructor: the set of states is closed to
         * the classes nested here.
         */
        private ScanState() {

        }

        public static final class InitialState extends ScanState {

            public final static InitialState INSTANCE = new InitialState();

            private InitialState() {
            }

            @NonNull
            @Override
            public String toString() {
                return "Initial";
            }
        }

        public static final class CheckingRequirementsState extends ScanState {

            public static final CheckingRequirementsState INSTANCE = new CheckingRequirementsState();

            private CheckingRequirementsState() {
            }

            @NonNull
            @Override
            public String toString() {
                return "CheckingRequirements";
            }
        }

        public static final class VerifyingRequirementsState extends ScanState {

            public final static VerifyingRequirementsState INSTANCE = new VerifyingRequirementsState();

            private VerifyingRequirementsState() {
            }

            @NonNull
            @Override
            public String toString() {
                return "VerifyingRequirements";
            }
        }

        public static final class RequirementsDeniedState extends ScanState {

            @NonNull
            private final List<CardOption> requirements;

            /**
             * Same unchecked cast as RequirementsDeniedEvent; the state keeps the caller's list
             * itself, so the event's list can be handed straight through.
             */
            public RequirementsDeniedState(@NonNull List<? extends CardOption> requirements) {
                this.requirements = (List<CardOption>)requirements;
            }

            @NonNull
            public List<CardOption> getRequirements() { return this.requirements; }

            @NonNull
            @Override
            public String toString() {
                return "RequirementsDenied";
            }
        }

        public static final class InitializingScannerState extends ScanState {

            public final static InitializingScannerState INSTANCE = new InitializingScannerState();

            private InitializingScannerState() {
            }

            @NonNull
            @Override
            public String toString() {
                return "InitializingScanner";
            }
        }

        /**
         * The only state that holds live scan data: the list of devices collected so far and the
         * PacketReader doing the scan. Both are stored as passed and never copied.
         */
        public static final class ScanningState extends ScanState {

            @NonNull
            private final List<Device> devices;
            @NonNull
            private final PacketReader scanner;

            public ScanningState(@NonNull List<app.modelpicker.Device> devices, @NonNull PacketReader scanner) {
                this.devices = devices;
                this.scanner = scanner;
            }

            @NonNull
            public List<Device> getDevices() { return this.devices; }

            @NonNull
            public PacketReader getScanner() { return this.scanner; }

            @NonNull
            @Override
            public String toString() {
                return "Scanning";
            }
        }

        public static final class StoppingScannerState extends ScanState {

            /**
             * The state that was active when stopping began, kept so getPrevious can report it
             * once the stop completes.
             */
            private final ScanState previous;

            public StoppingScannerState(ScanState previous) {
                this.previous = previous;
            }

            public ScanState getPrevious() { return this.previous; }

            @NonNull @Override
            public String toString() {
                return "StoppingScanner";
            }
        }

        public static final class DoneState extends ScanState {

            /**
             * The Device chosen when the scan finished; toString prints its raw name, for example
             * "Done[" + rawName + "]".
             */
            @NonNull
            private final Device result;

            public DoneState(@NonNull Device result) {
                super();
                this.result = result;
            }

            @NonNull
            public Device getResult() { return this.result; }

            @NonNull
            @Override
            public String toString() {
                final StringBuilder str = new StringBuilder();
                str.append("Done[");
                str.append(this.result.getRawName());
                str.append("]");
                return str.toString();
            }
        }

        public static final class FailedState extends ScanState {
            /**
             * Stored from the constructor, although toString prints only "Failed" without the
             * error value.
             */
            private final ScanError error;

            public FailedState(ScanError error) {
                super();
                this.error = error;
            }

            @NonNull
            @Override
            public String toString() {
                return "Failed";
            }
        }
    }

    final class ScannerFactory {

        public final static ScannerFactory INSTANCE = new ScannerFactory();

        private ScannerFactory() {
        }

        /**
         * Returns a new ReaderScanner on each call. The given store and Bluetooth service are
         * handed to it together with settings chosen by model; the other arguments are fixed here
         * and are the same for every model.
         */
        public final Scanner createScanner(
                @NonNull MirivoModel type,
                @NonNull BluetoothService bluetoothService,
                @NonNull ReaderStore readerStore)
        {
            final ScannerSettings config;
            // Only MirivoV1 and MirivoV2 can be scanned for. Any other model throws
            // IllegalArgumentException, so callers must filter models before asking for a scanner.
            switch (type)
            {
                case MirivoV1:
                    // V1 readers use DeviceClassScannerSettings built with the constant 0x1F00.
                    config = new DeviceClassScannerSettings(type, 0x1F00);
                    break;
                case MirivoV2:
                    // V2 readers are matched by service UUID, taking the base UUID from
                    // ReaderUuids each time a scanner is created.
                    config = new ServiceUuidScannerSettings(type, ReaderUuids.getBaseUuid());
                    break;
                default:
                    throw new IllegalArgumentException("Can't scan for reader " + type);
            }
            return new ReaderScanner(readerStore, bluetoothService, config, null, null, null, 56, null);
        }
    }
}
