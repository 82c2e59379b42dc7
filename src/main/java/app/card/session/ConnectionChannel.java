/*
 * Models a connection that callers drive with commands and watch through published state. Callers
 * pass a ConnectionCommand (Connect, Send or Disconnect) to execute and observe ConnectionState
 * values through getState. Both families are abstract bases with nested final subclasses. Variants
 * without data are singletons reached through INSTANCE, while Send and the session-bearing states
 * are built per use. Ready, Sent, NotSent, Received and Timeout implement ConnectionHolder, so a
 * consumer can reach the ReaderSession through getConnection without checking which of those
 * states it has.
 */
package app.card.session;

import emv.apdu.Container;
import app.state2.ObservableState;
import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ConnectionChannel {
    /**
     * Base of the command family. Its constructors are either private or take a
     * DefaultConstructorMarker, and each subclass here calls super(null), which resolves to the
     * marker overload.
     */
    public static abstract class ConnectionCommand {

        public static final class Disconnect extends ConnectionCommand {
            /**
             * Shared singleton with a private constructor, so Disconnect commands can be compared
             * by identity.
             */
            public static final Disconnect INSTANCE = new Disconnect();

            private Disconnect() {
                super(null);
            }

            public String toString() {
                return "Disconnect";
            }
        }

        public static final class Send extends ConnectionCommand {
            /**
             * Payload handed over as given; this class does not check it for null.
             */
            private final Container message;
            /**
             * Flag carried to whatever executes the command, read through isAcknowledgeRequired.
             */
            private final boolean acknowledgeRequired;

            public final Container getMessage() {
                return this.message;
            }

            public final boolean isAcknowledgeRequired() {
                return this.acknowledgeRequired;
            }

            public Send(Container message, boolean acknowledgeRequired) {
                super(null);
                this.message = message;
                this.acknowledgeRequired = acknowledgeRequired;
            }

            // Default-arguments constructor: acknowledgeRequired becomes true when bit 2 of the mask is set
            public Send(Container message, boolean acknowledgeRequired, int mask, DefaultConstructorMarker marker) {
                // For mask 3, 3 & 2 is 2, so the flag is true even when false is passed. For mask
                // 0 or 1 the passed value is kept.
                this(message, (mask & 2) != 0 || acknowledgeRequired);
            }

            public String toString() {
                // Unlike the singleton commands, the text includes the payload and the flag, so
                // log lines tell sends apart.
                return "Send (" + this.message + ", " + this.acknowledgeRequired + ")";
            }
        }

        public static final class Connect extends ConnectionCommand {
            public static final Connect INSTANCE = new Connect();

            private Connect() {
                super(null);
            }

            public String toString() {
                return "Connect";
            }
        }

        /**
         * The public marker overload below only delegates here, and subclasses reach it by passing
         * null.
         */
        private ConnectionCommand() {}

        public ConnectionCommand(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Base of the state family, built the same way as ConnectionCommand: singletons for states
     * without data, fresh instances for states tied to a session.
     */
    public static abstract class ConnectionState {

        public static final class Disconnecting extends ConnectionState {
            public static final Disconnecting INSTANCE = new Disconnecting();

            private Disconnecting() {
                super(null);
            }

            public String toString() {
                return "Disconnecting";
            }
        }

        public static final class Invalid extends ConnectionState {
            public static final Invalid INSTANCE = new Invalid();

            private Invalid() {
                super(null);
            }

            public String toString() {
                return "Invalid";
            }
        }

        /**
         * Holds the session and the message involved; of the two, only the session has an
         * accessor, through ConnectionHolder.
         */
        public static final class Timeout extends ConnectionState implements ConnectionHolder {
            private final ReaderSession payload;
            private final Container message;

            @Override
            public ReaderSession getConnection() {
                return this.payload;
            }

            public Timeout(ReaderSession payload, Container message) {
                super(null);
                this.payload = payload;
                this.message = message;
            }

            public String toString() {
                return "Timeout";
            }
        }

        /**
         * Pairs request and response in one value, so a consumer can match a reply to the message
         * that produced it without tracking it separately.
         */
        public static final class Received extends ConnectionState implements ConnectionHolder {
            private final ReaderSession payload;
            private final Container request;
            private final Container response;

            @Override
            public ReaderSession getConnection() {
                return this.payload;
            }

            public final Container getRequest() {
                return this.request;
            }

            public final Container getResponse() {
                return this.response;
            }

            public Received(ReaderSession payload, Container request, Container response) {
                super(null);
                this.payload = payload;
                this.request = request;
                this.response = response;
            }

            public String toString() {
                return "Received";
            }
        }

        /**
         * Records the message that went out and whether it was acknowledged, alongside the
         * session.
         */
        public static final class Sent extends ConnectionState implements ConnectionHolder {
            private final ReaderSession payload;
            private final Container message;
            private final boolean acknowledged;

            @Override
            public ReaderSession getConnection() {
                return this.payload;
            }

            public final Container getMessage() {
                return this.message;
            }

            public final boolean isAcknowledged() {
                return this.acknowledged;
            }

            public Sent(ReaderSession payload, Container message, boolean acknowledged) {
                super(null);
                this.payload = payload;
                this.message = message;
                this.acknowledged = acknowledged;
            }

            public String toString() {
                return "Sent";
            }
        }

        /**
         * Keeps the message that did not go out, together with the session it was meant for.
         */
        public static final class NotSent extends ConnectionState implements ConnectionHolder {
            private final ReaderSession payload;
            private final Container message;

            @Override
            public ReaderSession getConnection() {
                return this.payload;
            }

            public final Container getMessage() {
                return this.message;
            }

            public NotSent(ReaderSession payload, Container message) {
                super(null);
                this.payload = payload;
                this.message = message;
            }

            public String toString() {
                return "NotSent";
            }
        }

        /**
         * Carries only the session, exposed through ConnectionHolder.
         */
        public static final class Ready extends ConnectionState implements ConnectionHolder {
            private final ReaderSession payload;

            @Override
            public ReaderSession getConnection() {
                return this.payload;
            }

            public Ready(ReaderSession payload) {
                super(null);
                this.payload = payload;
            }

            public String toString() {
                return "Ready";
            }
        }

        public static final class Connecting extends ConnectionState {
            public static final Connecting INSTANCE = new Connecting();

            private Connecting() {
                super(null);
            }

            public String toString() {
                return "Connecting";
            }
        }

        public static final class Disconnected extends ConnectionState {
            public static final Disconnected INSTANCE = new Disconnected();

            private Disconnected() {
                super(null);
            }

            public String toString() {
                return "Disconnected";
            }
        }

        private ConnectionState() {}

        public ConnectionState(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Returns nothing, so the outcome of a command can only be followed through getState.
     */
    public abstract void execute(ConnectionCommand command);

    /**
     * The runtime type of each emitted value tells the caller which step the connection is in, and
     * for ConnectionHolder states which session is involved.
     */
    public abstract ObservableState<ConnectionState> getState();
}
