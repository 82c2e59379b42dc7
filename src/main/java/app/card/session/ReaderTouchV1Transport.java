/*
 * Drives a card reader connection as a state machine. Commands from execute become ReaderActions,
 * and reduce turns each into the next ConnectionState. handleTransition then performs the side
 * effects that transition needs: writing messages, arming and cancelling a three-second timeout,
 * starting a worker thread on Connecting and closing the session on disconnect. Actions are posted
 * to the Scheduler by enqueueAction and applied by dispatchAction inside state.update, and
 * MutateFunction routes reported transitions to handleTransition. The worker opens the session and
 * dispatches ConnectedAction, then one ResponseAction per container read, and finishes with
 * DisconnectedAction.
 */
package app.card.session;

import app.card.session.ConnectionChannel.ConnectionCommand.*;
import app.card.session.ConnectionChannel.ConnectionState.*;
import app.card.session.ReaderTouchV1Transport.ReaderAction.*;
import emv.apdu.Container;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import logging.Logger;
import app.state2.MutableState;
import app.state2.ObservableState;
import threads.Scheduler;
import threads.ThreadFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class ReaderTouchV1Transport implements ConnectionChannel {
    /**
     * Thrown by the reducers when an action arrives in a state that has no rule for it, for
     * example a RequestAction while Connecting. It is an Error, so no method here catches it.
     */
    public static final class InvalidTransitionException extends AssertionError {
        public InvalidTransitionException(ConnectionState state, ReaderAction action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Closed set of inputs to reduce: the private constructor keeps every subclass nested here,
     * which is why reduce can end with NoWhenBranchMatchedException. Stateless actions are
     * singletons; the others carry Containers that the reducers compare by identity.
     */
    public abstract static class ReaderAction {
        public static final class ConnectAction extends ReaderAction {
            public static final ConnectAction instance = new ConnectAction();

            private ConnectAction() {
            }

            @Override
            public String toString() {
                return "Connect";
            }
        }

        /**
         * Dispatched by the worker thread once the session is open; it moves Connecting to Ready
         * holding that session.
         */
        public static final class ConnectedAction extends ReaderAction {
            private final ReaderSession connection;

            public ConnectedAction(ReaderSession connection) {
                this.connection = connection;
            }

            public final ReaderSession getConnection() {
                return this.connection;
            }

            @Override
            public String toString() {
                return "Connected";
            }
        }

        /**
         * timeout becomes Sent.isAcknowledged. True arms the three-second timer after the write;
         * false releases the session back to Ready right after the write.
         */
        public static final class RequestAction extends ReaderAction {
            private final Container command;
            private final boolean timeout;

            public RequestAction(Container command, boolean timeout) {
                this.command = command;
                this.timeout = timeout;
            }

            public final Container getCommand() {
                return this.command;
            }

            public final boolean getTimeout() {
                return this.timeout;
            }

            @Override
            public String toString() {
                return "Request(" + this.command + ", " + this.timeout + ")";
            }
        }

        /**
         * Dispatched by the worker for every container read, in read order.
         */
        public static final class ResponseAction extends ReaderAction {
            private final Container response;

            public ResponseAction(Container response) {
                this.response = response;
            }

            public final Container getResponse() {
                return this.response;
            }

            @Override
            public String toString() {
                return "Response(" + this.response + ")";
            }
        }

        /**
         * command identifies which Sent the timer belonged to. A timer for an older message finds
         * a different instance and changes nothing.
         */
        public static final class TimeoutAction extends ReaderAction {
            private final Container command;

            public TimeoutAction(Container command) {
                this.command = command;
            }

            public final Container getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "Timeout(" + this.command + ")";
            }
        }

        /**
         * Posted when writing a message throws IOException; it turns Sent into NotSent.
         */
        public static final class RequestFailAction extends ReaderAction {
            public static final RequestFailAction instance = new RequestFailAction();

            private RequestFailAction() {
            }

            @Override
            public String toString() {
                return "RequestFail";
            }
        }

        /**
         * current is the pending request and next the response just received. The action takes
         * effect only while that exact response is still the stored one, and then goes back to
         * waiting on current.
         */
        public static final class ListenForAction extends ReaderAction {
            private final Container current;
            private final Container next;

            public ListenForAction(Container current, Container next) {
                this.current = current;
                this.next = next;
            }

            public final Container getCurrent() {
                return this.current;
            }

            public final Container getNext() {
                return this.next;
            }

            @Override
            public String toString() {
                return "ListenFor(" + this.current + ", " + this.next + ")";
            }
        }

        /**
         * command is the container whose handling finished: a Received's response, an
         * unacknowledged Sent's message, or null after Timeout or NotSent, which reduceReady
         * accepts regardless of command.
         */
        public static final class ReadyAction extends ReaderAction {
            private final Container command;

            public ReadyAction(Container command) {
                this.command = command;
            }

            public final Container getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "Ready(" + this.command + ")";
            }
        }

        /**
         * Requested by callers through execute.
         */
        public static final class DisconnectAction extends ReaderAction {
            public static final DisconnectAction instance = new DisconnectAction();

            private DisconnectAction() {
            }

            @Override
            public String toString() {
                return "Disconnect";
            }
        }

        /**
         * Posted by the worker thread as it stops, however reading ended.
         */
        public static final class DisconnectedAction extends ReaderAction {
            public static final DisconnectedAction instance = new DisconnectedAction();

            private DisconnectedAction() {
            }

            @Override
            public String toString() {
                return "Disconnected";
            }
        }

        /**
         * Turns Connecting into Invalid; any other state rejects it.
         */
        public static final class NotPairedAction extends ReaderAction {
            public static final NotPairedAction instance = new NotPairedAction();

            private NotPairedAction() {
            }

            @Override
            public String toString() {
                return "NotPaired";
            }
        }

        private ReaderAction() {
        }

    }

    /**
     * Runs queued actions and the delayed timeout task; the same key string is used to post and to
     * cancel that timer.
     */
    private final Scheduler executor;
    /**
     * Opens the reader session on the worker thread, waiting up to 30 seconds.
     */
    private final AccessibilityController source;
    private final Logger log = TransportLoggerProvider.getTransportLogger(Logger.Companion);
    /**
     * Current ConnectionState, starting at Disconnected; only dispatchAction changes it.
     */
    private final MutableState<ConnectionState> state;

    /**
     * Static bridges to private members, called from the nested task classes and from
     * MutateFunction.
     */
    public static final boolean processAction(ReaderTouchV1Transport readerTouchV1Transport, ReaderAction readerAction) {
        return readerTouchV1Transport.dispatchAction(readerAction);
    }

    public static final void runReader(ReaderTouchV1Transport readerTouchV1Transport) {
        readerTouchV1Transport.runReaderLoop();
    }

    public static final Logger getLog(ReaderTouchV1Transport readerTouchV1Transport) {
        return readerTouchV1Transport.log;
    }

    public static final void onTransition(ReaderTouchV1Transport readerTouchV1Transport, ConnectionState connectionState, ConnectionState connectionState2) {
        readerTouchV1Transport.handleTransition(connectionState, connectionState2);
    }

    public static final void postAction(ReaderTouchV1Transport readerTouchV1Transport, ReaderAction readerAction) {
        readerTouchV1Transport.enqueueAction(readerAction);
    }

    public ReaderTouchV1Transport(Scheduler executor, AccessibilityController source) {
        this.executor = executor;
        this.source = source;
        // MutateFunction routes the state holder's (previous, next) reports into handleTransition.
        this.state = MutableState.Companion.create(ConnectionState.Disconnected.INSTANCE, new MutateFunction(this));
    }

    /**
     * Applies one action synchronously on the calling thread. The reducer computes the new state
     * and logs the old state, new state and action; the boolean is whatever state.update returns.
     * It is called from executor tasks and directly from the worker thread.
     */
    private final boolean dispatchAction(ReaderAction action) {
        final class ReduceFunction extends Lambda<ConnectionState> implements Function1<ConnectionState, ConnectionState> {
            public ReduceFunction() {
                super(1);
            }

            @Override
            public final ConnectionState invoke(ConnectionState state) {
                ConnectionState new$iv = ReaderTouchV1Transport.this.reduce(state, action);
                Logger log$iv = ReaderTouchV1Transport.this.log;
                log$iv.debug("State: " + state + " -> " + new$iv + " Action: " + action);
                return new$iv;
            }
        }

        return this.state.update(new ReduceFunction());
    }

    /**
     * Body of the worker thread. It opens the session and offers it to the machine with
     * ConnectedAction; if the session is accepted, it reads until the stream ends. The method ends
     * with DisconnectedAction when reading ends or fails with IOException, and also when the
     * session cannot be opened or is refused.
     */
    private final void runReaderLoop() {
        this.log.debug("Starting reader thread");
        ReaderSession connection = source.openSession(30, TimeUnit.SECONDS);
        if (connection != null) {
            // If the update returns false, the newly opened session is closed here instead of
            // being read.
            if (dispatchAction(new ConnectedAction(connection))) {
                try {
                    // reading may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    // generateSequence stops at the first null from read(). Each container passes
                    // through UnwrapFrameFunction and becomes a ResponseAction, which is
                    // dispatched on this thread before the next read.
                    Iterator it = kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.generateSequence(new ReadCommandFunction(connection)), UnwrapFrameFunction.INSTANCE), WrapResponseFunction.INSTANCE).iterator();
                    while (it.hasNext()) {
                        dispatchAction((ResponseAction) it.next());
                    }
                } catch (IOException e) {
                    this.log.error("Error reading data", e);
                }
            } else {
                try {
                    // Close errors are ignored; DisconnectedAction still follows.
                    connection.close();
                } catch (IOException unused) {
                }
            }
        } else {
            this.log.debug("Could not open pinpad");
        }
        dispatchAction(DisconnectedAction.instance);
        this.log.debug("Reader thread stopped");
    }

    /**
     * Side effects for a transition from state to state2. It never changes the state itself and
     * only posts follow-up actions. Round-trip example: Ready plus Request(m, true) gives Sent,
     * which writes m and arms the timer. A response r of m's type then gives Received(m, r), which
     * cancels the timer and posts Ready(r), returning to Ready.
     */
    private final void handleTransition(ConnectionState state, ConnectionState state2) {
        // Entering Connecting starts the worker thread, named after this transport's hash code. A
        // report of Connecting to Connecting is rejected as an error.
        if (state2 instanceof Connecting) {
            if (!(state instanceof Connecting)) {
                final class WorkerStarter extends Lambda implements Function0 {
                    public WorkerStarter() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        ReaderTouchV1Transport.runReader(ReaderTouchV1Transport.this);
                    }
                }
                ThreadFactory.DEFAULT.newThread("touchV1-" + hashCode() + "-worker", false, new WorkerStarter()).start();
            } else {
                throw new AssertionError("The state transition is not allowed");
            }
        } else {
            if (!(state2 instanceof Disconnecting) && !(state2 instanceof Disconnected)) {
                boolean z = false;
                if (state2 instanceof Sent) {
                    // A Sent reached from Ready, or from a Received with no request pending (a
                    // request after an empty unsolicited response), writes and arms a timer. A
                    // Sent reached from Received through ListenFor writes nothing here.
                    if (!(state instanceof Ready) && !((state instanceof Received) && ((Received) state).getRequest() == null)) {
                        return;
                    }
                    this.log.debug(Intrinsics.stringPlus("App -> Reader ", ((Sent) state2).getMessage()));
                    try {
                        ((Sent) state2).getMessage().writeTo(((Sent) state2).getConnection());
                        // An unacknowledged message is finished once written, so Ready(message) is
                        // posted at once. An acknowledged one waits for a matching response or for
                        // the three-second timer, which posts TimeoutAction for this exact
                        // message.
                        if (!((Sent) state2).isAcknowledged()) {
                            enqueueAction(new ReadyAction(((Sent) state2).getMessage()));
                        } else {
                            final class TimeoutHandler extends Lambda implements Function0 {
                                public TimeoutHandler() {
                                    super(0);
                                }

                                @Override
                                public Object invoke() {
                                    run();
                                    return Unit.INSTANCE;
                                }

                                public final void run() {
                                    ReaderTouchV1Transport.postAction(ReaderTouchV1Transport.this, new TimeoutAction(((Sent) state2).getMessage()));
                                }
                            }
                            this.executor.postDelayed("TouchReaderV1TransportConnectionTimeout", 3, TimeUnit.SECONDS, new TimeoutHandler());
                        }
                    } catch (IOException e) {
                        this.log.error("Error sending data", e);
                        enqueueAction(RequestFailAction.instance);
                    }
                } else if (state2 instanceof Received) {
                    // Three outcomes. An unsolicited response with no request is consumed with
                    // Ready. A response of the request's type ends the exchange and stops the
                    // timer. Any other response sends the machine back to waiting for the request
                    // through ListenFor.
                    if (((Received) state2).getRequest() == null) {
                        enqueueAction(new ReadyAction(((Received) state2).getResponse()));
                    } else if (((Received) state2).getRequest().getType() == ((Received) state2).getResponse().getType()) {
                        // Same key as the one posted after an acknowledged write.
                        this.executor.cancel("TouchReaderV1TransportConnectionTimeout");
                        enqueueAction(new ReadyAction(((Received) state2).getResponse()));
                    } else {
                        enqueueAction(new ListenForAction(((Received) state2).getRequest(), ((Received) state2).getResponse()));
                    }
                } else {
                    if (!(state2 instanceof Timeout)) {
                        if (state2 instanceof NotSent) {
                            z = true;
                        }
                    } else {
                        z = true;
                    }
                    // Timeout and NotSent both release the session with Ready(null).
                    if (z) {
                        enqueueAction(new ReadyAction(null));
                    } else if ((state instanceof ConnectionHolder) && !(state2 instanceof ConnectionHolder)) {
                        throw new AssertionError("Leaked connection. " + state + " -> " + state2);
                    }
                }
            } else if ((state instanceof ConnectionHolder)) {
                try {
                    ((ConnectionHolder) state).getConnection().close();
                } catch (IOException e2) {
                    this.log.error("Can't close connection", e2);
                }
            }
        }
    }

    /**
     * Posts the action to the Scheduler as a separate task instead of applying it, so follow-ups
     * raised inside handleTransition do not run inside the transition callback.
     */
    private final void enqueueAction(ReaderAction action) {
        final class ActionTask extends Lambda implements Function0 {
            public ActionTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }

            public final void run() {
                ReaderTouchV1Transport.processAction(ReaderTouchV1Transport.this, action);
            }
        }
        this.executor.postImmediately(new ActionTask());
    }

    /**
     * Only Disconnected starts a connection; a Connect in any other state is ignored.
     */
    private final ConnectionState reduceConnect(ConnectionState state, ConnectAction connectAction) {
        if (state instanceof Disconnected) {
            return Connecting.INSTANCE;
        }
        return state;
    }

    /**
     * A session arriving in any state but Connecting, for example after a Disconnect, leaves the
     * state unchanged.
     */
    private final ConnectionState reduceConnected(ConnectionState state, ConnectedAction connectedAction) {
        if (state instanceof Connecting) {
            return new Ready(connectedAction.getConnection());
        }
        return state;
    }

    /**
     * Requests are accepted only when idle, meaning Ready, or Received with no request and an
     * empty response. While Disconnecting or Disconnected the request is dropped; in Sent,
     * Connecting, Timeout and the other states it throws.
     */
    private final ConnectionState reduceRequest(ConnectionState state, RequestAction requestAction) {
        if (state instanceof Ready) {
            state = new Sent(((Ready) state).getConnection(), requestAction.getCommand(), requestAction.getTimeout());
        } else if (state instanceof Received) {
            if (((Received) state).getRequest() != null || !((Received) state).getResponse().isEmpty()) {
                throw new InvalidTransitionException(state, requestAction);
            }
            state = new Sent(((Received) state).getConnection(), requestAction.getCommand(), requestAction.getTimeout());
        } else if (!(state instanceof Disconnecting) && !(state instanceof Disconnected)) {
            throw new InvalidTransitionException(state, requestAction);
        }
        return state;
    }

    private final ConnectionState reduceRequestFail(ConnectionState state, RequestFailAction requestFailAction) {
        if (state instanceof Sent) {
            return new NotSent(((Sent) state).getConnection(), ((Sent) state).getMessage());
        }
        if ((state instanceof Disconnected) || (state instanceof Disconnecting) || (state instanceof Invalid)) {
            return state;
        }
        throw new InvalidTransitionException(state, requestFailAction);
    }

    /**
     * Matches a read container against the pending exchange. Types are compared with getType, and
     * an empty container counts as a reply in most states. A state without a session rejects any
     * response.
     */
    private final ConnectionState reduceResponse(ConnectionState state, ResponseAction responseAction) {
        ConnectionState connectionState = state;
        if (state instanceof ConnectionHolder) {
            this.log.debug(Intrinsics.stringPlus("App <- Reader ", responseAction.getResponse()));
            // Sent(m): an empty response, or one of m's type, becomes Received(m, r); a response
            // of any other type is ignored.
            if (state instanceof Sent) {
                if (responseAction.getResponse().isEmpty() || responseAction.getResponse().getType() == ((Sent) state).getMessage().getType()) {
                    return new Received(((ConnectionHolder) state).getConnection(), ((Sent) state).getMessage(), responseAction.getResponse());
                }
                return state;
            } else if (state instanceof Received) {
                if (responseAction.getResponse().isEmpty()) {
                    if (((Received) state).getRequest() == null || ((Received) state).getRequest().getType() != ((Received) state).getResponse().getType()) {
                        return new Received(((ConnectionHolder) state).getConnection(), ((Received) state).getRequest(), responseAction.getResponse());
                    }
                    return new Received(((ConnectionHolder) state).getConnection(), null, responseAction.getResponse());
                } else if (((Received) state).getRequest() == null || ((Received) state).getRequest().getType() != responseAction.getResponse().getType()) {
                    return state;
                } else {
                    return new Received(((ConnectionHolder) state).getConnection(), ((Received) state).getRequest(), responseAction.getResponse());
                }
            } else if (state instanceof NotSent) {
                if (responseAction.getResponse().isEmpty()) {
                    return new Received(((ConnectionHolder) state).getConnection(), null, responseAction.getResponse());
                }
                if (((NotSent) state).getMessage().getType() == responseAction.getResponse().getType()) {
                    return Disconnecting.INSTANCE;
                }
                return state;
            } else if (!responseAction.getResponse().isEmpty()) {
                return connectionState;
            } else {
                if (state instanceof Ready) {
                    return new Received(((ConnectionHolder) state).getConnection(), null, responseAction.getResponse());
                }
                throw new InvalidTransitionException(state, responseAction);
            }
        } else {
            throw new AssertionError("Received command in unappropriated state");
        }
    }

    /**
     * Any state but Disconnecting and Disconnected moves to Disconnecting, whose transition closes
     * the held session.
     */
    private final ConnectionState reduceDisconnect(ConnectionState state, DisconnectAction disconnectAction) {
        return (!(state instanceof Disconnecting) && !Intrinsics.areEqual(state, Disconnected.INSTANCE)) ? Disconnecting.INSTANCE : state;
    }

    /**
     * Accepted in every state, because the worker posts it however it stopped.
     */
    private final ConnectionState reduceDisconnected(ConnectionState state, DisconnectedAction disconnectedAction) {
        return Disconnected.INSTANCE;
    }

    /**
     * Releases the session back to Ready. Received and Sent require the exact container instance
     * named in the action, so a late Ready for an earlier exchange changes nothing. An
     * acknowledged Sent must not be released this way and throws, as do Connecting and the other
     * unlisted states.
     */
    private final ConnectionState reduceReady(ConnectionState state, ReadyAction readyAction) {
        if (state instanceof Timeout) {
            return new Ready(((Timeout) state).getConnection());
        }
        if (state instanceof NotSent) {
            return new Ready(((NotSent) state).getConnection());
        }
        if (state instanceof Received) {
            if (readyAction.getCommand() == ((Received) state).getResponse()) {
                return new Ready(((Received) state).getConnection());
            }
            return state;
        } else if (state instanceof Sent) {
            if (readyAction.getCommand() == ((Sent) state).getMessage()) {
                if (!((Sent) state).isAcknowledged()) {
                    return new Ready(((Sent) state).getConnection());
                }
                throw new InvalidTransitionException(state, readyAction);
            }
            return state;
        } else if (state instanceof Ready) {
            return state;
        } else {
            if (!(state instanceof Disconnecting) && !(state instanceof Disconnected)) {
                if (state instanceof Invalid) {
                    return state;
                }
                throw new InvalidTransitionException(state, readyAction);
            }
            return state;
        }
    }

    /**
     * Example: Sent(m) gets an empty response e, giving Received(m, e). If e's type differs from
     * m's, ListenFor(m, e) follows and, while e is still the stored response, the state returns to
     * Sent(m, true) without rewriting m. If another response replaced e first, the action is
     * ignored.
     */
    private final ConnectionState reduceListenFor(ConnectionState state, ListenForAction listenForAction) {
        if (!(state instanceof Disconnecting) && !(state instanceof Disconnected)) {
            if (state instanceof Received) {
                if (((Received) state).getResponse() == listenForAction.getNext()) {
                    return new Sent(((Received) state).getConnection(), listenForAction.getCurrent(), true);
                }
                return state;
            } else if (state instanceof Invalid) {
                return state;
            } else {
                throw new InvalidTransitionException(state, listenForAction);
            }
        }
        return state;
    }

    /**
     * Allowed only during Connecting.
     */
    private final ConnectionState reduceNotPaired(ConnectionState state, NotPairedAction notPairedAction) {
        if (state instanceof Connecting) {
            return Invalid.INSTANCE;
        }
        throw new InvalidTransitionException(state, notPairedAction);
    }

    /**
     * Only the timer for the message currently in Sent takes effect. A timer for an earlier or
     * already answered message finds a different instance or state and is ignored.
     */
    private final ConnectionState reduceTimeout(ConnectionState state, TimeoutAction timeoutAction) {
        if (state instanceof Sent) {
            return ((Sent) state).getMessage() == timeoutAction.getCommand() ? new Timeout(((Sent) state).getConnection(), ((Sent) state).getMessage()) : state;
        }
        return state;
    }

    /**
     * Chooses the reducer by the action's class. The reducers have no side effects apart from the
     * debug log in reduceResponse.
     */
    public final ConnectionState reduce(ConnectionState state, ReaderAction action) {
        if (action instanceof ConnectAction) {
            return reduceConnect(state, (ConnectAction) action);
        }
        if (action instanceof ConnectedAction) {
            return reduceConnected(state, (ConnectedAction) action);
        }
        if (action instanceof RequestAction) {
            return reduceRequest(state, (RequestAction) action);
        }
        if (action instanceof ResponseAction) {
            return reduceResponse(state, (ResponseAction) action);
        }
        if (action instanceof ListenForAction) {
            return reduceListenFor(state, (ListenForAction) action);
        }
        if (action instanceof ReadyAction) {
            return reduceReady(state, (ReadyAction) action);
        }
        if (action instanceof RequestFailAction) {
            return reduceRequestFail(state, (RequestFailAction) action);
        }
        if (action instanceof TimeoutAction) {
            return reduceTimeout(state, (TimeoutAction) action);
        }
        if (action instanceof DisconnectAction) {
            return reduceDisconnect(state, (DisconnectAction) action);
        }
        if (action instanceof DisconnectedAction) {
            return reduceDisconnected(state, (DisconnectedAction) action);
        }
        if (action instanceof NotPairedAction) {
            return reduceNotPaired(state, (NotPairedAction) action);
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Entry point for callers. Connect, Send and Disconnect map to actions that are queued through
     * the Scheduler rather than applied directly, and Send's acknowledge flag becomes the
     * request's timeout flag. Any other command throws.
     */
    @Override
    public void execute(ConnectionCommand command) {
        this.log.debug(Intrinsics.stringPlus("Command: ", command));
        ReaderAction action = command instanceof Connect ? ConnectAction.instance : command instanceof Send ? new RequestAction(((Send) command).getMessage(), ((Send) command).isAcknowledgeRequired()) : command instanceof Disconnect ? DisconnectAction.instance : null;
        if (action != null) {
            enqueueAction(action);
            return;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Observers get the same holder that dispatchAction updates.
     */
    @Override
    public ObservableState<ConnectionState> getState() {
        return this.state;
    }
}
