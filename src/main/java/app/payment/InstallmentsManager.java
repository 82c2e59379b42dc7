/*
 * Observable state of installment availability: Ready holds a list of reader contexts, while Idle
 * and Error are shared singletons with no data. Callers read the current value through getState.
 */
package app.payment;

import app.state2.ObservableState;
import java.util.List;

public interface InstallmentsManager {

    ObservableState<InstallmentsState> getState();

    sealed abstract class InstallmentsState {

        /**
         * Both getters return the same list reference passed to the constructor.
         */
        public static final class Ready extends InstallmentsState {
            private final List<ReaderContext> options;

            public final List<ReaderContext> getOptions() {
                return options;
            }

            /** The payment session's name: the readers available. */
            public final List<ReaderContext> getReaders() {
                return getOptions();
            }

            public Ready(List<ReaderContext> options) {
                this.options = options;
            }
        }

        public static final class Idle extends InstallmentsState {
            /**
             * Single shared instance, and the private constructor allows no others, so identity
             * comparison is enough.
             */
            public static final Idle instance = new Idle();

            private Idle() {
            }
        }

        public static final class Error extends InstallmentsState {
            public static final Error instance = new Error();

            private Error() {
            }
        }
    }
}
