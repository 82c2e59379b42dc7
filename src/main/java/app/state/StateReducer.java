/*
 * Drives one external card reader as a state machine. Reader-facing commands come in through
 * dispatch and transport events through the eventFlow listener; both become Action objects, and
 * applyAction folds each action into the stored ReaderState by calling reduce inside
 * stateStore.update. reduce picks a handler by the action's class. Action.Confirm carries a sent
 * frame and the reader's reply, and dispatchTransition routes it either by the batch state in
 * progress or by the reply's id. onStateTransition looks at a from/to pair and sends the frames,
 * Connect or Disconnect requests, or deferred actions that the new state needs over the
 * ConnectionStateHolder channel. Outgoing frames take their numbers from the shared commandQueue,
 * and handlers that meet an action or reply they have no branch for throw UnsupportedActionError
 * (through failIfUnsupported) or UnsupportedCommandError.
 */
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
import payment.GratuityError;
import payment.ResultState;
import prompts.Prompt;
import app.reader2.SchedulerFactory;
import session.SessionData;
import threads.Scheduler;
import payment.SignatureState;
import app.payment.ReaderCommandSource;
import update.ReaderUpdateStatus;
import transfer.TransferState;
import update.UpdateState;
import app.cardreader.CardPresence;
import app.cardreader.ReaderEvent;
import app.mirivo.ReaderCommand;
import transaction.DescriptorFetch;
import app.emv.UpdateResult;
import app.payment.GratuityStatus;
import app.payment.PaymentState;
import app.reader.config.ConfigurationState;
import app.reader2.ReconnectCommand;
import emv.apdu.CommandCodec;
import gratuity.Gratuity;
import kotlin.jvm.functions.Function1;
import printer.link.ConnectionSnapshotKt;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.CardReader;
import app.mirivo.SystemUiController;
import app.state.TerminalState.BaseState.DisplayApprovedMessageState;
import emv.apdu.CommandSpec;
import app.payment.CardInsertedEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.mirivo.SystemUiController;
import app.mirivo.TransactionFlow;
import app.emv.UpdateAction;
import app.payment.GratuityEvent;
import app.payment.GratuityResult;
import app.payment.IdentifiedPayload;
import app.payment.PaymentEvent;
import app.payment.PaymentItems;
import app.payment.PaymentSessionResult;
import app.payment.ReaderCommand2;
import app.payment.ReaderCommandEnvelope;
import app.payment.ReaderMessage;
import app.payment.ReaderMessage2;
import app.payment.ReaderSessionResult;
import app.payment.RequestId;
import app.payment.TransactionAndSession;
import app.payment.TransactionEvent;
import app.reader2.CancelCommand;
import app.reader2.ChargeCardCommand;
import app.reader2.ConnectDeviceCommand;
import app.reader2.NoopCommand;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import emv.apdu.FrameBuilder;
import app.cardreader.Command;
import app.cardreader.SerializableRecord;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kotlin.collections.CollectionsKt;
import app.payment.PaymentError;
import app.reader.config.ConfigurationError;
import app.reader.config.TimedPayload;
import app.state.ConnectionStateHolder.ConnectionAction;
import app.state.ConnectionStateHolder.ConnectionState;
import app.state.TerminalState.BaseState;
import app.emv.ReaderConnection;
import app.payment.DeviceInfo;
import app.payment.InstallmentOption;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.Reference2;
import update.UpdateReaderError;
import app.cardreader.CardReader;
import app.emv.UpdateStatus;
import app.state.TerminalState.BaseState.*;
import app.state.TerminalState.BaseState.UpdateRebootingState;
import kotlin.collections.CollectionsKt;

// Drives a card reader: folds reader responses and actions into the next reader state.
public final class StateReducer implements TerminalState {

    /**
     * Thrown by failIfUnsupported when a state that isIdleState accepts gets an action it has no
     * branch for, and thrown directly by reduceSelect. Because it extends AssertionError it is an
     * Error, not an Exception, so code that catches Exception lets it through.
     */
    public static final class UnsupportedActionError extends AssertionError {
        /**
         * The message joins the toString of both values. Action subclasses override toString with
         * short names, so a Hover arriving in ReadyState reads "Action SetReady is not supported
         * in state ...".
         */
        public UnsupportedActionError(ReaderState readerState, Action action) {
            super("Action " + action + " is not supported in state " + readerState);
        }
    }

    /**
     * Thrown by the reply handlers that dispatchTransition reaches when a reply id arrives in a
     * state with no branch for it, for example in handleWaitResponse, applyCardPresence,
     * applyOnlineResult or applyStatusByte. Unlike failIfUnsupported, these throws do not spare
     * the connect and teardown states.
     */
    public static final class UnsupportedCommandError extends AssertionError {
        /**
         * The message names both the reply container and the state it arrived in.
         */
        public UnsupportedCommandError(ReaderState readerState, Container container) {
            super("Command " + container + " is not expected in state " + readerState);
        }
    }


    /**
     * Passed to ConnectionAction.Connect, together with sessionId, when onStateTransition enters
     * ConnectingState or UpdateReconnectingState. Its name also tags the logger.
     */
    private final ServiceLister transport;
    /**
     * Holds the constructor's path. It is sent with Connect and stored as the reader's identifier
     * in the CardReaderInfo that applyCompletion2 builds when the reader is identified.
     */
    private final String sessionId;
    /**
     * The scheduler that eventFlow is subscribed on, and the one that dispatchDeferred posts its
     * actions to.
     */
    private final Scheduler clock;
    /**
     * Transport holder. Outgoing frames, Connect and Disconnect go through its dispatch, and its
     * observable state feeds eventFlow.
     */
    private final ConnectionStateHolder channel;
    /**
     * Debug log for transport states, incoming commands, dropped requests, unknown or invalid
     * replies and each transition that applyAction computes.
     */
    private final Logger logger;
    /**
     * Holds the current ReaderState. applyAction replaces it through update with the result of
     * reduce.
     */
    private final MutableState<ReaderState> stateStore;
    /**
     * Frame numbering: each next() call hands out the number for one outgoing frame. Besides
     * onStateTransition and emitCommand, handleTimeoutAction and applyCardTransaction also draw
     * numbers during reduce, because the commands they build are stored in the new state and sent
     * when that state is entered.
     */
    private final ShortSequence commandQueue;
    /**
     * Read-only view of the same store, returned by getState.
     */
    private final ObservableState<ReaderState> stateFlow;
    /**
     * Turns transport states into actions. It is attached by subscribe when
     * AttachedToTransportState is entered, and by addObserver when a Connected or Unknown state is
     * entered.
     */
    private final ValueListener<ConnectionStateHolder.ConnectionState> eventFlow;

    /**
     * Takes all collaborators as given; the seven-argument constructor below fills in defaults.
     */
    public StateReducer(ServiceLister device, String path, Scheduler scheduler, ConnectionStateHolder connection,
                        BaseState initialState) {
        this.transport = device;
        this.sessionId = path;
        this.clock = scheduler;
        this.channel = connection;
        // Tagged with the device name, so the log lines of this reducer name their reader.
        logger = LoggerExtensions.readerLogger(Logger.Companion).withTag(device.getName());
        // The store starts from initialState and is created with a MirivoReaderMutator that holds
        // this reducer.
        stateStore = MutableState.Companion.create(initialState, new MirivoReaderMutator(this));
        // Under Kotlin's default-argument convention the 7 (binary 111) makes the first three
        // parameters take their declared defaults, so the zeros and the null given here are not
        // used.
        commandQueue = new ShortSequence(0, 0, null, 7, null);
        // The same object as stateStore, typed as the observable interface that getState returns.
        stateFlow = stateStore;
        // Turns transport state changes into reducer actions.
        eventFlow = new ValueListener() {
            @Override
            public void onChanged(Object value) {
                // The listener is raw-typed, so the value arrives as Object and is cast here; a
                // value of another type raises ClassCastException.
                ConnectionStateHolder.ConnectionState connectionState = (ConnectionStateHolder.ConnectionState) value;
                // Logs the subclass name, for example "New transport state: Timeout".
                StateReducer.getLogger(StateReducer.this).debug(
                        Intrinsics.stringPlus("New transport state: ", connectionState.getClass().getSimpleName()));
                StateReducer reducer;
                Action action;
                // Ready, Timeout and Disconnected map to singleton actions, which reduce hands to
                // onTransportReady, reduceClose and reduceUpdateState.
                if (connectionState instanceof ConnectionStateHolder.ConnectionState.Ready) {
                    reducer = StateReducer.this;
                    action = Action.TransportReady.INSTANCE;
                } else if (connectionState instanceof ConnectionStateHolder.ConnectionState.Timeout) {
                    reducer = StateReducer.this;
                    action = Action.CommandTimeout.INSTANCE;
                } else if (connectionState instanceof ConnectionStateHolder.ConnectionState.Disconnected) {
                    reducer = StateReducer.this;
                    action = Action.TransportDisconnected.INSTANCE;
                } else {
                    if (connectionState instanceof ConnectionStateHolder.ConnectionState.Received) {
                        ConnectionStateHolder.ConnectionState.Received received =
                                (ConnectionStateHolder.ConnectionState.Received) connectionState;
                        // Received carries the sent frame and the reader's reply into the action, so it
                        // is dispatched here and returns at once.
                        StateReducer.dispatchAction(StateReducer.this,
                                new Action.Confirm(received.getFrame(), received.getAckFrame()));
                        return;
                    }
                    // NotSent maps to CommandNotSent. onCommandNotSent turns that into
                    // DisconnectingState unless the reader is connected or rebooting for an
                    // update.
                    if (connectionState instanceof ConnectionStateHolder.ConnectionState.NotSent) {
                        reducer = StateReducer.this;
                        action = Action.CommandNotSent.INSTANCE;
                    } else {
                        // A transport state other than the ones tested here and Invalid is logged
                        // above and then ignored, with no action.
                        if (!(connectionState instanceof ConnectionStateHolder.ConnectionState.Invalid)) {
                            return;
                        }
                        reducer = StateReducer.this;
                        // Invalid maps to InvalidTransport, which resetToIdle turns into
                        // InvalidState whatever state the reader is in.
                        action = Action.InvalidTransport.INSTANCE;
                    }
                }
                // The boolean that update returns is not used here.
                StateReducer.dispatchAction(reducer, action);
            }
        };
    }

    // Default-argument constructor: bits 4, 8 and 0x10 of mask pick the defaults.
    public StateReducer(ServiceLister device, String path, Scheduler scheduler, ConnectionStateHolder connection,
                        BaseState initialState, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are not tested, so device and path always pass through as given. With mask
        // 0x1C all three defaults apply: a scheduler from SchedulerFactory, a ReaderV1Transport
        // named after the device, and InitialState.
        this(device, path, (mask & 4) != 0 ? SchedulerFactory.create(Scheduler.INSTANCE) : scheduler,
                (mask & 8) != 0 ? new ReaderV1Transport(device.getName(), null, 2, null) : connection,
                (mask & 0x10) != 0 ? BaseState.InitialState.INSTANCE : initialState);
    }

    /**
     * Reached for reply id 1154. A non-zero status turns any state into the Failed singleton
     * before the state is looked at. A clean reply marks a card as detected in the two waiting
     * states and returns other states as they came.
     */
    private final ReaderState handleDetectResponse(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return BaseState.Failed.INSTANCE;
        }
        if (state instanceof BaseState.WaitingForCard) {
            BaseState.WaitingForCard waiting = (BaseState.WaitingForCard) state;
            // The reader, session, settings, payment, attempt count, options and extras move
            // across unchanged; only the state type changes.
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

    /**
     * Only a Cancelling state completes. Elsewhere the cancel goes through failIfUnsupported,
     * which throws unless the state is one of the four that isIdleState excludes.
     */
    private final ReaderState onCancel(ReaderState state, Action.Cancel action) {
        if (!(state instanceof BaseState.Cancelling)) {
            return failIfUnsupported(state, action);
        }
        BaseState.Cancelling cancelling = (BaseState.Cancelling) state;
        // The constructor order here is reader, settings, session.
        return new BaseState.Cancelled(cancelling.getReader(), cancelling.getSettings(), cancelling.getSession());
    }

    /**
     * Reached for reply id 1153. A non-zero status gives Failed. A clean reply moves a started or
     * prompting card read into WaitingForCard, and a confirmed card into WaitingForRetry; in each
     * case the attempt count is reset to 0. A state with no branch throws UnsupportedCommandError.
     */
    private final ReaderState handleWaitResponse(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return BaseState.Failed.INSTANCE;
        }
        BaseState next;
        if (state instanceof BaseState.CardReadStarted) {
            BaseState.CardReadStarted started = (BaseState.CardReadStarted) state;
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
            if (!(state instanceof BaseState.WaitingForCard)) {
                throw new UnsupportedCommandError(state, command);
            }
            // A repeated wait reply rebuilds WaitingForCard with attempts 0, so a count of 2 drops
            // back to 0.
            BaseState.WaitingForCard waiting = (BaseState.WaitingForCard) state;
            next = new BaseState.WaitingForCard(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                    waiting.getPayment(), 0, waiting.getOptions(), waiting.getExtras());
        }
        return next;
    }

