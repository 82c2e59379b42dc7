/*
 * Defines the bonding contract: callers send BondingAction values through onAction and observe
 * BondingState values through getState. Actions and states are small class hierarchies in which
 * most variants are singletons and the rest carry data. ReaderBonderFactory chooses the
 * implementation by reader model. It builds a state-machine-based bonder for V2 and a dedicated
 * bonder for V1, and throws for any other model.
 */
package app.modelpicker;

import app.bluetooth.BluetoothService;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.reader2.SchedulerFactory;
import app.reader2.ReaderSession2;
import app.state.MirivoReaderBonder;
import app.state.StateMachine;
import app.state2.ObservableState;
import keystore.KeyVault;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

public interface ReaderBonder {
    ReaderBonderFactory DEFAULT = ReaderBonderFactory.INSTANCE;

    /**
     * Each action has a single instance, so actions can be compared by identity.
     */
    void onAction(BondingAction action);

    ObservableState<BondingState> getState();

    /**
     * Error kinds carried by a Failed state.
     */
    public enum BondingError {
        Cancelled,
        Failed,
        TransportError,
        InvalidHardware,
        CodeRejected,
        ConfirmCodeTimeout,
        InvalidPublicKey,
        InvalidNonce,
        NoEncryption
    }

    /**
     * Only the four nested singletons Start, Stop, ConfirmCode and ContinueBonding are defined as
     * actions here.
     */
    public abstract class BondingAction {
        private BondingAction() {
        }

        public static final class ConfirmCode extends BondingAction {
            public static final ConfirmCode INSTANCE = new ConfirmCode();

            private ConfirmCode() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "ConfirmCode";
            }
        }

        public static final class ContinueBonding extends BondingAction {
            public static final ContinueBonding INSTANCE = new ContinueBonding();

            private ContinueBonding() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "ContinueBonding";
            }
        }

        public static final class Start extends BondingAction {
            public static final Start INSTANCE = new Start();

            private Start() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "Start";
            }
        }

        public static final class Stop extends BondingAction {
            public static final Stop INSTANCE = new Stop();

            private Stop() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "Stop";
            }
        }

        /**
         * The marker argument is not used; this constructor just delegates to the private
         * no-argument one.
         */
        public BondingAction(DefaultConstructorMarker sdkDefaultConstructorMarker) {
            this();
        }
    }

    /**
     * Done carries a reader name and CardReaderInfo, ConfirmCode and ConfirmCodeOnPhone carry an
     * int code, Failed carries a BondingError, and the remaining states are singletons.
     */
    public abstract class BondingState {
        private BondingState() {
        }

        public static final class Done extends BondingState {
            private final String name;
            private final CardReaderInfo result;

            public Done(String str, CardReaderInfo cardReaderInfo) {
                super((DefaultConstructorMarker) null);
                this.name = str;
                this.result = cardReaderInfo;
            }

            public final CardReaderInfo getResult() {
                return this.result;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "Done";
            }
        }

        public static final class ConfirmCode extends BondingState {
            private final int code;

            public ConfirmCode(int i) {
                super((DefaultConstructorMarker) null);
                this.code = i;
            }

            public final int getCode() {
                return this.code;
            }

            @Override
            public String toString() {
                return "ConfirmCode";
            }
        }

        public static final class ConfirmCodeOnPhone extends BondingState {
            private final int code;

            public ConfirmCodeOnPhone(int i) {
                super((DefaultConstructorMarker) null);
                this.code = i;
            }

            public final int getCode() {
                return this.code;
            }

            @Override
            public String toString() {
                return "ConfirmCodeOnReader";
            }
        }

        public static final class ConfirmCodeOnReader extends BondingState {
            public static final ConfirmCodeOnReader INSTANCE = new ConfirmCodeOnReader();

            private ConfirmCodeOnReader() {
                super((DefaultConstructorMarker) null);
            }
        }

        public static final class Failed extends BondingState {
            private final BondingError error;

            public Failed(BondingError bondingError) {
                super((DefaultConstructorMarker) null);
                this.error = bondingError;
            }

            public final BondingError getError() {
                return this.error;
            }

            /**
             * String.valueOf prints a null error as "Failed[null]"; an error of ConfirmCodeTimeout
             * gives "Failed[ConfirmCodeTimeout]".
             */
            @Override
            public String toString() {
                String str;
                StringBuilder append = new StringBuilder().append("Failed[");
                str = String.valueOf(this.error);
                return append.append(str).append(']').toString();
            }
        }

        public static final class Finalizing extends BondingState {
            public static final Finalizing INSTANCE = new Finalizing();

            private Finalizing() {
                super((DefaultConstructorMarker) null);
            }
        }

        public static final class Idle extends BondingState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "Finalizing";
            }
        }

        public BondingState(DefaultConstructorMarker sdkDefaultConstructorMarker) {
            this();
        }
    }

    public final class ReaderBonderFactory {
        public static final ReaderBonderFactory INSTANCE = new ReaderBonderFactory();

        private ReaderBonderFactory() {
        }

        /**
         * Only model is switched on; name and color are passed through, and rawName is also used
         * to open the device.
         */
        public final ReaderBonder createBonder(BluetoothService bluetoothService, ReaderSession2 readerSession, KeyVault keyVault, MirivoModel model, String name, String rawName, DeviceColor color) {
            switch (model) {
                case MirivoV2:
                    // Each V2 bonder gets its own scheduler from SchedulerFactory.
                    Scheduler scheduler = SchedulerFactory.create(Scheduler.INSTANCE);
                    // The StateMachine is built inside a supplier, so openDevice runs only when
                    // the bonder invokes it, and each invocation opens the device again.
                    return new app.state.ReaderBonder(readerSession, keyVault, scheduler, rawName, () -> new StateMachine(bluetoothService.openDevice(rawName, 2), name, color, null, null, null, 56, null), null, 32, null);

                case MirivoV1:
                    // V1 opens the device at once, while the bonder is being built, with the
                    // second argument 1 rather than the 2 used for V2.
                    return new MirivoReaderBonder(bluetoothService, bluetoothService.openDevice(rawName, 1), name, readerSession);

                // MirivoTouchV1 cannot be bonded here. The AssertionError is thrown for it even
                // though it is a known model.
                case MirivoTouchV1:
                    throw new AssertionError("Not supported reader");
                default:
                    // Reached for any model constant not listed above.
                    throw new NoWhenBranchMatchedException();
            }
        }
    }
}
