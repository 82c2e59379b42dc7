package app.state;

import emv.apdu.Container;
import apdu.Containers;
import app.bluetooth.ServiceLister;
import app.cardreader.ReaderState;
import cardreader.Session;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import logging.Logger;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import payment.CardState;
import payment.EntryMode;
import payment.ResultState;
import prompts.Prompt;
import app.reader2.SchedulerFactory;
import session.SessionData;
import threads.Scheduler;
import transfer.TransferState;
import update.UpdateState;

// Drives a card reader: folds reader responses and actions into the next reader state.
public final class StateReducer implements TerminalState {

    /**
     * An AssertionError is an Error, so a catch of Exception does not stop it.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState readerState, Action action) {
            super("Action " + action + " is not supported in state " + readerState);
        }
    }

    /**
     * Thrown when a reader response arrives in a state that has no transition for it.
     */
    public static final class UnsupportedCommandError extends AssertionError {
        public UnsupportedCommandError(ReaderState readerState, Container container) {
            super("Command " + container + " is not expected in state " + readerState);
        }
    }

    private final ServiceLister device;
    private final String path;
    private final Scheduler scheduler;
    private final ConnectionStateHolder connection;
    private final Logger logger;
    private final MutableState<ReaderState> store;
    private final ShortSequence commandQueue;
    private final ObservableState<ReaderState> states;
    private final ValueListener<ConnectionStateHolder.ConnectionState> connectionListener;

    public StateReducer(ServiceLister device, String path, Scheduler scheduler, ConnectionStateHolder connection,
                        BaseState initialState) {
        this.device = device;
        this.path = path;
        this.scheduler = scheduler;
        this.connection = connection;
        // Log lines are tagged with the device name, so several readers can be told apart.
        logger = LoggerExtensions.readerLogger(Logger.Companion).withTag(device.getName());
        // The store starts at the given state and reduces actions through a Reducer bound to this
        // instance.
        store = MutableState.Companion.create(initialState, new Reducer(this));
        // Mask 7 gives all three leading constructor arguments their defaults.
        commandQueue = new ShortSequence(0, 0, null, 7, null);
        // The same store is exposed read-only as the observable state stream.
        states = store;
        // Turns transport state changes into reducer actions.
        connectionListener = new ValueListener() {
            @Override
            public void onChanged(Object value) {
                ConnectionStateHolder.ConnectionState connectionState = (ConnectionStateHolder.ConnectionState) value;
                // Mask 2 leaves the second log argument at its default.
                StateReducer.getLogger(StateReducer.this).debug(
                        Intrinsics.stringPlus("New transport state: ", connectionState.getClass().getSimpleName()));
                StateReducer reducer;
                Action action;
                if (connectionState instanceof ConnectionStateHolder.ConnectionState.Connected) {
                    reducer = StateReducer.this;
                    action = Action.TransportConnected.INSTANCE;
                } else if (connectionState instanceof ConnectionStateHolder.ConnectionState.Connecting) {
                    reducer = StateReducer.this;
                    action = Action.TransportConnecting.INSTANCE;
                } else if (connectionState instanceof ConnectionStateHolder.ConnectionState.Disconnected) {
                    reducer = StateReducer.this;
                    action = Action.TransportDisconnected.INSTANCE;
                } else {
                    if (connectionState instanceof ConnectionStateHolder.ConnectionState.Failed) {
                        ConnectionStateHolder.ConnectionState.Failed failed =
                                (ConnectionStateHolder.ConnectionState.Failed) connectionState;
                        // Failed carries the error and reason into the action, so it is dispatched
                        // here and returns at once.
                        StateReducer.dispatchAction(StateReducer.this,
                                new Action.TransportFailed(failed.getError(), failed.getReason()));
                        return;
                    }
                    if (connectionState instanceof ConnectionStateHolder.ConnectionState.Disconnecting) {
                        reducer = StateReducer.this;
                        action = Action.TransportDisconnecting.INSTANCE;
                    } else {
                        // A transport state of any other type dispatches no action.
                        if (!(connectionState instanceof ConnectionStateHolder.ConnectionState.Closed)) {
                            return;
                        }
                        reducer = StateReducer.this;
                        action = Action.TransportClosed.INSTANCE;
                    }
                }
                StateReducer.dispatchAction(reducer, action);
            }
        };
    }