    /**
     * The PIN is taken only for the payment whose id equals the action's. A mismatched id leaves
     * AwaitingPin or PinResult as they are, while states with no branch go to failIfUnsupported.
     */
    private final ReaderState onSubmitPin(ReaderState state, Action.SubmitPin action) {
        if (state instanceof BaseState.AwaitingPin) {
            BaseState.AwaitingPin awaiting = (BaseState.AwaitingPin) state;
            if (Intrinsics.areEqual(awaiting.getPayment().getId(), action.getPaymentId())) {
                // PinSubmitted keeps the card and history and adds the action's PIN.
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
     * Reached for reply id 1155, with no status check. The two restarting states return to their
     * waiting states and keep the attempt count. AwaitingAuthorization becomes
     * AuthorizationPending with its response and initial flag. Any other state throws
     * UnsupportedCommandError.
     */
    private final ReaderState handleRestartResponse(ReaderState state, Container command) {
        BaseState next;
        if (state instanceof BaseState.RestartingCardWait) {
            BaseState.RestartingCardWait restarting = (BaseState.RestartingCardWait) state;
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

    /**
     * Two states take the application list for the matching payment. OnlineRequest moves to
     * Processing, with the request's stored command bytes as its single response. AwaitingOnline
     * moves to ApplicationChoice with the card, the choices, and empty selection and response
     * lists. Any other case, a mismatched id included, returns the state unchanged without
     * failing.
     */
    private final ReaderState onShowApplications(ReaderState state, Action.ShowApplications action) {
        if (state instanceof BaseState.OnlineRequest) {
            BaseState.OnlineRequest request = (BaseState.OnlineRequest) state;
            if (Intrinsics.areEqual(request.getPayment().getId(), action.getPaymentId())) {
                // The trailing false is the same flag that the Processing builders in
                // handleReadResponse pass.
                return new BaseState.Processing(request.getReader(), request.getSession(), request.getSettings(),
                        request.getPayment(), action.getCard(), kotlin.collections.CollectionsKt.listOf(request.getCommand().getBytes()), false);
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

    /**
     * Reached for reply id 1178; the result depends on the state. Card-read states start a chip
     * read. Retry and confirmed states move to Processing with the reply bytes. The authorization
     * states either advance or store the reply. A failed reply in AwaitingOnline becomes an
     * OnlineRequest.
     */
    private final ReaderState handleReadResponse(ReaderState state, Container command) {
        // The reader asks the cardholder for the PIN of the initialized transaction.
        if (state instanceof BaseState.TransactionInitializedState) {
            BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
            // The retry count starts at (byte) 0, and the reply's status is not looked at on this
            // path.
            return new BaseState.PinEntranceState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), (byte) 0, s.getDescriptors(), s.getReaderId());
        }
        if (state instanceof BaseState.CardReadStarted) {
            BaseState.CardReadStarted started = (BaseState.CardReadStarted) state;
            // The payment is copied, and the card data is parsed from the reply with
            // EntryMode.Chip. The reply bytes become the first entry of the response list.
            state = new BaseState.ChipReading(started.getReader(), started.getSession(), started.getSettings(),
                    started.getPayment().copy(), started.getOptions(), Containers.toCardData(command, EntryMode.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()), started.getExtras());
        } else if (state instanceof BaseState.CardPrompt) {
            BaseState.CardPrompt prompt = (BaseState.CardPrompt) state;
            state = new BaseState.ChipReading(prompt.getReader(), prompt.getSession(), prompt.getSettings(),
                    prompt.getPayment().copy(), prompt.getOptions(), Containers.toCardData(command, EntryMode.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()), prompt.getExtras());
        } else {
            boolean waitingForCard = state instanceof BaseState.WaitingForCard;
            boolean unchanged = true;
            if (waitingForCard) {
                BaseState.WaitingForCard waiting = (BaseState.WaitingForCard) state;
                // Here toCardData is called without an entry mode, unlike in the CardReadStarted
                // and CardPrompt branches above.
                state = new BaseState.ChipReading(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                        waiting.getPayment().copy(), waiting.getOptions(),
                        Containers.toCardData(command), kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                        waiting.getExtras());
            } else if (state instanceof BaseState.CardDetected) {
                BaseState.CardDetected detected = (BaseState.CardDetected) state;
                state = new BaseState.ChipReading(detected.getReader(), detected.getSession(), detected.getSettings(),
                        detected.getPayment().copy(), detected.getOptions(),
                        Containers.toCardData(command), kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                        detected.getExtras());
            } else if (state instanceof BaseState.WaitingForRetry) {
                BaseState.WaitingForRetry waiting = (BaseState.WaitingForRetry) state;
                // WaitingForRetry passes its payment without copying it, while RetryDetected below
                // copies it.
                state = new BaseState.Processing(waiting.getReader(), waiting.getSession(), waiting.getSettings(),
                        waiting.getPayment(), waiting.getCard(), kotlin.collections.CollectionsKt.listOf(command.getBytes()), false);
            } else if (state instanceof BaseState.RetryDetected) {
                BaseState.RetryDetected detected = (BaseState.RetryDetected) state;
                state = new BaseState.Processing(detected.getReader(), detected.getSession(), detected.getSettings(),
                        detected.getPayment().copy(), detected.getCard(), kotlin.collections.CollectionsKt.listOf(command.getBytes()), false);
            } else if (state instanceof BaseState.CardConfirmed) {
                BaseState.CardConfirmed confirmed = (BaseState.CardConfirmed) state;
                state = new BaseState.Processing(confirmed.getReader(), confirmed.getSession(),
                        confirmed.getSettings(), confirmed.getPayment(), confirmed.getCard(),
                        kotlin.collections.CollectionsKt.listOf(command.getBytes()), false);
            } else if (state instanceof BaseState.AwaitingAuthorization) {
                BaseState.AwaitingAuthorization awaiting = (BaseState.AwaitingAuthorization) state;
                // AwaitingAuthorization stays in place, now holding this reply as its last field.
                state = new BaseState.AwaitingAuthorization(awaiting.getReader(), awaiting.getSession(),
                        awaiting.getSettings(), awaiting.getPayment(), awaiting.getResponse(), awaiting.isInitial(),
                        command);
            } else if (state instanceof BaseState.AuthorizationPending) {
                BaseState.AuthorizationPending pending = (BaseState.AuthorizationPending) state;
                // The card slot of the new Authorizing state is null; the response and initial
                // flag come from the pending state.
                state = new BaseState.Authorizing(pending.getReader(), pending.getSession(), pending.getSettings(),
                        pending.getPayment(), null, pending.getResponse(), pending.isInitial());
            } else if (!(state instanceof BaseState.Processing) ? !(state instanceof BaseState.AwaitingPin)
                    : !unchanged) {
                if (!(state instanceof BaseState.AwaitingOnline)) {
                    throw new UnsupportedCommandError(state, command);
                }
                // In AwaitingOnline a clean reply (status 0) throws. Only a reply with a non-zero
                // status is kept, as the OnlineRequest's command, and onShowApplications later
                // reads its bytes.
                if (command.getStatus() == 0) {
                    throw new UnsupportedCommandError(state, command);
                }
                BaseState.AwaitingOnline awaiting = (BaseState.AwaitingOnline) state;
                state = new BaseState.OnlineRequest(awaiting.getReader(), awaiting.getSession(), awaiting.getSettings(),
                        awaiting.getPayment().copy(), awaiting.getCard(), command);
            }
        }
        return state;
    }

    /**
     * ApplicationChoice and ApplicationChoiceUpdated become CardConfirmed with their card.
     * CardConfirmed and WaitingForRetry are left as they are, and other states go to
     * failIfUnsupported.
     */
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

    /**
     * Reached for reply id 33185. A non-zero status, or any state other than CardReadStarted,
     * returns the state unchanged. Otherwise the card read becomes a CardPrompt carrying
     * Prompt.Message.UseAnotherCard.
     */
    private final ReaderState handleRemoveCardResponse(ReaderState state, Container command) {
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

    /**
     * Starts authorizing the payment named by the action. Any CardState with the same payment id
     * qualifies. A deferred AwaitingOnline or an OnlineRequest goes straight to Authorizing with
     * the card and response. Other card states wait in AwaitingAuthorization, with the initial
     * flag set and no stored reply. Other states or ids are returned unchanged.
     */
    private final ReaderState onAuthorize(ReaderState state, Action.Authorize action) {
        ReaderState result = state;
        if (state instanceof CardState) {
            CardState cardState = (CardState) state;
            if (Intrinsics.areEqual(cardState.getPayment().getId(), action.getPaymentId())) {
                // The Authorizing branch uses the default-argument constructor with 64, which sets
                // bit 6, so the seventh argument, given as false, is replaced by its declared
                // default.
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

    /**
     * Reached for reply id 33186. With status 0, CardReadStarted and CardPrompt both become a
     * CardPrompt carrying Prompt.Message.InsertCard. A non-zero status or another state changes
     * nothing.
     */
    private final ReaderState handleInsertCardResponse(ReaderState state, Container command) {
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

    /**
     * Records the cardholder's choice. ApplicationChoice or ApplicationChoiceUpdated becomes
     * ApplicationChosen; choices, current selection and responses are kept, and the action's
     * selection is added as the last field. Other states go to failIfUnsupported.
     */
    private final ReaderState onSelectApplication(ReaderState state, Action.SelectApplication action) {
        if (state instanceof BaseState.ApplicationChoice) {
            BaseState.ApplicationChoice choice = (BaseState.ApplicationChoice) state;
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
        // Only a reply with the same id as the previous one extends the transfer. A null previous,
        // or a different id, returns the Updating state unchanged.
        BaseState result = updating;
        if (previous != null && previous.getId() == current.getId()) {
            // The session must already be receiving. Any other update state breaks that rule and
            // raises AssertionError.
            UpdateState updateState = updating.getSession().getUpdateState();
            if (!(updateState instanceof TransferState.Receiving)) {
                throw new AssertionError(
                        "Not expected update state [" + updateState + "] for current state [" + updating + "]");
            }
            TransferState.Receiving receiving = (TransferState.Receiving) updateState;
            // A new Receiving holds the old parts plus this reply's bytes, with the same name and
            // size. For parts [p1, p2] and reply bytes p3 the result is [p1, p2, p3].
            TransferState.Receiving updated = new TransferState.Receiving(
                    kotlin.collections.CollectionsKt.plus(receiving.getParts(), current.getBytes()), receiving.getName(), receiving.getSize());
            Session session = SessionData.copy(updating.getSession(), updated);
            // The state is rebuilt around the copied session: UpdatingPayment when a payment is
            // present, UpdatingReader when it is not.
            result = updating.getPayment() != null
                    ? new BaseState.UpdatingPayment(updating.getReader(), session, updating.getSettings(),
                    updating.getPayment())
                    : new BaseState.UpdatingReader(updating.getReader(), session, updating.getSettings());
        }
        return result;
    }

    /**
     * AwaitingPin becomes PinInProgress with the action's prompt, mode and status. No payment id
     * is compared here, and other states go to failIfUnsupported.
     */
    private final ReaderState onRequestPin(ReaderState state, Action.RequestPin action) {
        if (!(state instanceof BaseState.AwaitingPin)) {
            return failIfUnsupported(state, action);
        }
        BaseState.AwaitingPin awaiting = (BaseState.AwaitingPin) state;
        return new BaseState.PinInProgress(awaiting.getReader(), awaiting.getSession(), awaiting.getSettings(),
                awaiting.getPayment(), awaiting.getCard(), action.getPrompt(), action.getMode(), action.getStatus());
    }

    // Dispatches the action later on the scheduler.
    private final void dispatchDeferred(Action action) {
        // Wraps the action as a Kotlin Function0 so the scheduler can run it; the action is
        // captured from the enclosing parameter.
        final class DispatchTask extends Lambda implements Function0 {
            public DispatchTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                // invoke returns Unit.INSTANCE, the value Kotlin uses for functions that yield
                // nothing.
                dispatch();
                return Unit.INSTANCE;
            }

            public final void dispatch() {
                StateReducer.dispatchAction(StateReducer.this, action);
            }
        }
        // onStateTransition uses this to feed replayed replies, or TransportDisconnected, back
        // into the reducer through the scheduler instead of calling applyAction directly.
        clock.postImmediately(new DispatchTask());
    }

    /**
     * PinInProgress with a matching payment id becomes PinResult. Prompt and mode are kept, the
     * action's status is taken, and the last flag is false. Any other case returns the state
     * unchanged.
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

    /**
     * Completing with the matching payment id becomes Completed, carrying the outcome, receipt and
     * summary along with the action's result. A mismatched id or another state goes to
     * failIfUnsupported.
     */
    private final ReaderState onComplete(ReaderState state, Action.Complete action) {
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

    /**
     * A ResultState for the matching payment moves to Authorizing with its card and the action's
     * response. Other states and ids are returned unchanged.
     */
    private final ReaderState onApprove(ReaderState state, Action.Approve action) {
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

    /**
     * Ends the payment when choosing installments fails. A HasGratuityValueState or
     * WaitingForInstallmentState for the same transaction becomes DeclinedState with no PIN
     * details and the action's failure. Other cases, a mismatched id included, go to
     * failIfUnsupported.
     */
    private final ReaderState transitionOnMatch(ReaderState target, Action.FailInstallment action) {
        if (target instanceof BaseState.HasGratuityValueState) {
            BaseState.HasGratuityValueState s = (BaseState.HasGratuityValueState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                // As with Authorizing in onAuthorize, the 64 leaves the seventh argument at its
                // declared default instead of the false written here.
                return new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), null, action.getFailure(), false, 64, null);
            }
        }
        if (target instanceof BaseState.WaitingForInstallmentState) {
            BaseState.WaitingForInstallmentState s = (BaseState.WaitingForInstallmentState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), null, action.getFailure(), false, 64, null);
            }
        }
        return failIfUnsupported(target, action);
    }

    /**
     * ContinueTransaction leads here. A TransactionMessageFromReaderState returns to
     * TransactionInitializedState, carrying the action's transaction in place of the old one and
     * dropping the message. Other states stay as they are, without failing.
     */
    private final ReaderState applyFieldUpdate(ReaderState target, Action.Pick action) {
        if (target instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState s = (BaseState.TransactionMessageFromReaderState) target;
            return new BaseState.TransactionInitializedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getTransaction(), s.getDescriptors(), s.getReaderId());
        }
        return target;
    }

    /**
     * ConfigurationResultState becomes ConfigurationCommunicationFinishedState with the action's
     * values, configuration and options. The batch results are not carried over, and other states
     * are unchanged.
     */
    private final ReaderState applyOnEntry(ReaderState target, Action.FinishConfigurationCommand action) {
        if (target instanceof BaseState.ConfigurationResultState) {
            BaseState.ConfigurationResultState s = (BaseState.ConfigurationResultState) target;
            return new BaseState.ConfigurationCommunicationFinishedState(s.getReader(), action.getValues(), action.getConfiguration(), action.getOptions());
        }
        return target;
    }

    /**
     * Flip comes from a ReaderError message. A HasGratuityValueState for the same transaction
     * starts showing the installment message, with its options and no error, and onStateTransition
     * sends that message as a 0x501 text frame. Other cases go to failIfUnsupported.
     */
    private final ReaderState applyConditionalTransition(ReaderState target, Action.Flip action) {
        if (target instanceof BaseState.HasGratuityValueState) {
            BaseState.HasGratuityValueState s = (BaseState.HasGratuityValueState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.ShowingWaitingForInstallmentMessageState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getInstallments(), action.getMessage(), null);
            }
        }
        return failIfUnsupported(target, action);
    }

    /**
     * GetCardStatus comes from TransactionEvent.Started. ApprovedMessageShownState for the same
     * transaction becomes WaitingCardStatusState, whose entry sends a 0x102 frame. 0x102 is 258,
     * the reply id that dispatchTransition routes to applyCardPresence. Other cases are unchanged.
     */
    private final ReaderState applyTransitionOnMatch(ReaderState target, Action.GetCardStatus action) {
        if (target instanceof BaseState.ApprovedMessageShownState) {
            BaseState.ApprovedMessageShownState s = (BaseState.ApprovedMessageShownState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.WaitingCardStatusState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
            }
        }
        return target;
    }

    /**
     * Connect2 (InitTransaction) starts the transaction on the reader. HasDescriptorsState becomes
     * TransactionInitializingState with the action's message and a command built from the
     * cardholder builder and the next frame number. That command goes out later: entering
     * TransactionInitializingState first sends a 0x102 card check, applyCardPresence then moves to
     * TransactionInitializingAltState, and entering that state sends the stored command.
     */
    private final ReaderState handleTimeoutAction(ReaderState target, Action.Connect2 action) {
        if (target instanceof BaseState.HasDescriptorsState) {
            BaseState.HasDescriptorsState s = (BaseState.HasDescriptorsState) target;
            return new BaseState.TransactionInitializingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getDescriptors(), action.getMessage(), CommandCodec.buildResponseCommand(action.getCardholder(), commandQueue.next()), null, 128, null);
        }
        return failIfUnsupported(target, action);
    }

    /**
     * Throws UnsupportedActionError when isIdleState is true. The four connect and teardown states
     * it excludes come back unchanged, so an action arriving while the link is being set up or
     * torn down is dropped. Example: Exit in ConnectingState returns ConnectingState, while Exit
     * in ReadyState throws.
     */
    private final ReaderState failIfUnsupported(ReaderState target, Action action) {
        if (isIdleState(target)) {
            throw new UnsupportedActionError(target, action);
        }
        return target;
    }

    /**
     * Static bridge that lets the eventFlow listener and DispatchTask reach the private
     * applyAction; it returns applyAction's boolean.
     */
    public static final boolean dispatchAction(StateReducer receiver, Action action) {
        return receiver.applyAction(action);
    }

    /**
     * Disconnect2 (InitTransactionFailed, from a transaction flow ErrorEvent) declines the payment
     * from HasDescriptorsState or TransactionInitializationFailedState. It carries no transaction
     * id, so nothing is compared. Other states go to failIfUnsupported.
     */
    private final ReaderState applyCommandSuccess(ReaderState target, Action.Disconnect2 action) {
        if (target instanceof BaseState.HasDescriptorsState) {
            BaseState.HasDescriptorsState s = (BaseState.HasDescriptorsState) target;
            return new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), null, action.getFailure(), false, 64, null);
        }
        if (target instanceof BaseState.TransactionInitializationFailedState) {
            BaseState.TransactionInitializationFailedState s = (BaseState.TransactionInitializationFailedState) target;
            return new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), null, action.getFailure(), false, 64, null);
        }
        return failIfUnsupported(target, action);
    }

    /**
     * Static bridge to emitCommand, used by applyCommandIfAllowed.
     */
    public static final void emitState(StateReducer receiver, ReaderEvent command) {
        receiver.emitCommand(command);
    }

    /**
     * Ignores both arguments: an invalid transport turns any state into the InvalidState
     * singleton.
     */
    private final ReaderState resetToIdle(ReaderState target, Action.InvalidTransport action) {
        return BaseState.InvalidState.INSTANCE;
    }

    /**
     * Static access to the logger for the listener and the other inner code.
     */
    public static final Logger getLogger(StateReducer receiver) {
        return receiver.logger;
    }

    /**
     * Redo (RemoveCard, from TransactionEvent.Finished) marks the card as removed.
     * CardPresentStatusState, ApprovedMessageShownState or RemoveCardMessageShownState for the
     * same transaction becomes CardIsRemovedState, keeping the PIN and session details. Other
     * cases are returned unchanged.
     */
    private final ReaderState applyReadyTransition(ReaderState target, Action.Redo action) {
        if (target instanceof BaseState.CardPresentStatusState) {
            BaseState.CardPresentStatusState s = (BaseState.CardPresentStatusState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
            }
        } else if (target instanceof BaseState.ApprovedMessageShownState) {
            BaseState.ApprovedMessageShownState s = (BaseState.ApprovedMessageShownState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
            }
        } else if (target instanceof BaseState.RemoveCardMessageShownState) {
            BaseState.RemoveCardMessageShownState s = (BaseState.RemoveCardMessageShownState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
            }
        }
        return target;
    }

    // Forwards the command only when the current state is the one it belongs to; otherwise it is dropped.
    private final ReaderState applyCommandIfAllowed(ReaderState target, Action.Request action) {
        // Four command families are each gated by one state. ReconnectCommand needs a
        // ReaderState.Busy state, ConfigurationBatchCommand needs ConfigurationBatchState,
        // ResultWithBuilder needs FetchUpdateDescriptorsBatchState, and BuilderCommand needs
        // TransactionAuthBatchStandbyState. Any other command returns without a log line or a
        // send.
        ReaderEvent command = action.getCommand();
        ReaderEvent pending;
        Logger logger;
        StringBuilder sb;
        if (command instanceof ReconnectCommand) {
            pending = action.getCommand();
            if (!(target instanceof ReaderState.Busy)) {
                logger = getLogger(this);
                sb = new StringBuilder();
                logger.debug(sb.append("Command: ").append(pending.getClass().getSimpleName()).append(" was dropped. Condition is not met.").toString());
                return target;
            }
        } else if (command instanceof ConfigurationState.ConfigurationBatchCommand) {
            pending = action.getCommand();
            if (!(target instanceof BaseState.ConfigurationBatchState)) {
                logger = getLogger(this);
                sb = new StringBuilder();
                logger.debug(sb.append("Command: ").append(pending.getClass().getSimpleName()).append(" was dropped. Condition is not met.").toString());
                return target;
            }
        } else if (command instanceof UpdateResult.ResultWithBuilder) {
            pending = action.getCommand();
            if (!(target instanceof BaseState.FetchUpdateDescriptorsBatchState)) {
                logger = getLogger(this);
                sb = new StringBuilder();
                logger.debug(sb.append("Command: ").append(pending.getClass().getSimpleName()).append(" was dropped. Condition is not met.").toString());
                return target;
            }
        } else {
            if (!(command instanceof ReaderCommand.BuilderCommand)) {
                return target;
            }
            pending = action.getCommand();
            if (!(target instanceof BaseState.TransactionAuthBatchStandbyState)) {
                logger = getLogger(this);
                sb = new StringBuilder();
                logger.debug(sb.append("Command: ").append(pending.getClass().getSimpleName()).append(" was dropped. Condition is not met.").toString());
                return target;
            }
        }
        // Sending is the whole effect: the state is returned as it came, whether the command was
        // sent or dropped.
        emitState(this, pending);
        return target;
    }

    private final void emitCommand(ReaderEvent event) {
        // Encodes the event as an APDU with the next frame number and sends it. Under the
        // default-argument convention the 2 sets the Send's second parameter to its declared
        // default, so the false given here is not used.
        channel.dispatch(new ConnectionStateHolder.ConnectionAction.Send(CommandCodec.toApduCommand(event, commandQueue.next()), false, 2, null));
    }

    /**
     * RequestAuth (from a FinalizedEvent) moves TransactionConfirmedByReaderState for the same
     * transaction to TransactionAuthRequiredState, with the certificate and data and with the flag
     * at its default through the 64. Other cases go to failIfUnsupported.
     */
    private final ReaderState applyAuthRequest(ReaderState target, Action.RequestAuth action) {
        if (target instanceof BaseState.TransactionConfirmedByReaderState) {
            BaseState.TransactionConfirmedByReaderState s = (BaseState.TransactionConfirmedByReaderState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionAuthRequiredState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getCertificate(), action.getData(), false, 64, null);
            }
        }
        return failIfUnsupported(target, action);
    }

    // True for every state except the disconnecting, disconnected, attached-to-transport and connecting ones.
    private final boolean isIdleState(ReaderState state) {
        return !((((state instanceof BaseState.DisconnectingState) || (state instanceof BaseState.DisconnectedState)) || (state instanceof BaseState.AttachedToTransportState)) || (state instanceof BaseState.ConnectingState));
    }

    /**
     * RequestGratuity arrives for a payment state, and the rest applies when the ids match. A
     * gratuity that is neither Total nor Extra is taken at once as GratuityProvidedDefaultState. A
     * Total or Extra asks the reader, from TransactionStartedState or
     * GratuityErrorMessageShownState, by building the gratuity command now with the next frame
     * number. DeclinedState, finished payments and pending payments are left alone, and other
     * payment states go to failIfUnsupported. Non-payment states and mismatched ids return
     * unchanged.
     */
    private final ReaderState applyCardTransaction(ReaderState target, Action.Rename action) {
        if (target instanceof PaymentState) {
            PaymentState s = (PaymentState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransaction().getId())) {
                if (!(action.getAmount() instanceof Gratuity.Total) && !(action.getAmount() instanceof Gratuity.Extra)) {
                    return new BaseState.GratuityProvidedDefaultState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getAmount(), action.getAmountIndex(), action.isEnabled());
                }
                if (target instanceof BaseState.TransactionStartedState) {
                    // The new state takes the action's transaction and the built command.
                    // onStateTransition sends the state's gratuity container on entry, and
                    // applyCompletion handles a 1029 reply in this state.
                    return new BaseState.WaitingForGratuityState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getTransaction(), action.getAmount(), action.getAmountIndex(), action.isEnabled(), CommandCodec.buildResponseCommand(action.getCardholderMethod(), commandQueue.next()));
                }
                if (target instanceof BaseState.GratuityErrorMessageShownState) {
                    return new BaseState.WaitingForGratuityState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getTransaction(), action.getAmount(), action.getAmountIndex(), action.isEnabled(), CommandCodec.buildResponseCommand(action.getCardholderMethod(), commandQueue.next()));
                }
                if (!(target instanceof BaseState.DeclinedState)) {
                    if (target instanceof PaymentState.Finished) {
                        return target;
                    }
                    if (target instanceof PaymentState.Pending) {
                        return target;
                    }
                    return failIfUnsupported(target, action);
                }
            }
        }
        return target;
    }

    /**
     * Fetch (RequestValidation, from an AbortedEvent) starts validation from
     * TransactionAuthRequiredState or TransactionCanceledByReaderState with the same transaction
     * id. The new state carries the certificate and data, with the valid flag false. Other cases
     * go to failIfUnsupported.
     */
    private final ReaderState applyValidationTransition(ReaderState target, Action.Fetch action) {
        if (target instanceof BaseState.TransactionAuthRequiredState) {
            BaseState.TransactionAuthRequiredState s = (BaseState.TransactionAuthRequiredState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionValidatingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getCertificate(), action.getData(), false);
            }
        }
        if (target instanceof BaseState.TransactionCanceledByReaderState) {
            BaseState.TransactionCanceledByReaderState s = (BaseState.TransactionCanceledByReaderState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionValidatingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getCertificate(), action.getData(), false);
            }
        }
        return failIfUnsupported(target, action);
    }

    /**
     * Reached for reply id 1029. Four states take this reply; any other state is returned
     * unchanged.
     */
    private final ReaderState applyCompletion(ReaderState target, Container command) {
        if (target instanceof BaseState.WaitingForGratuityState) {
            GratuityStatus status;
            // The ATC value is read only from a clean reply; a failure status records 0.
            long atc = command.getStatus() == 0 ? CommandCodec.readAtcValue(command) : 0L;
            // Status codes map onto the gratuity outcome: 0 is Ok, 9 is Timeout, 18 is Canceled,
            // and anything else is GeneralError. A reply with status 9 therefore yields
            // GratuityProvidedState with ATC 0 and Timeout.
            switch (command.getStatus()) {
                case 0:
                    status = GratuityStatus.Ok;
                    break;
                case 9:
                    status = GratuityStatus.Timeout;
                    break;
                case 18:
                    status = GratuityStatus.Canceled;
                    break;
                default:
                    status = GratuityStatus.GeneralError;
                    break;
            }
            target = new BaseState.GratuityProvidedState(((BaseState.WaitingForGratuityState) target).getReader(), ((BaseState.WaitingForGratuityState) target).getCardReader(), ((BaseState.WaitingForGratuityState) target).getReaderConfig(), ((BaseState.WaitingForGratuityState) target).getTransaction(), ((BaseState.WaitingForGratuityState) target).getCurrency(), ((BaseState.WaitingForGratuityState) target).getPercentage(), ((BaseState.WaitingForGratuityState) target).isEnabled(), atc, status);
        } else if (target instanceof BaseState.CancelingGratuityState) {
            // A gratuity being canceled ends declined, with the error that onCancelGratuity stored
            // when the cancel went out.
            target = new BaseState.DeclinedState(((BaseState.CancelingGratuityState) target).getReader(), ((BaseState.CancelingGratuityState) target).getCardReader(), ((BaseState.CancelingGratuityState) target).getReaderConfig(), ((BaseState.CancelingGratuityState) target).getTransaction(), null, ((BaseState.CancelingGratuityState) target).getError(), false, 64, null);
        } else if (target instanceof BaseState.TransactionCancelingState) {
            // The canceled transaction's end, before the cancel's reply: kept, TransactionCanceledState's entry hands it on (as V2 and the pinpad do).
            BaseState.TransactionCancelingState s = (BaseState.TransactionCancelingState) target;
            target = new BaseState.TransactionCancelingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getCancelReason(), s.getCancelOrigin(), command);
        } else if (target instanceof BaseState.TransactionCanceledState) {
            BaseState.TransactionCanceledState s = (BaseState.TransactionCanceledState) target;
            // This is where the reply kept by the branch above ends up once
            // TransactionCanceledState replays it. The state's cancelable flag fills the seventh
            // argument directly, with no default mask.
            target = new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), null, s.getCancelReason(), s.isCancelable());
        }
        return target;
    }

    /** Each reply of the authorization batch is kept, and the batch stands by for the next one. */
    private final ReaderState advanceLoadingState(BaseState.TransactionAuthBatchState state, Container sent, Container received) {
        // No type check is made here, unlike in startLoadingState: the reply is appended to
        // containers even when sent is null, and the batch stands by. The results list is left as
        // it is.
        return new BaseState.TransactionAuthBatchStandbyState(state.getReader(), state.getCardReader(), state.getReaderConfig(),
                state.getTransaction(), state.getPinDetails(), state.getCommands(), state.getResults(),
                kotlin.collections.CollectionsKt.plus(state.getContainers(), received));
    }

    /** Standing by, each further reply is kept as well. */
    private final ReaderState retryLoadingState(BaseState.TransactionAuthBatchStandbyState state, Container sent, Container received) {
        // For containers [c1] and a reply c2, the new standby state holds [c1, c2]; commands and
        // results stay as they were.
        return new BaseState.TransactionAuthBatchStandbyState(state.getReader(), state.getCardReader(), state.getReaderConfig(),
                state.getTransaction(), state.getPinDetails(), state.getCommands(), state.getResults(),
                kotlin.collections.CollectionsKt.plus(state.getContainers(), received));
    }

    /**
     * A reply of the type just sent carries the authorization data: its bytes join the results and
     * the batch runs. Any other reply is kept and the batch keeps waiting.
     */
    private final ReaderState startLoadingState(BaseState.TransactionAuthBatchWaitingState state, Container sent, Container received) {
        // A null sent frame, as in the Confirm(null, ...) replays that onStateTransition builds,
        // fails this test, so a replayed reply is only kept in containers. When the sent frame and
        // the reply have the same type, the reply bytes go to the end of results and the batch
        // moves to TransactionAuthBatchState.
        if (sent != null && sent.getType() == received.getType()) {
            return new BaseState.TransactionAuthBatchState(state.getReader(), state.getCardReader(), state.getReaderConfig(),
                    state.getTransaction(), state.getPinDetails(), state.getCommands(),
                    kotlin.collections.CollectionsKt.plus(state.getResults(), received.getBytes()), state.getContainers());
        }
        return new BaseState.TransactionAuthBatchWaitingState(state.getReader(), state.getCardReader(), state.getReaderConfig(),
                state.getTransaction(), state.getPinDetails(), state.getCommands(), state.getResults(),
                kotlin.collections.CollectionsKt.plus(state.getContainers(), received), state.getAuthInfo());
    }

    /**
     * A reply of the type just sent is the next firmware chunk: it joins the running update's
     * chunks, and the update goes back to its batch, or on to the transaction stored meanwhile.
     */
    private final ReaderState applyUpdate(BaseState.UpdateBatchingState state, Container sent, Container received) {
        // A null sent frame, or a reply of another type, leaves the batching state as it is.
        if (sent == null || sent.getType() != received.getType()) {
            return state;
        }
        // The reader's update status must be in progress. Anything else breaks that rule and
        // raises AssertionError.
        update.ReaderUpdateStatus status = state.getCardReader().getEvents();
        if (!(status instanceof app.emv.UpdateStatus.InProgressStatus)) {
            throw new AssertionError("Not expected update status [" + status + "] for current state [" + state + "]");
        }
        app.emv.UpdateStatus.InProgressStatus running = (app.emv.UpdateStatus.InProgressStatus) status;
        // copy$default with 5 (bits 0 and 2) keeps the snapshot's first and third fields. It
        // replaces the update status with one whose chunk list gains the reply bytes, keeping
        // packets and session.
        CardReader reader = ConnectionSnapshotKt.copy$default(state.getCardReader(), null,
                new app.emv.UpdateStatus.InProgressStatus(kotlin.collections.CollectionsKt.plus(running.getChunks(), received.getBytes()),
                        running.getPackets(), running.getSession()), null, 5, null);
        // With a transaction stored in the batching state the reader goes on to
        // TransactionStartedState; without one it goes back to UpdateBatchState.
        return state.getTransaction() != null
                ? new BaseState.TransactionStartedState(state.getReader(), reader, state.getReaderConfig(), state.getTransaction())
                : new BaseState.UpdateBatchState(state.getReader(), reader, state.getReaderConfig());
    }

    /** Fetching the descriptors failed: the payment is declined with the failure. */
    private final ReaderState onDelete(ReaderState state, Action.Delete action) {
        // Any DescriptorFetch state, with no transaction id compared, is declined with the
        // action's response as the error; other states go to failIfUnsupported.
        if (state instanceof DescriptorFetch) {
            DescriptorFetch s = (DescriptorFetch) state;
            return new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), null, action.getResponse(), false, 64, null);
        }
        return failIfUnsupported(state, action);
    }

    /**
     * The authorizer's batch for this transaction: after a cancelled authorization the stored
     * command goes straight to validation; when authorization is required the batch starts empty.
     */
    private final ReaderState onSend(ReaderState state, Action.Send action) {
        // A mismatched id, or a state other than these two, returns the state unchanged without
        // failing.
        if (state instanceof BaseState.TransactionAuthCanceledState) {
            BaseState.TransactionAuthCanceledState s = (BaseState.TransactionAuthCanceledState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                // The canceled state's stored reply bytes become a one-element data list for
                // validation, with the valid flag false.
                return new BaseState.TransactionValidatingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                        action.getCertificate(), kotlin.collections.CollectionsKt.listOf(s.getAmount().getBytes()), false);
            }
        } else if (state instanceof BaseState.TransactionAuthRequiredState) {
            BaseState.TransactionAuthRequiredState s = (BaseState.TransactionAuthRequiredState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                // The batch starts with the authorizer's command descriptors and empty result and
                // container lists. onPing, dispatchTransition and onReceive drive it from here.
                return new BaseState.TransactionAuthBatchState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                        action.getCertificate(), action.getDescriptors(), kotlin.collections.CollectionsKt.emptyList(),
                        kotlin.collections.CollectionsKt.emptyList());
            }
        }
        return state;
    }

    /** The authorizer asks the reader to run a command: the batch waits for its reply. */
    private final ReaderState onPing(ReaderState state, Action.Ping action) {
        // The requested command is stored on the waiting state. On entry onStateTransition builds
        // it with the next frame number and sends it, and startLoadingState takes the reply. No
        // transaction id is compared, and other states go to failIfUnsupported.
        if (state instanceof BaseState.TransactionAuthBatchState) {
            BaseState.TransactionAuthBatchState s = (BaseState.TransactionAuthBatchState) state;
            return new BaseState.TransactionAuthBatchWaitingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                    s.getPinDetails(), s.getCommands(), s.getResults(), s.getContainers(), action.getCommand());
        }
        if (state instanceof BaseState.TransactionAuthBatchStandbyState) {
            BaseState.TransactionAuthBatchStandbyState s = (BaseState.TransactionAuthBatchStandbyState) state;
            return new BaseState.TransactionAuthBatchWaitingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                    s.getPinDetails(), s.getCommands(), s.getResults(), s.getContainers(), action.getCommand());
        }
        return failIfUnsupported(state, action);
    }

    /**
     * A validated transaction that needs a signature starts collecting it: the card to sign for is
     * the one the backend's session details name (SignatureRequest.of); the request's reference is
     * the session's signature options.
     */
    private final ReaderState onRecord(ReaderState state, Action.Record action) {
        // The action's transaction id has no getter and is not compared, so
        // TransactionValidatedState moves on whatever id the action carries.
        if (state instanceof BaseState.TransactionValidatedState) {
            BaseState.TransactionValidatedState s = (BaseState.TransactionValidatedState) state;
            PaymentSessionDetails details = action.getValidation();
            return new BaseState.SignatureCollectingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                    s.getPinDetails(), app.payment.SignatureRequest.of(details),
                    details, action.getMessage(), action.getSignature());
        }
        return failIfUnsupported(state, action);
    }

    /** The authorizer's batch is done: the reader's part of the authorization ends. */
    private final ReaderState onReceive(ReaderState state, Action.Receive action) {
        // The batch and standby states end in TransactionAuthBatchDoneState, which keeps neither
        // commands, results nor containers. onStateTransition then replays the containers as
        // Confirm actions. A repeated Receive in the done state changes nothing.
        if (state instanceof BaseState.TransactionAuthBatchState) {
            BaseState.TransactionAuthBatchState s = (BaseState.TransactionAuthBatchState) state;
            return new BaseState.TransactionAuthBatchDoneState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails());
        }
        if (state instanceof BaseState.TransactionAuthBatchStandbyState) {
            BaseState.TransactionAuthBatchStandbyState s = (BaseState.TransactionAuthBatchStandbyState) state;
            return new BaseState.TransactionAuthBatchDoneState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails());
        }
        if (state instanceof BaseState.TransactionAuthBatchDoneState) {
            return state;
        }
        return failIfUnsupported(state, action);
    }

    /**
     * The card checked after the approval is still in the reader ("ShowRemoveCardMessage"): the
     * reader asks the cardholder to remove it.
     */
    private final ReaderState onShowRemoveCardMessage(ReaderState state, Action.ShowRemoveCardMessage action) {
        if (state instanceof BaseState.CardPresentStatusState) {
            BaseState.CardPresentStatusState s = (BaseState.CardPresentStatusState) state;
            // The id compared is the one inside the TransactionEvent.Confirmed that the action
            // wraps. That event becomes the removal reason, which onStateTransition encodes and
            // sends. A mismatch leaves the state unchanged.
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getCardRemoval().getTransactionId())) {
                return new BaseState.ShowingRemoveCardMessageState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                        s.getPinDetails(), s.getSessionDetails(), action.getCardRemoval());
            }
        }
        return state;
    }

    /** A declined transaction: a forced decline shows the canceled message on the reader first, as V2 and the pinpad do. */
    private final ReaderState onShowPaymentCanceledMessage(ReaderState state, Action.ShowPaymentCanceledMessage action) {
        // A mismatched id, or another state, is returned unchanged. A forced decline goes to
        // ShowingPaymentCanceledMessageState, whose entry sends the message as 0x501 text;
        // advanceState turns the 1281 reply (0x501 in decimal) into the shown state. An unforced
        // decline goes straight to the shown state, and the action's message is not used.
        if (state instanceof BaseState.DeclinedState) {
            BaseState.DeclinedState s = (BaseState.DeclinedState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return s.isForced() ? new BaseState.ShowingPaymentCanceledMessageState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getError(), action.getMessage())
                        : new BaseState.PaymentCanceledMessageShownState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getError());
            }
        }
        return state;
    }

    /** With the card checked, or removed, the reader thanks the cardholder for this transaction. */
    private final ReaderState onLock2(ReaderState state, Action.Lock2 action) {
        // CardIsRemovedState or CardPresentStatusState for the same transaction starts the
        // thank-you message. onStateTransition sends the state's text, and advanceState closes it
        // on a 1281 reply. Other cases are unchanged.
        if (state instanceof BaseState.CardIsRemovedState) {
            BaseState.CardIsRemovedState s = (BaseState.CardIsRemovedState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.ShowingThankYouMessageState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                        s.getPinDetails(), s.getSessionDetails(), action.getMessage());
            }
        }
        if (state instanceof BaseState.CardPresentStatusState) {
            BaseState.CardPresentStatusState s = (BaseState.CardPresentStatusState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.ShowingThankYouMessageState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(),
                        s.getPinDetails(), s.getSessionDetails(), action.getMessage());
            }
        }
        return state;
    }

    /** The update's batch is sent: the reader reboots with the given command. */
    private final ReaderState onIgnore(ReaderState state, Action.Ignore action) {
        // UpdateBatchState becomes UpdateRebootingState with the run command, which
        // onStateTransition builds and sends on entry. Other states go to failIfUnsupported.
        if (state instanceof BaseState.UpdateBatchState) {
            BaseState.UpdateBatchState s = (BaseState.UpdateBatchState) state;
            return new BaseState.UpdateRebootingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRunCommand());
        }
        return failIfUnsupported(state, action);
    }

    /** A started update that is still preparing gets under way with the packets to send. */
    private final ReaderState onRelease(ReaderState state, Action.Release action) {
        // States outside ReaderState.Finished are returned unchanged before any other check;
        // finished states other than UpdateStartedState go to failIfUnsupported.
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof BaseState.UpdateStartedState) {
            BaseState.UpdateStartedState s = (BaseState.UpdateStartedState) state;
            // Only a preparing update gets the in-progress status: no chunks yet, the action's
            // descriptors as packets, and its connection value as session. An update already in
            // progress is returned as it is.
            if (s.getCardReader().getEvents() instanceof UpdateStatus.PreparingStatus) {
                UpdateStatus.InProgressStatus running = new UpdateStatus.InProgressStatus(kotlin.collections.CollectionsKt.emptyList(),
                        action.getDescriptors(), action.getSetInProgress());
                return new BaseState.UpdateStartedState(s.getReader(),
                        ConnectionSnapshotKt.copy$default(s.getCardReader(), null, running, null, 5, null), s.getReaderConfig());
            }
            return state;
        }
        return failIfUnsupported(state, action);
    }

    /**
     * The card request (SetWaitingForAmount) switches a configured or ready reader to waiting for
     * the amount, carrying the prompt, as Hover switches it to ready. States already switching are
     * returned unchanged.
     */
    private final ReaderState onFocus(ReaderState state, Action.Focus action) {
        // A Focus that arrives while switching to ready leaves SwitchingToReadyState in place, so
        // the reader ends up ready rather than waiting for the amount. A repeated Focus sends no
        // text, because onStateTransition skips the send when from and to are both
        // SwitchingToWaitingForAmountState.
        if (state instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState configured = (BaseState.ConfiguredState) state;
            // Entering the switching state sends its name as 0x501 text, and advanceState turns
            // the 1281 reply into WaitingForAmountState.
            return new BaseState.SwitchingToWaitingForAmountState(configured.getReader(), configured.getCardReader(), configured.getReaderConfig(), action.getValue());
        } else if (state instanceof BaseState.ReadyState) {
            BaseState.ReadyState ready = (BaseState.ReadyState) state;
            return new BaseState.SwitchingToWaitingForAmountState(ready.getReader(), ready.getCardReader(), ready.getReaderConfig(), action.getValue());
        } else if (!(state instanceof BaseState.SwitchingToReadyState ? true : state instanceof BaseState.SwitchingToWaitingForAmountState)) {
            return failIfUnsupported(state, action);
        }
        return state;
    }

    // Nothing dispatches the following actions; like any action a state does not take, they fail.
    private final ReaderState onCardSession(ReaderState state, Action.CardSession action) {
        return failIfUnsupported(state, action);
    }

    private final ReaderState onDragEnd(ReaderState state, Action.DragEnd action) {
        return failIfUnsupported(state, action);
    }

    private final ReaderState onNavigateBack(ReaderState state, Action.NavigateBack action) {
        return failIfUnsupported(state, action);
    }

    private final ReaderState onExitConfirmed(ReaderState state, Action.ExitConfirmed action) {
        return failIfUnsupported(state, action);
    }

    private final ReaderState onSeekEnd(ReaderState state, Action.SeekEnd action) {
        return failIfUnsupported(state, action);
    }

    private final ReaderState onBack(ReaderState state, Action.Back action) {
        return failIfUnsupported(state, action);
    }

    /**
     * Order matters here. The batch states are tested first and take any reply, valid or not and
     * whatever its id. Only after them is validity checked, where an invalid reply disconnects,
     * and the remaining replies are routed by id. In hex several ids match frames that
     * onStateTransition sends: 258 is 0x102, 1027 is 0x403 and 1281 is 0x501.
     */
    private final ReaderState dispatchTransition(ReaderState target, Action.Confirm action) {
        if (target instanceof BaseState.ConfigurationBatchState) {
            return updateCommandData((BaseState.ConfigurationBatchState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.FetchUpdateDescriptorsBatchState) {
            return updateTransactionData((BaseState.FetchUpdateDescriptorsBatchState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof DescriptorFetch) {
            return refreshAmount((DescriptorFetch) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TransactionAuthBatchState) {
            return advanceLoadingState((BaseState.TransactionAuthBatchState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TransactionAuthBatchStandbyState) {
            return retryLoadingState((BaseState.TransactionAuthBatchStandbyState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TransactionAuthBatchWaitingState) {
            return startLoadingState((BaseState.TransactionAuthBatchWaitingState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.UpdateBatchingState) {
            return applyUpdate((BaseState.UpdateBatchingState) target, action.getRequest(), action.getResponse());
        }
        // An invalid reply outside the batch states moves to DisconnectingState whatever the
        // current state.
        if (!action.getResponse().isValid()) {
            logger.debug(Intrinsics.stringPlus("Not valid command received: ", action.getResponse()));
            return BaseState.DisconnectingState.INSTANCE;
        }
        ReaderState result;
        switch (action.getResponse().getId()) {
            case 257:
                result = applyCompletion2(target, action.getResponse());
                break;
            case 258:
                result = applyCardPresence(target, action.getResponse());
                break;
            case 1025:
                result = applyOnlineResult(target, action.getResponse());
                break;
            case 1027:
                result = applySelectionResponse(target, action.getResponse());
                break;
            case 1029:
                result = applyCompletion(target, action.getResponse());
                break;
            case 1031:
                result = onTransactionConfirmed(target, action.getResponse());
                break;
            case 1153:
                result = handleWaitResponse(target, action.getResponse());
                break;
            case 1154:
                result = handleDetectResponse(target, action.getResponse());
                break;
            case 1155:
                result = handleRestartResponse(target, action.getResponse());
                break;
            case 1178:
                result = handleReadResponse(target, action.getResponse());
                break;
            case 1180:
                result = applyCardDataResponse(target, action.getResponse());
                break;
            case 1183:
                result = applyStatusByte(target, action.getResponse());
                break;
            case 1281:
                result = advanceState(target, action.getResponse());
                break;
            case 33171:
                result = applyCommandToRequest(target, CardPresence.CardInserted);
                break;
            case 33172:
                result = clearCardStatus(target, action.getResponse());
                break;
            case 33173:
                result = applyCommandToRequest(target, CardPresence.CardSwiped);
                break;
            case 33174:
                result = applyCommandToRequest(target, CardPresence.CtlsCardRead);
                break;
            case 33182:
                result = applyCvmRequirement(target, action.getResponse());
                break;
            case 33185:
                result = handleRemoveCardResponse(target, action.getResponse());
                break;
            case 33186:
                result = handleInsertCardResponse(target, action.getResponse());
                break;
            case 33431:
                result = applyOnlineFlag(target, true);
                break;
            case 33432:
                result = applyOnlineFlag(target, false);
                break;
            // An unknown id is logged and leaves the state unchanged.
            default:
                logger.debug(Intrinsics.stringPlus("Unknown command: ", action.getResponse()));
                result = target;
                break;
        }
        return result;
    }

    /**
     * The reader confirms the card's part of the transaction (1031): the transaction takes the CVM
     * method the reply names, and the reply's bytes go on for authorization.
     */
    private final ReaderState onTransactionConfirmed(ReaderState state, Container reply) {
        // A non-zero status drops the link (DisconnectingState). A clean reply in one of the three
        // states below moves to TransactionConfirmedByReaderState, with the CVM method and payment
        // method read from it and its bytes as the first data entry. Other states are unchanged.
        if (reply.getStatus() != 0) {
            return BaseState.DisconnectingState.INSTANCE;
        }
        if (state instanceof BaseState.TransactionInitializedState) {
            BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
            return new BaseState.TransactionConfirmedByReaderState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(reply)), s.getDescriptors(), CommandCodec.readPaymentMethod(reply, null), kotlin.collections.CollectionsKt.listOf(reply.getBytes()), s.getReaderId());
        }
        if (state instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState s = (BaseState.TransactionMessageFromReaderState) state;
            return new BaseState.TransactionConfirmedByReaderState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(reply)), s.getDescriptors(), CommandCodec.readPaymentMethod(reply, null), kotlin.collections.CollectionsKt.listOf(reply.getBytes()), s.getReaderId());
        }
        if (state instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
            return new BaseState.TransactionConfirmedByReaderState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(reply)), s.getDescriptors(), CommandCodec.readPaymentMethod(reply, null), kotlin.collections.CollectionsKt.listOf(reply.getBytes()), s.getReaderId());
        }
        return state;
    }

    /**
     * Reached for reply ids 33171, 33173 and 33174, with CardInserted, CardSwiped and
     * CtlsCardRead. The presence is written into the reader snapshot of five states; the rest are
     * returned unchanged. copy$default with 6 (bits 1 and 2) keeps the snapshot's other two
     * fields.
     */
    private final ReaderState applyCommandToRequest(ReaderState target, CardPresence command) {
        if (target instanceof BaseState.ConnectedState) {
            // ConnectedState keeps its snapshot under getSnapshot, and is rebuilt from device, new
            // snapshot and configuration.
            target = new BaseState.ConnectedState(((BaseState.ConnectedState) target).getDevice(), ConnectionSnapshotKt.copy$default(((BaseState.ConnectedState) target).getSnapshot(), command, null, null, 6, null), ((BaseState.ConnectedState) target).getConfiguration());
        } else if (target instanceof BaseState.WaitingForAmountState) {
            target = new BaseState.WaitingForAmountState(((BaseState.WaitingForAmountState) target).getReader(), ConnectionSnapshotKt.copy$default(((BaseState.WaitingForAmountState) target).getCardReader(), command, null, null, 6, null), ((BaseState.WaitingForAmountState) target).getReaderConfig());
        } else if (target instanceof BaseState.TransactionInitializingAltState) {
            target = new BaseState.TransactionInitializingAltState(((BaseState.TransactionInitializingAltState) target).getReader(), ConnectionSnapshotKt.copy$default(((BaseState.TransactionInitializingAltState) target).getCardReader(), command, null, null, 6, null), ((BaseState.TransactionInitializingAltState) target).getReaderConfig(), ((BaseState.TransactionInitializingAltState) target).getTransaction(), ((BaseState.TransactionInitializingAltState) target).getDescriptors(), ((BaseState.TransactionInitializingAltState) target).getReaderId(), ((BaseState.TransactionInitializingAltState) target).getAmount(), ((BaseState.TransactionInitializingAltState) target).getError());
        } else if (target instanceof BaseState.TransactionInitializedState) {
            target = new BaseState.TransactionInitializedState(((BaseState.TransactionInitializedState) target).getReader(), ConnectionSnapshotKt.copy$default(((BaseState.TransactionInitializedState) target).getCardReader(), command, null, null, 6, null), ((BaseState.TransactionInitializedState) target).getReaderConfig(), ((BaseState.TransactionInitializedState) target).getTransaction(), ((BaseState.TransactionInitializedState) target).getDescriptors(), ((BaseState.TransactionInitializedState) target).getReaderId());
        } else if (target instanceof BaseState.TransactionMessageFromReaderState) {
            target = new BaseState.TransactionMessageFromReaderState(((BaseState.TransactionMessageFromReaderState) target).getReader(), ConnectionSnapshotKt.copy$default(((BaseState.TransactionMessageFromReaderState) target).getCardReader(), command, null, null, 6, null), ((BaseState.TransactionMessageFromReaderState) target).getReaderConfig(), ((BaseState.TransactionMessageFromReaderState) target).getTransaction(), ((BaseState.TransactionMessageFromReaderState) target).getMessage(), ((BaseState.TransactionMessageFromReaderState) target).getDescriptors(), ((BaseState.TransactionMessageFromReaderState) target).getReaderId());
        }
        return target;
    }

    /**
     * Drop (SelectInstallment) moves WaitingForInstallmentState for the same transaction to
     * InstallmentSelectedState with the chosen option. Other cases go to failIfUnsupported.
     */
    private final ReaderState applyInstallmentSelected(ReaderState target, Action.Drop action) {
        if (target instanceof BaseState.WaitingForInstallmentState) {
            BaseState.WaitingForInstallmentState s = (BaseState.WaitingForInstallmentState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.InstallmentSelectedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getInstallment());
            }
        }
        return failIfUnsupported(target, action);
    }

    // Runs the reducer on the stored state and logs every transition.
    private final boolean applyAction(final Action action) {
        // update receives a function from the old state to the new one, and its boolean is
        // returned to dispatch and to the eventFlow listener. The log line reads "State: A -> B.
        // Action: SetReady", using the action's toString.
        return stateStore.update(new Function1<ReaderState, ReaderState>() {
            @Override
            public final ReaderState invoke(ReaderState state) {
                ReaderState newState = StateReducer.this.reduce(state, action);
                getLogger(StateReducer.this).debug("State: " + state + " -> " + newState + ". Action: " + action);
                return newState;
            }
        });
    }


    /**
     * Reached for reply id 33172. Eight states get their snapshot's card presence reset to
     * NotPresented, with mask 6 keeping the snapshot's other two fields. Other states are returned
     * unchanged.
     */
    private final ReaderState clearCardStatus(final ReaderState state, final Container container) {
        if (state instanceof BaseState.CardPresentStatusState) {
            BaseState.CardPresentStatusState cardPresentStatus = (BaseState.CardPresentStatusState) state;
            return new BaseState.CardPresentStatusState(cardPresentStatus.getReader(), ConnectionSnapshotKt.copy$default(cardPresentStatus.getCardReader(), CardPresence.NotPresented, null, null, 6, null), cardPresentStatus.getReaderConfig(), cardPresentStatus.getTransaction(), cardPresentStatus.getPinDetails(), cardPresentStatus.getSessionDetails());
        } else if (state instanceof BaseState.ReadyState) {
            BaseState.ReadyState readyState = (BaseState.ReadyState) state;
            return new BaseState.ReadyState(readyState.getReader(), ConnectionSnapshotKt.copy$default(readyState.getCardReader(), CardPresence.NotPresented, null, null, 6, null), readyState.getReaderConfig());
        } else if (state instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waitingForAmount = (BaseState.WaitingForAmountState) state;
            return new BaseState.WaitingForAmountState(waitingForAmount.getReader(), ConnectionSnapshotKt.copy$default(waitingForAmount.getCardReader(), CardPresence.NotPresented, null, null, 6, null), waitingForAmount.getReaderConfig());
        } else if (state instanceof BaseState.TransactionInitializingAltState) {
            BaseState.TransactionInitializingAltState transactionInitializing = (BaseState.TransactionInitializingAltState) state;
            return new BaseState.TransactionInitializingAltState(transactionInitializing.getReader(), ConnectionSnapshotKt.copy$default(transactionInitializing.getCardReader(), CardPresence.NotPresented, null, null, 6, null), transactionInitializing.getReaderConfig(), transactionInitializing.getTransaction(), transactionInitializing.getDescriptors(), transactionInitializing.getReaderId(), transactionInitializing.getAmount(), transactionInitializing.getError());
        } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
            BaseState.ShowingRemoveCardMessageState removeCardMessage = (BaseState.ShowingRemoveCardMessageState) state;
            return new BaseState.ShowingRemoveCardMessageState(removeCardMessage.getReader(), ConnectionSnapshotKt.copy$default(removeCardMessage.getCardReader(), CardPresence.NotPresented, null, null, 6, null), removeCardMessage.getReaderConfig(), removeCardMessage.getTransaction(), removeCardMessage.getPinDetails(), removeCardMessage.getSessionDetails(), removeCardMessage.getRemovalReason());
        } else if (state instanceof BaseState.RemoveCardMessageShownState) {
            BaseState.RemoveCardMessageShownState removeCardMessageShown = (BaseState.RemoveCardMessageShownState) state;
            return new BaseState.RemoveCardMessageShownState(removeCardMessageShown.getReader(), ConnectionSnapshotKt.copy$default(removeCardMessageShown.getCardReader(), CardPresence.NotPresented, null, null, 6, null), removeCardMessageShown.getReaderConfig(), removeCardMessageShown.getTransaction(), removeCardMessageShown.getPinDetails(), removeCardMessageShown.getSessionDetails());
        } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState transactionMessageFromReader = (BaseState.TransactionMessageFromReaderState) state;
            return new BaseState.TransactionMessageFromReaderState(transactionMessageFromReader.getReader(), ConnectionSnapshotKt.copy$default(transactionMessageFromReader.getCardReader(), CardPresence.NotPresented, null, null, 6, null), transactionMessageFromReader.getReaderConfig(), transactionMessageFromReader.getTransaction(), transactionMessageFromReader.getMessage(), transactionMessageFromReader.getDescriptors(), transactionMessageFromReader.getReaderId());
        } else if (state instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState pinEntrance = (BaseState.PinEntranceState) state;
            return new BaseState.PinEntranceState(pinEntrance.getReader(), ConnectionSnapshotKt.copy$default(pinEntrance.getCardReader(), CardPresence.NotPresented, null, null, 6, null), pinEntrance.getReaderConfig(), pinEntrance.getTransaction(), pinEntrance.getRetryCount(), pinEntrance.getDescriptors(), pinEntrance.getReaderId());
        }
        return state;
    }

    /**
     * SetApprovedMessageShown arrives from ReaderCommandBasic. Three states for the same
     * transaction end in ApprovedMessageShownState; a mismatch or another state is returned
     * unchanged.
     */
    private final ReaderState onRecordMatched(final ReaderState state, final Action.SetApprovedMessageShown approvedMessageShown) {
        if (state instanceof BaseState.ShowingApprovedMessageState) {
            BaseState.ShowingApprovedMessageState showingApprovedMessage = (BaseState.ShowingApprovedMessageState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(showingApprovedMessage.getTransaction().getId(), approvedMessageShown.getTransactionId())) {
                return new BaseState.ApprovedMessageShownState(showingApprovedMessage.getReader(), showingApprovedMessage.getCardReader(), showingApprovedMessage.getReaderConfig(), showingApprovedMessage.getTransaction(), showingApprovedMessage.getPinDetails(), showingApprovedMessage.getSessionDetails());
            }
        }
        // A card the reader was told to keep no message for (CompletedMessageRegistry's plain answer to
        // the approval) has its approval taken as shown.
        if (state instanceof BaseState.ApprovedState) {
            BaseState.ApprovedState approved = (BaseState.ApprovedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(approved.getTransaction().getId(), approvedMessageShown.getTransactionId())) {
                return new BaseState.ApprovedMessageShownState(approved.getReader(), approved.getCardReader(), approved.getReaderConfig(), approved.getTransaction(), approved.getPinDetails(), approved.getSessionDetails());
            }
        }
        // The approved message on display leads to the same BaseState.ApprovedMessageShownState target as
        // the branch above.
        if (state instanceof DisplayApprovedMessageState) {
            DisplayApprovedMessageState showingApprovedMessage2 = (DisplayApprovedMessageState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(showingApprovedMessage2.getTransaction().getId(), approvedMessageShown.getTransactionId())) {
                return new BaseState.ApprovedMessageShownState(showingApprovedMessage2.getReader(), showingApprovedMessage2.getCardReader(), showingApprovedMessage2.getReaderConfig(), showingApprovedMessage2.getTransaction(), showingApprovedMessage2.getPinDetails(), showingApprovedMessage2.getSessionDetails());
            }
        }
        return state;
    }

    private final ReaderState applyCardPresence(final ReaderState state, final Container response) {
        // Reached for reply id 258. A reply without status 0 and a one-byte payload turns any
        // state into the UnknownState singleton.
        if (response.getStatus() == 0 && response.getPayloadLength() == 1) {
            // A single status byte: 1 while a card is inserted.
            CardPresence presence = response.get(0) == 1 ? CardPresence.CardInserted : CardPresence.NotPresented;
            // Example: payload [1] in WaitingCardStatusState gives CardPresentStatusState with
            // CardInserted, and payload [0] gives NotPresented.
            if (state instanceof BaseState.WaitingCardStatusState) {
                BaseState.WaitingCardStatusState checkingCardStatus = (BaseState.WaitingCardStatusState) state;
                return new BaseState.CardPresentStatusState(checkingCardStatus.getReader(), ConnectionSnapshotKt.copy$default(checkingCardStatus.getCardReader(), presence, null, null, 6, null), checkingCardStatus.getReaderConfig(), checkingCardStatus.getTransaction(), checkingCardStatus.getPinDetails(), checkingCardStatus.getSessionDetails());
            } else if (state instanceof BaseState.FetchingCardPresenceStatsState) {
                BaseState.FetchingCardPresenceStatsState fetchingCardPresenceStats = (BaseState.FetchingCardPresenceStatsState) state;
                CardReader status = ConnectionSnapshotKt.copy$default(fetchingCardPresenceStats.getCardReader(), presence, null, null, 6, null);
                // This ends the status round that starts in FetchingBatteryStatsState: with
                // presence known, the reader is configured.
                return new BaseState.ConfiguredState(fetchingCardPresenceStats.getReader(), status, fetchingCardPresenceStats.getReaderConfig());
            } else if (state instanceof BaseState.CheckingCardBeforeTransactionState) {
                BaseState.CheckingCardBeforeTransactionState checkingCard = (BaseState.CheckingCardBeforeTransactionState) state;
                return new BaseState.TransactionInitializingAltState(checkingCard.getReaderInfo(), ConnectionSnapshotKt.copy$default(checkingCard.getStatus(), presence, null, null, 6, null), checkingCard.getSession(), checkingCard.getTransaction(), checkingCard.getPayload(), checkingCard.getContext(), checkingCard.getPendingFailure(), checkingCard.getPendingRejection());
            } else if (state instanceof BaseState.TransactionInitializingState) {
                // The card check before the transaction: the start command goes out next.
                BaseState.TransactionInitializingState checkingCard = (BaseState.TransactionInitializingState) state;
                return new BaseState.TransactionInitializingAltState(checkingCard.getReader(), ConnectionSnapshotKt.copy$default(checkingCard.getCardReader(), presence, null, null, 6, null), checkingCard.getReaderConfig(), checkingCard.getTransaction(), checkingCard.getDescriptors(), checkingCard.getReaderId(), checkingCard.getAmount(), checkingCard.getError());
            } else if (!(state instanceof BaseState.UnknownState)) {
                throw new UnsupportedCommandError(state, response);
            }
            return state;
        }
        return BaseState.UnknownState.INSTANCE;
    }

    /**
     * Rotate (SetFinalAmount, from ReaderReply) moves HasGratuityValueState or
     * InstallmentSelectedState for the same transaction to HasFinalAmountState with the action's
     * transaction. Other cases go to failIfUnsupported. reduceStartLoad then begins fetching
     * descriptors from HasFinalAmountState.
     */
    private final ReaderState applyVerifiedPayload(final ReaderState state, final Action.Rotate rotate) {
        if (state instanceof BaseState.HasGratuityValueState) {
            BaseState.HasGratuityValueState hasGratuityValue = (BaseState.HasGratuityValueState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(hasGratuityValue.getTransaction().getId(), rotate.getTransaction().getId())) {
                return new BaseState.HasFinalAmountState(hasGratuityValue.getReader(), hasGratuityValue.getCardReader(), hasGratuityValue.getReaderConfig(), rotate.getTransaction());
            }
        }
        if (state instanceof BaseState.InstallmentSelectedState) {
            BaseState.InstallmentSelectedState installmentSelected = (BaseState.InstallmentSelectedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(installmentSelected.getTransaction().getId(), rotate.getTransaction().getId())) {
                return new BaseState.HasFinalAmountState(installmentSelected.getReader(), installmentSelected.getCardReader(), installmentSelected.getReaderConfig(), rotate.getTransaction());
            }
        }
        return failIfUnsupported(state, rotate);
    }

    /**
     * Reached for reply ids 33431 (online true) and 33432 (false). ReadyState and
     * WaitingForAmountState record the flag in their snapshot; withConnection$default with 2
     * leaves its second parameter at the default, so the 0 given is not used. Other states are
     * unchanged.
     */
    private final ReaderState applyOnlineFlag(final ReaderState state, final boolean online) {
        if (state instanceof BaseState.ReadyState) {
            BaseState.ReadyState readyState = (BaseState.ReadyState) state;
            return new BaseState.ReadyState(readyState.getReader(), ConnectionSnapshotKt.withConnection$default(readyState.getCardReader(), online, 0, 2, null), readyState.getReaderConfig());
        } else if (state instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waitingForAmount = (BaseState.WaitingForAmountState) state;
            return new BaseState.WaitingForAmountState(waitingForAmount.getReader(), ConnectionSnapshotKt.withConnection$default(waitingForAmount.getCardReader(), online, 0, 2, null), waitingForAmount.getReaderConfig());
        }
        return state;
    }

    /**
     * SetGratuityValue fixes the transaction after the gratuity step. TransactionStartedState,
     * GratuityProvidedState or GratuityProvidedDefaultState for the same id becomes
     * HasGratuityValueState with the action's transaction. Other cases go to failIfUnsupported.
     */
    private final ReaderState applyAcceptedRecord(final ReaderState state, final Action.SetGratuityValue setGratuityValue) {
        if (state instanceof BaseState.TransactionStartedState) {
            BaseState.TransactionStartedState transactionStarted = (BaseState.TransactionStartedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionStarted.getTransaction().getId(), setGratuityValue.getTransaction().getId())) {
                return new BaseState.HasGratuityValueState(transactionStarted.getReader(), transactionStarted.getCardReader(), transactionStarted.getReaderConfig(), setGratuityValue.getTransaction());
            }
        }
        if (state instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState gratuityProvided = (BaseState.GratuityProvidedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(gratuityProvided.getTransaction().getId(), setGratuityValue.getTransaction().getId())) {
                return new BaseState.HasGratuityValueState(gratuityProvided.getReader(), gratuityProvided.getCardReader(), gratuityProvided.getReaderConfig(), setGratuityValue.getTransaction());
            }
        }
        if (state instanceof BaseState.GratuityProvidedDefaultState) {
            BaseState.GratuityProvidedDefaultState gratuityProvidedDefault = (BaseState.GratuityProvidedDefaultState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(gratuityProvidedDefault.getTransaction().getId(), setGratuityValue.getTransaction().getId())) {
                return new BaseState.HasGratuityValueState(gratuityProvidedDefault.getReader(), gratuityProvidedDefault.getCardReader(), gratuityProvidedDefault.getReaderConfig(), setGratuityValue.getTransaction());
            }
        }
        return failIfUnsupported(state, setGratuityValue);
    }

    /**
     * The receivedBytes buffer is replaced with kotlin.collections.CollectionsKt.T of the old buffer and the reply bytes
     * only when a request was sent and the reply has the same type. A null sent container or a
     * mismatched type leaves this batch state as it was.
     */
    private final ReaderState updateCommandData(final BaseState.ConfigurationBatchState configurationBatchState, final Container sent, final Container received) {
        // Example: results [r1] and a matching reply r2 give a new batch state holding [r1, r2],
        // with configuration, commands and reader id kept.
        if ((sent != null && sent.getType() == received.getType() ? 1 : 0) != 0) {
            return new BaseState.ConfigurationBatchState(configurationBatchState.getReader(), configurationBatchState.getConfiguration(), configurationBatchState.getCommands(), kotlin.collections.CollectionsKt.plus(configurationBatchState.getResults(), received.getBytes()), configurationBatchState.getReaderId());
        }
        return configurationBatchState;
    }

    /**
     * Load (from ChunksCommand). A FetchDescriptorsBatchRequestState, which holds a cancel error,
     * is declined with that error. A FetchDescriptorsBatchState becomes HasDescriptorsState with
     * the action's descriptors, not the results collected during the batch. Other states go to
     * failIfUnsupported.
     */
    private final ReaderState applyRetryState(final ReaderState state, final Action.Load load) {
        if (state instanceof BaseState.FetchDescriptorsBatchRequestState) {
            BaseState.FetchDescriptorsBatchRequestState request = (BaseState.FetchDescriptorsBatchRequestState) state;
            return new BaseState.DeclinedState(request.getReader(), request.getCardReader(), request.getReaderConfig(), request.getTransaction(), null, request.getError(), false, 64, null);
        } else if (state instanceof BaseState.FetchDescriptorsBatchState) {
            BaseState.FetchDescriptorsBatchState fetchDescriptorsBatch = (BaseState.FetchDescriptorsBatchState) state;
            return new BaseState.HasDescriptorsState(fetchDescriptorsBatch.getReader(), fetchDescriptorsBatch.getCardReader(), fetchDescriptorsBatch.getReaderConfig(), fetchDescriptorsBatch.getTransaction(), load.getDescriptors());
        }
        return failIfUnsupported(state, load);
    }

    /**
     * Reached for reply id 33182. With status 0, TransactionInitializedState moves to
     * TransactionMessageFromReaderState with OnDeviceCVMRequired, and an existing message state
     * switches to that prompt unless it already shows it. Other states and failed replies are
     * unchanged.
     */
    private final ReaderState applyCvmRequirement(final ReaderState state, final Container response) {
        if (response.getStatus() != 0) {
            return state;
        }
        if (state instanceof BaseState.TransactionInitializedState) {
            BaseState.TransactionInitializedState transactionInitialized = (BaseState.TransactionInitializedState) state;
            return new BaseState.TransactionMessageFromReaderState(transactionInitialized.getReader(), transactionInitialized.getCardReader(), transactionInitialized.getReaderConfig(), transactionInitialized.getTransaction(), SystemUiController.PromptStep.OnDeviceCVMRequired, transactionInitialized.getDescriptors(), transactionInitialized.getReaderId());
        } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState transactionMessageFromReader = (BaseState.TransactionMessageFromReaderState) state;
            if (transactionMessageFromReader.getMessage() != SystemUiController.PromptStep.OnDeviceCVMRequired) {
                return new BaseState.TransactionMessageFromReaderState(transactionMessageFromReader.getReader(), transactionMessageFromReader.getCardReader(), transactionMessageFromReader.getReaderConfig(), transactionMessageFromReader.getTransaction(), SystemUiController.PromptStep.OnDeviceCVMRequired, transactionMessageFromReader.getDescriptors(), transactionMessageFromReader.getReaderId());
            }
            return state;
        }
        return state;
    }

    /**
     * Initialize (SetNotConfiguredState, from ConfigurationNotConfigured) resets a failed
     * configuration to NotConfiguredState; other states go to failIfUnsupported.
     */
    private final ReaderState applyAbort(final ReaderState state, final Action.Initialize initialize) {
        if (state instanceof BaseState.ConfigurationFailedState) {
            return new BaseState.NotConfiguredState(((BaseState.ConfigurationFailedState) state).getReader());
        }
        return failIfUnsupported(state, initialize);
    }

    /**
     * Reached for reply id 257. A failed reply, or reader info without a label or codec, gives
     * InvalidState.
     */
    private final ReaderState applyCompletion2(final ReaderState state, final Container response) {
        if (response.getStatus() != 0) {
            return BaseState.InvalidState.INSTANCE;
        }
        CommandSpec readCardInfo = CommandCodec.readCardInfo(response);
        String label = readCardInfo.getLabel();
        if (label == null || readCardInfo.getCodec() == null) {
            return BaseState.InvalidState.INSTANCE;
        }
        if (state instanceof BaseState.IdentifyingReaderState) {
            // Missing capabilities default to (true, true, true, false, false) before the reader
            // info is built with the MirivoV1 model, sessionId, an unknown color, the label and
            // the codec.
            ReaderCapabilities descriptor = readCardInfo.getDescriptor();
            if (descriptor == null) {
                descriptor = new ReaderCapabilities(true, true, true, false, false);
            }
            return new BaseState.NotConfiguredState(new CardReaderInfo(MirivoModel.MirivoV1, this.sessionId, DeviceColor.Unknown, label, descriptor, readCardInfo.getCodec()));
        } else if (state instanceof BaseState.FetchingBatteryStatsState) {
            BaseState.FetchingBatteryStatsState fetchingBatteryStats = (BaseState.FetchingBatteryStatsState) state;
            // During the status round the reply refreshes the settings: copy$default with 3 keeps
            // the snapshot's first two fields and replaces the third with the reply's settings.
            // Entering the next state sends the 0x102 presence check.
            return new BaseState.FetchingCardPresenceStatsState(fetchingBatteryStats.getReader(), fetchingBatteryStats.getReaderConfig(), ConnectionSnapshotKt.copy$default(fetchingBatteryStats.getCardReader(), null, null, readCardInfo.getSettings(), 3, null));
        }
        // Other states ignore the reply.
        return state;
    }

    /**
     * Hover starts the switch to ready from ConfiguredState or WaitingForAmountState, carrying
     * the hover value. States already switching are returned unchanged, so a repeated Hover is
     * harmless.
     */
    private final ReaderState applyApprovalTransition(final ReaderState state, final Action.Hover hover) {
        // Entering SwitchingToReadyState sends the hover value as 0x501 text, and a 1281 reply
        // then makes the reader ReadyState.
        if (state instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState statusFetched = (BaseState.ConfiguredState) state;
            return new BaseState.SwitchingToReadyState(statusFetched.getReader(), statusFetched.getCardReader(), statusFetched.getReaderConfig(), hover.getValue());
        } else if (state instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waitingForAmount = (BaseState.WaitingForAmountState) state;
            return new BaseState.SwitchingToReadyState(waitingForAmount.getReader(), waitingForAmount.getCardReader(), waitingForAmount.getReaderConfig(), hover.getValue());
        } else if (!(state instanceof BaseState.SwitchingToReadyState ? true : state instanceof BaseState.SwitchingToWaitingForAmountState)) {
            return failIfUnsupported(state, hover);
        }
        return state;
    }

    private final ReaderState advanceState(final ReaderState state, final Container container) {
        // Reached for reply id 1281 (0x501), the frame onStateTransition uses for on-screen text.
        // A failed reply gives UnknownState; a clean one closes whichever text or switching step
        // was in progress.
        if (container.getStatus() != 0) {
            return BaseState.UnknownState.INSTANCE;
        }
        // The configuration start and failure texts lead to ConfigurationStartedState and
        // ConfigurationFailedState.
        if (state instanceof BaseState.ConfigurationStartingState) {
            BaseState.ConfigurationStartingState configurationStarting = (BaseState.ConfigurationStartingState) state;
            return new BaseState.ConfigurationStartedState(configurationStarting.getReader(), configurationStarting.getConfiguration());
        } else if (state instanceof BaseState.ConfigurationFailingState) {
            BaseState.ConfigurationFailingState configurationFailing = (BaseState.ConfigurationFailingState) state;
            return new BaseState.ConfigurationFailedState(configurationFailing.getReader(), configurationFailing.getError());
        } else if (state instanceof BaseState.SwitchingToReadyState) {
            BaseState.SwitchingToReadyState switchingToReady = (BaseState.SwitchingToReadyState) state;
            return new BaseState.ReadyState(switchingToReady.getReader(), switchingToReady.getCardReader(), switchingToReady.getReaderConfig());
        } else if (state instanceof BaseState.SwitchingToWaitingForAmountState) {
            BaseState.SwitchingToWaitingForAmountState switchingToWaitingForAmount = (BaseState.SwitchingToWaitingForAmountState) state;
            return new BaseState.WaitingForAmountState(switchingToWaitingForAmount.getReader(), switchingToWaitingForAmount.getCardReader(), switchingToWaitingForAmount.getReaderConfig());
        } else if (state instanceof BaseState.ShowingPaymentCanceledMessageState) {
            BaseState.ShowingPaymentCanceledMessageState showingPaymentCanceledMessage = (BaseState.ShowingPaymentCanceledMessageState) state;
            return new BaseState.PaymentCanceledMessageShownState(showingPaymentCanceledMessage.getReader(), showingPaymentCanceledMessage.getCardReader(), showingPaymentCanceledMessage.getReaderConfig(), showingPaymentCanceledMessage.getTransaction(), showingPaymentCanceledMessage.getError());
        } else if (state instanceof BaseState.DisplayApprovedMessageState) {
            BaseState.DisplayApprovedMessageState displayApprovedMessage = (BaseState.DisplayApprovedMessageState) state;
            return new BaseState.ShowingApprovedMessageState(displayApprovedMessage.getReader(), displayApprovedMessage.getCardReader(), displayApprovedMessage.getReaderConfig(), displayApprovedMessage.getTransaction(), displayApprovedMessage.getPinDetails(), displayApprovedMessage.getSessionDetails());
        } else if (state instanceof BaseState.ShowingThankYouMessageState) {
            BaseState.ShowingThankYouMessageState showingThankYouMessage = (BaseState.ShowingThankYouMessageState) state;
            return new BaseState.ThankYouMessageShownState(showingThankYouMessage.getReader(), showingThankYouMessage.getCardReader(), showingThankYouMessage.getReaderConfig(), showingThankYouMessage.getTransaction(), showingThankYouMessage.getPinDetails(), showingThankYouMessage.getSessionDetails());
        } else if (state instanceof BaseState.SwitchingToUpdatingState) {
            BaseState.SwitchingToUpdatingState switchingToUpdating = (BaseState.SwitchingToUpdatingState) state;
            return new BaseState.UpdateStartedState(switchingToUpdating.getReader(), switchingToUpdating.getCardReader(), switchingToUpdating.getReaderConfig());
        } else if (state instanceof BaseState.ShowingGratuityErrorMessageState) {
            // A gratuity error message with a cancel error set by reduceLoadResult ends declined.
            // Without one it becomes GratuityErrorMessageShownState, from which
            // applyCardTransaction can ask for the gratuity again.
            BaseState.ShowingGratuityErrorMessageState showingGratuityErrorMessage = (BaseState.ShowingGratuityErrorMessageState) state;
            if (showingGratuityErrorMessage.getError() != null) {
                return new BaseState.DeclinedState(showingGratuityErrorMessage.getReader(), showingGratuityErrorMessage.getCardReader(), showingGratuityErrorMessage.getReaderConfig(), showingGratuityErrorMessage.getTransaction(), null, showingGratuityErrorMessage.getError(), false, 64, null);
            }
            return new BaseState.GratuityErrorMessageShownState(showingGratuityErrorMessage.getReader(), showingGratuityErrorMessage.getCardReader(), showingGratuityErrorMessage.getReaderConfig(), showingGratuityErrorMessage.getTransaction(), showingGratuityErrorMessage.getCurrency(), showingGratuityErrorMessage.getGratuityError());
        } else if (state instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            // Same pattern for installments: with no error the flow continues to
            // WaitingForInstallmentState, and an error set by reduceLoadResult declines the
            // payment.
            BaseState.ShowingWaitingForInstallmentMessageState showingWaitingForInstallmentMessage = (BaseState.ShowingWaitingForInstallmentMessageState) state;
            if (showingWaitingForInstallmentMessage.getError() == null) {
                return new BaseState.WaitingForInstallmentState(showingWaitingForInstallmentMessage.getReader(), showingWaitingForInstallmentMessage.getCardReader(), showingWaitingForInstallmentMessage.getReaderConfig(), showingWaitingForInstallmentMessage.getTransaction(), showingWaitingForInstallmentMessage.getInstallments());
            }
            return new BaseState.DeclinedState(showingWaitingForInstallmentMessage.getReader(), showingWaitingForInstallmentMessage.getCardReader(), showingWaitingForInstallmentMessage.getReaderConfig(), showingWaitingForInstallmentMessage.getTransaction(), null, showingWaitingForInstallmentMessage.getError(), false, 64, null);
        } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
            BaseState.ShowingRemoveCardMessageState showingRemoveCardMessage = (BaseState.ShowingRemoveCardMessageState) state;
            return new BaseState.RemoveCardMessageShownState(showingRemoveCardMessage.getReader(), showingRemoveCardMessage.getCardReader(), showingRemoveCardMessage.getReaderConfig(), showingRemoveCardMessage.getTransaction(), showingRemoveCardMessage.getPinDetails(), showingRemoveCardMessage.getSessionDetails());
        }
        // Other states ignore the reply.
        return state;
    }

    /**
     * Seek (SetTransactionValidated, from PaymentSessionResult). TransactionValidatingState for
     * the same id becomes TransactionValidatedState with the backend's details, keeping its valid
     * flag. Other cases are unchanged.
     */
    private final ReaderState applyAdjustment(final ReaderState state, final Action.Seek seek) {
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidating = (BaseState.TransactionValidatingState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionValidating.getTransaction().getId(), seek.getTransactionId())) {
                return new BaseState.TransactionValidatedState(transactionValidating.getReader(), transactionValidating.getCardReader(), transactionValidating.getReaderConfig(), transactionValidating.getTransaction(), transactionValidating.getPinDetails(), seek.getValidation(), transactionValidating.isValid());
            }
        }
        return state;
    }

    /**
     * Same reply guard as updateCommandData. During a batch fetch, the descriptor hashes are
     * rebuilt with kotlin.collections.CollectionsKt.T. A matching reply in the request state ends in DeclinedState.
     */
    private final ReaderState refreshAmount(final DescriptorFetch state, final Container sent, final Container received) {
        // Example: a FetchDescriptorsBatchState with results [d1] and a matching reply d2 holds
        // [d1, d2] afterwards, with its commands kept.
        if ((sent != null && sent.getType() == received.getType() ? 1 : 0) != 0) {
            if (state instanceof BaseState.FetchDescriptorsBatchState) {
                BaseState.FetchDescriptorsBatchState fetchDescriptorsBatch = (BaseState.FetchDescriptorsBatchState) state;
                return new BaseState.FetchDescriptorsBatchState(state.getReader(), state.getCardReader(), state.getReaderConfig(), state.getTransaction(), fetchDescriptorsBatch.getCommands(), kotlin.collections.CollectionsKt.plus(fetchDescriptorsBatch.getResults(), received.getBytes()));
            } else if (state instanceof BaseState.FetchDescriptorsBatchRequestState) {
                return new BaseState.DeclinedState(state.getReader(), state.getCardReader(), state.getReaderConfig(), state.getTransaction(), null, ((BaseState.FetchDescriptorsBatchRequestState) state).getError(), false, 64, null);
            }
        }
        return state;
    }

    /**
     * Navigate is accepted only from ConfiguredState, which switches to updating and carries
     * the action's message.
     */
    private final ReaderState applyReversal(final ReaderState state, final Action.Navigate navigate) {
        // Entering SwitchingToUpdatingState sends the message as 0x501 text, and a 1281 reply
        // starts the update as UpdateStartedState.
        if (state instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState statusFetched = (BaseState.ConfiguredState) state;
            return new BaseState.SwitchingToUpdatingState(statusFetched.getReader(), statusFetched.getCardReader(), statusFetched.getReaderConfig(), navigate.getMessage());
        }
        return failIfUnsupported(state, navigate);
    }

    private final ReaderState updateTransactionData(final BaseState.FetchUpdateDescriptorsBatchState fetchUpdateDescriptorsBatchState, final Container sent, final Container received) {
        // Same guard as updateCommandData: a matching reply's bytes are appended to results, and
        // update state, commands and reader id are kept.
        if ((sent != null && sent.getType() == received.getType() ? 1 : 0) != 0) {
            return new BaseState.FetchUpdateDescriptorsBatchState(fetchUpdateDescriptorsBatchState.getReader(), fetchUpdateDescriptorsBatchState.getUpdateState(), fetchUpdateDescriptorsBatchState.getCommands(), kotlin.collections.CollectionsKt.plus(fetchUpdateDescriptorsBatchState.getResults(), received.getBytes()), fetchUpdateDescriptorsBatchState.getReaderId());
        }
        return fetchUpdateDescriptorsBatchState;
    }

    /**
     * SetValidationFailed (from ReaderSessionResult) applies to TransactionValidatingState for the
     * same id. The state's last flag, which reduceUpdateState sets to true when the transport
     * disconnects, is read here as isValid. A set flag leads to
     * TransactionFailedDetachedFromReaderState; a clear flag declines the payment and keeps the
     * PIN details. Other cases are unchanged.
     */
    private final ReaderState applyFallback(final ReaderState state, final Action.SetValidationFailed setValidationFailed) {
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidating = (BaseState.TransactionValidatingState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionValidating.getTransaction().getId(), setValidationFailed.getTransactionId())) {
                if (transactionValidating.isValid()) {
                    return new BaseState.TransactionFailedDetachedFromReaderState(transactionValidating.getReader(), transactionValidating.getCardReader(), transactionValidating.getReaderConfig(), transactionValidating.getTransaction(), transactionValidating.getPinDetails(), setValidationFailed.getFailure());
                }
                return new BaseState.DeclinedState(transactionValidating.getReader(), transactionValidating.getCardReader(), transactionValidating.getReaderConfig(), transactionValidating.getTransaction(), transactionValidating.getPinDetails(), setValidationFailed.getFailure(), false, 64, null);
            }
            return state;
        }
        return state;
    }

    /**
     * The backend asks to run a validating transaction again (a timeout it may retry, or a card it
     * challenges): with the same id, a valid one ends as TransactionValidationFailedState, any other
     * starts over at HasFinalAmountState with the action's transaction. Otherwise nothing changes.
     */
    private final ReaderState applyRestart(final ReaderState state, final Action.Restart restart) {
        // When the flag is clear, HasFinalAmountState is rebuilt from the action's transaction,
        // and reduceStartLoad can fetch descriptors from there again.
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidating = (BaseState.TransactionValidatingState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionValidating.getTransaction().getId(), restart.getTransaction().getId())) {
                if (transactionValidating.isValid()) {
                    return new BaseState.TransactionValidationFailedState(transactionValidating.getReader(), transactionValidating.getCardReader(), transactionValidating.getReaderConfig(), transactionValidating.getTransaction());
                }
                return new BaseState.HasFinalAmountState(transactionValidating.getReader(), transactionValidating.getCardReader(), transactionValidating.getReaderConfig(), restart.getTransaction());
            }
        }
        return state;
    }

    private final ReaderState applyOnlineResult(final ReaderState state, final Container response) {
        // Reached for reply id 1025, after the stored start command went out on entering
        // TransactionInitializingAltState. A failed reply gives
        // TransactionInitializationFailedState. A clean reply with a cancel error set by
        // reduceLoadResult gives TransactionRejectedState; otherwise the transaction is
        // initialized. Any other state throws UnsupportedCommandError.
        if (state instanceof BaseState.TransactionInitializingAltState) {
            if (response.getStatus() != 0) {
                BaseState.TransactionInitializingAltState transactionInitializingAlt = (BaseState.TransactionInitializingAltState) state;
                return new BaseState.TransactionInitializationFailedState(transactionInitializingAlt.getReader(), transactionInitializingAlt.getCardReader(), transactionInitializingAlt.getReaderConfig(), transactionInitializingAlt.getTransaction());
            } else if (((BaseState.TransactionInitializingAltState) state).getError() != null) {
                BaseState.TransactionInitializingAltState transactionInitializingAlt2 = (BaseState.TransactionInitializingAltState) state;
                return new BaseState.TransactionRejectedState(transactionInitializingAlt2.getReader(), transactionInitializingAlt2.getCardReader(), transactionInitializingAlt2.getReaderConfig(), transactionInitializingAlt2.getTransaction(), ((BaseState.TransactionInitializingAltState) state).getError(), false, null, 64, null);
            } else {
                BaseState.TransactionInitializingAltState transactionInitializingAlt3 = (BaseState.TransactionInitializingAltState) state;
                return new BaseState.TransactionInitializedState(transactionInitializingAlt3.getReader(), transactionInitializingAlt3.getCardReader(), transactionInitializingAlt3.getReaderConfig(), transactionInitializingAlt3.getTransaction(), transactionInitializingAlt3.getDescriptors(), transactionInitializingAlt3.getReaderId());
            }
        }
        throw new UnsupportedCommandError(state, response);
    }

