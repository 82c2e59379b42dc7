/*
 * Declares a refund verification flow: callers push Event objects through send and read the
 * current State from an ObservableState, with getId returning a UUID for the flow. Events and
 * states are nested class hierarchies. Cases without data are singletons exposed as INSTANCE, and
 * the rest are immutable holders set in their constructors. Every state after Initial keeps the
 * RefundRequest, and Failed and Completed add the Refund or RefundItem types that the
 * VerificationError and VerificationSucceeded events carry. Transitions are left to implementing
 * classes.
 */
package payment.transaction;

import android.app.Activity;

import java.util.UUID;

import app.core.AuthClient;
import app.state2.ObservableState;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A verification flow driven by {@link Event}s that exposes its current {@link State}.
 */
public interface VerificationFlow {


    /**
     * Current state of the flow, wrapped in ObservableState so callers can follow the changes that
     * send triggers.
     */
    ObservableState<State> getState();

    /**
     * Identifier for this flow; how the UUID is produced is up to the implementation.
     */
    UUID getId();

    /**
     * Base of every input to send. Subclasses call super(null), which reaches the private
     * constructor through the public one that takes a DefaultConstructorMarker; the marker's value
     * is never read.
     */
    abstract class Event {
        private Event() {
        }

        public Event(DefaultConstructorMarker marker) {
            this();
        }

        public static final class Start extends Event {
            /**
             * Start holds no data, so a single shared INSTANCE is used, and its private
             * constructor prevents creating others; Cancel follows the same pattern.
             */
            public static final Start INSTANCE = new Start();

            private Start() {
                super(null);
            }

            /**
             * Every toString in both hierarchies returns a fixed label and never includes field
             * values, so logging an event or state prints no request or refund data.
             */
            @Override
            public String toString() {
                return "Start";
            }
        }

        public static final class Cancel extends Event {
            public static final Cancel INSTANCE = new Cancel();

            private Cancel() {
                super(null);
            }

            @Override
            public String toString() {
                return "Cancel";
            }
        }

        /**
         * Unlike Start and Cancel, Confirm is built per use because it carries caller data: an
         * Activity and a request code.
         */
        public static final class Confirm extends Event {
            private final Activity activity;
            /**
             * Boxed Integer, so a caller may pass null; neither argument is checked here.
             */
            private final Integer requestCode;

            public Confirm(Activity activity, Integer requestCode) {
                super(null);
                this.activity = activity;
                this.requestCode = requestCode;
            }

            public final Activity getActivity() {
                return this.activity;
            }

            public final Integer getRequestCode() {
                return this.requestCode;
            }

            @Override
            public String toString() {
                return "Confirm";
            }
        }

        /**
         * Groups the verification outcome events so an implementation can test for
         * VerificationStep once before telling the four cases apart; it uses the same marker
         * constructor pattern as Event.
         */
        public abstract static class VerificationStep extends Event {
            private VerificationStep() {
                super(null);
            }

            public VerificationStep(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Carries no data, so it is a singleton like Start; VerificationFailed is built the
             * same way.
             */
            public static final class VerificationComplete extends VerificationStep {
                public static final VerificationComplete INSTANCE = new VerificationComplete();

                private VerificationComplete() {
                    super(null);
                }

                @Override
                public String toString() {
                    return "VerificationComplete";
                }
            }

            public static final class VerificationFailed extends VerificationStep {
                public static final VerificationFailed INSTANCE = new VerificationFailed();

                private VerificationFailed() {
                    super(null);
                }

                @Override
                public String toString() {
                    return "VerificationFailed";
                }
            }

            /**
             * Success outcome carrying a RefundItem, the type that State.Completed stores.
             */
            public static final class VerificationSucceeded extends VerificationStep {
                private final RefundItem proof;

                public VerificationSucceeded(RefundItem proof) {
                    super(null);
                    this.proof = proof;
                }

                public final RefundItem getProof() {
                    return this.proof;
                }

                @Override
                public String toString() {
                    // Returns the same text as State.Completed, so a log line alone cannot tell
                    // this event from that state.
                    return "Completed";
                }
            }

            /**
             * Error outcome carrying a Refund, the type that State.Failed stores.
             */
            public static final class VerificationError extends VerificationStep {
                private final Refund refund;

                public VerificationError(Refund refund) {
                    super(null);
                    this.refund = refund;
                }

                public final Refund getRefund() {
                    return this.refund;
                }

                @Override
                public String toString() {
                    // Returns the same text as State.Failed rather than this class's name.
                    return "Failed";
                }
            }
        }
    }

    /**
     * Single entry point for all events; the implementing class decides how each one changes
     * getState.
     */
    void send(Event event);


    /*
    State
     */

    public abstract class State {
        /**
         * Mirrors Event: concrete states reach this private constructor by passing a null marker
         * to the public one.
         */
        private State() {
        }

        public State(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The only state without a RefundRequest, shared as one INSTANCE.
         */
        public static final class Initial extends State {
            public static final Initial INSTANCE = new Initial();

            private Initial() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "Initial";
            }
        }

        public static final class WaitingConfirmation extends State {
            /**
             * WaitingConfirmation and every later state keep this request, so observers can read
             * it whichever of them is current.
             */
            private final RefundRequest transaction;

            public WaitingConfirmation(RefundRequest transaction) {
                super((DefaultConstructorMarker) null);
                this.transaction = transaction;
            }

            public final RefundRequest getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "WaitingConfirmation";
            }
        }

        /**
         * Pairs the RefundRequest with an AuthClient supplied by whoever builds the state.
         */
        public static final class Verifying extends State {
            private final RefundRequest transaction;
            private final AuthClient verification;

            public Verifying(RefundRequest transaction, AuthClient verification) {
                super((DefaultConstructorMarker) null);
                this.transaction = transaction;
                this.verification = verification;
            }

            public final RefundRequest getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Verifying";
            }
        }

        public static final class Refunding extends State {
            private final RefundRequest transaction;

            public Refunding(RefundRequest transaction) {
                super((DefaultConstructorMarker) null);
                this.transaction = transaction;
            }

            public final RefundRequest getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Refunding";
            }
        }

        /**
         * Combines the request with the Refund that a VerificationError event carries.
         */
        public static final class Failed extends State {
            private final RefundRequest transaction;
            private final Refund refund;

            public Failed(RefundRequest transaction, Refund refund) {
                super((DefaultConstructorMarker) null);
                this.transaction = transaction;
                this.refund = refund;
            }

            public final Refund getRefund() {
                return this.refund;
            }

            public final RefundRequest getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Failed";
            }
        }

        /**
         * Combines the request with the RefundItem that a VerificationSucceeded event carries.
         */
        public static final class Completed extends State {
            private final RefundRequest transaction;
            private final RefundItem proof;

            public Completed(RefundRequest transaction, RefundItem proof) {
                super((DefaultConstructorMarker) null);
                this.transaction = transaction;
                this.proof = proof;
            }

            /**
             * Named getResult although the field is proof; returns the RefundItem passed to the
             * constructor.
             */
            public final RefundItem getResult() {
                return this.proof;
            }

            public final RefundRequest getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Completed";
            }
        }
    }
}
