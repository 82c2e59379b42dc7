/*
 * Defines the socket's public contract and the closed sets of values it works with: actions that
 * callers dispatch, internal actions raised by the socket listener, subscribe commands, server
 * messages, connection states and failure reasons. Callers observe getState and push SocketAction
 * values through dispatch, and the implementation reduces each action against the current
 * SocketState. Each of these hierarchies is built through a private label constructor and returns
 * that label from toString. The implementation writes these labels into its state-transition log
 * lines.
 */
package app.qrc;

import app.state2.ObservableState;

import okhttp3.WebSocket;

public interface QrcSocket {
    /**
     * Shared singleton used as the receiver for MessageMapper.createQrcSocket.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * With the default store this starts at InitialState. Observers can see the short-lived Event
     * state that each incoming message passes through.
     */
    ObservableState<SocketState> getState();

    /**
     * The implementation posts the action to its scheduler and applies it there. Actions that do
     * not fit the current state leave it unchanged, for example a Start after Closed.
     */
    void dispatch(SocketAction action);

    public static abstract class SocketAction {
        /**
         * Text returned by toString and used in transition logs.
         */
        private final String label;

        /**
         * Actions raised by the socket listener rather than by callers. Their labels gain the
         * prefix Internal., so OnOpened prints as Internal.OnOpened.
         */
        public static abstract class InternalAction extends SocketAction {

            public static final class OnMessageAction extends InternalAction {
                private final ServerMessage event;

                public OnMessageAction(ServerMessage serverMessage) {
                    // The label embeds the message's own label, for example
                    // Internal.OnMessage(Scanned).
                    super("OnMessage(" + serverMessage + ')', null);
                    this.event = serverMessage;
                }

                public final ServerMessage getEvent() {
                    return this.event;
                }
            }

            /**
             * Applied right after OnMessageAction with the same instance. The implementation
             * matches the two by reference to return from Event to Ready.
             */
            public static final class OnMessageDoneAction extends InternalAction {
                private final ServerMessage event;

                public OnMessageDoneAction(ServerMessage serverMessage) {
                    super("OnMessageDone(" + serverMessage + ')', null);
                    this.event = serverMessage;
                }

                public final ServerMessage getEvent() {
                    return this.event;
                }
            }

            public static final class OnOpenedAction extends InternalAction {
                public static final OnOpenedAction INSTANCE = new OnOpenedAction();

                private OnOpenedAction() {
                    super("OnOpened", null);
                }
            }

            public static final class OnClosedAction extends InternalAction {
                public static final OnClosedAction INSTANCE = new OnClosedAction();

                private OnClosedAction() {
                    super("OnClosed", null);
                }
            }

            private InternalAction(String name) {
                super(kotlin.jvm.internal.Intrinsics.stringPlus("Internal.", name), null);
            }

            public InternalAction(String name, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(name);
            }
        }

        /**
         * Moves any state to Closed, closing the socket if one is held.
         */
        public static final class StopAction extends SocketAction {
            public static final StopAction INSTANCE = new StopAction();

            private StopAction() {
                super("Stop", null);
            }
        }

        /**
         * Has an effect only from InitialState, where it opens a socket to this URL; in any other
         * state it is ignored.
         */
        public static final class StartAction extends SocketAction {
            private final String url;

            public StartAction(String url) {
                super("Start", null);
                this.url = url;
            }

            public final String getUrl() {
                return this.url;
            }
        }

        /**
         * Sent only if the state is Ready when the action is applied; otherwise the command is
         * dropped, not queued.
         */
        public static final class SendAction extends SocketAction {
            private final SubscribeCommand command;

            public SendAction(SubscribeCommand subscribeCommand) {
                super("Send", null);
                this.command = subscribeCommand;
            }

            public final SubscribeCommand getCommand() {
                return this.command;
            }
        }

        private SocketAction(String label) {
            this.label = label;
        }