/**
 * Reduces reader actions and command responses to the next reader state.
 */
    @NotNull
    private final ReaderState onUnfocus(@NotNull ReaderState state, @NotNull Action.Unfocus action) {
        // Initializing and Idle go to Closing with the action's value. Closed and Closing are left
        // as they are, and other states go to failIfUnsupported.
        if (state instanceof BaseState.Initializing) {
            BaseState.Initializing initializing = (BaseState.Initializing) state;
            state = new BaseState.Closing(initializing.getTransaction(), initializing.getStage(), initializing.getSession(), action.getValue());
        } else if (state instanceof BaseState.Idle) {
            BaseState.Idle idle = (BaseState.Idle) state;
            state = new BaseState.Closing(idle.getTransaction(), idle.getStage(), idle.getSession(), action.getValue());
        } else if (!(state instanceof BaseState.Closed) && !(state instanceof BaseState.Closing)) {
            state = failIfUnsupported(state, action);
        }
        return state;
    }

    @NotNull
    private final ReaderState applyCardDataResponse(@NotNull ReaderState state, @NotNull Container command) {
        // Reached for reply id 1180. A reply that is invalid or has a non-zero status gives the
        // InvalidResponse singleton.
        if (command.isValid() && command.getStatus() == 0) {
            // Four card states become CardDataReceived: the track records read from the reply are
            // added as tags, the payment method is read from it, and its bytes start the response
            // list.
            if (state instanceof BaseState.WaitingForCard) {
                BaseState.WaitingForCard current = (BaseState.WaitingForCard) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTrackRecords(command)), current.getParameters(),
                        CommandCodec.readPaymentMethod(command, null), kotlin.collections.CollectionsKt.listOf(command.getBytes()), current.getExtras());
            } else if (state instanceof BaseState.WaitingForCardRetry) {
                BaseState.WaitingForCardRetry current = (BaseState.WaitingForCardRetry) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTrackRecords(command)), current.getParameters(),
                        CommandCodec.readPaymentMethod(command, null), kotlin.collections.CollectionsKt.listOf(command.getBytes()), current.getExtras());
            } else if (state instanceof BaseState.CardInserted) {
                BaseState.CardInserted current = (BaseState.CardInserted) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTrackRecords(command)), current.getParameters(),
                        CommandCodec.readPaymentMethod(command, null), kotlin.collections.CollectionsKt.listOf(command.getBytes()), current.getExtras());
            } else if (state instanceof BaseState.CardTapped) {
                BaseState.CardTapped current = (BaseState.CardTapped) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTrackRecords(command)), current.getParameters(),
                        CommandCodec.readPaymentMethod(command, null), kotlin.collections.CollectionsKt.listOf(command.getBytes()), current.getExtras());
            } else {
                // CardDataComplete is returned as it came; other states throw
                // UnsupportedCommandError.
                if (!(state instanceof BaseState.CardDataComplete)) {
                    throw new UnsupportedCommandError(state, command);
                }
                ((BaseState.CardDataComplete) state).getTransactionState().withTags(CommandCodec.readTrackRecords(command));
            }
            return state;
        }
        return BaseState.InvalidResponse.INSTANCE;
    }

    /**
     * Only a CardInsertedEvent.Pending whose transaction id passes kotlin.jvm.internal.Intrinsics.a against the action's
     * id moves to CardEntryUpdated. Every other case returns the state unchanged rather than
     * failing.
     */
    @NotNull
    private final ReaderState onFilterUpdate(@NotNull ReaderState state, @NotNull Action.FilterUpdate action) {
        if (state instanceof BaseState.TransactionStep) {
            BaseState.TransactionStep pending = (BaseState.TransactionStep) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(pending.getTransactionState().getTransactionId(), action.getTransactionId())) {
                state = new BaseState.CardEntryUpdated(pending.getTransaction(), pending.getStage(), pending.getSession(),
                        pending.getTransactionState(), pending.getData(), pending.getExtras(), action.getValue());
            }
        }
        return state;
    }

    @NotNull
    private final ReaderState appendChunkResponse(@NotNull BaseState.CollectingChunks state, @Nullable Container previous, @NotNull Container command) {
        // previous is not read. The command is appended to the response list, and the state
        // becomes CollectingResponses with its chunks kept.
        return new BaseState.CollectingResponses(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), state.getChunks(), kotlin.collections.CollectionsKt.plus(state.getResponses(), command));
    }

    /**
     * Only AwaitingReceipt passes, and only when kotlin.jvm.internal.Intrinsics.a accepts its transaction id and the
     * action's id. Unlike onFilterUpdate and onMute, a failed check is not ignored but goes to
     * failIfUnsupported.
     */
    @NotNull
    private final ReaderState onResume(@NotNull ReaderState state, @NotNull Action.Resume action) {
        if (state instanceof BaseState.AwaitingReceipt) {
            BaseState.AwaitingReceipt awaiting = (BaseState.AwaitingReceipt) state;
            // ReceiptReady takes the action's value and details; the trailing null with 512 leaves
            // the tenth parameter at its declared default.
            if (kotlin.jvm.internal.Intrinsics.areEqual(awaiting.getTransactionState().getTransactionId(), action.getTransactionId())) {
                return new BaseState.ReceiptReady(awaiting.getTransaction(), awaiting.getStage(), awaiting.getSession(),
                        awaiting.getTransactionState(), awaiting.getData(), awaiting.getExtras(), awaiting.getOptions(),
                        action.getValue(), action.getDetails(), null, 512, null);
            }
        }
        return failIfUnsupported(state, action);
    }

    @NotNull
    private final ReaderState appendResponse(@NotNull BaseState.CollectingResponses state, @Nullable Container previous, @NotNull Container command) {
        // Same as appendChunkResponse but starting from CollectingResponses; previous is not read
        // here either.
        return new BaseState.CollectingResponses(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), state.getChunks(), kotlin.collections.CollectionsKt.plus(state.getResponses(), command));
    }

    /**
     * The approval's text (a contactless read): the approval (ApprovedState) whose transaction id matches moves to
     * showing it. When kotlin.jvm.internal.Intrinsics.a rejects the ids, or the state is not ApprovedState, the state is
     * returned unchanged with no error.
     */
    @NotNull
    private final ReaderState onMute(@NotNull ReaderState state, @NotNull Action.Mute action) {
        if (state instanceof BaseState.ApprovedState) {
            BaseState.ApprovedState approved = (BaseState.ApprovedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(approved.getTransaction().getId(), action.getTransactionId())) {
                // Entering DisplayApprovedMessageState sends its receipt text. The 1281 reply
                // moves it to ShowingApprovedMessageState, and SetApprovedMessageShown then ends
                // in ApprovedMessageShownState.
                return new BaseState.DisplayApprovedMessageState(approved.getReader(), approved.getCardReader(), approved.getReaderConfig(),
                        approved.getTransaction(), approved.getPinDetails(), approved.getSessionDetails(), action.getMessage());
            }
        }
        return state;
    }

    /**
     * Example: a previous id of 7 and a command id of 7 append the bytes to chunks and switch to
     * CollectingChunks. A different id, or no previous, appends the container to responses and
     * keeps collecting records.
     */
    @NotNull
    private final ReaderState appendRecordResponse(@NotNull BaseState.CollectingRecords state, @Nullable Container previous, @NotNull Container command) {
        // A response with the same command code as the previous one continues its data
        return previous != null && previous.getId() == command.getId()
                ? new BaseState.CollectingChunks(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), kotlin.collections.CollectionsKt.plus(state.getChunks(), command.getBytes()), state.getResponses())
                : new BaseState.CollectingRecords(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), state.getChunks(), kotlin.collections.CollectionsKt.plus(state.getResponses(), command), state.getExpected());
    }

    @NotNull
    private final ReaderState onBlur(@NotNull ReaderState state, @NotNull Action.Blur action) {
        // "StartTransaction": a ready reader, or one waiting for the amount, starts the transaction.
        if (state instanceof BaseState.ReadyState) {
            // The new TransactionStartedState carries the action's transaction. From there the
            // gratuity is requested (applyCardTransaction) or set (applyAcceptedRecord).
            BaseState.ReadyState ready = (BaseState.ReadyState) state;
            return new BaseState.TransactionStartedState(ready.getReader(), ready.getCardReader(), ready.getReaderConfig(), action.getTransaction());
        }
        if (state instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waiting = (BaseState.WaitingForAmountState) state;
            return new BaseState.TransactionStartedState(waiting.getReader(), waiting.getCardReader(), waiting.getReaderConfig(), action.getTransaction());
        }
        // A transaction step for the same id becomes MessageFromReader with the action's
        // transaction. Other states, other ids included, are returned unchanged.
        if (state instanceof BaseState.TransactionStep) {
            BaseState.TransactionStep payment = (BaseState.TransactionStep) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(payment.getTransactionState().getTransactionId(), action.getTransaction().getId())) {
                state = new BaseState.MessageFromReader(payment.getTransaction(), payment.getStage(), payment.getSession(),
                        payment.getTransactionState(), payment.getData(), payment.getExtras(), action.getTransaction());
            }
        }
        return state;
    }

    @NotNull
    private final ReaderState applySelectionResponse(@NotNull ReaderState state, @NotNull Container command) {
        // The reply to the cancel sent by TransactionCancelingState (as the pinpad driver takes it).
        if (state instanceof BaseState.TransactionCancelingState) {
            BaseState.TransactionCancelingState canceling = (BaseState.TransactionCancelingState) state;
            // 0x403, which the canceling and PIN-cancel states send, is 1027 in decimal, the id
            // routed here.
            return new BaseState.TransactionCanceledState(canceling.getReader(), canceling.getCardReader(), canceling.getReaderConfig(),
                    canceling.getTransaction(), canceling.getCancelReason(), canceling.getCancelOrigin());
        }
        // A first selection yields ApplicationSelected with the reply bytes and the flag at its
        // default (64); a reselection sets the flag to true. SelectionAccepted and
        // SelectionSkipped stay, and other states throw UnsupportedCommandError.
        if (state instanceof BaseState.SelectingApplication) {
            BaseState.SelectingApplication selecting = (BaseState.SelectingApplication) state;
            state = new BaseState.ApplicationSelected(selecting.getTransaction(), selecting.getStage(), selecting.getSession(),
                    selecting.getTransactionState(), selecting.getData(), kotlin.collections.CollectionsKt.listOf(command.getBytes()), false, 64, null);
        } else if (state instanceof BaseState.ReselectingApplication) {
            BaseState.ReselectingApplication reselecting = (BaseState.ReselectingApplication) state;
            state = new BaseState.ApplicationSelected(reselecting.getTransaction(), reselecting.getStage(), reselecting.getSession(),
                    reselecting.getTransactionState(), reselecting.getData(), kotlin.collections.CollectionsKt.listOf(command.getBytes()), true);
        } else if (!(state instanceof BaseState.SelectionAccepted) && !(state instanceof BaseState.SelectionSkipped)) {
            throw new UnsupportedCommandError(state, command);
        }
        return state;
    }

    /**
     * Only the tip the reader gave (GratuityProvided), for the same transaction, moves to ShowingGratuityErrorMessage
     * carrying the action's message and the refusal its text tells (a total below the bill, Capped, or a tip over the cap,
     * Limited: GratuityReaderRegistry). Every other case returns the state unchanged.
     */
    @NotNull
    private final ReaderState onShowGratuityErrorMessage(@NotNull ReaderState state, @NotNull Action.ShowGratuityErrorMessage action) {
        if (state instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState provided = (BaseState.GratuityProvidedState) state;
            // The gratuity error is chosen from the type of the action's error: a
            // DeviceInfoByResource gives TooLow, anything else TooHigh. The cancel-error slot
            // starts as null, and entering the state sends the message as text.
            if (kotlin.jvm.internal.Intrinsics.areEqual(provided.getTransaction().getId(), action.getTransactionId())) {
                state = new BaseState.ShowingGratuityErrorMessageState(provided.getReader(), provided.getCardReader(), provided.getReaderConfig(),
                        provided.getTransaction(), provided.getCurrency(), provided.getPercentage(), provided.isEnabled(),
                        action.getError() instanceof DeviceInfo.DeviceInfoByResource ? new GratuityError.TooLow() : new GratuityError.TooHigh(), action.getMessage(), null);
            }
        }
        return state;
    }

    @NotNull
    private final ReaderState applyStatusByte(@NotNull ReaderState state, @NotNull Container command) {
        // Reached for reply id 1183. A reply without status 0 and a one-byte payload gives
        // InvalidResponse. Otherwise its byte replaces the status field of the four states that
        // take it, and other states throw UnsupportedCommandError.
        if (command.getStatus() == 0 && command.getPayloadLength() == 1) {
            byte value = command.get(0);
            BaseState next;
            if (state instanceof BaseState.CardInserted) {
                BaseState.CardInserted inserted = (BaseState.CardInserted) state;
                next = new BaseState.CardInserted(inserted.getTransaction(), inserted.getStage(), inserted.getSession(),
                        inserted.getTransactionState(), value, inserted.getParameters(), inserted.getExtras());
            } else if (state instanceof BaseState.SelectingApplication) {
                BaseState.SelectingApplication selecting = (BaseState.SelectingApplication) state;
                next = new BaseState.SelectingApplication(selecting.getTransaction(), selecting.getStage(), selecting.getSession(),
                        selecting.getTransactionState(), value, selecting.getData());
            } else if (state instanceof BaseState.CardSwiped) {
                BaseState.CardSwiped swiped = (BaseState.CardSwiped) state;
                next = new BaseState.CardSwiped(swiped.getTransaction(), swiped.getStage(), swiped.getSession(),
                        swiped.getTransactionState(), value, swiped.getParameters(), swiped.getExtras());
            } else {
                if (!(state instanceof BaseState.SelectingContactlessApplication)) {
                    throw new UnsupportedCommandError(state, command);
                }
                BaseState.SelectingContactlessApplication selecting = (BaseState.SelectingContactlessApplication) state;
                next = new BaseState.SelectingContactlessApplication(selecting.getTransaction(), selecting.getStage(), selecting.getSession(),
                        selecting.getTransactionState(), value, selecting.getData());
            }
            return next;
        }
        return BaseState.InvalidResponse.INSTANCE;
    }

    @NotNull
    private final ReaderState onHover(@NotNull ReaderState state, @NotNull Action.Hover action) {
        // Hover (SetReady) fails an idle or update flow. Five states become Failed with the
        // action's value, Reporting keeps its message and takes the value, and the rest go on to
        // applyApprovalTransition.
        if (state instanceof BaseState.Idle) {
            BaseState.Idle idle = (BaseState.Idle) state;
            return new BaseState.Failed(idle.getTransaction(), idle.getStage(), idle.getSession(), action.getValue());
        } else if (state instanceof BaseState.Updating) {
            BaseState.Updating updating = (BaseState.Updating) state;
            return new BaseState.Failed(updating.getTransaction(), updating.getStage(), updating.getSession(), action.getValue());
        } else if (state instanceof BaseState.Downloading) {
            BaseState.Downloading downloading = (BaseState.Downloading) state;
            return new BaseState.Failed(downloading.getTransaction(), downloading.getStage(), downloading.getSession(), action.getValue());
        } else if (state instanceof BaseState.Installing) {
            BaseState.Installing installing = (BaseState.Installing) state;
            return new BaseState.Failed(installing.getTransaction(), installing.getStage(), installing.getSession(), action.getValue());
        } else if (state instanceof BaseState.Verifying) {
            BaseState.Verifying verifying = (BaseState.Verifying) state;
            return new BaseState.Failed(verifying.getTransaction(), verifying.getStage(), verifying.getSession(), action.getValue());
        } else if (state instanceof BaseState.Reporting) {
            BaseState.Reporting reporting = (BaseState.Reporting) state;
            return new BaseState.Reporting(reporting.getTransaction(), reporting.getStage(), reporting.getSession(),
                    reporting.getMessage(), action.getValue());
        }
        return applyApprovalTransition(state, action);
    }

    /**
     * Picks a handler by the action's class and returns its result. An Action subclass with no
     * branch here, such as Approve or SubmitPin, ends in NoWhenBranchMatchedException. Confirm and
     * Request are tested first; they carry reader replies and gated sends.
     */
    @NotNull
    public final ReaderState reduce(@NotNull ReaderState state, @NotNull Action action) {

        if (action instanceof Action.Confirm) {
            return dispatchTransition(state, (Action.Confirm) action);
        } else if (action instanceof Action.Request) {
            return applyCommandIfAllowed(state, (Action.Request) action);
        } else if (action instanceof Action.Connect) {
            return reduceHide(state, (Action.Connect) action);
        } else if (action instanceof Action.TransportReady) {
            // onTransportReady first checks for a connecting reader and otherwise applies the
            // reset rules in reduceResetState.
            return onTransportReady(state, (Action.TransportReady) action);
        } else if (action instanceof Action.CommandTimeout) {
            return reduceClose(state, (Action.CommandTimeout) action);
        } else if (action instanceof Action.CommandNotSent) {
            return onCommandNotSent(state, (Action.CommandNotSent) action);
        } else if (action instanceof Action.TransportDisconnected) {
            return reduceUpdateState(state, (Action.TransportDisconnected) action);
        } else if (action instanceof Action.InvalidTransport) {
            return resetToIdle(state, (Action.InvalidTransport) action);
        } else if (action instanceof Action.Disconnect) {
            return reduceRelease(state, (Action.Disconnect) action);
        } else if (action instanceof Action.ConfigurationStart) {
            return reduceSetTitle(state, (Action.ConfigurationStart) action);
        } else if (action instanceof Action.ConfigurationBatch) {
            return reduceStartEdit(state, (Action.ConfigurationBatch) action);
        } else if (action instanceof Action.Close) {
            return reduceFinishEdit(state, (Action.Close) action);
        } else if (action instanceof Action.FinishConfigurationCommand) {
            return applyOnEntry(state, (Action.FinishConfigurationCommand) action);
        } else if (action instanceof Action.ConfigurationFailed) {
            return onConfigurationFailed(state, (Action.ConfigurationFailed) action);
        } else if (action instanceof Action.ConfigurationDone) {
            return reduceStartSave(state, (Action.ConfigurationDone) action);
        } else if (action instanceof Action.Load) {
            return applyRetryState(state, (Action.Load) action);
        } else if (action instanceof Action.Drag) {
            return reduceOpenDraft(state, (Action.Drag) action);
        } else if (action instanceof Action.Tap) {
            return reduceFocus(state, (Action.Tap) action);
        } else if (action instanceof Action.Scroll) {
            return reduceMarkSaved(state, (Action.Scroll) action);
        } else if (action instanceof Action.Hover) {
            return onHover(state, (Action.Hover) action);
        } else if (action instanceof Action.TransactionApproved) {
            return onTransactionApproved(state, (Action.TransactionApproved) action);
        } else if (action instanceof Action.Drop) {
            return applyInstallmentSelected(state, (Action.Drop) action);
        } else if (action instanceof Action.Delete) {
            return onDelete(state, (Action.Delete) action);
        } else if (action instanceof Action.Initialize) {
            return applyAbort(state, (Action.Initialize) action);
        } else if (action instanceof Action.Rename) {
            return applyCardTransaction(state, (Action.Rename) action);
        } else if (action instanceof Action.FailGratuity) {
            Action.FailGratuity failGratuity = (Action.FailGratuity) action;
            // FailGratuity is repacked into GratuityFailed, with the same id and failure, before
            // reduceGratuityFailed sees it.
            return reduceGratuityFailed(state, new Action.GratuityFailed(failGratuity.getTransactionId(), failGratuity.getFailure()));
        } else if (action instanceof Action.CancelGratuity) {
            return onCancelGratuity(state, (Action.CancelGratuity) action);
        } else if (action instanceof Action.Send) {
            return onSend(state, (Action.Send) action);
        } else if (action instanceof Action.Seek) {
            return applyAdjustment(state, (Action.Seek) action);
        } else if (action instanceof Action.Resume) {
            return onResume(state, (Action.Resume) action);
        } else if (action instanceof Action.FailInstallment) {
            return transitionOnMatch(state, (Action.FailInstallment) action);
        } else if (action instanceof Action.Flip) {
            return applyConditionalTransition(state, (Action.Flip) action);
        } else if (action instanceof Action.Navigate) {
            return applyReversal(state, (Action.Navigate) action);
        } else if (action instanceof Action.Rotate) {
            return applyVerifiedPayload(state, (Action.Rotate) action);
        } else if (action instanceof Action.Escape) {
            return onEscape(state, (Action.Escape) action);
        } else if (action instanceof Action.Ping) {
            return onPing(state, (Action.Ping) action);
        } else if (action instanceof Action.Record) {
            return onRecord(state, (Action.Record) action);
        } else if (action instanceof Action.Play) {
            return onPlay(state, (Action.Play) action);
        } else if (action instanceof Action.Receive) {
            return onReceive(state, (Action.Receive) action);
        } else if (action instanceof Action.Acknowledge) {
            return onAcknowledge(state, (Action.Acknowledge) action);
        } else if (action instanceof Action.SetApprovedMessageShown) {
            return onRecordMatched(state, (Action.SetApprovedMessageShown) action);
        } else if (action instanceof Action.Redo) {
            return applyReadyTransition(state, (Action.Redo) action);
        } else if (action instanceof Action.Fetch) {
            return applyValidationTransition(state, (Action.Fetch) action);
        } else if (action instanceof Action.Blur) {
            return onBlur(state, (Action.Blur) action);
        } else if (action instanceof Action.Exit) {
            return onExit(state, (Action.Exit) action);
        } else if (action instanceof Action.CancelTransaction) {
            return reduceLoadResult(state, (Action.CancelTransaction) action);
        } else if (action instanceof Action.SetValidationFailed) {
            return applyFallback(state, (Action.SetValidationFailed) action);
        } else if (action instanceof Action.Lock2) {
            return onLock2(state, (Action.Lock2) action);
        } else if (action instanceof Action.Focus) {
            return onFocus(state, (Action.Focus) action);
        } else if (action instanceof Action.Abort) {
            return reduceFinishSave(state, (Action.Abort) action);
        } else if (action instanceof Action.Halt) {
            return onHalt(state, (Action.Halt) action);
        } else if (action instanceof Action.FilterUpdate) {
            return onFilterUpdate(state, (Action.FilterUpdate) action);
        } else if (action instanceof Action.CardSession) {
            return onCardSession(state, (Action.CardSession) action);
        } else if (action instanceof Action.ShowRemoveCardMessage) {
            return onShowRemoveCardMessage(state, (Action.ShowRemoveCardMessage) action);
        } else if (action instanceof Action.ShowPaymentCanceledMessage) {
            return onShowPaymentCanceledMessage(state, (Action.ShowPaymentCanceledMessage) action);
        } else if (action instanceof Action.Mute) {
            return onMute(state, (Action.Mute) action);
        } else if (action instanceof Action.ShowGratuityErrorMessage) {
            return onShowGratuityErrorMessage(state, (Action.ShowGratuityErrorMessage) action);
        } else if (action instanceof Action.DragEnd) {
            return onDragEnd(state, (Action.DragEnd) action);
        } else if (action instanceof Action.CompleteTransaction) {
            return reduceSelect(state, (Action.CompleteTransaction) action);
        } else if (action instanceof Action.NavigateBack) {
            return onNavigateBack(state, (Action.NavigateBack) action);
        } else if (action instanceof Action.Unfocus) {
            return onUnfocus(state, (Action.Unfocus) action);
        } else if (action instanceof Action.ExitConfirmed) {
            return onExitConfirmed(state, (Action.ExitConfirmed) action);
        } else if (action instanceof Action.SeekEnd) {
            return onSeekEnd(state, (Action.SeekEnd) action);
        } else if (action instanceof Action.Cut) {
            return reduceUnlockPage(state, (Action.Cut) action);
        } else if (action instanceof Action.Grab) {
            return reduceLockPage(state, (Action.Grab) action);
        } else if (action instanceof Action.Hold) {
            return reducePinPage(state, (Action.Hold) action);
        } else if (action instanceof Action.Ignore) {
            return onIgnore(state, (Action.Ignore) action);
        } else if (action instanceof Action.Release) {
            return onRelease(state, (Action.Release) action);
        } else if (action instanceof Action.DescriptorFetcherBatch) {
            return reduceStartLoad(state, (Action.DescriptorFetcherBatch) action);
        } else if (action instanceof Action.Back) {
            return onBack(state, (Action.Back) action);
        } else if (action instanceof Action.Cancel) {
            return onCancel(state, (Action.Cancel) action);
        } else if (action instanceof Action.Dismiss) {
            // Dismiss (UpdateRestart) goes to reduceSyncTitle.
            return reduceSyncTitle(state, (Action.Dismiss) action);
        } else if (action instanceof Action.GetCardStatus) {
            return applyTransitionOnMatch(state, (Action.GetCardStatus) action);
        } else if (action instanceof Action.Connect2) {
            return handleTimeoutAction(state, (Action.Connect2) action);
        } else if (action instanceof Action.Disconnect2) {
            return applyCommandSuccess(state, (Action.Disconnect2) action);
        } else if (action instanceof Action.RequestAuth) {
            return applyAuthRequest(state, (Action.RequestAuth) action);
        } else if (action instanceof Action.SetGratuityValue) {
            return applyAcceptedRecord(state, (Action.SetGratuityValue) action);
        } else if (action instanceof Action.Restart) {
            return applyRestart(state, (Action.Restart) action);
        } else {
            if (!(action instanceof Action.Pick)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            return applyFieldUpdate(state, (Action.Pick) action);
        }

    }

    /**
     * A frame that could not be sent leaves a connected or updating reader as it is; any other
     * state starts disconnecting, as on a command timeout.
     */
    private final ReaderState onCommandNotSent(ReaderState state, Action.CommandNotSent action) {
        return state instanceof ReaderState.Connected || state instanceof UpdateRebootingState
                ? state : BaseState.DisconnectingState.INSTANCE;
    }

    /**
     * Approval ("TransactionApproved") of the transaction the reader validated, or whose signature
     * it collected, with the backend's session details. Another transaction id leaves the state.
     */
    private final ReaderState onTransactionApproved(ReaderState state, Action.TransactionApproved action) {
        // The state's valid flag carries over into ApprovedState, and reduceSelect later reads it
        // to choose between completing detached and throwing.
        if (state instanceof BaseState.TransactionValidatedState) {
            BaseState.TransactionValidatedState s = (BaseState.TransactionValidatedState) state;
            return Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())
                    ? new BaseState.ApprovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), action.getTransactionData(), s.isValid())
                    : state;
        }
        if (state instanceof BaseState.SignatureCollectedState) {
            BaseState.SignatureCollectedState s = (BaseState.SignatureCollectedState) state;
            return Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())
                    ? new BaseState.ApprovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), action.getTransactionData(), s.isValid())
                    : state;
        }
        return failIfUnsupported(state, action);
    }

    /**
     * The authorizer failed ("TransactionAuthorizerFailed"): a transaction still waiting for its
     * authorization, or whose authorization was canceled, is declined; any other authorizing state
     * first cancels the transaction on the reader.
     */
    private final ReaderState onAcknowledge(ReaderState state, Action.Acknowledge action) {
        // Any ReaderCommandSource for the same transaction is handled. An auth-required state with
        // isAuthRequired set, or a canceled authorization, is declined at once with the PIN
        // details. Other authorizing states become TransactionCancelingState with the origin flag
        // true, and its entry sends the 0x403 cancel frame. Other cases are unchanged.
        if (state instanceof ReaderCommandSource) {
            ReaderCommandSource s = (ReaderCommandSource) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return state instanceof BaseState.TransactionAuthRequiredState && ((BaseState.TransactionAuthRequiredState) state).isAuthRequired()
                        || state instanceof BaseState.TransactionAuthCanceledState
                        ? new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), action.getFailure(), false, 64, null)
                        : new BaseState.TransactionCancelingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getFailure(), true, null);
            }
        }
        return state;
    }

    /**
     * The reader collected the signature ("TransactionSignatureCollected") of the transaction it
     * asked one for.
     */
    private final ReaderState onPlay(ReaderState state, Action.Play action) {
        // SignatureCollectingState for the same transaction becomes SignatureCollectedState with
        // the action's signature table and the flag false; reduceUpdateState sets that flag to
        // true on a transport disconnect. Other cases are unchanged.
        if (state instanceof BaseState.SignatureCollectingState) {
            BaseState.SignatureCollectingState s = (BaseState.SignatureCollectingState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.SignatureCollectedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), s.getSignatureRequest(), s.getSessionDetails(), action.getSignature(), false);
            }
        }
        return state;
    }

    /**
     * The signature could not be had ("TransactionSignatureFailed"): the transaction is declined.
     */
    private final ReaderState onHalt(ReaderState state, Action.Halt action) {
        // A SignatureState for the same transaction is declined with its PIN details and the
        // action's failure; other cases are unchanged.
        if (state instanceof SignatureState) {
            SignatureState s = (SignatureState) state;
            return Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())
                    ? new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getPinDetails(), action.getFailure(), false, 64, null)
                    : state;
        }
        return state;
    }

    /**
     * "StopTransaction" after a completed transaction goes back to fetching the reader's battery
     * stats, as after configuration.
     */
    /**
     * A configuration step failed ("ConfigurationFailed"): any configuration state becomes failing
     * with the action's error and name.
     */
    private final ReaderState onConfigurationFailed(ReaderState state, Action.ConfigurationFailed action) {
        // Four configuration states lead to ConfigurationFailingState, whose entry sends its
        // message as 0x501 text; the 1281 reply then gives ConfigurationFailedState. Other states
        // are unchanged.
        if (state instanceof BaseState.ConfigurationStartedState) {
            return new BaseState.ConfigurationFailingState(((BaseState.ConfigurationStartedState) state).getReader(), action.getError(), action.getName());
        }
        if (state instanceof BaseState.ConfigurationBatchState) {
            return new BaseState.ConfigurationFailingState(((BaseState.ConfigurationBatchState) state).getReader(), action.getError(), action.getName());
        }
        if (state instanceof BaseState.ConfigurationCommunicationFinishedState) {
            return new BaseState.ConfigurationFailingState(((BaseState.ConfigurationCommunicationFinishedState) state).getReader(), action.getError(), action.getName());
        }
        if (state instanceof BaseState.ConfigurationResultState) {
            return new BaseState.ConfigurationFailingState(((BaseState.ConfigurationResultState) state).getReader(), action.getError(), action.getName());
        }
        return state;
    }

    /**
     * "UpdateReconnect": an applied update waits for the reader to come back.
     */
    private final ReaderState onEscape(ReaderState state, Action.Escape action) {
        // Entering UpdateReconnectingState dispatches Connect on the channel, and TransportReady
        // then identifies the reader again. Other states go to failIfUnsupported.
        if (state instanceof BaseState.UpdateApplyingState) {
            BaseState.UpdateApplyingState s = (BaseState.UpdateApplyingState) state;
            return new BaseState.UpdateReconnectingState(s.getReader(), s.getCardReader(), s.getReaderConfig());
        }
        return failIfUnsupported(state, action);
    }

    /**
     * The app's request to cancel the gratuity entry is being carried out on the reader.
     */
    private final ReaderState onCancelGratuity(ReaderState state, Action.CancelGratuity action) {
        // CancelGratuityRequestedState, set by reduceLoadResult, moves to CancelingGratuityState
        // with the failure. Its entry sends a 0x406 frame, and applyCompletion declines the
        // payment on a 1029 reply. Other cases go to failIfUnsupported.
        if (state instanceof BaseState.CancelGratuityRequestedState) {
            BaseState.CancelGratuityRequestedState s = (BaseState.CancelGratuityRequestedState) state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CancelingGratuityState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getCurrency(), s.getPercentage(), s.isEnabled(), action.getFailure());
            }
        }
        return failIfUnsupported(state, action);
    }

    /**
     * Exit (StopTransaction, from NoopCommand) after a completed transaction restarts the status
     * round. TransactionCompletedState becomes FetchingBatteryStatsState, note the order reader,
     * config, snapshot, and its entry sends the ReconnectCommand frame. applyCompletion2 takes the
     * 257 reply and applyCardPresence the 258 reply, ending in ConfiguredState.
     */
    private final ReaderState onExit(ReaderState state, Action.Exit action) {
        if (state instanceof BaseState.TransactionCompletedState) {
            BaseState.TransactionCompletedState s = (BaseState.TransactionCompletedState) state;
            return new BaseState.FetchingBatteryStatsState(s.getReader(), s.getReaderConfig(), s.getCardReader());
        }
        return failIfUnsupported(state, action);
    }


