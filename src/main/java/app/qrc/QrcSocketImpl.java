/*
 * Runs one WebSocket connection as a state machine over SocketState. Both caller actions from
 * dispatch and listener callbacks from the socket are posted to the scheduler and then go through
 * applyAction. applyAction updates the state store with a StateReducer. The reducer picks the next
 * state from the action and the current state, logs the step, and calls applyTransition.
 * applyTransition performs the side effects: it closes the socket when a socket-holding state is
 * left and sends the command when a Send lands in Ready. The opener function supplied at
 * construction is invoked only when Start arrives in InitialState.
 */
package app.qrc;

import logging.Logger;
import app.state2.MutableState;

import kotlin.Unit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import threads.Scheduler;

public final class QrcSocketImpl implements QrcSocket {

    /**
     * A new listener is created for each opened socket. Each callback hands its work to the
     * scheduler instead of touching state on the socket's callback thread.
     */
    public final class SocketListener extends WebSocketListener {

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            final class ClosingTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                public ClosingTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    // Calls the base listener first, then records the close, which moves the state
                    // to Closed.
                    SocketListener.super.onClosed(socket, code, reason);
                    QrcSocketImpl.this.applyAction(SocketAction.InternalAction.OnClosedAction.INSTANCE);
                }
            }
            QrcSocketImpl.this.dispatcher.postImmediately(new ClosingTask());
        }

        @Override
        public void onFailure(WebSocket socket, Throwable error, Response response) {
            final class FailureTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                public FailureTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    SocketListener.super.onFailure(socket, error, response);
                    // A failure is treated like a close; the Throwable and the response are not
                    // inspected further.
                    QrcSocketImpl.this.applyAction(SocketAction.InternalAction.OnClosedAction.INSTANCE);
                }
            }
            QrcSocketImpl.this.dispatcher.postImmediately(new FailureTask());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            final class MessageTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                public MessageTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    SocketListener.super.onMessage(socket, text);
                    QrcSocketImpl.this.logger.debug(kotlin.jvm.internal.Intrinsics.stringPlus("Socket App -> Backup ", text));
                    Pedido parsed = QrcJson.parseServerMessage(text);
                    // Pings are answered on the same socket with a PONG and never reach the state
                    // machine.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(parsed, Pedido.Ping.INSTANCE)) {
                        socket.send(QrcJson.encodeClientMessage(GattEventListener.Pong.INSTANCE).toString());
                        return;
                    }
                    QrcSocket.ServerMessage serverMessage = parsed == null ? null : MessageMapper.toServerMessage(parsed);
                    // Unhandled messages parse to null and are dropped. Handled messages are
                    // applied as a pair, so from Ready the state goes to Event for this message
                    // and straight back to Ready.
                    if (serverMessage != null) {
                        QrcSocketImpl.this.applyAction(new SocketAction.InternalAction.OnMessageAction(serverMessage));
                        QrcSocketImpl.this.applyAction(new SocketAction.InternalAction.OnMessageDoneAction(serverMessage));
                    }
                }
            }
            QrcSocketImpl.this.dispatcher.postImmediately(new MessageTask());
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            final class OpenTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                public OpenTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    SocketListener.super.onOpen(socket, response);
                    // Promotes Opening to Ready; in any other state the open is ignored.
                    QrcSocketImpl.this.applyAction(SocketAction.InternalAction.OnOpenedAction.INSTANCE);
                }
            }
            QrcSocketImpl.this.dispatcher.postImmediately(new OpenTask());
        }
    }

    /**
     * Function handed to the state store's update. Given the current state, it returns the next
     * one and applies side effects on the way.
     */
    public static final class StateReducer extends kotlin.jvm.internal.Lambda<SocketState> implements kotlin.jvm.functions.Function1<SocketState, SocketState> {
        public final SocketAction action;
        public final QrcSocketImpl socketImpl;

        public StateReducer(SocketAction socketAction, QrcSocketImpl qrcSocketImpl) {
            super(1);
            this.action = socketAction;
            this.socketImpl = qrcSocketImpl;
        }

        @Override
        public final SocketState invoke(SocketState socketState) {
            SocketState nextState;
            SocketAction socketAction = this.action;
            if (socketAction instanceof SocketAction.StartAction) {
                QrcSocketImpl qrcSocketImpl = this.socketImpl;
                // The socket is opened inside the reducer, so a Start connects only when the
                // current state is Initial.
                nextState = qrcSocketImpl.openSocket(socketState, qrcSocketImpl.requestFunction, ((SocketAction.StartAction) this.action).getUrl());
            } else if (socketAction instanceof SocketAction.StopAction) {
                nextState = this.socketImpl.toClosed(socketState);
            } else if (socketAction instanceof SocketAction.SendAction) {
                // Send never changes state; applyTransition decides whether it is actually sent.
                nextState = socketState;
            } else if (socketAction instanceof SocketAction.InternalAction.OnOpenedAction) {
                nextState = this.socketImpl.onReady(socketState);
            } else if (socketAction instanceof SocketAction.InternalAction.OnClosedAction) {
                nextState = this.socketImpl.toClosed(socketState);
            } else if (socketAction instanceof SocketAction.InternalAction.OnMessageAction) {
                nextState = this.socketImpl.startMessage(socketState, ((SocketAction.InternalAction.OnMessageAction) socketAction).getEvent());
            } else {
                if (!(socketAction instanceof SocketAction.InternalAction.OnMessageDoneAction)) {
                    // Each shown action subtype is handled above, so this triggers only for an
                    // unexpected subclass.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                nextState = this.socketImpl.finishMessage(socketState, ((SocketAction.InternalAction.OnMessageDoneAction) socketAction).getEvent());
            }
            QrcSocketImpl qrcSocketImpl2 = this.socketImpl;
            SocketAction socketAction2 = this.action;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("State: ");
            sb2.append(socketState);
            sb2.append(" -> ");
            sb2.append(nextState);
            sb2.append(" Action: ");
            sb2.append(socketAction2);
            qrcSocketImpl2.logger.debug(sb2.toString());
            // Side effects run inside the reducer, before the new state is returned to the store.
            qrcSocketImpl2.applyTransition(socketState, nextState, socketAction2);
            return nextState;
        }
    }

    /**
     * Carries a dispatched action onto the scheduler, where it is reduced the same way as listener
     * actions.
     */
    public static final class DispatchTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        public final SocketAction action;
        public final QrcSocketImpl socketImpl;

        public DispatchTask(SocketAction socketAction, QrcSocketImpl qrcSocketImpl) {
            super(0);
            this.action = socketAction;
            this.socketImpl = qrcSocketImpl;
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        public final void run() {
            this.socketImpl.applyAction(this.action);
        }
    }

    /**
     * Current connection state; every change made by this class goes through applyAction.
     */
    private final MutableState<SocketState> stateStore;

    private final Scheduler dispatcher;

    private final Logger logger;

    /**
     * Opens a socket for a URL with a listener; MessageMapper supplies SocketOpener here.
     */
    private final kotlin.jvm.functions.Function2<String, WebSocketListener, WebSocket> requestFunction;

    @SuppressWarnings("unchecked")
    public QrcSocketImpl(kotlin.jvm.functions.Function2<? super String, ? super WebSocketListener, ? extends WebSocket> requestFunction, Scheduler scheduler, Logger logger, kotlin.jvm.functions.Function1<? super kotlin.jvm.functions.Function2<? super SocketState, ? super SocketState, Unit>, ? extends MutableState<SocketState>> stateFactory) {
        this.requestFunction = (kotlin.jvm.functions.Function2<String, WebSocketListener, WebSocket>) requestFunction;
        this.dispatcher = scheduler;
        // Log lines from this socket carry the QrcSocket tag.
        this.logger = logger.withTag("QrcSocket");
        this.stateStore = stateFactory.invoke(null);
    }

    // Kotlin default-arguments constructor: bit 8 of mask selects the default state store factory.
    @SuppressWarnings({"rawtypes", "unchecked"})
    public QrcSocketImpl(kotlin.jvm.functions.Function2 requestFunction, Scheduler scheduler, Logger logger, kotlin.jvm.functions.Function1 stateFactory, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(requestFunction, scheduler, logger, (mask & 8) != 0 ? StateStoreFactory.INSTANCE : stateFactory);
    }

    /**
     * Used both by dispatched actions and by listener tasks, each of which is already running on
     * the scheduler.
     */
    private void applyAction(SocketAction socketAction) {
        getState().update(new StateReducer(socketAction, this));
    }

    // Closes the socket when leaving a socket-holding state and sends commands once ready.
    private void applyTransition(SocketState original, SocketState updated, SocketAction action) {
        // Example: Stop in Opening gives Closed, so the opening socket is closed with code 1000,
        // meaning normal closure. Event to Ready stays within the socket-holding states, so the
        // socket stays open. A later OnClosed after Closed closes nothing, because Closed holds no
        // socket.
        if ((original instanceof SocketState.SocketHolder) && !(updated instanceof SocketState.SocketHolder)) {
            ((SocketState.SocketHolder) original).getSocket().close(1000, null);
        }
        // A Send applied in Ready leaves the state at Ready and writes the encoded SUBSCRIBE JSON
        // to that socket. In Opening, Event or Closed nothing is written.
        if ((updated instanceof SocketState.ReadyState) && (action instanceof SocketAction.SendAction)) {
            ((SocketState.ReadyState) updated).getSocket().send(QrcJson.encodeClientMessage(MessageMapper.toClientCommand(((SocketAction.SendAction) action).getCommand())).toString());
        }
    }

    /**
     * Ignores the current state, so Stop or OnClosed always ends in Closed.
     */
    private SocketState toClosed(SocketState state) {
        return SocketState.ClosedState.INSTANCE;
    }

    private SocketState finishMessage(SocketState state, ServerMessage event) {
        if (state instanceof SocketState.EventState) {
            SocketState.EventState eventState = (SocketState.EventState) state;
            // Compared by reference, so only the message that opened this Event state returns it
            // to Ready; any other message leaves it unchanged.
            if (event == eventState.getEvent()) {
                state = new SocketState.ReadyState(eventState.getSocket());
            }
        }
        return state;
    }

    private SocketState openSocket(SocketState original, kotlin.jvm.functions.Function2<? super String, ? super WebSocketListener, ? extends WebSocket> requestFunction, String url) {
        // A new SocketListener bound to this instance is created for each socket opened.
        return original instanceof SocketState.InitialState ? new SocketState.OpeningState(requestFunction.invoke(url, new SocketListener())) : original;
    }

    @Override
    public void dispatch(SocketAction action) {
        // The action is applied inside a DispatchTask on the scheduler, not directly in this call.
        this.dispatcher.postImmediately(new DispatchTask(action, this));
    }

    @Override
    public MutableState<SocketState> getState() {
        // Returned as MutableState, a subtype of the interface's ObservableState.
        return this.stateStore;
    }

    private SocketState onReady(SocketState original) {
        return original instanceof SocketState.OpeningState ? new SocketState.ReadyState(((SocketState.OpeningState) original).getSocket()) : original;
    }

    private SocketState startMessage(SocketState original, ServerMessage event) {
        // A message that arrives outside Ready, for example while still Opening, leaves the state
        // unchanged, so no Event state is produced for it.
        return original instanceof SocketState.ReadyState ? new SocketState.EventState(event, ((SocketState.ReadyState) original).getSocket()) : original;
    }
}
