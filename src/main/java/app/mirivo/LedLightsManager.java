/*
 * Declares a component that reports when payment lights should be shown, together with its state
 * and action types and a factory. The states form a closed set: initial, hidden and visible. An
 * action either replaces the list of tracked payment sessions or reports one session's new state.
 * MirivoLedLightsManager folds actions into states and reports visibility flips. The factory
 * builds that implementation from a Boolean callback and a Scheduler, and attach hands it the
 * TransactionsManager whose updates drive everything.
 */
package app.mirivo;

import app.payment.PaymentSession;
import app.payment.TransactionsManager;
import kotlin.Unit;
import threads.Scheduler;

import java.util.List;
import java.util.UUID;

public interface LedLightsManager {

    /**
     * Nothing is dispatched before this call. The implementation's first action comes from the
     * subscription made here, and its initial state rejects anything but a transactions update.
     */
    void attach(TransactionsManager transactions);

    /**
     * Shared factory reachable through the interface; it is the same singleton as
     * LedLightsManagerFactory.instance.
     */
    LedLightsManagerFactory factory = LedLightsManagerFactory.instance;

    public abstract class LedLightsState {
        private LedLightsState() {
        }




        public static final class InitialState extends LedLightsState {
            /**
             * Single shared initial state. The reducers and mutate recognise it with instanceof,
             * and its toString appears in the debug log.
             */
            public static final InitialState instance = new InitialState();

            private InitialState() {
                super(null);
            }

            @Override
            public String toString() {
                return "Initial";
            }
        }

        public static final class LedLightsHiddenState extends LedLightsState {
            /**
             * Payment sessions whose own state is observed while the lights are hidden. mutate
             * subscribes to each entry and unsubscribes when it leaves the list.
             */
            private final List<PaymentSession> lights;


            public LedLightsHiddenState(List<? extends PaymentSession> lights) {
                super(null);
                // Unchecked cast of the wildcard list; the caller's list is stored as is.
                this.lights = (List<PaymentSession>) lights;
            }

            public final List<PaymentSession> getLights() {
                return this.lights;
            }

            @Override
            public String toString() {
                return "LedLightsHidden(" + this.lights.size() + ")";
            }
        }

        public static final class LedLightsVisibleState extends LedLightsState {
            private final List<PaymentSession> lights;

            /**
             * UUIDs of present-card results that keep the lights on. The reducer never builds this
             * state with an empty list, because every path that would empty it returns a hidden
             * state instead.
             */
            private final List<UUID> ids;

            public LedLightsVisibleState(List<? extends PaymentSession> lights, List<UUID> ids) {
                super(null);
                this.lights = (List<PaymentSession>) lights;
                this.ids = ids;
            }

            public final List<UUID> getIds() {
                return this.ids;
            }

            public final List<PaymentSession> getLights() {
                return this.lights;
            }

            @Override
            public String toString() {
                return "LedLightsVisible(" + this.lights.size() + ")";
            }
        }



        public LedLightsState(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
    public abstract class LedLightsAction{
        private LedLightsAction() {

        }


        public static final class TransactionsChangedAction extends LedLightsAction {
            /**
             * The list the reducer tracks as lights. The implementation fills it with the active
             * transactions, or with an empty list when the manager is empty.
             */
            private final List<PaymentSession> oldTransactions;

            /**
             * Filled with the completed transactions; it has no getter, and only toString reads
             * it.
             */
            private final List<PaymentSession> newTransactions;

            public TransactionsChangedAction(List<? extends PaymentSession> oldTransactions, List<? extends PaymentSession> newTransactions) {
                super(null);
                this.oldTransactions = (List<PaymentSession>) oldTransactions;
                this.newTransactions = (List<PaymentSession>) newTransactions;
            }

            public final List<PaymentSession> getOldTransactions() {
                return this.oldTransactions;
            }


            @Override
            public String toString() {
                return "TransactionsChanged(" + this.oldTransactions.size() + ", " + this.newTransactions.size() + ")";
            }
        }

        public static final class TransactionChangedAction extends LedLightsAction {
            private final PaymentSession.State transaction;

            public TransactionChangedAction(PaymentSession.State transaction) {
                super(null);
                this.transaction = transaction;
            }

            public final PaymentSession.State getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "TransactionChanged(" + this.transaction + ")";
            }
        }

        public LedLightsAction(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Two-argument factory: invoke(listener, scheduler) builds a MirivoLedLightsManager.
     */
    final class LedLightsManagerFactory implements kotlin.jvm.functions.Function2 {
        public static final LedLightsManagerFactory instance = new LedLightsManagerFactory();

        private LedLightsManagerFactory() {

        }

        public LedLightsManager create(kotlin.jvm.functions.Function1<? super Boolean, Unit> visibilityListener, Scheduler context) {
            return new MirivoLedLightsManager(visibilityListener, context);
        }

        /**
         * Function2 bridge, so the factory can be passed around as a plain two-argument function
         * that returns the manager create builds.
         */
        @Override
        public Object invoke(Object visibilityListener, Object context) {
            // Unchecked casts: the first argument must be an kotlin.jvm.functions.Function1 and the second a Scheduler,
            // otherwise ClassCastException.
            return create((kotlin.jvm.functions.Function1) visibilityListener, (Scheduler) context);
        }
    }
}