    // Default-argument constructor: bits 4, 8 and 0x10 of mask pick the defaults.
    public StateReducer(ServiceLister device, String path, Scheduler scheduler, ConnectionStateHolder connection,
                        BaseState initialState, int mask, DefaultConstructorMarker marker) {
        // The device is always required; the default connection is named after it.
        this(device, path, (mask & 4) != 0 ? SchedulerFactory.create(Scheduler.INSTANCE) : scheduler,
                (mask & 8) != 0 ? new DefaultConnection(device.getName(), null, 2, null) : connection,
                (mask & 0x10) != 0 ? BaseState.Idle.INSTANCE : initialState);
    }

    private final ReaderState handleDetectResponse(ReaderState state, Container command) {
        // Any non-zero status fails the reader, whatever the current state.
        if (command.getStatus() != 0) {
            return BaseState.Failed.INSTANCE;
        }
        // Only WaitingForCard and WaitingForRetry advance on detection; every other state is
        // returned unchanged.
        if (state instanceof BaseState.WaitingForCard) {
            BaseState.WaitingForCard waiting = (BaseState.WaitingForCard) state;
            state = new BaseState.CardDetected(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                    waiting.getPayment(), waiting.getAttempts(), waiting.getOptions(), waiting.getExtras());
        } else if (state instanceof BaseState.WaitingForRetry) {
            BaseState.WaitingForRetry waiting = (BaseState.WaitingForRetry) state;
            state = new BaseState.RetryDetected(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                    waiting.getPayment(), waiting.getAttempts(), waiting.getCard());
        } else {
            boolean restarting = state instanceof BaseState.RestartingCardWait;
        }
        return state;
    }

    private final ReaderState onCancel(ReaderState state, Action.Cancel action) {
        if (!(state instanceof BaseState.Cancelling)) {
            return failIfUnsupported(state, action);
        }
        // Only Cancelling becomes Cancelled. Cancelled takes settings before session, unlike the
        // other states.
        BaseState.Cancelling cancelling = (BaseState.Cancelling) state;
        return new BaseState.Cancelled(cancelling.getReader(), cancelling.getSettings(), cancelling.getSession());
    }

