/*
 * Drives a Bluetooth SPP link to a card reader as a reducer-style state machine: commands and
 * stream events become Action objects, reduce maps (state, action) to the next ConnectionState,
 * and mutate performs the side effects of each change. Commands from dispatch are posted to the
 * Scheduler through dispatch2, while the worker thread started on entering Connecting applies
 * Connected, every Response it reads, and finally Disconnected directly through applyAction. The
 * side effects in mutate feed back by posting further actions such as Ready, ListenFor, Timeout or
 * RequestFail. One Request therefore runs Sent, then Received, Timeout or NotSent, and back to
 * Ready, and a new Request is accepted only from Ready or from a Received with no awaited frame
 * and an empty ackFrame.
 */
package app.state;

import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameWriter;
import app.bluetooth.GattClient;
import app.bluetooth.Identified;
import app.bluetooth.ServiceLister;
import app.bluetooth.WritableCharacteristic;
import app.bluetooth2.BondingRequiredException;
import logging.Logger;
import app.reader2.SchedulerFactory;
import app.state.ConnectionStateHolder.ConnectionAction;
import app.state.ConnectionStateHolder.ConnectionState;
import app.state2.MutableState;
import app.state2.ObservableState;
import emv.apdu.Container;
import emv.apdu.ContainerStreamReader;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;
import threads.Scheduler;
import threads.ThreadFactory;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class ReaderV1Transport implements ConnectionStateHolder {
    /**
     * Starts Disconnected; applyAction reduces through its update, and its change callback hands
     * each (previous, next) pair to mutate, where streams are opened, written and closed.
     */
    private final MutableState<ConnectionStateHolder.ConnectionState> state;
    /**
     * Runs the tasks posted by dispatch2 and the 3-second acknowledgement timeouts, which are
     * posted and cancelled under the address key.
     */
    private final Scheduler config;
    /**
     * Tags the log and keys the pending reply timeout; the worker thread's name uses the address
     * carried by Connecting instead.
     */
    private final String address;
    private final Logger log;

    public ReaderV1Transport(String address, Scheduler config) {
        super();

        this.address = address;
        this.config = config;
        this.log = TransportProvider.getTransport(Logger.Companion).withTag(address);
        // The callback is bound to this transport and forwards each (previous, next) pair it
        // receives to mutate.
        this.state = MutableState.Companion.create(ConnectionState.Disconnected.INSTANCE, new MutateFunction(this));
    }

    /**
     * When bit 2 of mask is set, config is ignored and a default scheduler from SchedulerFactory is
     * used.
     */
    public ReaderV1Transport(String address, Scheduler config, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2 or 3 gives a nonzero mask & 2, so the passed config is replaced by a
        // fresh default scheduler; mask 0 or 1 keeps it.
        this(address, (mask & 2) == 0 ? config : SchedulerFactory.create(Scheduler.INSTANCE));
    }

    /**
     * Static bridge that lets MutateFunction, which is outside this class, reach the private
     * mutate on its bound receiver.
     */
    public static final void onStateChanged(ReaderV1Transport transport, ConnectionState previous, ConnectionState next) {
        transport.mutate(previous, next);
    }

    /**
     * Reduces the current state with action inside state.update and logs each transition. It
     * returns whatever update reports, and runReader reads that value as whether Connected was
     * taken. It is called both on the worker thread and from tasks posted by dispatch2.
     */
    private final boolean applyAction(final Action action) {
        final class ReduceFunction extends Lambda<ConnectionState> implements Function1<ConnectionState, ConnectionState> {
            ReduceFunction() {
                super(1);
            }

            @Override
            public final ConnectionState invoke(ConnectionState previous) {
                // reduce may throw InvalidTransition or AssertionError here, inside update, for an
                // action the current state does not allow.
                ConnectionState next = reduce(previous, action);
                log.debug("State: " + previous + " -> " + next + " Action: " + action);
                return next;
            }
        }
        return state.update(new ReduceFunction());
    }

    /**
     * Runs on the worker thread started when Connecting is entered. Every normal exit ends by
     * applying Disconnected.
     */
    private final void runReader(final ServiceLister device) {
        // Both stay null unless the SPP characteristic is found and both opens succeed. The checks
        // after the try rely on this, so any path that leaves socket null goes straight to the
        // final Disconnected.
        FrameWriter socket = null;
        ContainerStreamReader reader = null;

        log.debug("Starting reader thread");
        try {
            GattClient spp = null;
            // Looks for the service whose UUID equals the SPP UUID, then, inside it, a
            // characteristic with that same UUID. If either is absent, nothing is opened and the
            // thread ends with Disconnected.
            for (GattClient client : device.listServices()) {
                if (Intrinsics.areEqual(client.getUuid(), TransportProvider.getSppUuid())) {
                    spp = client;
                    break;
                }
            }
            if (spp != null) {
                Identified characteristic = null;
                for (Identified candidate : spp.getServices()) {
                    if (Intrinsics.areEqual(candidate.getUuid(), TransportProvider.getSppUuid())) {
                        characteristic = candidate;
                        break;
                    }
                }
                // Only a CharacteristicChannel is used; a characteristic of any other type leaves
                // both streams null.
                if (characteristic instanceof CharacteristicChannel) {
                    // The same characteristic object provides the output stream and, through
                    // openReader, the input for the container reader.
                    socket = ((WritableCharacteristic) characteristic).openStream();
                    reader = new ContainerStreamReader(((CharacteristicChannel) characteristic).openReader());
                }
            }
        } catch (BondingRequiredException error) {
            // reduceNotPaired turns Connecting into Invalid and throws InvalidTransition from any
            // other state; when it returns, execution still reaches the final Disconnected.
            applyAction(Action.NotPaired.INSTANCE);
        } catch (SecurityException error) {
            log.error("BLUETOOTH_CONNECT permission is denied", error);
            // openStream may have succeeded before openReader failed, so the output stream is
            // closed here; a failure to close escapes as UncheckedIOException.
            if (socket != null) {
                try { socket.close(); } catch (IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
            }
            socket = null;
        } catch (InterruptedException error) {
            // Listing the services was interrupted: the thread ends, as an unchecked failure would end it.
            Thread.currentThread().interrupt();
            // Throwing here skips the final Disconnected, so this thread leaves the state as it
            // is.
            throw new IllegalStateException(error);
        } catch (IOException error) {
            log.error("Can't open SPP characteristic", error);
            // Same cleanup as for SecurityException; setting socket to null sends the tail
            // straight to Disconnected.
            if (socket != null) {
                try { socket.close(); } catch (IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
            }
            socket = null;
        }

        if (socket != null) {
            log.debug("Connection to SPP is established");
            if (reader != null) {
                // Connected is accepted only from Connecting. If a Disconnect got in first, the
                // streams are closed here and Disconnected is applied before the thread returns.
                if (applyAction(new Action.Connected(reader, socket))) {
                    try {
                        // generateSequence calls ReadLoop until reader.read() returns null, which
                        // ends the sequence. Each container passes through fixSignedData and is
                        // wrapped as a Response. The sequence is lazy, so each frame is reduced on
                        // this thread as soon as it is read.
                        for (Iterator<Action.Response> iterator = SequencesKt.map(SequencesKt.map(SequencesKt.generateSequence(new ReadLoop(reader)), ReadBytesFunction.INSTANCE), ToResponseFunction.INSTANCE).iterator(); iterator.hasNext();) {
                            Action.Response action = iterator.next();
                            // Responses are applied directly, not through the scheduler; any state
                            // that is not a ReaderInfoProvider makes reduceResponse throw
                            // AssertionError, which ends the thread without reaching Disconnected.
                            this.applyAction(action);
                        }
                    } catch (Exception error) {
                        // reading surfaces IOException without declaring it
                        if (!(error instanceof IOException)) {
                            throw error;
                        }
                        this.log.error("Error reading data", error);
                    }
                } else {
                    log.debug("Reader is in wrong state. Closing SPP");
                    // If either close throws, the UncheckedIOException leaves before Disconnected
                    // is applied.
                    try { reader.close(); } catch (IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
                    try { socket.close(); } catch (IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
                    this.applyAction(Action.Disconnected.INSTANCE);
                    // Returning avoids applying Disconnected a second time in the tail and logging
                    // the stop message.
                    return;
                }
            }
        }

        // Reached when nothing was opened, after a caught open failure, or when the read sequence
        // ends or throws IOException; reduceDisconnected accepts every state.
        this.applyAction(Action.Disconnected.INSTANCE);
        log.debug("Reader thread stopped");
    }

    /**
     * Side effects of one state change. It starts the worker on Connecting, closes streams when a
     * session-holding state gives way to Disconnecting or Disconnected, writes frames on Sent, and
     * turns Received, Timeout and NotSent into their follow-up action. Every follow-up is posted
     * through dispatch2, never applied inline.
     */
    private final void mutate(ConnectionState previous, final ConnectionState next) {
        if (next instanceof ConnectionState.Connecting) {
            if (previous instanceof ConnectionState.Connecting) {
                // reduceConnect builds Connecting only from Disconnected, so a Connecting to
                // Connecting change would mean starting a second worker for one link.
                throw new AssertionError("The state transition is not allowed");
            }

            final class WorkerTask extends Lambda<Unit> implements Function0<Unit> {
                WorkerTask() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    runReader(((ConnectionState.Connecting) next).getConfig());
                    return Unit.INSTANCE;
                }
            }

            // The thread name joins the Connecting address, this transport's hash code and
            // "-worker"; the worker receives the ServiceLister carried by Connecting.
            ThreadFactory.DEFAULT.newThread(((ConnectionState.Connecting) next).getAddress() + "-" + this.hashCode() + "-worker", false, new WorkerTask()).start();
        } else if (next instanceof ConnectionState.Disconnecting ? true : next instanceof ConnectionState.Disconnected) {
            // Only a ReaderInfoProvider holds a session and a link to close; the session is closed
            // before the link, and a close failure escapes as UncheckedIOException.
            if (previous instanceof ReaderInfoProvider) {
                try { ((ReaderInfoProvider) previous).getSession().close(); } catch (IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
                try { ((ReaderInfoProvider) previous).getLink().close(); } catch (IOException closeError) { throw new java.io.UncheckedIOException(closeError); }
            }
        } else {
            Action action;
            if (next instanceof ConnectionState.Sent) {
                // The frame is written when Sent is entered from Ready, or from a Received with no
                // pending frame (a request taken right after a frame of the reader's own). Sent reached from
                // Received via ListenFor writes nothing: the frame is already out and its timeout
                // is still armed.
                if (!(previous instanceof ConnectionState.Ready) && !(previous instanceof ConnectionState.Received && ((ConnectionState.Received) previous).getFrame() == null)) {
                    return;
                }

                this.log.debug(Intrinsics.stringPlus("App -> Reader ", ((ConnectionState.Sent) next).getFrame()));
                try {
                    ((ConnectionState.Sent) next).getFrame().writeTo(((ConnectionState.Sent) next).getLink());
                    // An acknowledged frame waits for a reply under a 3-second timeout keyed by
                    // address. An unacknowledged frame is finished at once by posting Ready for
                    // this exact frame instance.
                    if (((ConnectionState.Sent) next).getAcknowledged()) {
                        final class TimeoutTask extends Lambda<Unit> implements Function0<Unit> {
                            TimeoutTask() {
                                super(0);
                            }

                            @Override
                            public Unit invoke() {
                                // The Timeout carries the frame instance, and reduceTimeout
                                // ignores it unless the state is still Sent with that same
                                // instance, so a timer that fires after the reply has no effect.
                                dispatch2(new Action.Timeout(((ConnectionState.Sent) next).getFrame()));
                                return Unit.INSTANCE;
                            }
                        }

                        config.postDelayed(address, 3L, TimeUnit.SECONDS, new TimeoutTask());
                        return;
                    }
                    // reduceReady matches by identity: a Sent holding this frame with acknowledged
                    // false becomes Ready. If a Response has already moved the state to Received,
                    // this Ready differs from its ackFrame and leaves the state unchanged.
                    dispatch2(new Action.Ready(((ConnectionState.Sent) next).getFrame()));
                } catch (IOException error) {
                    log.error("Error sending data", error);
                    // RequestFail turns Sent into NotSent, whose own change then posts
                    // Ready(null).
                    action = Action.RequestFail.INSTANCE;
                    dispatch2(action);
                    return;
                }
            } else if (next instanceof ConnectionState.Received) {
                // Received.frame is the acknowledged frame still awaiting its reply, or null when
                // nothing is awaited; ackFrame is the container just read. With nothing awaited,
                // the exchange closes on that container.
                if (((ConnectionState.Received) next).getFrame() == null) {
                    action = new Action.Ready(((ConnectionState.Received) next).getAckFrame());
                } else if (((ConnectionState.Received) next).getFrame().getType() == ((ConnectionState.Received) next).getAckFrame().getType()) {
                    config.cancel(address);
                    action = new Action.Ready(((ConnectionState.Received) next).getAckFrame());
                } else {
                    // Any other type keeps waiting: ListenFor returns to Sent with the same frame
                    // and acknowledged true. The Sent branch then writes nothing, because the
                    // previous state is a Received with a frame.
                    action = new Action.ListenFor(((ConnectionState.Received) next).getFrame(), ((ConnectionState.Received) next).getAckFrame());
                }

                dispatch2(action);
            } else if ((next instanceof ConnectionState.Timeout) ? (next instanceof ConnectionState.Timeout) : next instanceof ConnectionState.NotSent) {
                this.dispatch2(new Action.Ready(null));
            } else if (previous instanceof ReaderInfoProvider && !(next instanceof ReaderInfoProvider)) {
                throw new AssertionError("Leaked connection. " + previous + " -> " + next);
            }
        }
    }

    /**
     * Posts the action instead of applying it now, so it is reduced later against whatever state
     * is current then. The identity checks in reduceReady, reduceTimeout and reduceListenFor keep
     * such late actions from acting on a newer exchange.
     */
    private final void dispatch2(final Action action) {
        final class DispatchTask extends Lambda<Unit> implements Function0<Unit> {
            DispatchTask() {
                super(0);
            }

            @Override
            public Unit invoke() {
                applyAction(action);
                return Unit.INSTANCE;
            }
        }
        config.postImmediately(new DispatchTask());
    }

    private final ConnectionState reduceConnect(final ConnectionState state, final Action.Connect action) {
        // Connect acts only from Disconnected; a Connect in any other state leaves the state
        // unchanged.
        return state instanceof ConnectionState.Disconnected ? new ConnectionState.Connecting(action.getAddress(), action.getDevice()) : state;
    }

    private final ConnectionState reduceConnected(final ConnectionState state, final Action.Connected action) {
        // Only Connecting takes the opened streams into Ready; from any other state it returns the
        // same state, and runReader then closes the streams itself.
        return state instanceof ConnectionState.Connecting ? new ConnectionState.Ready(action.getReader(), action.getSocket()) : state;
    }

    private final ConnectionState reduceDisconnect(final ConnectionState state, final Action.Disconnect action) {
        // A repeated Disconnect while Disconnecting or Disconnected changes nothing; from any
        // other state, Connecting included, it yields Disconnecting.
        return (state instanceof ConnectionState.Disconnecting ? true : Intrinsics.areEqual(state, ConnectionState.Disconnected.INSTANCE)) ? state : ConnectionState.Disconnecting.INSTANCE;
    }

    private final ConnectionState reduceDisconnected(final ConnectionState state, final Action.Disconnected action) {
        // The worker applies this when it ends; it accepts every state, so the worker's
        // Disconnected always lands.
        return ConnectionState.Disconnected.INSTANCE;
    }

    private final ConnectionState reduceListenFor(final ConnectionState state, final Action.ListenFor action) {
        // Continues only if Received still holds the very container the ListenFor was built from.
        // A newer Received, meaning another reply arrived meanwhile, is left alone, and its own
        // change posts the next action.
        if (state instanceof ConnectionState.Received) {
            return ((ConnectionState.Received) state).getAckFrame() == action.getSecond() ? new ConnectionState.Sent(((ConnectionState.Received) state).getSession(), ((ConnectionState.Received) state).getLink(), action.getFirst(), true) : state;
        } else if ((state instanceof ConnectionState.Disconnecting) ? true : state instanceof ConnectionState.Disconnected) {
            // Disconnecting, Disconnected and Invalid absorb a late ListenFor; any other state
            // throws InvalidTransition.
            return state;
        } else if (state instanceof ConnectionState.Invalid) {
            return state;
        } else {
            throw new InvalidTransition(state, action);
        }
    }

    private final ConnectionState reduceNotPaired(final ConnectionState state, final Action.NotPaired action) {
        // Invalid follows a BondingRequiredException during connect; the worker's Disconnected
        // comes right after it.
        if (state instanceof ConnectionState.Connecting) {
            return ConnectionState.Invalid.INSTANCE;
        } else {
            throw new InvalidTransition(state, action);
        }
    }

    /**
     * Closes one exchange. NotSent and Timeout return to Ready whatever the container; Received
     * and Sent close only when the action holds the identical instance they hold; Ready, the
     * closed states and Invalid ignore it; anything else throws.
     */
    private final ConnectionState reduceReady(final ConnectionState state, final Action.Ready action) {
        if (state instanceof ConnectionState.NotSent) {
            return new ConnectionState.Ready(((ConnectionState.NotSent) state).getSession(), ((ConnectionState.NotSent) state).getLink());
        } else if (state instanceof ConnectionState.Timeout) {
            return new ConnectionState.Ready(((ConnectionState.Timeout) state).getSession(), ((ConnectionState.Timeout) state).getLink());
        } else if (state instanceof ConnectionState.Received) {
            return action.getDevice() == ((ConnectionState.Received) state).getAckFrame() ? new ConnectionState.Ready(((ConnectionState.Received) state).getSession(), ((ConnectionState.Received) state).getLink()) : state;
        } else if (state instanceof ConnectionState.Sent) {
            if (action.getDevice() == ((ConnectionState.Sent) state).getFrame()) {
                if (((ConnectionState.Sent) state).getAcknowledged()) {
                    // An acknowledged Sent is finished through Received, never by a direct Ready
                    // of its frame, so this combination is rejected.
                    throw new InvalidTransition(state, action);
                }
                return new ConnectionState.Ready(((ConnectionState.Sent) state).getSession(), ((ConnectionState.Sent) state).getLink());
            }
            return state;
        } else if (state instanceof ConnectionState.Ready) {
            return state;
        } else if (((state instanceof ConnectionState.Disconnecting) ? true : state instanceof ConnectionState.Disconnected) || state instanceof ConnectionState.Invalid) {
            return state;
        }
        throw new InvalidTransition(state, action);
    }

    private final ConnectionState reduceRequest(final ConnectionState state, final Action.Request action) {
        // Starts an exchange: the frame and its flag go into Sent alongside the Ready's session
        // and link. A Request while Sent, NotSent, Timeout or Connecting throws, so callers must
        // wait for Ready.
        if (state instanceof ConnectionState.Ready) {
            return new ConnectionState.Sent(((ConnectionState.Ready) state).getSession(), ((ConnectionState.Ready) state).getLink(), action.getDevice(), action.getExpectsResponse());
        } else if (state instanceof ConnectionState.Received) {
            // From Received, only the form with no awaited frame and an empty ackFrame is
            // accepted, for example right after an empty container arrived in Ready and before its
            // Ready is reduced.
            if (((ConnectionState.Received) state).getFrame() == null && ((ConnectionState.Received) state).getAckFrame().isEmpty()) {
                // The Ready(empty) already posted for that Received then meets a Sent with a
                // different frame and is ignored.
                return new ConnectionState.Sent(((ConnectionState.Received) state).getSession(), ((ConnectionState.Received) state).getLink(), action.getDevice(), action.getExpectsResponse());
            } else {
                throw new InvalidTransition(state, action);
            }
        } else if ((state instanceof ConnectionState.Disconnecting) ? true : state instanceof ConnectionState.Disconnected) {
            return state;
        } else {
            throw new InvalidTransition(state, action);
        }
    }

    private final ConnectionState reduceRequestFail(final ConnectionState state, final Action.RequestFail action) {
        // A failed write turns Sent into NotSent, which keeps the frame so that a later reply of
        // its type can still be recognised.
        if (state instanceof ConnectionState.Sent) {
            return new ConnectionState.NotSent(((ConnectionState.Sent) state).getSession(), ((ConnectionState.Sent) state).getLink(), ((ConnectionState.Sent) state).getFrame());
        } else if (!(state instanceof ConnectionState.Disconnected) && !(state instanceof ConnectionState.Disconnecting) && !(state instanceof ConnectionState.Invalid)) {
            throw new InvalidTransition(state, action);
        }
        return state;
    }

    private final ConnectionState reduceResponse(ConnectionState state, final Action.Response action) {
        // Any state that is not a ReaderInfoProvider throws AssertionError here.
        if (!(state instanceof ReaderInfoProvider)) {
            throw new AssertionError("Received command in unappropriated state");
        }

        log.debug(Intrinsics.stringPlus("App <- Reader ", action.getData()));
        if (state instanceof ConnectionState.Sent) {
            // While Sent, an empty container or one of the sent frame's type counts as the reply.
            // Example: sent type T and a non-empty reply of type U other than T, so the state
            // stays Sent.
            if (action.getData().isEmpty() || action.getData().getType() == ((ConnectionState.Sent) state).getFrame().getType()) {
                // A frame sent without acknowledgement waits for nothing (its Ready may still be on the way): the exchange ends here.
                state = new ConnectionState.Received(((ReaderInfoProvider) state).getSession(), ((ReaderInfoProvider) state).getLink(), ((ConnectionState.Sent) state).getAcknowledged() ? ((ConnectionState.Sent) state).getFrame() : null, action.getData());
            }

            return state;
        } else if (state instanceof ConnectionState.Received) {
            // While Received, an empty container replaces ackFrame. The awaited frame is dropped
            // if the last ackFrame already matched its type, and kept otherwise.
            if (action.getData().isEmpty()) {
                if (((ConnectionState.Received) state).getFrame() != null && ((ConnectionState.Received) state).getFrame().getType() == ((ConnectionState.Received) state).getAckFrame().getType()) {
                    state = new ConnectionState.Received(((ReaderInfoProvider) state).getSession(), ((ReaderInfoProvider) state).getLink(), null, action.getData());
                } else {
                    state = new ConnectionState.Received(((ReaderInfoProvider) state).getSession(), ((ReaderInfoProvider) state).getLink(), ((ConnectionState.Received) state).getFrame(), action.getData());
                }
            } else if (((ConnectionState.Received) state).getFrame() != null && ((ConnectionState.Received) state).getFrame().getType() == action.getData().getType()) {
                state = new ConnectionState.Received(((ReaderInfoProvider) state).getSession(), ((ReaderInfoProvider) state).getLink(), ((ConnectionState.Received) state).getFrame(), action.getData());
            }

            return state;
        } else if (state instanceof ConnectionState.NotSent) {
            // After a failed write, an empty container gives a Received with no awaited frame. A
            // container of the unsent frame's type leads to Disconnecting, and other types are
            // ignored.
            if (action.getData().isEmpty()) {
                state = new ConnectionState.Received(((ReaderInfoProvider) state).getSession(), ((ReaderInfoProvider) state).getLink(), null, action.getData());
            } else {
                if (((ConnectionState.NotSent) state).getFrame().getType() == action.getData().getType()) {
                    state = ConnectionState.Disconnecting.INSTANCE;
                }
            }

            return state;
        } else if (!action.getData().isEmpty()) {
            return state;
        } else if (state instanceof ConnectionState.Ready) {
            return new ConnectionState.Received(((ReaderInfoProvider) state).getSession(), ((ReaderInfoProvider) state).getLink(), null, action.getData());
        } else {
            throw new InvalidTransition(state, action);
        }
    }

    private final ConnectionState reduceTimeout(final ConnectionState state, final Action.Timeout action) {
        // Only the Sent holding that same frame instance times out; every other state passes
        // through unchanged, including a newer Sent with a different frame.
        return state instanceof ConnectionState.Sent && ((ConnectionState.Sent) state).getFrame() == action.getDevice() ? new ConnectionState.Timeout(((ConnectionState.Sent) state).getSession(), ((ConnectionState.Sent) state).getLink(), ((ConnectionState.Sent) state).getFrame()) : state;
    }

    @Override
    public void dispatch(ConnectionAction command) {
        log.debug(Intrinsics.stringPlus("Command: ", command.getClass().getSimpleName()));
        Action action;
        if (command instanceof ConnectionAction.Connect) {
            action = new Action.Connect(((ConnectionAction.Connect) command).getAddress(), ((ConnectionAction.Connect) command).getConfig());
        } else if (command instanceof ConnectionAction.Send) {
            action = new Action.Request(((ConnectionAction.Send) command).getFrame(), ((ConnectionAction.Send) command).getAcknowledge());
        } else {
            if (!(command instanceof ConnectionAction.Disconnect)) {
                throw new NoWhenBranchMatchedException();
            }

            action = Action.Disconnect.INSTANCE;
        }
        dispatch2(action);
    }

    @Override
    public ObservableState<ConnectionStateHolder.ConnectionState> getState() {
        // Returns the same MutableState object, typed as ObservableState.
        return state;
    }

    /**
     * Dispatches on the action type to one reducer. The reducers build the next state and throw
     * InvalidTransition or AssertionError for pairs they reject, leaving threads and streams to
     * mutate.
     */
    public final ConnectionState reduce(final ConnectionState previous, final Action action) {
        ConnectionState next;
        if (action instanceof Action.Connect) {
            next = reduceConnect(previous, (Action.Connect) action);
        } else if (action instanceof Action.Connected) {
            next = reduceConnected(previous, (Action.Connected) action);
        } else if (action instanceof Action.Request) {
            next = reduceRequest(previous, (Action.Request) action);
        } else if (action instanceof Action.Response) {
            next = reduceResponse(previous, (Action.Response) action);
        } else if (action instanceof Action.ListenFor) {
            next = reduceListenFor(previous, (Action.ListenFor) action);
        } else if (action instanceof Action.Ready) {
            next = reduceReady(previous, (Action.Ready) action);
        } else if (action instanceof Action.RequestFail) {
            next = reduceRequestFail(previous, (Action.RequestFail) action);
        } else if (action instanceof Action.Timeout) {
            next = reduceTimeout(previous, (Action.Timeout) action);
        } else if (action instanceof Action.Disconnect) {
            next = reduceDisconnect(previous, (Action.Disconnect) action);
        } else if (action instanceof Action.Disconnected) {
            next = reduceDisconnected(previous, (Action.Disconnected) action);
        } else {
            if (!(action instanceof Action.NotPaired)) {
                throw new NoWhenBranchMatchedException();
            }

            next = reduceNotPaired(previous, (Action.NotPaired) action);
        }
        return next;
    }


    /**
     * Inputs to reduce; reduce handles the eleven nested kinds and throws
     * NoWhenBranchMatchedException for any other subclass.
     */
    public abstract static class Action {
        private Action() {
            super();
        }

        public Action(DefaultConstructorMarker marker) {
            this();
        }

        public static final class Connect extends Action {
            private final String address;
            private final ServiceLister device;

            public Connect(String address, ServiceLister device) {
                super((DefaultConstructorMarker) null);
                this.address = address;
                this.device = device;
            }

            public final String getAddress() {
                return this.address;
            }

            public final ServiceLister getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                // Logged by applyAction; it shows the device name, not the address.
                return "Connect(" + this.device.getName() + ")";
            }
        }

        public static final class Connected extends Action {
            /**
             * The opened input and output streams, passed together into Ready when Connecting
             * accepts them.
             */
            private final ContainerStreamReader reader;
            private final FrameWriter socket;

            public Connected(ContainerStreamReader reader, FrameWriter socket) {
                super((DefaultConstructorMarker) null);
                this.reader = reader;
                this.socket = socket;
            }

            public final ContainerStreamReader getReader() {
                return this.reader;
            }

            public final FrameWriter getSocket() {
                return this.socket;
            }

            @Override
            public String toString() {
                return "Connected";
            }
        }

        public static final class Request extends Action {
            /**
             * The frame to write; it becomes Sent.frame, whose identity is later matched by Ready
             * and Timeout.
             */
            private final Container device;
            /**
             * Becomes Sent.acknowledged: true arms the 3-second reply timeout, and false ends the
             * exchange as soon as the write succeeds.
             */
            private final boolean expectsResponse;

            public Request(Container device, boolean expectsResponse) {
                super((DefaultConstructorMarker) null);
                this.device = device;
                this.expectsResponse = expectsResponse;
            }

            public final Container getDevice() {
                return this.device;
            }

            public final boolean getExpectsResponse() {
                return this.expectsResponse;
            }

            @Override
            public String toString() {
                return "Request(" + this.device + ")";
            }
        }

        public static final class Response extends Action {
            private final Container data;

            public Response(Container data) {
                super((DefaultConstructorMarker) null);
                this.data = data;
            }

            public final Container getData() {
                return this.data;
            }

            @Override
            public String toString() {
                return "Response(" + this.data + ")";
            }
        }

        public static final class Timeout extends Action {
            /**
             * The frame whose timer fired; reduceTimeout compares it by identity.
             */
            private final Container device;

            public Timeout(Container device) {
                super((DefaultConstructorMarker) null);
                this.device = device;
            }

            public final Container getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Timeout(" + this.device + ")";
            }
        }

        public static final class RequestFail extends Action {
            public static final RequestFail INSTANCE = new RequestFail();

            private RequestFail() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "RequestFail";
            }
        }

        public static final class ListenFor extends ReaderV1Transport.Action {
            /**
             * The frame to keep waiting on; it re-enters Sent as acknowledged.
             */
            private final Container first;
            /**
             * The Received.ackFrame the decision was based on; if Received has changed since, the
             * action is ignored.
             */
            private final Container second;

            public ListenFor(Container first, Container second) {
                super((DefaultConstructorMarker) null);
                this.first = first;
                this.second = second;
            }

            public final Container getFirst() {
                return this.first;
            }

            public final Container getSecond() {
                return this.second;
            }

            @Override
            public String toString() {
                return "ListenFor(" + this.first + ", " + this.second + ")";
            }
        }

        public static final class Ready extends ReaderV1Transport.Action {
            /**
             * Must be the same instance as Sent.frame or Received.ackFrame for those states to
             * close; it is null when coming from Timeout or NotSent, which ignore it.
             */
            private final Container device;

            public Ready(Container device) {
                super((DefaultConstructorMarker) null);
                this.device = device;
            }

            public final Container getDevice() {
                return this.device;
            }

            @Override
            public String toString() {
                return "Ready(" + this.device + ")";
            }
        }

        public static final class Disconnect extends Action {
            public static final Disconnect INSTANCE = new Disconnect();

            private Disconnect() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "Disconnect";
            }
        }

        public static final class Disconnected extends Action {
            public static final Disconnected INSTANCE = new Disconnected();

            private Disconnected() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "Disconnected";
            }
        }

        public static final class NotPaired extends Action {
            public static final NotPaired INSTANCE = new NotPaired();

            private NotPaired() {
                super((DefaultConstructorMarker) null);
            }

            @Override
            public String toString() {
                return "NotPaired";
            }
        }
    }

    /**
     * Being an AssertionError, it is an Error, so the worker's catch of Exception does not take
     * it.
     */
    public static final class InvalidTransition extends AssertionError {
        public InvalidTransition(ConnectionState state, Action action) {
            super("Action " + action.getClass() + " is not supported in state " + state);
        }
    }
}