// State reducer that maps each incoming reader command to a state action and applies it.
    @Override
    public boolean dispatch(ReaderEvent command) {
        // Logs the command's class, maps the command to an action by its class, and applies that
        // action.
        logger.debug("Command: " + command.getClass().getSimpleName());
        Action action;
        // ResetCommand and CancelCommand become Connect and Disconnect. reduceHide attaches the
        // reader; reduceRelease drops the link unless the reader is connected or active.
        if (command instanceof ResetCommand) {
            action = Action.Connect.INSTANCE;
        } else if (command instanceof CancelCommand) {
            action = Action.Disconnect.INSTANCE;
        } else if (command instanceof ConfigurationState.ConfigurationNotConfigured) {
            action = Action.Initialize.INSTANCE;
        } else if (command instanceof ConfigurationState.ConfigurationStart) {
            // The configuration states chain NotConfigured, Starting, Started, Batch, Result,
            // CommunicationFinished and then FetchUpdateDescriptors; a failure can arrive at
            // several of these steps.
            ConfigurationState.ConfigurationStart start = (ConfigurationState.ConfigurationStart) command;
            // ConfigurationStart's constructor takes the name first, so the reader id is passed as
            // the name and the config as the payload.
            action = new Action.ConfigurationStart(start.getReaderId(), start.getConfig());
        } else if (command instanceof ConfigurationState.ConfigurationBatch) {
            ConfigurationState.ConfigurationBatch batch = (ConfigurationState.ConfigurationBatch) command;
            action = new Action.ConfigurationBatch(batch.getCommands(), batch.getReaderId());
        } else if (command instanceof ConfigurationState.ConfigurationBatchResult) {
            ConfigurationState.ConfigurationBatchResult batchResult = (ConfigurationState.ConfigurationBatchResult) command;
            // Close takes results first, with the reader id as its name.
            action = new Action.Close(batchResult.getResults(), batchResult.getReaderId());
        } else if (command instanceof ConfigurationState.ConfigurationFinish) {
            ConfigurationState.ConfigurationFinish finish = (ConfigurationState.ConfigurationFinish) command;
            action = new Action.FinishConfigurationCommand(finish.getReaders(), finish.getResult(), finish.getSummary());
        } else if (command instanceof ConfigurationState.ConfigurationDone) {
            action = new Action.ConfigurationDone(((ConfigurationState.ConfigurationDone) command).getResult());
        } else if (command instanceof ConfigurationState.ConfigurationFailed) {
            ConfigurationState.ConfigurationFailed failed = (ConfigurationState.ConfigurationFailed) command;
            action = new Action.ConfigurationFailed(failed.getError(), failed.getReaderId());
        } else if (command instanceof UpdateResult.ResultWithPackets) {
            // Update descriptor results: packets start the fetch batch (reduceOpenDraft), a status
            // ends it in FetchingBatteryStatsState (reduceFocus), and a device error fails
            // configuration (reduceMarkSaved).
            UpdateResult.ResultWithPackets packets = (UpdateResult.ResultWithPackets) command;
            action = new Action.Drag(packets.getTag(), packets.getPackets());
        } else if (command instanceof UpdateResult.ResultWithStatus) {
            action = new Action.Tap(((UpdateResult.ResultWithStatus) command).getStatus());
        } else if (command instanceof UpdateResult.ResultWithDevice) {
            UpdateResult.ResultWithDevice device = (UpdateResult.ResultWithDevice) command;
            // getDevice fills Scroll's error and getName its message.
            action = new Action.Scroll(device.getDevice(), device.getName());
        } else if (command instanceof app.payment.ReaderEvent.Ack) {
            // Ack starts the transaction (Blur, logged as StartTransaction).
            action = new Action.Blur(((app.payment.ReaderEvent.Ack) command).getTransaction());
        } else if (command instanceof app.payment.ReaderEvent.DetailsReceived) {
            app.payment.ReaderEvent.DetailsReceived header = (app.payment.ReaderEvent.DetailsReceived) command;
            // DetailsReceived approves the transaction with the backend's session details.
            action = new Action.TransactionApproved(header.getId(), header.getDetails());
        } else if (command instanceof ReaderCommand.DescriptorsCommand) {
            // Descriptor fetching: the command list starts a batch, the collected chunks end it
            // (Load), and a response reports a failure that declines the payment (Delete).
            action = new Action.DescriptorFetcherBatch(((ReaderCommand.DescriptorsCommand) command).getDescriptors());
        } else if (command instanceof ReaderCommand.ChunksCommand) {
            action = new Action.Load(((ReaderCommand.ChunksCommand) command).getChunks());
        } else if (command instanceof ReaderCommand.ResponseCommand) {
            action = new Action.Delete(((ReaderCommand.ResponseCommand) command).getResponse());
        } else if (command instanceof GratuityEvent.RequestGratuity) {
            GratuityEvent.RequestGratuity request = (GratuityEvent.RequestGratuity) command;
            // The request's five values fill Rename in order: transaction, gratuity, index,
            // enabled flag and command builder.
            action = new Action.Rename(
                    request.getConfig(),
                    request.getAmount(),
                    request.getPercent(),
                    request.getChoice(),
                    request.getBuilder());
        } else if (command instanceof GratuityEvent.SetGratuityValue) {
            action = new Action.SetGratuityValue(((GratuityEvent.SetGratuityValue) command).getConfig());
        } else if (command instanceof GratuityEvent.ShowErrorMessage) {
            GratuityEvent.ShowErrorMessage errorMessage = (GratuityEvent.ShowErrorMessage) command;
            // ShowErrorMessage carries the request id, the message, and the DeviceInfo that
            // onShowGratuityErrorMessage turns into TooLow or TooHigh.
            action = new Action.ShowGratuityErrorMessage(
                    errorMessage.getRequestId(),
                    errorMessage.getMessage(),
                    errorMessage.getError());
        } else if (command instanceof GratuityEvent.CancelGratuity) {
            GratuityEvent.CancelGratuity cancel = (GratuityEvent.CancelGratuity) command;
            action = new Action.CancelGratuity(cancel.getRequestId(), cancel.getReason());
        } else if (command instanceof GratuityEvent.GratuityFailed) {
            GratuityEvent.GratuityFailed gratuityFailed = (GratuityEvent.GratuityFailed) command;
            action = new Action.FailGratuity(gratuityFailed.getRequestId(), gratuityFailed.getReason());
        } else if (command instanceof ReaderMessage.ReaderError) {
            ReaderMessage.ReaderError readerError = (ReaderMessage.ReaderError) command;
            // Installment messages: ReaderError shows the waiting message (Flip), SendRequest
            // fails the installment, ReaderReply sets the final amount (Rotate), and ReaderStart
            // selects an option (Drop).
            action = new Action.Flip(readerError.getRequestId(), readerError.getItems(), readerError.getMessage());
        } else if (command instanceof ReaderMessage.SendRequest) {
            ReaderMessage.SendRequest sendRequest = (ReaderMessage.SendRequest) command;
            action = new Action.FailInstallment(sendRequest.getRequestId(), sendRequest.getPayload());
        } else if (command instanceof ReaderMessage.ReaderReply) {
            action = new Action.Rotate(((ReaderMessage.ReaderReply) command).getResponse());
        } else if (command instanceof ReaderMessage.ReaderStart) {
            ReaderMessage.ReaderStart readerStart = (ReaderMessage.ReaderStart) command;
            action = new Action.Drop(readerStart.getRequestId(), readerStart.getOptions());
        } else if (command instanceof TransactionFlow.FlowEvent.SendRequest) {
            TransactionFlow.FlowEvent.SendRequest flowRequest = (TransactionFlow.FlowEvent.SendRequest) command;
            // Transaction flow events: SendRequest starts the transaction on the reader
            // (Connect2), FinalizedEvent requires authorization, AbortedEvent requests validation,
            // and ErrorEvent fails the start (Disconnect2).
            action = new Action.Connect2(flowRequest.getBuilder(), flowRequest.getLabel());
        } else if (command instanceof TransactionFlow.FlowEvent.FinalizedEvent) {
            TransactionFlow.FlowEvent.FinalizedEvent finalized = (TransactionFlow.FlowEvent.FinalizedEvent) command;
            action = new Action.RequestAuth(finalized.getUuid(), finalized.getResponse(), finalized.getData());
        } else if (command instanceof TransactionFlow.FlowEvent.AbortedEvent) {
            TransactionFlow.FlowEvent.AbortedEvent aborted = (TransactionFlow.FlowEvent.AbortedEvent) command;
            action = new Action.Fetch(aborted.getUuid(), aborted.getResponse(), aborted.getData());
        } else if (command instanceof TransactionFlow.FlowEvent.ErrorEvent) {
            action = new Action.Disconnect2(((TransactionFlow.FlowEvent.ErrorEvent) command).getError());
        } else if (command instanceof IdentifiedPayload) {
            IdentifiedPayload payload = (IdentifiedPayload) command;
            // Authorizer messages: IdentifiedPayload reports a failure (Acknowledge), PaymentItems
            // hands over the batch (Send), RequestId ends it (Receive), and ReaderCommandEnvelope
            // asks for one command (Ping).
            action = new Action.Acknowledge(payload.getSessionId(), payload.getPayload());
        } else if (command instanceof PaymentItems) {
            PaymentItems items = (PaymentItems) command;
            action = new Action.Send(items.getUuid(), items.getItems(), items.getStatus());
        } else if (command instanceof RequestId) {
            action = new Action.Receive(((RequestId) command).getUuid());
        } else if (command instanceof ReaderCommandEnvelope) {
            ReaderCommandEnvelope envelope = (ReaderCommandEnvelope) command;
            action = new Action.Ping(envelope.getRequestId(), envelope.getCommand());
        } else if (command instanceof PaymentSessionResult) {
            PaymentSessionResult paymentResult = (PaymentSessionResult) command;
            // Backend results: PaymentSessionResult validates (Seek), ReaderSessionResult fails
            // validation, and TransactionAndSession restarts it; the cast to PaymentTransaction
            // below throws ClassCastException for another transaction type.
            action = new Action.Seek(paymentResult.getUuid(), paymentResult.getDetails());
        } else if (command instanceof ReaderSessionResult) {
            ReaderSessionResult sessionResult = (ReaderSessionResult) command;
            action = new Action.SetValidationFailed(sessionResult.getSessionId(), sessionResult.getOutcome());
        } else if (command instanceof TransactionAndSession) {
            TransactionAndSession transactionAndSession = (TransactionAndSession) command;
            action = new Action.Restart(
                    (PaymentTransaction) transactionAndSession.getTransaction(),
                    transactionAndSession.getSession());
        } else if (command instanceof TransactionEvent.Started) {
            // Card status after approval: Started asks for the status, Confirmed shows the
            // remove-card message, and Finished marks the card removed (Redo).
            action = new Action.GetCardStatus(((TransactionEvent.Started) command).getTransactionId());
        } else if (command instanceof TransactionEvent.Confirmed) {
            action = new Action.ShowRemoveCardMessage((TransactionEvent.Confirmed) command);
        } else if (command instanceof TransactionEvent.Finished) {
            action = new Action.Redo(((TransactionEvent.Finished) command).getTransactionId());
        } else if (command instanceof app.payment.ReaderEvent.Body) {
            app.payment.ReaderEvent.Body body = (app.payment.ReaderEvent.Body) command;
            // A body without a reference gives a null signature reference; otherwise the
            // reference's value is wrapped in a new Reference2.
            action = new Action.Record(body.getId(), body.getText(), body.getReference() == null ? null : new app.payment.Reference2(body.getReference().getValue()), body.getDetails());
        } else if (command instanceof app.payment.ReaderEvent.Footer) {
            app.payment.ReaderEvent.Footer footer = (app.payment.ReaderEvent.Footer) command;
            action = new Action.Play(footer.getId(), footer.getTable());
        } else if (command instanceof GratuityResult) {
            GratuityResult gratuityResult = (GratuityResult) command;
            // GratuityResult maps to Halt, which onHalt handles by declining a signature state.
            action = new Action.Halt(gratuityResult.getRequestId(), gratuityResult.getReason());
        } else if (command instanceof ReaderCommand2.ReaderCommandWithText) {
            ReaderCommand2.ReaderCommandWithText withText = (ReaderCommand2.ReaderCommandWithText) command;
            // Approval message: the text variant shows it (Mute), and the basic variant marks it
            // shown.
            action = new Action.Mute(withText.getSessionId(), withText.getText());
        } else if (command instanceof ReaderCommand2.ReaderCommandBasic) {
            action = new Action.SetApprovedMessageShown(((ReaderCommand2.ReaderCommandBasic) command).getSessionId());
        } else if (command instanceof PaymentEvent.ReferencedEvent) {
            PaymentEvent.ReferencedEvent referenced = (PaymentEvent.ReferencedEvent) command;
            // ReferencedEvent shows the canceled message, BannerAction the thank-you (Lock2), Ping
            // completes the transaction, and Close cancels it with an error.
            action = new Action.ShowPaymentCanceledMessage(referenced.getReferenceId(), referenced.getLabel());
        } else if (command instanceof ReaderMessage2.BannerAction) {
            ReaderMessage2.BannerAction banner = (ReaderMessage2.BannerAction) command;
            action = new Action.Lock2(banner.getId(), banner.getText());
        } else if (command instanceof app.payment.ReaderEvent.Ping) {
            action = new Action.CompleteTransaction(((app.payment.ReaderEvent.Ping) command).getId());
        } else if (command instanceof app.payment.ReaderEvent.Close) {
            app.payment.ReaderEvent.Close close = (app.payment.ReaderEvent.Close) command;
            action = new Action.CancelTransaction(close.getId(), close.getError());
        } else if (command instanceof ConnectDeviceCommand) {
            // Reader display requests: ConnectDeviceCommand switches to ready (Hover),
            // RequestCardCommand to waiting for the amount (Focus), NoopCommand stops the
            // transaction (Exit), and ChargeCardCommand switches to updating (Navigate).
            action = new Action.Hover(((ConnectDeviceCommand) command).getValue());
        } else if (command instanceof RequestCardCommand) {
            action = new Action.Focus(((RequestCardCommand) command).getValue());
        } else if (command instanceof NoopCommand) {
            action = Action.Exit.INSTANCE;
        } else if (command instanceof ChargeCardCommand) {
            action = new Action.Navigate(((ChargeCardCommand) command).getValue());
        } else if (command instanceof UpdateAction.Failed) {
            // Firmware update steps map one to one: Failed to Hold, Idle to Cut, ShowUpdate to
            // Release, SendPacket to Grab, BuildRequest to Ignore, Done to Dismiss, Reboot to
            // Escape and Retry to Abort.
            action = new Action.Hold(((UpdateAction.Failed) command).getError());
        } else if (command instanceof UpdateAction.Idle) {
            action = Action.Cut.INSTANCE;
        } else if (command instanceof UpdateAction.ShowUpdate) {
            UpdateAction.ShowUpdate showUpdate = (UpdateAction.ShowUpdate) command;
            action = new Action.Release(showUpdate.getPackets(), showUpdate.getUpdate());
        } else if (command instanceof UpdateAction.SendPacket) {
            action = new Action.Grab(((UpdateAction.SendPacket) command).getPacketBuilder());
        } else if (command instanceof UpdateAction.BuildRequest) {
            action = new Action.Ignore(((UpdateAction.BuildRequest) command).getPacketBuilder());
        } else if (command instanceof UpdateAction.Done) {
            action = Action.Dismiss.INSTANCE;
        } else if (command instanceof UpdateAction.Reboot) {
            action = Action.Escape.INSTANCE;
        } else if (command instanceof UpdateAction.Retry) {
            action = Action.Abort.INSTANCE;
        } else if (command instanceof SystemUiController.Action.ContinueTransaction) {
            // ContinueTransaction goes from a reader message back to the initialized transaction
            // (Pick).
            action = new Action.Pick(((SystemUiController.Action.ContinueTransaction) command).getTransaction());
        } else if (command instanceof app.payment.ReaderEvent.ModeChange) {
            // These three payment events are refused for this reader type by throwing
            // AssertionError.
            throw new AssertionError("Not supported by external readers");
        } else if (command instanceof app.payment.ReaderEvent.Timeout) {
            throw new AssertionError("Not supported by external readers");
        } else if (command instanceof app.payment.ReaderEvent.Error) {
            throw new AssertionError("Not supported by external readers");
        } else {
            // Any other command is wrapped in a generic request, and the result is inverted
            return !applyAction(new Action.Request(command));
        }

        // For mapped commands the result of applyAction is returned unchanged.
        return applyAction(action);
    }

    @Override
    public ObservableState<ReaderState> getState() {
        // Returns the store's observable view, the same object as stateStore.
        return stateFlow;
    }

    /**
     * Reacts to a reader state change by sending the command or action that the new state needs.
     */
    public final void onStateTransition(ReaderState fromState, ReaderState toState) {
        // Entering AttachedToTransportState starts listening to the transport on clock; arriving
        // from the same state is refused with AssertionError. Branches are tested in order and
        // each one ends the method, so a transition does only the work of the first branch that
        // matches.
        if (Intrinsics.areEqual(toState, BaseState.AttachedToTransportState.INSTANCE)) {
            if (fromState instanceof BaseState.AttachedToTransportState) {
                throw new AssertionError("The state transition is not allowed");
            }
            this.channel.getState().subscribe(this.eventFlow, this.clock);
            return;
        }
        if (toState instanceof BaseState.UpdateReconnectingState || toState instanceof BaseState.ConnectingState) {
            // Connect is only dispatched from the attached state or an applied update. Any other
            // predecessor is a programming error and throws, so the transport is never connected
            // twice.
            if (!(fromState instanceof BaseState.AttachedToTransportState) && !(fromState instanceof BaseState.UpdateApplyingState)) {
                throw new AssertionError("The state transition is not allowed");
            }
            this.channel.dispatch(new ConnectionAction.Connect(this.sessionId, this.transport));
            return;
        }
        // Entering FetchingBatteryStatsState, after onExit or reduceFocus, sends the
        // ReconnectCommand frame; applyCompletion2 takes the 257 reply and moves on to
        // FetchingCardPresenceStatsState.
        if (toState instanceof BaseState.FetchingBatteryStatsState) {
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.IdentifyingReaderState) {
            // The reader-info request; its reply names the reader.
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, this.commandQueue.next()), false, 2, null));
            return;
        }
        // 0x102 is 258, and applyCardPresence handles that reply id, ending the round in
        // ConfiguredState.
        if (toState instanceof BaseState.FetchingCardPresenceStatsState) {
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x102).build(), false, 2, null));
            return;
        }
        // A repeated Hover returns the same switching state, so from and to are both
        // SwitchingToReadyState and the text is not sent twice.
        if (toState instanceof BaseState.SwitchingToReadyState) {
            if (fromState instanceof BaseState.SwitchingToReadyState) {
                return;
            }
            // Each 0x501 text in this method is encoded with the same three arguments, and the
            // payload is copied whole into the frame.
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.SwitchingToReadyState) toState).getName(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.SwitchingToWaitingForAmountState) {
            if (fromState instanceof BaseState.SwitchingToWaitingForAmountState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.SwitchingToWaitingForAmountState) toState).getName(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        // The card check before the transaction starts; the 258 reply moves to
        // TransactionInitializingAltState.
        if (toState instanceof BaseState.TransactionInitializingState) {
            if (fromState instanceof BaseState.TransactionInitializingState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x102).build(), false, 2, null));
            return;
        }
        // Configuration start and failure show their text without a same-state check, so each
        // entry sends it.
        if (toState instanceof BaseState.ConfigurationStartingState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.ConfigurationStartingState) toState).getName(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ConfigurationFailingState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.ConfigurationFailingState) toState).getMessage(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        // The signature hint is shown on entering signature collection, again with no same-state
        // check.
        if (toState instanceof BaseState.SignatureCollectingState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.SignatureCollectingState) toState).getSignatureHint(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.WaitingForGratuityState) {
            if (fromState instanceof BaseState.WaitingForGratuityState) {
                return;
            }
            // The gratuity container was built when applyCardTransaction created this state; a
            // null one raises AssertionError.
            Container tipping = ((BaseState.WaitingForGratuityState) toState).getGratuityInfo();
            if (tipping == null) {
                throw new AssertionError("In app tipping not implemented for reader");
            }
            // Sent with the flag given explicitly as false, not through the default mask.
            this.channel.dispatch(new ConnectionAction.Send(tipping, false));
            return;
        }
        if (toState instanceof BaseState.CancelingGratuityState) {
            if (fromState instanceof BaseState.CancelingGratuityState) {
                return;
            }
            // A 0x406 frame; applyCompletion handles a 1029 reply in CancelingGratuityState.
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x406).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingGratuityErrorMessageState) {
            if (fromState instanceof BaseState.ShowingGratuityErrorMessageState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.ShowingGratuityErrorMessageState) toState).getMessage(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            if (fromState instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.ShowingWaitingForInstallmentMessageState) toState).getMessage(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionInitializingAltState) {
            if (fromState instanceof BaseState.TransactionInitializingAltState) {
                return;
            }
            // Sends the start command that handleTimeoutAction built, kept as the state's amount;
            // applyOnlineResult handles the 1025 reply.
            this.channel.dispatch(new ConnectionAction.Send(((BaseState.TransactionInitializingAltState) toState).getAmount(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionAuthBatchWaitingState) {
            if (fromState instanceof BaseState.TransactionAuthBatchWaitingState) {
                return;
            }
            // Builds the authorizer's requested command with a fresh frame number;
            // startLoadingState matches the reply to it by type.
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.buildResponseCommand(((BaseState.TransactionAuthBatchWaitingState) toState).getAuthInfo(), this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.PinEntranceCanceledByAppState || toState instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
            // Both PIN-cancel states send the 0x403 frame on each entry, with no same-state check.
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x403).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.WaitingCardStatusState) {
            if (fromState instanceof BaseState.WaitingCardStatusState) {
                return;
            }
            // The presence check after approval; the 258 reply leads to CardPresentStatusState.
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x102).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingRemoveCardMessageState) {
            if (fromState instanceof BaseState.ShowingRemoveCardMessageState) {
                return;
            }
            // The removal reason is encoded as a reader command; advanceState moves the state on
            // when a 1281 reply comes.
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.toApduCommand(((BaseState.ShowingRemoveCardMessageState) toState).getRemovalReason(), this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.DisplayApprovedMessageState) {
            // The approved, canceled and thank-you texts below are sent on each entry, with no
            // same-state check.
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.DisplayApprovedMessageState) toState).getReceipt(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingPaymentCanceledMessageState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.ShowingPaymentCanceledMessageState) toState).getMessage(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingThankYouMessageState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.ShowingThankYouMessageState) toState).getReceipt(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionAuthBatchDoneState) {
            // Every collected signature is answered with its own response action.
            if (fromState instanceof BaseState.TransactionAuthBatchState) {
                // Turns the collected containers into Confirm actions with a null sent frame;
                // collectionSizeOrDefault falls back to 10 for the capacity when the Iterable is
                // not a Collection.
                Iterable<Container> signatures = ((BaseState.TransactionAuthBatchState) fromState).getContainers();
                List<Action.Confirm> responses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                for (Container signature : signatures) {
                    responses.add(new Action.Confirm(null, signature));
                }
                Iterator<Action.Confirm> iterator = responses.iterator();
                while (iterator.hasNext()) {
                    // Each reply is posted separately. TransactionAuthBatchDoneState is not one of
                    // the batch states that dispatchTransition tests first, so the replays are
                    // routed by their ids.
                    this.dispatchDeferred(iterator.next());
                }
                return;
            }
            if (fromState instanceof BaseState.TransactionAuthBatchStandbyState) {
                Iterable<Container> signatures = ((BaseState.TransactionAuthBatchStandbyState) fromState).getContainers();
                List<Action.Confirm> responses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                for (Container signature : signatures) {
                    responses.add(new Action.Confirm(null, signature));
                }
                Iterator<Action.Confirm> iterator = responses.iterator();
                while (iterator.hasNext()) {
                    this.dispatchDeferred(iterator.next());
                }
            }
            return;
        }
        if (toState instanceof BaseState.TransactionCancelingState) {
            if (fromState instanceof BaseState.TransactionCancelingState) {
                return;
            }
            // The cancel frame is 0x403, 1027 in decimal; applySelectionResponse turns that reply
            // into TransactionCanceledState.
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x403).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionCanceledState) {
            if (fromState instanceof BaseState.TransactionCancelingState) {
                // The kept reply arrived under id 1029, so replaying it with a null sent frame
                // routes it back to applyCompletion, where TransactionCanceledState becomes
                // DeclinedState. Without a kept reply nothing is posted.
                Container command = ((BaseState.TransactionCancelingState) fromState).getAmount();
                if (command == null) {
                    return;
                }
                this.dispatchDeferred(new Action.Confirm(null, command));
            }
            return;
        }
        if (toState instanceof BaseState.SwitchingToUpdatingState) {
            if (fromState instanceof BaseState.SwitchingToUpdatingState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeText(((BaseState.SwitchingToUpdatingState) toState).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL);
            this.channel.dispatch(new ConnectionAction.Send(builder.setPayload(payload, 0, payload.length).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.UpdateBatchingState) {
            if (fromState instanceof BaseState.UpdateBatchingState) {
                return;
            }
            // The update batch command is built with a fresh frame number; applyUpdate takes
            // replies of the same type.
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.buildResponseCommand(((BaseState.UpdateBatchingState) toState).getSelection(), this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.UpdateRebootingState) {
            if (fromState instanceof BaseState.UpdateRebootingState) {
                return;
            }
            // The reboot command goes out once. A transport drop while rebooting leads to
            // UpdateApplyingState in reduceUpdateState, while CommandNotSent or a timeout leave
            // this state in place.
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.buildResponseCommand(((BaseState.UpdateRebootingState) toState).getRebootCommand(), this.commandQueue.next()), false, 2, null));
            return;
        }
        // The tail covers the two detached states and the link states. A first entry into a
        // detached transaction state posts TransportDisconnected, a Connecting state disconnects
        // the channel, a Connected or Unknown state adds eventFlow as observer, and other states
        // do nothing.
        if (!(toState instanceof BaseState.TransactionCompletedDetachedFromReaderState)) {
            if (!(toState instanceof BaseState.TransactionFailedDetachedFromReaderState)) {
                if (toState instanceof ReaderState.Connecting) {
                    // Entering ReaderState.Connecting tears down the channel connection. The
                    // Connect dispatch belongs to the UpdateReconnecting and Connecting branch
                    // instead.
                    this.channel.dispatch(ConnectionAction.Disconnect.INSTANCE);
                    return;
                }
                if (toState instanceof ReaderState.Connected || toState instanceof ReaderState.Unknown) {
                    this.channel.getState().addObserver(this.eventFlow);
                }
                return;
            }
            if (fromState instanceof BaseState.TransactionFailedDetachedFromReaderState) {
                return;
            }
        } else if (fromState instanceof BaseState.TransactionCompletedDetachedFromReaderState) {
            return;
        }
        // Reached only on a first entry into TransactionCompletedDetachedFromReaderState or
        // TransactionFailedDetachedFromReaderState; reduceUpdateState then decides the next state.
        this.dispatchDeferred(Action.TransportDisconnected.INSTANCE);
    }

    /**
     * Actions processed by this reducer.
     */
    public abstract static class Action {
        // V1 driver actions
        public static final class Approve extends StateReducer.Action {
            /**
             * onApprove compares this id with the result state's payment id; the response becomes
             * the Authorizing state's response.
             */
            private final Object paymentId;
            private final Object response;
            public Approve(Object paymentId, Object response) {
                super(null);
                this.paymentId = paymentId;
                this.response = response;
            }
            public final Object getPaymentId() { return paymentId; }
            public final Object getResponse() { return response; }
        }
        /**
         * Read by onAuthorize: the payment id picks the card state, and the response goes into
         * Authorizing or AwaitingAuthorization.
         */
        public static final class Authorize extends StateReducer.Action {
            private final Object paymentId;
            private final Object response;
            public Authorize(Object paymentId, Object response) {
                super(null);
                this.paymentId = paymentId;
                this.response = response;
            }
            public final Object getPaymentId() { return paymentId; }
            public final Object getResponse() { return response; }
        }
        /**
         * Carries no data; onBack is its handler.
         */
        public static final class Back extends StateReducer.Action {
            public Back() {
                super(null);
            }
        }
        /**
         * Read by onCancel, where only a Cancelling state takes it.
         */
        public static final class Cancel extends StateReducer.Action {
            public Cancel() {
                super(null);
            }
        }
        public static final class CardSession extends StateReducer.Action {
            public CardSession() {
                super(null);
            }
        }
        /**
         * onComplete compares paymentId with the Completing state's payment and stores result in
         * Completed.
         */
        public static final class Complete extends StateReducer.Action {
            private final Object paymentId;
            private final Object result;
            public Complete(Object paymentId, Object result) {
                super(null);
                this.paymentId = paymentId;
                this.result = result;
            }
            public final Object getPaymentId() { return paymentId; }
            public final Object getResult() { return result; }
        }
        /**
         * onConfirmApplication moves a choice state to CardConfirmed; the action carries no data.
         */
        public static final class ConfirmApplication extends StateReducer.Action {
            public ConfirmApplication() {
                super(null);
            }
        }
        /**
         * Built from ResponseCommand; onDelete declines any DescriptorFetch state with this error.
         */
        public static final class Delete extends StateReducer.Action {
            private final app.payment.PaymentError response;
            public Delete(app.payment.PaymentError response) {
                super(null);
                this.response = response;
            }
            public final app.payment.PaymentError getResponse() { return response; }
        }
        public static final class DragEnd extends StateReducer.Action {
            public DragEnd() {
                super(null);
            }
        }
        /**
         * reduceEditPage puts chunks and packets into the in-progress status of a preparing
         * UpdateStartedState.
         */
        public static final class EditPage extends StateReducer.Action {
            private final java.util.List<Command> chunks;
            private final ReaderConnection packets;
            public EditPage(java.util.List<Command> chunks, ReaderConnection packets) {
                super(null);
                this.chunks = chunks;
                this.packets = packets;
            }
            public final java.util.List<Command> getChunks() { return chunks; }
            public final ReaderConnection getPackets() { return packets; }
        }
        public static final class ExitConfirmed extends StateReducer.Action {
            public ExitConfirmed() {
                super(null);
            }
        }
        /**
         * Built by reduce from FailGratuity; reduceGratuityFailed declines a started or pending
         * transaction with this id.
         */
        public static final class GratuityFailed extends StateReducer.Action {
            private final java.util.UUID transactionId;
            private final app.payment.PaymentError failure;
            public GratuityFailed(java.util.UUID transactionId, app.payment.PaymentError failure) {
                super(null);
                this.transactionId = transactionId;
                this.failure = failure;
            }
            public final java.util.UUID getTransactionId() { return transactionId; }
            public final app.payment.PaymentError getFailure() { return failure; }
        }
        /**
         * onFilterUpdate compares transactionId with the step's transaction state and stores value
         * in CardEntryUpdated.
         */
        public static final class FilterUpdate extends StateReducer.Action {
            private final java.util.UUID transactionId;
            private final Object value;
            public FilterUpdate(java.util.UUID transactionId, Object value) {
                super(null);
                this.transactionId = transactionId;
                this.value = value;
            }
            public final java.util.UUID getTransactionId() { return transactionId; }
            public final Object getValue() { return value; }
        }
        /**
         * Built from ChunksCommand; applyRetryState gives these descriptors to
         * HasDescriptorsState.
         */
        public static final class Load extends StateReducer.Action {
            private final java.util.List<byte[]> descriptors;
            public Load(java.util.List<byte[]> descriptors) {
                super(null);
                this.descriptors = descriptors;
            }
            public final java.util.List<byte[]> getDescriptors() { return descriptors; }
        }
        /**
         * reduceMarkDirty reads no data from it: an UpdateApplyingState becomes
         * UpdateAppliedState.
         */
        public static final class MarkDirty extends StateReducer.Action {
            public MarkDirty() {
                super(null);
            }
        }
        public static final class NavigateBack extends StateReducer.Action {
            public NavigateBack() {
                super(null);
            }
        }
        /**
         * Built from ContinueTransaction; applyFieldUpdate puts this transaction into
         * TransactionInitializedState.
         */
        public static final class Pick extends StateReducer.Action {
            private final app.payment.PaymentTransaction transaction;
            public Pick(app.payment.PaymentTransaction transaction) {
                super(null);
                this.transaction = transaction;
            }
            public final app.payment.PaymentTransaction getTransaction() { return transaction; }
        }
        /**
         * Built from RequestId; onReceive ends the authorizer batch without comparing this id.
         */
        public static final class Receive extends StateReducer.Action {
            private final java.util.UUID uuid;
            public Receive(java.util.UUID uuid) {
                super(null);
                this.uuid = uuid;
            }
            public final java.util.UUID getUuid() { return uuid; }
        }
        /**
         * onRequestPin copies prompt, mode and status into PinInProgress.
         */
        public static final class RequestPin extends StateReducer.Action {
            private final Object prompt;
            private final Object mode;
            private final Object status;
            public RequestPin(Object prompt, Object mode, Object status) {
                super(null);
                this.prompt = prompt;
                this.mode = mode;
                this.status = status;
            }
            public final Object getPrompt() { return prompt; }
            public final Object getMode() { return mode; }
            public final Object getStatus() { return status; }
        }
        /**
         * onResume compares transactionId and puts value and details into ReceiptReady.
         */
        public static final class Resume extends StateReducer.Action {
            private final java.util.UUID transactionId;
            private final Object value;
            private final Object details;
            public Resume(java.util.UUID transactionId, Object value, Object details) {
                super(null);
                this.transactionId = transactionId;
                this.value = value;
                this.details = details;
            }
            public final java.util.UUID getTransactionId() { return transactionId; }
            public final Object getValue() { return value; }
            public final Object getDetails() { return details; }
        }
        /**
         * reduceRetryResult compares the transaction's getTransactionId with the validating
         * state's id and passes result to TransactionValidationRestartState.
         */
        public static final class RetryResult extends StateReducer.Action {
            private final app.payment.PaymentTransaction transaction;
            private final java.util.List<byte[]> result;
            public RetryResult(app.payment.PaymentTransaction transaction, java.util.List<byte[]> result) {
                super(null);
                this.transaction = transaction;
                this.result = result;
            }
            public final app.payment.PaymentTransaction getTransaction() { return transaction; }
            public final java.util.List<byte[]> getResult() { return result; }
        }
        /**
         * reduceSavePage passes this builder to UpdateRebootingState as its reboot command.
         */
        public static final class SavePage extends StateReducer.Action {
            private final Command.CommandBuilder accessibilityMode;
            public SavePage(Command.CommandBuilder accessibilityMode) {
                super(null);
                this.accessibilityMode = accessibilityMode;
            }
            public final Command.CommandBuilder getAccessibilityMode() { return accessibilityMode; }
        }
        public static final class SeekEnd extends StateReducer.Action {
            public SeekEnd() {
                super(null);
            }
        }
        /**
         * onSelectApplication stores selection as the last field of ApplicationChosen.
         */
        public static final class SelectApplication extends StateReducer.Action {
            private final Object selection;
            public SelectApplication(Object selection) {
                super(null);
                this.selection = selection;
            }
            public final Object getSelection() { return selection; }
        }
        /**
         * onShowApplications compares paymentId and takes card and choices.
         */
        public static final class ShowApplications extends StateReducer.Action {
            private final Object paymentId;
            private final Object card;
            private final Object choices;
            public ShowApplications(Object paymentId, Object card, Object choices) {
                super(null);
                this.paymentId = paymentId;
                this.card = card;
                this.choices = choices;
            }
            public final Object getPaymentId() { return paymentId; }
            public final Object getCard() { return card; }
            public final Object getChoices() { return choices; }
        }
        /**
         * reduceStopLoad declines a TransactionValidationFailedState with this failure.
         */
        public static final class StopLoad extends StateReducer.Action {
            private final app.payment.PaymentError failure;
            public StopLoad(app.payment.PaymentError failure) {
                super(null);
                this.failure = failure;
            }
            public final app.payment.PaymentError getFailure() { return failure; }
        }
        /**
         * onSubmitPin compares paymentId and stores pin in PinSubmitted.
         */
        public static final class SubmitPin extends StateReducer.Action {
            private final Object paymentId;
            private final Object pin;
            public SubmitPin(Object paymentId, Object pin) {
                super(null);
                this.paymentId = paymentId;
                this.pin = pin;
            }
            public final Object getPaymentId() { return paymentId; }
            public final Object getPin() { return pin; }
        }
        public static final class SyncTitle extends StateReducer.Action {
            public SyncTitle() {
                super(null);
            }
        }
        /**
         * onUnfocus stores value in Closing.
         */
        public static final class Unfocus extends StateReducer.Action {
            private final Object value;
            public Unfocus(Object value) {
                super(null);
                this.value = value;
            }
            public final Object getValue() { return value; }
        }
        /**
         * onVerifyPin compares paymentId and stores status in PinResult.
         */
        public static final class VerifyPin extends StateReducer.Action {
            private final Object paymentId;
            private final Object status;
            public VerifyPin(Object paymentId, Object status) {
                super(null);
                this.paymentId = paymentId;
                this.status = status;
            }
            public final Object getPaymentId() { return paymentId; }
            public final Object getStatus() { return status; }
        }
        // end of V1 driver actions
        private Action() {
        }

        /**
         * Subclasses either call this constructor with null or call the private one implicitly;
         * both run the same empty body, and the marker is not read.
         */
        public Action(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Built from ConfigurationBatchResult; reduceFinishEdit moves the batch to
         * ConfigurationResultState with these results.
         */
        public static final class Close extends StateReducer.Action {
            private final String name;
            private final List<byte[]> results;

            /**
             * Parameters are results first, then name; getName returns the reader id given by
             * dispatch.
             */
            public Close(List<byte[]> results, String name) {
                super(null);
                this.results = results;
                this.name = name;
            }

            public final String getName() {
                return this.name;
            }

            public final List<byte[]> getResults() {
                return this.results;
            }

            @Override
            public String toString() {
                return "ConfigurationBatchResult";
            }
        }

        /**
         * Built from ReaderEvent.Close; reduceLoadResult compares transactionId and uses the error
         * at many payment steps.
         */
        public static final class CancelTransaction extends Action {
            private final PaymentError transaction;
            private final UUID transactionId;

            public CancelTransaction(UUID transactionId, PaymentError transaction) {
                super(null);
                this.transactionId = transactionId;
                this.transaction = transaction;
            }

            /**
             * The field named transaction holds the PaymentError, which is returned here as the
             * result.
             */
            public final PaymentError getResult() {
                return this.transaction;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @Override
            public String toString() {
                return "CancelTransaction[" + this.transactionId + "]";
            }
        }

        /**
         * Singleton from the NotSent transport state; see onCommandNotSent.
         */
        public static final class CommandNotSent extends StateReducer.Action {
            public static final StateReducer.Action.CommandNotSent INSTANCE = new StateReducer.Action.CommandNotSent();

            private CommandNotSent() {
                super(null);
            }

            @Override
            public String toString() {
                return "CommandNotSent";
            }
        }

        /**
         * Singleton from the Timeout transport state. reduceClose keeps a connected or rebooting
         * reader and starts disconnecting otherwise.
         */
        public static final class CommandTimeout extends Action {
            public static final StateReducer.Action.CommandTimeout INSTANCE = new StateReducer.Action.CommandTimeout();

            private CommandTimeout() {
                super(null);
            }

            @Override
            public String toString() {
                return "CommandTimeout";
            }
        }

        /**
         * Carries a sent frame and the reader's reply. The sent frame is null for the replays that
         * onStateTransition builds, and the batch handlers that compare types treat that as no
         * match.
         */
        public static final class Confirm extends Action {
            private final Container primary;
            private final Container secondary;

            public Confirm(Container primary, Container secondary) {
                super(null);
                this.primary = primary;
                this.secondary = secondary;
            }

            /**
             * getRequest returns the sent frame (primary) and getResponse the reply (secondary).
             */
            public final Container getRequest() {
                return this.primary;
            }

            public final Container getResponse() {
                return this.secondary;
            }

            @Override
            public String toString() {
                // toString does not include either frame, so logs of this action show no frame
                // contents.
                return "Response";
            }
        }

        /**
         * Singleton from ResetCommand; reduceHide attaches an initial or connected reader to the
         * transport.
         */
        public static final class Connect extends Action {
            public static final StateReducer.Action.Connect INSTANCE = new StateReducer.Action.Connect();

            private Connect() {
                super(null);
            }

            @Override
            public String toString() {
                return "Connect";
            }
        }

        /**
         * Built from ConfigurationBatch; reduceStartEdit starts the batch with these command
         * descriptors.
         */
        public static final class ConfigurationBatch extends Action {
            private final String name;
            private final List<Command> descriptors;

            public ConfigurationBatch(List<? extends Command> descriptors, String name) {
                super(null);
                // The unchecked cast widens List<? extends Command> to List<Command>; a cast
                // copies nothing, so the list is shared with the caller.
                this.descriptors = (List<Command>) descriptors;
                this.name = name;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "ConfigurationBatch";
            }
        }

        /**
         * Built from ConfigurationDone; reduceStartSave passes result to
         * FetchUpdateDescriptorsState.
         */
        public static final class ConfigurationDone extends Action {
            private final ReaderConfig result;

            public ConfigurationDone(ReaderConfig result) {
                super(null);
                this.result = result;
            }

            public final ReaderConfig getResult() {
                return this.result;
            }

            @Override
            public String toString() {
                return "ConfigurationDone";
            }
        }

        /**
         * Built from ConfigurationFailed; onConfigurationFailed and reduceRename build
         * ConfigurationFailingState from error and name.
         */
        public static final class ConfigurationFailed extends Action {
            private final ConfigurationError error;
            private final String name;

            public ConfigurationFailed(ConfigurationError error, String name) {
                super(null);
                this.error = error;
                this.name = name;
            }

            public final ConfigurationError getError() {
                return this.error;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "ConfigurationFailed";
            }
        }

        /**
         * Built from ConfigurationStart; reduceSetTitle moves NotConfiguredState to
         * ConfigurationStartingState, whose entry shows the name as text.
         */
        public static final class ConfigurationStart extends Action {
            private final TimedPayload configuration;
            private final String name;

            public ConfigurationStart(String name, TimedPayload configuration) {
                super(null);
                this.name = name;
                this.configuration = configuration;
            }

            public final TimedPayload getConfiguration() {
                return this.configuration;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "ConfigurationStart";
            }
        }

        /**
         * Singleton from CancelCommand; reduceRelease starts disconnecting unless the reader is
         * connected or active.
         */
        public static final class Disconnect extends Action {
            public static final StateReducer.Action.Disconnect INSTANCE = new StateReducer.Action.Disconnect();

            private Disconnect() {
                super(null);
            }

            @Override
            public String toString() {
                return "Disconnect";
            }
        }

        /**
         * Built from DescriptorsCommand; reduceStartLoad starts FetchDescriptorsBatchState with
         * these descriptors.
         */
        public static final class DescriptorFetcherBatch extends Action {
            private final List<Command> descriptors;

            public DescriptorFetcherBatch(List<? extends Command> descriptors) {
                super(null);
                this.descriptors = (List<Command>) descriptors;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            @Override
            public String toString() {
                return "DescriptorFetcherBatch";
            }
        }

        /**
         * Built from ResultWithPackets; reduceOpenDraft starts the update descriptor batch, and
         * toString logs it as UpdateDescriptorsBatch.
         */
        public static final class Drag extends Action {
            private final List<Command> descriptors;
            private final String name;

            public Drag(String name, List<? extends Command> descriptors) {
                super(null);
                this.name = name;
                this.descriptors = (List<Command>) descriptors;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsBatch";
            }
        }

        /**
         * Built from ConfigurationFinish; applyOnEntry stores values, configuration and options in
         * ConfigurationCommunicationFinishedState.
         */
        public static final class FinishConfigurationCommand extends Action {
            private final PinBypassSupport options;
            private final reader.config.UpdateStatus configuration;
            private final Map<String, SerializableRecord> values;

            public FinishConfigurationCommand(Map<String, ? extends SerializableRecord> values, reader.config.UpdateStatus configuration, PinBypassSupport options) {
                super(null);
                this.values = (Map<String, SerializableRecord>) values;
                this.configuration = configuration;
                this.options = options;
            }

            public final Map<String, SerializableRecord> getValues() {
                return this.values;
            }

            public final PinBypassSupport getOptions() {
                return this.options;
            }

            public final reader.config.UpdateStatus getConfiguration() {
                return this.configuration;
            }

            @Override
            public String toString() {
                return "FinishConfigurationCommand";
            }
        }

        /**
         * Singleton from ConfigurationNotConfigured, logged as SetNotConfiguredState; see
         * applyAbort.
         */
        public static final class Initialize extends Action {
            public static final StateReducer.Action.Initialize INSTANCE = new StateReducer.Action.Initialize();

            private Initialize() {
                super(null);
            }

            @Override
            public String toString() {
                return "SetNotConfiguredState";
            }
        }

        /**
         * Singleton from the Invalid transport state; resetToIdle maps any state to InvalidState.
         */
        public static final class InvalidTransport extends StateReducer.Action {
            public static final StateReducer.Action.InvalidTransport INSTANCE = new StateReducer.Action.InvalidTransport();

            private InvalidTransport() {
                super(null);
            }

            @Override
            public String toString() {
                return "InvalidTransport";
            }
        }

        /**
         * Wraps any reader command that dispatch does not map itself; applyCommandIfAllowed sends
         * it when the state allows.
         */
        public static final class Request extends Action {
            private final ReaderEvent command;

            public Request(ReaderEvent command) {
                super(null);
                this.command = command;
            }

            public final ReaderEvent getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "Request";
            }
        }

        /**
         * Built from ResultWithStatus; reduceFocus puts result into a fresh reader snapshot for
         * FetchingBatteryStatsState.
         */
        public static final class Tap extends Action {
            private final ReaderUpdateStatus result;

            public Tap(ReaderUpdateStatus result) {
                super(null);
                this.result = result;
            }

            public final ReaderUpdateStatus getResult() {
                return this.result;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        /**
         * Singleton from the Disconnected transport state, also posted by onStateTransition on
         * entering a detached state; see reduceUpdateState.
         */
        public static final class TransportDisconnected extends StateReducer.Action {
            public static final StateReducer.Action.TransportDisconnected INSTANCE = new StateReducer.Action.TransportDisconnected();

            private TransportDisconnected() {
                super(null);
            }

            @Override
            public String toString() {
                return "TransportDisconnected";
            }
        }

        /**
         * Singleton from the Ready transport state; see onTransportReady.
         */
        public static final class TransportReady extends StateReducer.Action {
            public static final StateReducer.Action.TransportReady INSTANCE = new StateReducer.Action.TransportReady();

            private TransportReady() {
                super(null);
            }

            @Override
            public String toString() {
                return "TransportReady";
            }
        }

		/**
		 * Built from ResultWithDevice; reduceMarkSaved fails configuration with error and message.
		 * It calls the private Action constructor implicitly, as do the classes below it.
		 */
		public final static class Scroll extends Action {
			private final ConfigurationError error;
			private final String message;

			public Scroll(ConfigurationError error, String message) {
				this.error = error;
				this.message = message;
			}

			public final ConfigurationError getError() {
				return error;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "UpdateDescriptorsFailed [" + error + ']';
			}
		}

		/**
		 * Built from ConnectDeviceCommand; value is the text shown while switching to ready.
		 */
		public final static class Hover extends Action {
			private final String value;

			public Hover(final String value) {
				this.value = value;
			}

			public final String getValue() {
				return value;
			}

			@Override
			public String toString() {
				return "SetReady";
			}
		}

		/**
		 * Built from RequestCardCommand; value is the text shown while switching to waiting for
		 * the amount.
		 */
		public final static class Focus extends Action {
			private final String value;

			public Focus(final String value) {
				this.value = value;
			}

			public final String getValue() {
				return value;
			}

			@Override
			public String toString() {
				return "SetWaitingForAmount";
			}
		}

		/**
		 * Built from ReaderEvent.Ack. transaction must be non-null, because toString reads its id.
		 */
		public final static class Blur extends Action {
			private final PaymentTransaction transaction;

			public Blur(final PaymentTransaction transaction) {
				this.transaction = transaction;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				return "StartTransaction[" + transaction.getId() + ']';
			}
		}

		/**
		 * Built from DetailsReceived; onTransactionApproved compares transactionId and stores
		 * transactionData in ApprovedState.
		 */
		public final static class TransactionApproved extends Action {
			private final UUID transactionId;
			private final PaymentSessionDetails transactionData;

			public TransactionApproved(final UUID transactionId, final PaymentSessionDetails transactionData) {
				this.transactionId = transactionId;
				this.transactionData = transactionData;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentSessionDetails getTransactionData() {
				return transactionData;
			}

			@Override
			public String toString() {
				return "TransactionApproved[" + transactionId + ']';
			}
		}

		public final static class SetHasDescriptors extends Action {
			private final List<byte[]> descriptors;

			public SetHasDescriptors(final List<byte[]> descriptors) {
				this.descriptors = descriptors;
			}

			public final List<byte[]> getDescriptors() {
				return descriptors;
			}

			@Override
			public String toString() {
				return "SetHasDescriptors";
			}
		}

		public final static class DescriptorFetcherFailed extends Action {
			private final PaymentError failure;

			public DescriptorFetcherFailed(final PaymentError failure) {
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "DescriptorFetcherFailed";
			}
		}

		public final static class TransactionAuthorizerBatchDone extends Action {
			private final UUID transactionId;

			public TransactionAuthorizerBatchDone(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerBatchDone[" + transactionId + ']';
			}
		}

		/**
		 * Singleton from UpdateAction.Reboot, logged as UpdateReconnect; see onEscape.
		 */
		public final static class Escape extends Action {
			public final static Escape INSTANCE = new Escape();

			private Escape() { /* empty */}

			@Override
			public String toString() {
				return "UpdateReconnect";
			}
		}

		/**
		 * Built from BuildRequest with its packet builder; onIgnore passes it to
		 * UpdateRebootingState.
		 */
		public final static class Ignore extends Action {
			private final Command.CommandBuilder runCommand;

			public Ignore(Command.CommandBuilder runCommand) {
				this.runCommand = runCommand;
			}

			public final Command.CommandBuilder getRunCommand() {
				return runCommand;
			}

			@Override
			public String toString() {
				return "UpdateSetRebooting";
			}
		}

		/**
		 * Singleton from UpdateAction.Done, logged as UpdateRestart; reduce sends it to
		 * reduceSyncTitle.
		 */
		public final static class Dismiss extends Action {
			public final static Dismiss INSTANCE = new Dismiss();

			private Dismiss() { /* empty */ }

			@Override
			public String toString() {
				return "UpdateRestart";
			}
		}

		/**
		 * Singleton from UpdateAction.Retry, logged as UpdateRebootTimeout; reduceFinishSave
		 * starts disconnecting a rebooting reader.
		 */
		public final static class Abort extends Action {
			public final static Abort INSTANCE = new Abort();

			private Abort() { /* empty */ }

			@Override
			public String toString() {
				return "UpdateRebootTimeout";
			}
		}

		/**
		 * Built from UpdateAction.Failed; reducePinPage fails a started update with this error.
		 */
		public final static class Hold extends Action {
			private final UpdateReaderError setFailure;

			public Hold(UpdateReaderError failure) {
				this.setFailure = failure;
			}

			public final UpdateReaderError getSetFailure() {
				return setFailure;
			}

			@Override
			public String toString() {
				return "UpdateSetFailed";
			}
		}

		/**
		 * Singleton from UpdateAction.Idle, logged as UpdateSetBatch; reduceUnlockPage moves a
		 * started update to its batch.
		 */
		public final static class Cut extends Action {
			public final static Cut INSTANCE = new Cut();

			private Cut() { /* empty */ }

			@Override
			public String toString() {
				return "UpdateSetBatch";
			}
		}

		/**
		 * Built from ShowUpdate; onRelease sets a preparing update in progress with these
		 * descriptors and this connection.
		 */
		public final static class Release extends Action {
			private final List<Command> descriptors;
			private final ReaderConnection setInProgress;

			public Release(final List<? extends Command> descriptors, final ReaderConnection setInProgress) {
				this.descriptors = (List<Command>) descriptors;
				this.setInProgress = setInProgress;
			}

			public final List<Command> getDescriptors() {
				return descriptors;
			}

			public final ReaderConnection getSetInProgress() {
				return setInProgress;
			}

			@Override
			public String toString() {
				return "UpdateSetInProgress";
			}
		}

		/**
		 * Built from ChargeCardCommand; applyReversal shows message while switching to updating.
		 */
		public final static class Navigate extends Action {
			private final String message;

			public Navigate(final String message) {
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "SetUpdating";
			}
		}

		/**
		 * Built from SendPacket; reduceLockPage starts UpdateBatchingState with runCommand.
		 */
		public final static class Grab extends Action {
			private final Command.CommandBuilder runCommand;

			public Grab(final Command.CommandBuilder runCommand) {
				this.runCommand = runCommand;
			}

			public final Command.CommandBuilder getRunCommand() {
				return runCommand;
			}

			@Override
			public String toString() {
				return "UpdateRunCommand";
			}
		}

		/**
		 * Singleton from NoopCommand, logged as StopTransaction; see onExit.
		 */
		public final static class Exit extends Action {
			public final static Exit INSTANCE = new Exit();

			private Exit() { /* empty */ }

			@Override
			public String toString() {
				return "StopTransaction";
			}
		}

		/**
		 * Built from ReaderEvent.Ping; reduceSelect completes the transaction with this id.
		 */
		public final static class CompleteTransaction extends Action {
			private final UUID transactionId;

			public CompleteTransaction(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "CompleteTransaction[" + transactionId + ']';
			}
		}

		/**
		 * Built from PaymentEvent.ReferencedEvent; onShowPaymentCanceledMessage uses message only
		 * for a forced decline.
		 */
		public final static class ShowPaymentCanceledMessage extends Action {
			private final UUID transactionId;
			private final String message;

			public ShowPaymentCanceledMessage(final UUID transactionId, final String message) {
				this.transactionId = transactionId;
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "ShowPaymentCanceledMessage[" + transactionId + ']';
			}
		}

		/**
		 * Built from BannerAction, logged as ShowThankYouMessage; see onLock2.
		 */
		public final static class Lock2 extends Action {
			private final UUID transactionId;
			private final String message;

			public Lock2(final UUID transactionId, final String message) {
				this.transactionId = transactionId;
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "ShowThankYouMessage[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderCommandBasic; onRecordMatched marks the approval message as shown.
		 */
		public final static class SetApprovedMessageShown extends Action {
			private final UUID transactionId;

			public SetApprovedMessageShown(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "SetApprovedMessageShown[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderCommandWithText, logged as ShowApprovedMessage; onMute stores message
		 * in DisplayApprovedMessageState.
		 */
		public final static class Mute extends Action {
			private final UUID transactionId;
			private final String message;

			public Mute(final UUID transactionId, final String message) {
				this.transactionId = transactionId;
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "ShowApprovedMessage[" + transactionId + ']';
			}
		}

		/**
		 * Built from TransactionEvent.Finished, logged as RemoveCard; see applyReadyTransition.
		 */
		public final static class Redo extends Action {
			private final UUID transactionId;

			public Redo(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "RemoveCard[" + transactionId + ']';
			}
		}

		/**
		 * Wraps the Confirmed event itself; onShowRemoveCardMessage reads the transaction id from
		 * it and keeps it as the removal reason.
		 */
		public final static class ShowRemoveCardMessage extends Action {
			private final TransactionEvent.Confirmed cardRemoval;

			public ShowRemoveCardMessage(final TransactionEvent.Confirmed cardRemoval) {
				this.cardRemoval = cardRemoval;
			}

			public final TransactionEvent.Confirmed getCardRemoval() {
				return cardRemoval;
			}

			@Override
			public String toString() {
				return "ShowRemoveCardMessage";
			}
		}

		/**
		 * Built from TransactionEvent.Started; applyTransitionOnMatch starts the card status
		 * check.
		 */
		public final static class GetCardStatus extends Action {
			private final UUID transactionId;

			public GetCardStatus(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "GetCardStatus[" + transactionId + ']';
			}
		}

		/**
		 * Built from GratuityResult, logged as TransactionSignatureFailed; onHalt declines a
		 * signature state with failure.
		 */
		public final static class Halt extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public Halt(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "TransactionSignatureFailed[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderEvent.Footer with its table; onPlay stores it as the collected
		 * signature.
		 */
		public final static class Play extends Action {
			private final UUID transactionId;
			private final ProcessingTable signature;

			public Play(final UUID transactionId, final ProcessingTable signature) {
				this.transactionId = transactionId;
				this.signature = signature;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final ProcessingTable getSignature() {
				return signature;
			}

			@Override
			public String toString() {
				return "TransactionSignatureCollected[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderEvent.Body, logged as TransactionRequireSignature; transactionId is
		 * kept for toString but has no getter.
		 */
		public final static class Record extends Action {
			private final UUID transactionId;
			private final String message;
			private final Reference2 signature;
			private final PaymentSessionDetails validation;

			public Record(final UUID transactionId, final String message, final Reference2 signature, final PaymentSessionDetails validation) {
				this.transactionId = transactionId;
				this.message = message;
				this.signature = signature;
				this.validation = validation;
			}

			public final Reference2 getSignature() {
				return signature;
			}

			public final String getMessage() {
				return message;
			}

			public final PaymentSessionDetails getValidation() {
				return validation;
			}

			@Override
			public String toString() {
				return "TransactionRequireSignature[" + transactionId + ']';
			}
		}

		/**
		 * Built from TransactionAndSession; the second value, given from getSession, is held as
		 * the failure, and applyRestart uses the transaction.
		 */
		public final static class Restart extends Action {
			private final PaymentTransaction transaction;
			private final PaymentError failure;

			public Restart(final PaymentTransaction transaction, final PaymentError failure) {
				this.transaction = transaction;
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				return "TransactionValidationRestart[" + transaction.getId() + ']';
			}
		}

		/**
		 * Built from ReaderSessionResult; see applyFallback.
		 */
		public final static class SetValidationFailed extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public SetValidationFailed(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "SetValidationFailed[" + transactionId + ']';
			}
		}

		/**
		 * Built from PaymentSessionResult, logged as SetTransactionValidated; see applyAdjustment.
		 */
		public final static class Seek extends Action {
			private final UUID transactionId;
			private final PaymentSessionDetails validation;

			public Seek(final UUID transactionId, final PaymentSessionDetails validation) {
				this.transactionId = transactionId;
				this.validation = validation;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentSessionDetails getValidation() {
				return validation;
			}

			@Override
			public String toString() {
				return "SetTransactionValidated[" + transactionId + ']';
			}
		}

		/**
		 * Built from IdentifiedPayload, logged as TransactionAuthorizerFailed; see onAcknowledge.
		 */
		public final static class Acknowledge extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public Acknowledge(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerFailed[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderCommandEnvelope; transactionId has no getter and onPing does not
		 * compare it.
		 */
		public final static class Ping extends Action {
			private final UUID transactionId;
			private final Command.CommandBuilder command;

			public Ping(final UUID transactionId, final Command.CommandBuilder command) {
				this.transactionId = transactionId;
				this.command = command;
			}

			public final Command.CommandBuilder getCommand() {
				return command;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerRunCommand[" + transactionId + ']';
			}
		}

		/**
		 * Built from PaymentItems. onSend starts the authorizer batch with descriptors, or
		 * validates a canceled authorization with certificate.
		 */
		public final static class Send extends Action {
			private final UUID transactionId;
			private final List<Command> descriptors;
			private final app.payment.ReaderCommand certificate;

			public Send(final UUID transactionId, final List<? extends Command> descriptors, final app.payment.ReaderCommand certificate) {
				this.transactionId = transactionId;
				this.descriptors = (List<Command>) descriptors;
				this.certificate = certificate;
			}

			public final List<Command> getDescriptors() {
				return descriptors;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final app.payment.ReaderCommand getCertificate() {
				return certificate;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerBatch[" + transactionId + ']';
			}
		}

		/**
		 * Built from AbortedEvent, logged as RequestValidation; see applyValidationTransition.
		 */
		public final static class Fetch extends Action {
			private final UUID transactionId;
			private final app.payment.ReaderCommand certificate;
			private final List<byte[]> data;

			public Fetch(final UUID transactionId, final app.payment.ReaderCommand certificate, final List<byte[]> data) {
				this.transactionId = transactionId;
				this.certificate = certificate;
				this.data = data;
			}

			public final app.payment.ReaderCommand getCertificate() {
				return certificate;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final List<byte[]> getData() {
				return data;
			}

			@Override
			public String toString() {
				return "RequestValidation[" + transactionId + ']';
			}
		}

		/**
		 * Built from FinalizedEvent; see applyAuthRequest.
		 */
		public final static class RequestAuth extends Action {
			private final UUID transactionId;
			private final app.payment.ReaderCommand certificate;
			private final List<byte[]> data;

			public RequestAuth(final UUID transactionId, final app.payment.ReaderCommand certificate, final List<byte[]> data) {
				this.transactionId = transactionId;
				this.certificate = certificate;
				this.data = data;
			}

			public final app.payment.ReaderCommand getCertificate() {
				return certificate;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final List<byte[]> getData() {
				return data;
			}

			@Override
			public String toString() {
				return "RequestAuth[" + transactionId + ']';
			}
		}

		/**
		 * Built from FlowEvent.SendRequest, logged as InitTransaction; handleTimeoutAction builds
		 * the start command from cardholder.
		 */
		public final static class Connect2 extends Action {
			private final Command.CommandBuilder cardholder;
			private final String message;

			public Connect2(final Command.CommandBuilder cardholder, final String message) {
				this.cardholder = cardholder;
				this.message = message;
			}

			public final Command.CommandBuilder getCardholder() {
				return cardholder;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "InitTransaction";
			}
		}

		/**
		 * Built from ErrorEvent, logged as InitTransactionFailed; applyCommandSuccess declines the
		 * payment with failure.
		 */
		public final static class Disconnect2 extends Action {
			private final PaymentError failure;

			public Disconnect2(final PaymentError failure) {
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "InitTransactionFailed";
			}
		}

		/**
		 * Built from RequestGratuity; applyCardTransaction decides from the gratuity's type
		 * whether the reader is asked.
		 */
		public final static class Rename extends Action {
			private final PaymentTransaction transaction;
			private final Gratuity amount;
			private final int amountIndex;
			private final boolean enabled;
			private final Command.CommandBuilder cardholderMethod;

			public Rename(final PaymentTransaction transaction, final Gratuity amount, final int amountIndex, final boolean enabled, final Command.CommandBuilder cardholderMethod) {
				this.transaction = transaction;
				this.amount = amount;
				this.amountIndex = amountIndex;
				this.enabled = enabled;
				this.cardholderMethod = cardholderMethod;
			}

			public final boolean isEnabled() {
				return enabled;
			}

			public final Command.CommandBuilder getCardholderMethod() {
				return cardholderMethod;
			}

			public final int getAmountIndex() {
				return amountIndex;
			}

			public final Gratuity getAmount() {
				return amount;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				return "RequestGratuity[" + transaction.getId() + ']';
			}
		}

		/**
		 * Built from ReaderError, logged as WaitForInstallment; see applyConditionalTransition.
		 */
		public final static class Flip extends Action {
			private final UUID transactionId;
			private final List<InstallmentOption> installments;
			private final String message;

			public Flip(final UUID transactionId, final List<InstallmentOption> installments, final String message) {
				this.transactionId = transactionId;
				this.installments = installments;
				this.message = message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final String getMessage() {
				return message;
			}

			public final List<InstallmentOption> getInstallments() {
				return installments;
			}

			@Override
			public String toString() {
				return "WaitForInstallment[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderStart, logged as SelectInstallment; see applyInstallmentSelected.
		 */
		public final static class Drop extends Action {
			private final UUID transactionId;
			private final InstallmentOption installment;

			public Drop(final UUID transactionId, final InstallmentOption installment) {
				this.transactionId = transactionId;
				this.installment = installment;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final InstallmentOption getInstallment() {
				return installment;
			}

			@Override
			public String toString() {
				return "SelectInstallment[" + transactionId + ']';
			}
		}

		/**
		 * Built from ReaderReply, logged as SetFinalAmount; applyVerifiedPayload replaces the
		 * transaction with this one.
		 */
		public final static class Rotate extends Action {
			private final PaymentTransaction transaction;

			public Rotate(final PaymentTransaction transaction) {
				this.transaction = transaction;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				return "SetFinalAmount[" + transaction.getId() + ']';
			}
		}

		/**
		 * Built from GratuityEvent.SetGratuityValue; see applyAcceptedRecord.
		 */
		public final static class SetGratuityValue extends Action {
			private final PaymentTransaction transaction;

			public SetGratuityValue(final PaymentTransaction transaction) {
				this.transaction = transaction;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				return "SetGratuityValue[" + transaction.getId() + ']';
			}
		}

		/**
		 * Built from ReaderMessage.SendRequest; see transitionOnMatch.
		 */
		public final static class FailInstallment extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public FailInstallment(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "FailInstallment[" + transactionId + ']';
			}
		}

		/**
		 * Built from GratuityEvent.GratuityFailed; reduce repacks it as Action.GratuityFailed
		 * before reducing.
		 */
		public final static class FailGratuity extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public FailGratuity(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "FailGratuity[" + transactionId + ']';
			}
		}

		/**
		 * Built from GratuityEvent.CancelGratuity; see onCancelGratuity.
		 */
		public final static class CancelGratuity extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public CancelGratuity(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "CancelGratuity[" + transactionId + ']';
			}
		}

		/**
		 * Built from ShowErrorMessage; error decides TooLow or TooHigh in
		 * onShowGratuityErrorMessage.
		 */
		public final static class ShowGratuityErrorMessage extends Action {
			private final UUID transactionId;
			private final String message;
			private final DeviceInfo error;

			public ShowGratuityErrorMessage(final UUID transactionId, final String message, final DeviceInfo error) {
				this.transactionId = transactionId;
				this.message = message;
				this.error = error;
			}

			public final DeviceInfo getError() {
				return error;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "ShowGratuityErrorMessage[" + transactionId + ']';
			}
		}
    }

    /**
     * CancelTransaction (from ReaderEvent.Close) cancels the payment at the step it has reached;
     * non-payment states and other ids are returned unchanged. Steps with nothing pending on the
     * reader are declined at once. Steps with a reply pending store the error, so that reply ends
     * the payment (the installment and gratuity messages and the initializing states). Steps held
     * by the reader send a cancel (TransactionCancelingState and the PIN and signature cancel
     * states). Payment states not listed are unchanged.
     */
    private @NotNull ReaderState reduceLoadResult(
            @NotNull ReaderState state,
            @NotNull Action.CancelTransaction action
    ) {
        if (!(state instanceof PaymentState)) return state;
        PaymentState paymentState = (PaymentState) state;
        if (!Intrinsics.areEqual(
                paymentState.getTransaction().getId(),
                action.getTransactionId()
        )) {
            return state;
        }
        if (state instanceof TransactionStartedState) {
            // Passed true with no mask, so DeclinedState's flag is set;
            // onShowPaymentCanceledMessage reads it as isForced and shows the canceled message
            // first.
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    null, action.getResult(), true
            );
        } else if (state instanceof ShowingWaitingForInstallmentMessageState) {
            // The error is stored, and advanceState declines the payment when the 1281 reply for
            // the message arrives.
            ShowingWaitingForInstallmentMessageState to = (ShowingWaitingForInstallmentMessageState) state;
            return new ShowingWaitingForInstallmentMessageState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getInstallments(),
                    to.getMessage(),
                    action.getResult()
            );
        } else if (state instanceof WaitingForInstallmentState) {
            // mask 64 leaves the last flag at its declared default
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    null,
                    action.getResult(),
                    false,
                    64, null
            );
        } else if (state instanceof WaitingForGratuityState) {
            WaitingForGratuityState to = (WaitingForGratuityState) state;
            // The request is recorded, and CancelGratuity (onCancelGratuity) then cancels on the
            // reader.
            return new CancelGratuityRequestedState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getCurrency(),
                    to.getPercentage(),
                    to.isEnabled(),
                    action.getResult()
            );
        } else if (state instanceof ShowingGratuityErrorMessageState) {
            ShowingGratuityErrorMessageState to = (ShowingGratuityErrorMessageState) state;
            return new ShowingGratuityErrorMessageState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getCurrency(),
                    to.getPercentage(),
                    to.isEnabled(),
                    to.getGratuityError(),
                    to.getMessage(),
                    action.getResult()
            );
        } else if (state instanceof GratuityErrorMessageShownState) {
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    null,
                    action.getResult(),
                    true
            );
        } else if (state instanceof FetchDescriptorsBatchState) {
            // A later matching reply (refreshAmount) or Load (applyRetryState) ends the request
            // state in DeclinedState.
            return new FetchDescriptorsBatchRequestState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    action.getResult()
            );
        } else if (state instanceof HasDescriptorsState) {
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    null,
                    action.getResult(),
                    true
            );
        } else if (state instanceof TransactionInitializingState) {
            TransactionInitializingState to = (TransactionInitializingState) state;
            // The error travels on: applyCardPresence copies it into
            // TransactionInitializingAltState, and applyOnlineResult turns a clean 1025 reply into
            // TransactionRejectedState.
            return new TransactionInitializingState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getDescriptors(),
                    to.getReaderId(), to.getAmount(),
                    action.getResult()
            );
        } else if (state instanceof TransactionInitializingAltState) {
            TransactionInitializingAltState to = (TransactionInitializingAltState) state;
            return new TransactionInitializingAltState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getDescriptors(),
                    to.getReaderId(), to.getAmount(),
                    action.getResult()
            );
        } else if (state instanceof TransactionInitializedState) {
            // Entering TransactionCancelingState sends the 0x403 cancel. The origin flag is false
            // here, and true when onAcknowledge cancels.
            return new TransactionCancelingState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    action.getResult(),
                    false,
                    null,
                    64, null
            );
        } else if (state instanceof TransactionMessageFromReaderState) {
            return new TransactionCancelingState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    action.getResult(),
                    false,
                    null,
                    64, null
            );
        } else if (state instanceof PinEntranceState) {
            PinEntranceState to = (PinEntranceState) state;
            // Entering either PIN-cancel state sends the 0x403 frame.
            return new PinEntranceCanceledByAppState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getRetryCount(),
                    to.getDescriptors(),
                    to.getReaderId()
            );
        } else if (state instanceof OnlinePinEntranceState) {
            OnlinePinEntranceState to = (OnlinePinEntranceState) state;
            return new OnlinePinEntranceCanceledByAppState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getRetryCount(),
                    to.getPinDetails()
            );
        } else if (state instanceof SignatureCollectingState) {
            SignatureCollectingState to = (SignatureCollectingState) state;
            return new SignatureCanceledState(
                    paymentState.getReader(),
                    paymentState.getCardReader(),
                    paymentState.getReaderConfig(),
                    paymentState.getTransaction(),
                    to.getPinDetails(),
                    to.getSignatureRequest(),
                    to.getSessionDetails()
            );
        }
        return state;
    }

    /**
     * RetryResult applies to a TransactionValidatingState whose id equals the action transaction's
     * getTransactionId. With the valid flag set it goes to TransactionValidationRestartState with
     * the result bytes; otherwise it goes to TransactionValidationFailedState with the action's
     * transaction. Other cases are unchanged.
     */
    private @NotNull ReaderState reduceRetryResult(
            @NotNull ReaderState state,
            @NotNull Action.RetryResult action
    ) {
        if (state instanceof TransactionValidatingState) {
            TransactionValidatingState that = (TransactionValidatingState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getId(),
                    action.getTransaction().getTransactionId()
            )) {
                return that.isValid() ? new TransactionValidationRestartState(
                        that.getReader(),
                        that.getCardReader(),
                        that.getReaderConfig(),
                        that.getTransaction(),
                        that.getPinDetails(),
                        action.getResult()
                ) : new TransactionValidationFailedState(
                        that.getReader(),
                        that.getCardReader(),
                        that.getReaderConfig(),
                        action.getTransaction()
                );
            }
        }
        return state;
    }

    /**
     * Connected or rebooting readers stay, and any other state starts disconnecting; reduceClose
     * and onCommandNotSent apply the same rule.
     */
    private @NotNull ReaderState reduceDismiss(
            @NotNull ReaderState state,
            @NotNull Action.Dismiss action
    ) {
        boolean isReady = state instanceof ReaderState.Connected;
        if (!isReady) isReady = state instanceof UpdateRebootingState;
        return isReady ? state : DisconnectingState.INSTANCE;
    }

    private @NotNull ReaderState reduceUpdateState(
            @NotNull ReaderState state,
            @NotNull Action.TransportDisconnected action
    ) {
        // A dropped transport ends in DisconnectedState except for the branches below.
        final ReaderState currentState = state;

        // A rebooting reader drops the link on purpose: the update goes on to be applied.
        if (currentState instanceof UpdateRebootingState) {
            UpdateRebootingState that = (UpdateRebootingState) currentState;
            return new UpdateApplyingState(
                    that.getReader(),
                    that.getCardReader(),
                    that.getReaderConfig()
            );
        } else if (currentState instanceof AttachedToTransportState) {
            // The first disconnected notification after attaching starts the connect:
            // ConnectingState, whose entry sends Connect.
            return ConnectingState.INSTANCE;
        } else if (currentState instanceof TransactionValidatingState) {
            TransactionValidatingState that = (TransactionValidatingState) currentState;
            // Validation survives the drop with the last flag set to true; applyFallback and
            // applyRestart read it as isValid.
            return new TransactionValidatingState(
                    that.getReader(),
                    that.getCardReader(),
                    that.getReaderConfig(),
                    that.getTransaction(),
                    that.getPinDetails(),
                    that.getSignatures(),
                    true
            );
        } else if (currentState instanceof TransactionValidatedState) {
            TransactionValidatedState that = (TransactionValidatedState) currentState;
            return new TransactionValidatedState(
                    that.getReader(),
                    that.getCardReader(),
                    that.getReaderConfig(),
                    that.getTransaction(),
                    that.getPinDetails(),
                    that.getSessionDetails(),
                    true
            );
        } else if (currentState instanceof SignatureCollectedState) {
            SignatureCollectedState that = (SignatureCollectedState) currentState;
            return new SignatureCollectedState(
                    that.getReader(),
                    that.getCardReader(),
                    that.getReaderConfig(),
                    that.getTransaction(),
                    that.getPinDetails(),
                    that.getSignatureRequest(),
                    that.getSessionDetails(),
                    that.getSignature(),
                    true
            );
        } else if (currentState instanceof ApprovedState) {
            ApprovedState that = (ApprovedState) currentState;
            // An approved transaction ends detached, and entering that state posts
            // TransportDisconnected again.
            return new TransactionCompletedDetachedFromReaderState(
                    that.getReader(),
                    that.getCardReader(),
                    that.getReaderConfig(),
                    that.getTransaction(),
                    that.getPinDetails(),
                    that.getSessionDetails()
            );
        }
        // Any other state becomes the DisconnectedState singleton.
        return DisconnectedState.INSTANCE;
    }

    private @NotNull ReaderState reduceClose(
            @NotNull ReaderState state,
            @NotNull Action.CommandTimeout action
    ) {
        // On a command timeout, connected or rebooting readers stay and others start
        // disconnecting; because UpdateRebootingState is kept, a reboot that stops answering does
        // not tear the link down here.
        boolean isReady = state instanceof ReaderState.Connected;
        if (!isReady) isReady = state instanceof UpdateRebootingState;
        return isReady ? state : DisconnectingState.INSTANCE;
    }

    /**
     * Once the link is up, a connecting reader, or one reconnecting after its update, is
     * identified (its reply is taken by applyCompletion2); otherwise the transport coming back
     * follows reduceResetState.
     */
    private final ReaderState onTransportReady(ReaderState state, Action.TransportReady action) {
        if (state instanceof BaseState.ConnectingState || state instanceof BaseState.UpdateReconnectingState) {
            return BaseState.IdentifyingReaderState.INSTANCE;
        }
        return reduceResetState(state, action);
    }

    private @NotNull ReaderState reduceResetState(
            @NotNull ReaderState state,
            @NotNull Action.TransportReady action
    ) {
        // When the transport is ready again, a disconnected reader or one whose update was applied
        // becomes UnknownState, whose entry adds eventFlow as observer. Other states are
        // unchanged.
        boolean isReady = state instanceof ReaderState.Disconnected;
        if (!isReady) isReady = state instanceof UpdateAppliedState;
        return isReady ? UnknownState.INSTANCE : state;
    }

    private @NotNull ReaderState reduceSelect(
            @NotNull ReaderState state,
            @NotNull Action.CompleteTransaction action
    ) {
        // CompleteTransaction (from ReaderEvent.Ping): the canceled-message and thank-you steps
        // complete into TransactionCompletedState.
        if (state instanceof PaymentCanceledMessageShownState) {
            PaymentCanceledMessageShownState that = (PaymentCanceledMessageShownState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getId(),
                    action.getTransactionId()
            )) {
                return new TransactionCompletedState(
                        that.getReader(),
                        that.getCardReader(),
                        that.getReaderConfig(),
                        that.getTransaction()
                );
            }
        } else if (state instanceof ThankYouMessageShownState) {
            ThankYouMessageShownState that = (ThankYouMessageShownState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getId(),
                    action.getTransactionId()
            )) {
                return new TransactionCompletedState(
                        that.getReader(),
                        that.getCardReader(),
                        that.getReaderConfig(),
                        that.getTransaction()
                );
            }
        } else if (state instanceof ApprovedState) {
            ApprovedState that = (ApprovedState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getId(),
                    action.getTransactionId()
            )) {
                // With the valid flag set, which onTransactionApproved carries over from the drop
                // path in reduceUpdateState, the approval completes detached. A clear flag throws
                // UnsupportedActionError directly, without going through failIfUnsupported.
                if (that.isValid()) {
                    return new TransactionCompletedDetachedFromReaderState(
                            that.getReader(),
                            that.getCardReader(),
                            that.getReaderConfig(),
                            that.getTransaction(),
                            that.getPinDetails(),
                            that.getSessionDetails()
                    );
                } else {
                    throw new UnsupportedActionError(state, action);
                }
            }
        } else if (!(state instanceof DisconnectingState) && !(state instanceof DisconnectedState)) {
            return state; // a later ping of an ended transaction (the thank-you's and the card status timeout's both come)
        }
        return state;
    }

    private @NotNull ReaderState reduceOpenDraft(
            @NotNull ReaderState state,
            @NotNull Action.Drag action
    ) {
        // Drag (UpdateDescriptorsBatch): FetchUpdateDescriptorsState starts
        // FetchUpdateDescriptorsBatchState with the descriptors, empty results, and the action's
        // name as reader id. Other states go to failIfUnsupported.
        if (state instanceof FetchUpdateDescriptorsState) {
            FetchUpdateDescriptorsState that = (FetchUpdateDescriptorsState) state;
            return new FetchUpdateDescriptorsBatchState(
                    that.getReader(),
                    that.getUpdateState(),
                    action.getDescriptors(),
                    kotlin.collections.CollectionsKt.emptyList(),
                    action.getName()
            );
        }
        return failIfUnsupported(state, action);
    }

    private @NotNull ReaderState reduceStartEdit(
            @NotNull ReaderState state,
            @NotNull Action.ConfigurationBatch action
    ) {
        // ConfigurationBatch starts from ConfigurationStartedState or from a previous
        // ConfigurationResultState, so one batch can follow another; results start empty. Other
        // states are unchanged, with no failure.
        if (state instanceof ConfigurationStartedState) {
            ConfigurationStartedState that = (ConfigurationStartedState) state;
            return new ConfigurationBatchState(
                    that.getReader(),
                    that.getConfig(),
                    action.getDescriptors(),
                    kotlin.collections.CollectionsKt.emptyList(),
                    action.getName()
            );
        } else if (state instanceof ConfigurationResultState) {
            ConfigurationResultState that = (ConfigurationResultState) state;
            return new ConfigurationBatchState(
                    that.getReader(),
                    that.getConfig(),
                    action.getDescriptors(),
                    kotlin.collections.CollectionsKt.emptyList(),
                    action.getName()
            );
        }
        return state;
    }

    private @NotNull ReaderState reduceFocus(
            @NotNull ReaderState state,
            @NotNull Action.Tap action
    ) {
        // The mask 3 is binary 11, so the first two nulls are replaced by defaults and only
        // action.getResult(), the third argument, is used.
        if (state instanceof FetchUpdateDescriptorsBatchState) {
            FetchUpdateDescriptorsBatchState that = (FetchUpdateDescriptorsBatchState) state;
            // mask 3 leaves the first two parameters at their defaults
            return new FetchingBatteryStatsState(
                    that.getReader(),
                    that.getUpdateState(),
                    ConnectionSnapshotKt.create$default(CardReader.companion, null, null, action.getResult(), 3, null)
            );
        } else if (state instanceof FetchUpdateDescriptorsState) {
            FetchUpdateDescriptorsState that = (FetchUpdateDescriptorsState) state;
            return new FetchingBatteryStatsState(
                    that.getReader(),
                    that.getUpdateState(),
                    ConnectionSnapshotKt.create$default(CardReader.companion, null, null, action.getResult(), 3, null)
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceFinishEdit(
            @NotNull ReaderState state,
            @NotNull Action.Close action
    ) {
        // Close (ConfigurationBatchResult): the batch becomes ConfigurationResultState with the
        // action's results in place of those that updateCommandData collected.
        if (state instanceof ConfigurationBatchState) {
            ConfigurationBatchState that = (ConfigurationBatchState) state;
            return new ConfigurationResultState(
                    that.getReader(),
                    that.getConfiguration(),
                    action.getResults(),
                    action.getName()
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceMarkSaved(
            @NotNull ReaderState state,
            @NotNull Action.Scroll action
    ) {
        // Scroll (UpdateDescriptorsFailed) fails configuration from FetchingBatteryStatsState or
        // FetchUpdateDescriptorsState; entering ConfigurationFailingState sends its message as
        // text.
        if (state instanceof FetchingBatteryStatsState) {
            FetchingBatteryStatsState that = (FetchingBatteryStatsState) state;
            return new ConfigurationFailingState(
                    that.getReader(),
                    action.getError(),
                    action.getMessage()
            );
        } else if(state instanceof FetchUpdateDescriptorsState) {
            FetchUpdateDescriptorsState that = (FetchUpdateDescriptorsState) state;
            return new ConfigurationFailingState(
                    that.getReader(),
                    action.getError(),
                    action.getMessage()
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceStartSave(
            @NotNull ReaderState state,
            @NotNull Action.ConfigurationDone action
    ) {
        // Finishing communication or starting configuration both lead to the update check with the
        // action's result, as on the other readers. Other states stay as they are.
        if (state instanceof ConfigurationCommunicationFinishedState) {
            ConfigurationCommunicationFinishedState that = (ConfigurationCommunicationFinishedState) state;
            return new FetchUpdateDescriptorsState(
                    that.getReader(),
                    action.getResult()
            );
        } else if (state instanceof ConfigurationStartedState) {
            ConfigurationStartedState that = (ConfigurationStartedState) state;
            return new FetchUpdateDescriptorsState(
                    that.getReader(),
                    action.getResult()
            );
        }
        return state;
    }

    private @NotNull ReaderState reduceFinishSave(
            @NotNull ReaderState state,
            @NotNull Action.Abort action
    ) {
        // Abort (UpdateRebootTimeout): a rebooting reader starts disconnecting, and other states
        // are unchanged.
        if (state instanceof UpdateRebootingState) {
            return DisconnectingState.INSTANCE;
        }
        return state;
    }

    private @NotNull ReaderState reduceRename(
            @NotNull ReaderState state,
            @NotNull Action.ConfigurationFailed action
    ) {
        // Maps the same four configuration states as onConfigurationFailed to
        // ConfigurationFailingState with error and name; other states are unchanged.
        if (state instanceof ConfigurationStartedState) {
            ConfigurationStartedState that = (ConfigurationStartedState) state;
            return new ConfigurationFailingState(
                    that.getReader(),
                    action.getError(),
                    action.getName()
            );
        } else if (state instanceof ConfigurationBatchState) {
            ConfigurationBatchState that = (ConfigurationBatchState) state;
            return new ConfigurationFailingState(
                    that.getReader(),
                    action.getError(),
                    action.getName()
            );
        } else if (state instanceof ConfigurationCommunicationFinishedState) {
            ConfigurationCommunicationFinishedState that = (ConfigurationCommunicationFinishedState) state;
            return new ConfigurationFailingState(
                    that.getReader(),
                    action.getError(),
                    action.getName()
            );
        } else if (state instanceof ConfigurationResultState) {
            ConfigurationResultState that = (ConfigurationResultState) state;
            return new ConfigurationFailingState(
                    that.getReader(),
                    action.getError(),
                    action.getName()
            );
        } else {
            return state;
        }
    }

    private @NotNull ReaderState reduceMarkDirty(
            @NotNull ReaderState state,
            @NotNull Action.MarkDirty action
    ) {
        // MarkDirty: outside ReaderState.Finished the state is unchanged. UpdateApplyingState
        // becomes UpdateAppliedState, carrying parameters and result over; other finished states
        // go to failIfUnsupported.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateApplyingState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateAppliedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult()
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceSetTitle(
            @NotNull ReaderState state,
            @NotNull Action.ConfigurationStart action
    ) {
        // ConfigurationStart from NotConfiguredState gives ConfigurationStartingState with name
        // and payload. Its entry shows the name, and its 1281 reply gives
        // ConfigurationStartedState. Other states are unchanged.
        if (state instanceof NotConfiguredState) {
            NotConfiguredState that = (NotConfiguredState) state;
            return new ConfigurationStartingState(
                    that.getReader(),
                    action.getName(),
                    action.getConfiguration()
            );
        } else {
            return state;
        }
    }

    private @NotNull ReaderState reduceSyncTitle(
            @NotNull ReaderState state,
            @NotNull Action.Dismiss action
    ) {
        // Dismiss (UpdateRestart): a preparing UpdateStartedState is rebuilt as a new object with
        // the same field values, while one already in progress is returned as the same object.
        // UpdateFailedState starts again as UpdateStartedState.
        if (state instanceof UpdateStartedState) {
            UpdateStartedState that = (UpdateStartedState) state;
            return that.getCardReader().getEvents() instanceof UpdateStatus.PreparingStatus ?
                    new UpdateStartedState(
                            that.getReader(),
                            that.getCardReader(),
                            that.getReaderConfig()
                    ) : that;
        } else if (state instanceof UpdateFailedState) {
            UpdateFailedState that = (UpdateFailedState) state;
            return new UpdateStartedState(
                    that.getReader(),
                    that.getCardReader(),
                    that.getReaderConfig()
            );
        } else {
            return state;
        }
    }

    private @NotNull ReaderState reduceHide(
            @NotNull ReaderState state,
            @NotNull Action.Connect action
    ) {
        // Connect attaches an initial or connected reader (AttachedToTransportState), whose entry
        // subscribes eventFlow; other states are unchanged.
        boolean isReady = state instanceof ReaderState.Initial;
        if (!isReady) isReady = state instanceof ReaderState.Connected;
        return isReady ? AttachedToTransportState.INSTANCE : state;
    }

    private @NotNull ReaderState reduceLockPage(
            @NotNull ReaderState state,
            @NotNull Action.Grab action
    ) {
        // Grab (UpdateRunCommand): UpdateBatchState becomes UpdateBatchingState with the run
        // command, and the 16 leaves the fifth parameter at its default. Outside Finished the
        // state is unchanged; other finished states fail.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateBatchState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateBatchingState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
						action.getRunCommand(),
						null,
                        16, null
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceStartLoad(
            @NotNull ReaderState state,
            @NotNull Action.DescriptorFetcherBatch action
    ) {
        if (state instanceof TransactionValidationFailedState) {
            TransactionValidationFailedState that = (TransactionValidationFailedState) state;
            return new FetchDescriptorsBatchState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    action.getDescriptors(),
                    kotlin.collections.CollectionsKt.emptyList()
            );
        } else if (state instanceof HasFinalAmountState) {
            // Once the final amount is known the transaction fetches its descriptors.
            HasFinalAmountState that = (HasFinalAmountState) state;
            return new FetchDescriptorsBatchState(that.getReader(), that.getCardReader(), that.getReaderConfig(),
                    that.getTransaction(), action.getDescriptors(), kotlin.collections.CollectionsKt.emptyList());
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceUnlockPage(
            @NotNull ReaderState state,
            @NotNull Action.Cut action
    ) {
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateStartedState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateBatchState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult()
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceStopLoad(
            @NotNull ReaderState state,
            @NotNull Action.StopLoad action
    ) {
        if (state instanceof TransactionValidationFailedState) {
            TransactionValidationFailedState that = (TransactionValidationFailedState) state;
            return new DeclinedState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    null,
                    action.getFailure(),
                    false,
                    64, null
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reducePinPage(
            @NotNull ReaderState state,
            @NotNull Action.Hold action
    ) {
        // This branch is tested before the general update-state one, so a started update fails even
        // if it is also an update state.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateStartedState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateFailedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        action.getSetFailure()
                );
            } else if (state instanceof firmware.UpdateState) {
                return state;
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceRelease(
            @NotNull ReaderState state,
            @NotNull Action.Disconnect action
    ) {
        boolean isReady = state instanceof ReaderState.Connected;
        if (!isReady) isReady = state instanceof ReaderState.Active;
        return isReady ? state : DisconnectingState.INSTANCE;
    }

    private @NotNull ReaderState reduceEditPage(
            @NotNull ReaderState state,
            @NotNull Action.EditPage action
    ) {
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateStartedState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                if (that.getParameters().getEvents() instanceof UpdateStatus.PreparingStatus) {
                    UpdateStatus status = new UpdateStatus.InProgressStatus(
                            kotlin.collections.CollectionsKt.emptyList(),
                            action.getChunks(),
                            action.getPackets()
                    );
                    // mask 5 replaces only the status and keeps the other parameters' defaults
                    return new UpdateStartedState(
                            that.getReader(),
                            ConnectionSnapshotKt.copy$default(that.getParameters(), null, status, null, 5, null),
                            that.getResult()
                    );
                } else {
                    return (UpdateStartedState) state;
                }
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceGratuityFailed(
            @NotNull ReaderState state,
            @NotNull Action.GratuityFailed action
    ) {
        if (state instanceof TransactionStartedState) {
            TransactionStartedState that = (TransactionStartedState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getId(),
                    action.getTransactionId()
            )) {
                return new DeclinedState(
                        that.getReader(),
                        that.getCardReader(),
                        that.getReaderConfig(),
                        that.getTransaction(),
                        null,
                        action.getFailure(),
                        false,
                        64, null
                );
            }
        }
        if (state instanceof TransactionPendingState) {
            TransactionPendingState that = (TransactionPendingState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getId(),
                    action.getTransactionId()
            )) {
                return new DeclinedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        that.getTransaction(),
                        null,
                        action.getFailure(),
                        false,
                        64, null
                );
            }
        }
        return failIfUnsupported(state, action);
    }

    private @NotNull ReaderState reduceSavePage(
            @NotNull ReaderState state,
            @NotNull Action.SavePage action
    ) {
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateBatchState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateRebootingState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        action.getAccessibilityMode()
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }
}