        public SocketAction(String label, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(label);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Commands a caller can send over the socket. Subscribe is the only kind, and MessageMapper
     * throws on any other.
     */
    public static abstract class SubscribeCommand {
        private final String label;

        public static final class Subscribe extends SubscribeCommand {
            private final String sessionUuid;

            public Subscribe(String sessionUuid) {
                super("Subscribe", null);
                this.sessionUuid = sessionUuid;
            }

            public final String getSessionUuid() {
                return this.sessionUuid;
            }
        }

        private SubscribeCommand(String label) {
            this.label = label;
        }

        public SubscribeCommand(String label, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(label);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Decoded server events delivered to state observers through the Event state; pings never
     * appear here.
     */
    public static abstract class ServerMessage {
        private final String label;

        public static final class Error extends ServerMessage {
            private final FailureReason cause;

            private final String message;

            public Error(FailureReason failureReason, String message) {
                // The label reads like Error Timeout for a TimeoutFailure cause.
                super(kotlin.jvm.internal.Intrinsics.stringPlus("Error ", failureReason), null);
                this.cause = failureReason;
                this.message = message;
            }

            // Kotlin default-arguments constructor: bit 2 of mask drops the message.
            public Error(FailureReason failureReason, String message, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(failureReason, (mask & 2) != 0 ? null : message);
            }

            public final String getMessage() {
                return this.message;
            }

            public final FailureReason getCause() {
                return this.cause;
            }
        }

        /**
         * Confirms a subscription; the session UUID comes from the server's qrcSessionUuid field.
         */
        public static final class Subscribed extends ServerMessage {
            private final String sessionUuid;

            public Subscribed(String sessionUuid) {
                super("Subscribed", null);
                this.sessionUuid = sessionUuid;
            }
        }

        public static final class Processed extends ServerMessage {
            public static final Processed INSTANCE = new Processed();

            private Processed() {
                super("Processed", null);
            }
        }

        public static final class Scanned extends ServerMessage {
            public static final Scanned INSTANCE = new Scanned();

            private Scanned() {
                super("Scanned", null);
            }
        }

        /**
         * Carries the server's ack_url value from a COMPLETED state change.
         */
        public static final class Completed extends ServerMessage {
            private final String ackUrl;

            public Completed(String ackUrl) {
                super("Completed", null);
                this.ackUrl = ackUrl;
            }

            public final String getAckUrl() {
                return this.ackUrl;
            }
        }

        private ServerMessage(String label) {
            this.label = label;
        }

        public ServerMessage(String label, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(label);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Connection lifecycle: Initial, then Opening after Start, then Ready once the socket opens.
     * It moves to Event while a message is delivered and then back to Ready. It moves to Closed
     * after Stop, close or failure. Closed cannot be left, since only Initial accepts Start.
     */
    public static abstract class SocketState {
        private final String label;

        /**
         * States that own a live socket; moving from one of these to a state outside the group
         * closes that socket.
         */
        public interface SocketHolder {
            WebSocket getSocket();
        }

        /**
         * Holds the socket returned by the opener until the open callback arrives.
         */
        public static final class OpeningState extends SocketState implements SocketHolder {
            private final WebSocket socket;

            public OpeningState(WebSocket socket) {
                super("Opening", null);
                this.socket = socket;
            }

            @Override
            public WebSocket getSocket() {
                return this.socket;
            }
        }

        public static final class InitialState extends SocketState {
            public static final InitialState INSTANCE = new InitialState();

            private InitialState() {
                super("Initial", null);
            }
        }

        public static final class ReadyState extends SocketState implements SocketHolder {
            private final WebSocket socket;

            public ReadyState(WebSocket socket) {
                super("Ready", null);
                this.socket = socket;
            }

            @Override
            public WebSocket getSocket() {
                return this.socket;
            }
        }

        /**
         * Exists only between an OnMessage action and its matching OnMessageDone action. It keeps
         * the socket so that the return to Ready can reuse it.
         */
        public static final class EventState extends SocketState implements SocketHolder {
            private final ServerMessage event;
            private final WebSocket socket;

            public EventState(ServerMessage event, WebSocket socket) {
                super("Event", null);
                this.event = event;
                this.socket = socket;
            }

            @Override
            public WebSocket getSocket() {
                return this.socket;
            }

            public final ServerMessage getEvent() {
                return this.event;
            }
        }

        /**
         * Terminal state; a new connection needs a new QrcSocket instance.
         */
        public static final class ClosedState extends SocketState {
            public static final ClosedState INSTANCE = new ClosedState();

            private ClosedState() {
                super("Closed", null);
            }
        }

        private SocketState(String label) {
            this.label = label;
        }

        public SocketState(String label, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(label);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Why a session failed, carried by ServerMessage.Error; QrcJson picks it from the status or
     * from the ERROR code.
     */
    public static abstract class FailureReason {
        private final String label;

        public static final class UnknownFailure extends FailureReason {
            /**
             * Keeps the raw code only in its label, for example Unknown(42).
             */
            public UnknownFailure(int code) {
                super("Unknown(" + code + ')', null);
            }
        }

        public static final class CaptureIssue extends FailureReason {
            public static final CaptureIssue INSTANCE = new CaptureIssue();

            private CaptureIssue() {
                super("CaptureIssue", null);
            }
        }

        public static final class IllegalStateFailure extends FailureReason {
            public static final IllegalStateFailure INSTANCE = new IllegalStateFailure();

            private IllegalStateFailure() {
                super("IllegalState", null);
            }
        }

        public static final class FailedToHandleFailure extends FailureReason {
            public static final FailedToHandleFailure INSTANCE = new FailedToHandleFailure();

            private FailedToHandleFailure() {
                super("FailedToHandle", null);
            }
        }

        public static final class TimeoutFailure extends FailureReason {
            public static final TimeoutFailure INSTANCE = new TimeoutFailure();

            private TimeoutFailure() {
                super("Timeout", null);
            }
        }

        public static final class CancelledFailure extends FailureReason {
            public static final CancelledFailure INSTANCE = new CancelledFailure();

            private CancelledFailure() {
                super("Cancelled", null);
            }
        }

        public static final class GenericFailure extends FailureReason {
            public static final GenericFailure INSTANCE = new GenericFailure();

            private GenericFailure() {
                super("Failed", null);
            }
        }

        private FailureReason(String label) {
            this.label = label;
        }

        public FailureReason(String label, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this(label);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Has no state or members of its own beyond the shared instance.
     */
    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {}
    }
}
