/*
 * Public view of a transaction: one Action for scheduling an order and a three-value State
 * (NotReady, Ready, Busy) that callers observe. TransactionAdapter implements it by forwarding
 * actions to the internal manager and collapsing the manager's five states into these three.
 * Descriptions double as toString values, so ScheduleAction and Busy embed the transaction id in
 * their text.
 */
package app.qrc.transaction;

import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;
import payment.Order;
import app.state2.ObservableState;

public interface Transaction {

    Companion COMPANION = Companion.INSTANCE;

    final class Companion {

        public static final Companion INSTANCE = new Companion();

        private Companion(){

        }
    }

    abstract class Action {
        private final String description;

        private Action(String description) {
            this.description = description;
        }

        public Action(String description, DefaultConstructorMarker marker) {
            this(description);
        }

        public final static class ScheduleAction extends Action {

            private final UUID id;
            private final Order request;
            private final String label;

            public ScheduleAction(UUID id, Order request, String label) {
                // The description embeds the id, so a log of this action shows which transaction
                // it schedules.
                super("ScheduleTransaction(" + id + ")", null);
                this.id = id;
                this.request = request;
                this.label = label;
            }

            public final Order getRequest() {
                return request;
            }

            /**
             * Returns the same UUID passed to the constructor; TransactionAdapter.handle reads it
             * to build the manager's ScheduleTransaction event.
             */
            public final UUID getId2() {
                return id;
            }

            public final String getLabel() {
                return label;
            }
        }

        public String toString() {
            return this.description;
        }
    }

    abstract class State {
        private final String label;

        private State(String label) {
            this.label = label;
        }

        public State(String label, DefaultConstructorMarker marker) {
            this(label);
        }

        public final static class Busy extends State {

            private final CheckoutFlow transaction;

            public Busy(CheckoutFlow transaction) {
                // The constructor calls transaction.getInfo().getId() at once, so transaction and
                // its info must be non-null when Busy is built.
                super("Busy(" + transaction.getInfo().getId() + ")", null);
                this.transaction = transaction;
            }

            public final CheckoutFlow getTransaction() {
                return transaction;
            }
        }

        /**
         * TransactionAdapter maps the manager's Initial, Starting and NotAuthenticated states all
         * onto this one value.
         */
        public final static class NotReady extends State {

            public static final NotReady INSTANCE = new NotReady();

            private NotReady() {
                super("NotReady", null);
            }
        }

        public final static class Ready extends State {

            public static final Ready INSTANCE = new Ready();

            private Ready() {
                super("Ready", null);
            }
        }

        public String toString() {
            return this.label;
        }
    }

    void handle(Action action);

    ObservableState<State> getState();
}
