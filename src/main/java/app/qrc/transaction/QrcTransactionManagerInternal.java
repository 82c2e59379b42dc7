/*
 * Defines the contract of an event-driven transaction manager: callers push Event values through
 * dispatch, the implementation folds them into a State, and observers read that State through
 * getState. The events cover authentication results, a start signal, scheduling a payment order
 * and a finished transaction. The states run from Initial through Starting to Ready,
 * NotAuthenticated or Busy. Credentials pair a currency with a name and travel inside the ready
 * and busy states. getTransaction exposes a narrower Transaction view over the same manager, and
 * each event and state returns its fixed description from toString, so logged transitions read as
 * plain words.
 */
package app.qrc.transaction;

import java.util.Currency;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;
import payment.Order;
import app.state2.ObservableState;

public interface QrcTransactionManagerInternal {

    /**
     * Gives factory functions such as TransactionManagerKt.create a receiver value to take as
     * their first parameter; the holder itself has no members.
     */
    Companion COMPANION = Companion.Companion;

    final class Companion {
        public static final Companion Companion = new Companion();

        private Companion(){

        }
    }

    abstract class Event {

        private final String description;

        private Event(String description) {
            this.description = description;
        }

        /**
         * Subclasses call this with a null marker; it only forwards the description to the private
         * constructor.
         */
        public Event(String description, DefaultConstructorMarker marker) {
            this(description);
        }

        public final static class Authenticated extends Event {

            private final Credentials credentials;

            public Authenticated(Credentials credentials) {
                super("Authenticated", null);
                this.credentials = credentials;
            }

            public final Credentials getCredentials() {
                return credentials;
            }
        }

        /**
         * Events without data share one INSTANCE behind a private constructor, so reducers
         * recognise them with instanceof and no new object is made per dispatch.
         */
        public final static class NotAuthenticated extends Event {

            public static final NotAuthenticated INSTANCE = new NotAuthenticated();

            private  NotAuthenticated() {
                super("NotAuthenticated", null);
            }
        }

        /**
         * Carries the id, order and label that TransactionManagerImpl.createSession copies into
         * payment info for a new ScanFlow; only the Ready state acts on it.
         */
        public final static class ScheduleTransaction extends Event {

            private final UUID transactionId;
            private final Order request;
            private final String label;

            public ScheduleTransaction(UUID transactionId, Order request, String label) {
                super("ScheduleTransaction", null);
                this.transactionId = transactionId;
                this.request = request;
                this.label = label;
            }

            public final Order getRequest() {
                return request;
            }

            public final UUID getId() {
                return transactionId;
            }

            public final String getLabel() {
                return label;
            }
        }

        public final static class Start extends Event {

            public static final Start INSTANCE = new Start();

            private Start() {
                super("Start", null);
            }
        }

        /**
         * TransactionManagerImpl.reduceBusy matches this event by type alone, so a finish for any
         * id moves Busy back to Ready.
         */
        public final static class TransactionFinished extends Event {

            private final UUID transactionId;

            public TransactionFinished(UUID transactionId) {
                super("TransactionFinished", null);
                this.transactionId = transactionId;
            }
        }

        public String toString() {
            return description;
        }
    }

    abstract class State {
        private final String description;

        private State(String description) {
            this.description = description;
        }

        public State(String description, DefaultConstructorMarker marker) {
            this(description);
        }

        /**
         * Keeps the credentials so that a TransactionFinished can return to ReadyState with them,
         * and the ScanFlow that the manager observes and starts while in this state.
         */
        public final static class BusyState extends State {

            private final Credentials credentials;
            private final ScanFlow session;

            public BusyState(Credentials credentials, ScanFlow session) {
                super("Busy", null);
                this.credentials = credentials;
                this.session = session;
            }

            public final Credentials getCredentials() {
                return credentials;
            }

            public final ScanFlow getSession() {
                return session;
            }
        }

        public final static class Initial extends State {

            public static final Initial INSTANCE = new Initial();

            private Initial() {
                super("Initial", null);
            }
        }

        public final static class NotAuthenticatedState extends State {

            public static final NotAuthenticatedState INSTANCE = new NotAuthenticatedState();

            private NotAuthenticatedState() {
                super("NotAuthenticated", null);
            }
        }

        public final static class ReadyState extends State {

            private final Credentials credentials;

            public ReadyState(Credentials credentials) {
                super("Ready", null);
                this.credentials = credentials;
            }

            public final Credentials getCredentials() {
                return credentials;
            }
        }

        public final static class Starting extends State {

            public static final Starting INSTANCE = new Starting();

            private Starting() {
                super("Starting", null);
            }
        }

        public String toString() {
            return description;
        }
    }

    /**
     * TransactionManagerImpl builds these only when the user config yields both a non-empty name
     * and a currency that Currency.getInstance accepts.
     */
    final class Credentials {

        private final Currency currency;
        private final String name;

        public Credentials(Currency currency, String name) {
            this.currency = currency;
            this.name = name;
        }

        public final Currency getCurrency() {
            return currency;
        }

        public final String getName() {
            return name;
        }
    }


    /**
     * In TransactionManagerImpl the event is posted to the scheduler and applied there inside a
     * state update.
     */
    void dispatch(Event event);

    Transaction getTransaction();

    /**
     * TransactionManagerImpl's default holder starts at Initial.
     */
    ObservableState<State> getState();
}