    private final ReaderState handleWaitResponse(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return BaseState.Failed.INSTANCE;
        }
        BaseState next;
        if (state instanceof BaseState.CardReadStarted) {
            BaseState.CardReadStarted started = (BaseState.CardReadStarted) state;
            // Each branch starts the wait with 0 attempts, including a repeated wait response in
            // WaitingForCard.
            next = new BaseState.WaitingForCard(started.getReader(), started.getSession(), started.getSettings(),
                    started.getPayment(), 0, started.getOptions(), started.getExtras());
        } else if (state instanceof BaseState.CardPrompt) {
            BaseState.CardPrompt prompt = (BaseState.CardPrompt) state;
            next = new BaseState.WaitingForCard(prompt.getReader(), prompt.getSession(), prompt.getSettings(),
                    prompt.getPayment(), 0, prompt.getOptions(), prompt.getExtras());
        } else if (state instanceof BaseState.CardConfirmed) {
            BaseState.CardConfirmed confirmed = (BaseState.CardConfirmed) state;
            next = new BaseState.WaitingForRetry(confirmed.getReader(), confirmed.getSession(),
                    confirmed.getSettings(), confirmed.getPayment(), 0, confirmed.getCard());
        } else {
            // Only CardReadStarted, CardPrompt, CardConfirmed and WaitingForCard accept a wait
            // response; any other state throws UnsupportedCommandError.
            if (!(state instanceof BaseState.WaitingForCard)) {
                throw new UnsupportedCommandError(state, command);
            }
            BaseState.WaitingForCard waiting = (BaseState.WaitingForCard) state;
            next = new BaseState.WaitingForCard(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                    waiting.getPayment(), 0, waiting.getOptions(), waiting.getExtras());
        }
        return next;
    }

    private final ReaderState onSubmitPin(ReaderState state, Action.SubmitPin action) {
        if (state instanceof BaseState.AwaitingPin) {
            BaseState.AwaitingPin awaiting = (BaseState.AwaitingPin) state;
            // A PIN for a different payment id leaves the state unchanged instead of failing.
            if (Intrinsics.areEqual(awaiting.getPayment().getId(), action.getPaymentId())) {
                state = new BaseState.PinSubmitted(awaiting.getReader(), awaiting.getSession(), awaiting.getSettings(),
                        awaiting.getPayment(), awaiting.getCard(), action.getPin(), awaiting.getHistory());
            }
        } else if (state instanceof BaseState.PinResult) {
            BaseState.PinResult result = (BaseState.PinResult) state;
            if (Intrinsics.areEqual(result.getPayment().getId(), action.getPaymentId())) {
                state = new BaseState.PinSubmitted(result.getReader(), result.getSession(), result.getSettings(),
                        result.getPayment(), result.getCard(), action.getPin(), result.getHistory());
            }
        } else {
            state = failIfUnsupported(state, action);
        }
        return state;
    }

    /**
     * The response status is not checked here; the state alone picks the next state.
     */
    private final ReaderState handleRestartResponse(ReaderState state, Container command) {
        BaseState next;
        if (state instanceof BaseState.RestartingCardWait) {
            BaseState.RestartingCardWait restarting = (BaseState.RestartingCardWait) state;
            // Unlike handleWaitResponse, the restart keeps the attempt count from the restarting
            // state.
            next = new BaseState.WaitingForCard(restarting.getReader(), restarting.getSession(),
                    restarting.getSettings(), restarting.getPayment(), restarting.getAttempts(),
                    restarting.getOptions(), restarting.getExtras());
        } else if (state instanceof BaseState.RestartingRetryWait) {
            BaseState.RestartingRetryWait restarting = (BaseState.RestartingRetryWait) state;
            next = new BaseState.WaitingForRetry(restarting.getReader(), restarting.getSession(),
                    restarting.getSettings(), restarting.getPayment(), restarting.getAttempts(),
                    restarting.getCard());
        } else {
            if (!(state instanceof BaseState.AwaitingAuthorization)) {
                throw new UnsupportedCommandError(state, command);
            }
            BaseState.AwaitingAuthorization awaiting = (BaseState.AwaitingAuthorization) state;
            next = new BaseState.AuthorizationPending(awaiting.getReader(), awaiting.getSession(),
                    awaiting.getSettings(), awaiting.getPayment(), awaiting.getResponse(), awaiting.isInitial());
        }
        return next;
    }

    private final ReaderState onShowApplications(ReaderState state, Action.ShowApplications action) {
        // An OnlineRequest with a matching payment id goes to Processing. Otherwise the
        // AwaitingOnline check follows, and any other state or id is returned unchanged.
        if (state instanceof BaseState.OnlineRequest) {
            BaseState.OnlineRequest request = (BaseState.OnlineRequest) state;
            if (Intrinsics.areEqual(request.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.Processing(request.getReader(), request.getSession(), request.getSettings(),
                        request.getPayment(), action.getCard(), kotlin.collections.CollectionsKt.listOf(request.getCommand().getData()), false);
            }
        }
        if (state instanceof BaseState.AwaitingOnline) {
            BaseState.AwaitingOnline awaiting = (BaseState.AwaitingOnline) state;
            if (Intrinsics.areEqual(awaiting.getPayment().getId(), action.getPaymentId())) {
                state = new BaseState.ApplicationChoice(awaiting.getReader(), awaiting.getSession(),
                        awaiting.getSettings(), awaiting.getPayment(), action.getCard(), action.getChoices(),
                        kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.emptyList());
            }
        }
        return state;
    }

    private final ReaderState handleReadResponse(ReaderState state, Container command) {
        if (state instanceof BaseState.CardReadStarted) {
            BaseState.CardReadStarted started = (BaseState.CardReadStarted) state;
            // Reads from CardReadStarted and CardPrompt are tagged as chip entry. The
            // WaitingForCard and CardDetected branches below leave the entry mode to toCardData's
            // default (mask 1).
            state = new BaseState.ChipReading(started.getReader(), started.getSession(), started.getSettings(),
                    started.getPayment().toDraft(), started.getOptions(), Containers.toCardData(command, EntryMode.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getData()), started.getExtras());
        } else if (state instanceof BaseState.CardPrompt) {
            BaseState.CardPrompt prompt = (BaseState.CardPrompt) state;
            state = new BaseState.ChipReading(prompt.getReader(), prompt.getSession(), prompt.getSettings(),
                    prompt.getPayment().toDraft(), prompt.getOptions(), Containers.toCardData(command, EntryMode.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getData()), prompt.getExtras());
        } else {
            boolean waitingForCard = state instanceof BaseState.WaitingForCard;
            boolean unchanged = true;
            if (waitingForCard) {
                BaseState.WaitingForCard waiting = (BaseState.WaitingForCard) state;
                state = new BaseState.ChipReading(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                        waiting.getPayment().toDraft(), waiting.getOptions(),
                        Containers.toCardData$default(command, null, 1, null), kotlin.collections.CollectionsKt.listOf(command.getData()),
                        waiting.getExtras());
            } else if (state instanceof BaseState.CardDetected) {
                BaseState.CardDetected detected = (BaseState.CardDetected) state;
                state = new BaseState.ChipReading(detected.getReader(), detected.getSession(), detected.getSettings(),
                        detected.getPayment().toDraft(), detected.getOptions(),
                        Containers.toCardData$default(command, null, 1, null), kotlin.collections.CollectionsKt.listOf(command.getData()),
                        detected.getExtras());
            } else if (state instanceof BaseState.WaitingForRetry) {
                BaseState.WaitingForRetry waiting = (BaseState.WaitingForRetry) state;
                state = new BaseState.Processing(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                        waiting.getPayment(), waiting.getCard(), kotlin.collections.CollectionsKt.listOf(command.getData()), false);
            } else if (state instanceof BaseState.RetryDetected) {
                BaseState.RetryDetected detected = (BaseState.RetryDetected) state;
                // Unlike the WaitingForRetry branch, the payment is turned into a draft here.
                state = new BaseState.Processing(detected.getReader(), detected.getSession(), detected.getSettings(),
                        detected.getPayment().toDraft(), detected.getCard(), kotlin.collections.CollectionsKt.listOf(command.getData()), false);
            } else if (state instanceof BaseState.CardConfirmed) {
                BaseState.CardConfirmed confirmed = (BaseState.CardConfirmed) state;
                state = new BaseState.Processing(confirmed.getReader(), confirmed.getSession(),
                        confirmed.getSettings(), confirmed.getPayment(), confirmed.getCard(),
                        kotlin.collections.CollectionsKt.listOf(command.getData()), false);
            } else if (state instanceof BaseState.AwaitingAuthorization) {
                BaseState.AwaitingAuthorization awaiting = (BaseState.AwaitingAuthorization) state;
                // The state stays AwaitingAuthorization but now holds this command;
                // handleRestartResponse later turns it into AuthorizationPending.
                state = new BaseState.AwaitingAuthorization(awaiting.getReader(), awaiting.getSession(),
                        awaiting.getSettings(), awaiting.getPayment(), awaiting.getResponse(), awaiting.isInitial(),
                        command);
            } else if (state instanceof BaseState.AuthorizationPending) {
                BaseState.AuthorizationPending pending = (BaseState.AuthorizationPending) state;
                // Authorizing is built here with a null card, unlike the path from onAuthorize.
                state = new BaseState.Authorizing(pending.getReader(), pending.getSession(), pending.getSettings(),
                        pending.getPayment(), null, pending.getResponse(), pending.isInitial());
            } else if (!(state instanceof BaseState.Processing) ? !(state instanceof BaseState.AwaitingPin)
                    : !unchanged) {
                if (!(state instanceof BaseState.AwaitingOnline)) {
                    throw new UnsupportedCommandError(state, command);
                }
                // In AwaitingOnline only a response with a non-zero status becomes an
                // OnlineRequest; a zero status throws, like any state not listed.
                if (command.getStatus() == 0) {
                    throw new UnsupportedCommandError(state, command);
                }
                BaseState.AwaitingOnline awaiting = (BaseState.AwaitingOnline) state;
                state = new BaseState.OnlineRequest(awaiting.getReader(), awaiting.getSession(), awaiting.getSettings(),
                        awaiting.getPayment().toDraft(), awaiting.getCard(), command);
            }
        }
        return state;
    }

    private final ReaderState onConfirmApplication(ReaderState state, Action.ConfirmApplication action) {
        if (state instanceof BaseState.ApplicationChoice) {
            BaseState.ApplicationChoice choice = (BaseState.ApplicationChoice) state;
            state = new BaseState.CardConfirmed(choice.getReader(), choice.getSession(), choice.getSettings(),
                    choice.getPayment(), choice.getCard());
        } else if (state instanceof BaseState.ApplicationChoiceUpdated) {
            BaseState.ApplicationChoiceUpdated choice = (BaseState.ApplicationChoiceUpdated) state;
            state = new BaseState.CardConfirmed(choice.getReader(), choice.getSession(), choice.getSettings(),
                    choice.getPayment(), choice.getCard());
        } else if (state instanceof BaseState.WaitingForRetry ? false : !(state instanceof BaseState.CardConfirmed)) {
            state = failIfUnsupported(state, action);
        }
        return state;
    }

    private final ReaderState handleRemoveCardResponse(ReaderState state, Container command) {
        // A failed remove-card response changes nothing, and it only applies to CardReadStarted.
        if (command.getStatus() != 0) {
            return state;
        }
        if (!(state instanceof BaseState.CardReadStarted)) {
            return state;
        }
        BaseState.CardReadStarted started = (BaseState.CardReadStarted) state;
        return new BaseState.CardPrompt(started.getReader(), started.getSession(), started.getSettings(),
                started.getPayment(), Prompt.Message.UseAnotherCard, started.getOptions(), started.getExtras());
    }

    private final ReaderState onAuthorize(ReaderState state, Action.Authorize action) {
        ReaderState result = state;
        if (state instanceof CardState) {
            CardState cardState = (CardState) state;
            if (Intrinsics.areEqual(cardState.getPayment().getId(), action.getPaymentId())) {
                // A deferred AwaitingOnline or an OnlineRequest goes straight to Authorizing with
                // the card. Every other card state goes to AwaitingAuthorization with the initial
                // flag true and no command yet. A different payment id, or a state that is not a
                // CardState, leaves the state unchanged without failing.
                result = state instanceof BaseState.AwaitingOnline && ((BaseState.AwaitingOnline) state).isDeferred()
                        || state instanceof BaseState.OnlineRequest
                        ? new BaseState.Authorizing(cardState.getReader(), cardState.getSession(),
                        cardState.getSettings(), cardState.getPayment(), cardState.getCard(), action.getResponse(),
                        false, 64, null)
                        : new BaseState.AwaitingAuthorization(cardState.getReader(), cardState.getSession(),
                        cardState.getSettings(), cardState.getPayment(), action.getResponse(), true, null);
            }
        }
        return result;
    }

    private final ReaderState handleInsertCardResponse(ReaderState state, Container command) {
        // A failed insert-card response changes nothing. CardPrompt is prompted again with
        // InsertCard, and other states are returned as they are.
        if (command.getStatus() != 0) {
            return state;
        }
        if (state instanceof BaseState.CardReadStarted) {
            BaseState.CardReadStarted started = (BaseState.CardReadStarted) state;
            state = new BaseState.CardPrompt(started.getReader(), started.getSession(), started.getSettings(),
                    started.getPayment(), Prompt.Message.InsertCard, started.getOptions(), started.getExtras());
        } else if (state instanceof BaseState.CardPrompt) {
            BaseState.CardPrompt prompt = (BaseState.CardPrompt) state;
            state = new BaseState.CardPrompt(prompt.getReader(), prompt.getSession(), prompt.getSettings(),
                    prompt.getPayment(), Prompt.Message.InsertCard, prompt.getOptions(), prompt.getExtras());
        }
        return state;
    }

    private final ReaderState onSelectApplication(ReaderState state, Action.SelectApplication action) {
        if (state instanceof BaseState.ApplicationChoice) {
            BaseState.ApplicationChoice choice = (BaseState.ApplicationChoice) state;
            // The new selection is recorded alongside the earlier choices, selection and
            // responses, which are carried over.
            return new BaseState.ApplicationChosen(choice.getReader(), choice.getSession(), choice.getSettings(),
                    choice.getPayment(), choice.getCard(), choice.getChoices(), choice.getSelected(),
                    choice.getResponses(), action.getSelection());
        }
        if (state instanceof BaseState.ApplicationChoiceUpdated) {
            BaseState.ApplicationChoiceUpdated choice = (BaseState.ApplicationChoiceUpdated) state;
            return new BaseState.ApplicationChosen(choice.getReader(), choice.getSession(), choice.getSettings(),
                    choice.getPayment(), choice.getCard(), choice.getChoices(), choice.getSelected(),
                    choice.getResponses(), action.getSelection());
        }
        return failIfUnsupported(state, action);
    }

    // Appends the data of a repeated command to the running transfer in the session.
    private final ReaderState handleUpdateResponse(BaseState.Updating updating, Container previous,
                                                   Container current) {
        BaseState result = updating;
        // Only a command repeating the previous code extends the transfer. The first command
        // (previous null) and a change of code leave the state as it is.
        if (previous != null && previous.getCode() == current.getCode()) {
            UpdateState updateState = updating.getSession().getUpdateState();
            // A repeated command is only valid while the session is receiving a transfer; anything
            // else is an AssertionError.
            if (!(updateState instanceof TransferState.Receiving)) {
                throw new AssertionError(
                        "Not expected update state [" + updateState + "] for current state [" + updating + "]");
            }
            TransferState.Receiving receiving = (TransferState.Receiving) updateState;
            TransferState.Receiving updated = new TransferState.Receiving(
                    kotlin.collections.CollectionsKt.plus(receiving.getParts(), current.getData()), receiving.getName(), receiving.getSize());
            // Mask 5 sets bits 0 and 2, so the first and third fields keep their defaults and only
            // the update state is replaced.
            Session session = SessionData.copy$default(updating.getSession(), null, updated, null, 5, null);
            // The payment decides which updating state follows: with a payment it is
            // UpdatingPayment, without one UpdatingReader.
            result = updating.getPayment() != null
                    ? new BaseState.UpdatingPayment(updating.getReader(), session, updating.getSettings(),
                    updating.getPayment())
                    : new BaseState.UpdatingReader(updating.getReader(), session, updating.getSettings());
        }
        return result;
    }

    private final ReaderState onRequestPin(ReaderState state, Action.RequestPin action) {
        // A PIN can only be requested from AwaitingPin; other states go to failIfUnsupported.
        if (!(state instanceof BaseState.AwaitingPin)) {
            return failIfUnsupported(state, action);
        }
        BaseState.AwaitingPin awaiting = (BaseState.AwaitingPin) state;
        return new BaseState.PinInProgress(awaiting.getReader(), awaiting.getSession(), awaiting.getSettings(),
                awaiting.getPayment(), awaiting.getCard(), action.getPrompt(), action.getMode(), action.getStatus());
    }

    // Dispatches the action later on the scheduler.
    private final void dispatchLater(Action action) {
        final class DispatchTask extends Lambda implements Function0 {
            public DispatchTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                dispatch();
                return Unit.INSTANCE;
            }

            public final void dispatch() {
                StateReducer.dispatchAction(StateReducer.this, action);
            }
        }
        scheduler.post(new DispatchTask());
    }

    /**
     * Only PinInProgress with a matching payment id moves on; every other state is returned
     * unchanged without failing.
     */
    private final ReaderState onVerifyPin(ReaderState state, Action.VerifyPin action) {
        if (state instanceof BaseState.PinInProgress) {
            BaseState.PinInProgress inProgress = (BaseState.PinInProgress) state;
            if (Intrinsics.areEqual(inProgress.getPayment().getId(), action.getPaymentId())) {
                state = new BaseState.PinResult(inProgress.getReader(), inProgress.getSession(),
                        inProgress.getSettings(), inProgress.getPayment(), inProgress.getCard(),
                        inProgress.getPrompt(), inProgress.getMode(), action.getStatus(), false);
            }
        }
        return state;
    }

    private final ReaderState onComplete(ReaderState state, Action.Complete action) {
        // A Complete for another payment id fails the same way as an unsupported state.
        if (state instanceof BaseState.Completing) {
            BaseState.Completing completing = (BaseState.Completing) state;
            if (Intrinsics.areEqual(completing.getPayment().getId(), action.getPaymentId())) {
                completing.getPayment().getAmount();
                return new BaseState.Completed(completing.getReader(), completing.getSession(),
                        completing.getSettings(), completing.getPayment(), completing.getOutcome(),
                        completing.getReceipt(), completing.getSummary(), action.getResult());
            }
        }
        return failIfUnsupported(state, action);
    }

    private final ReaderState onApprove(ReaderState state, Action.Approve action) {
        // Any ResultState with a matching payment id is sent back to Authorizing with the initial
        // flag false; otherwise the state is unchanged.
        if (state instanceof ResultState) {
            ResultState resultState = (ResultState) state;
            if (Intrinsics.areEqual(resultState.getPayment().getId(), action.getPaymentId())) {
                state = new BaseState.Authorizing(resultState.getReader(), resultState.getSession(),
                        resultState.getSettings(), resultState.getPayment(), resultState.getCard(),
                        action.getResponse(), false, 64, null);
            }
        }
        return state;
    }
}
