/*
 * Drives a card reader through a reducer-style state machine. Outside events arrive at
 * dispatch(ReaderEvent), which maps each one to an Action; the private dispatch then folds that
 * Action into the current ReaderState through transition, inside stateFlow.update, and logs each
 * step. Most reducers only build the next state, though a few also draw frame numbers from
 * counters, report to the crash hub or send a frame directly. Most traffic to the reader is sent
 * from onTransition when a state is entered, so outgoing frames usually follow a state change. The
 * ReaderController's own changes come back through effectQueue as actions; that listener is
 * subscribed on entry to AttachedToTransportState and removed on entry to a Detached state.
 */
package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderState;
import app.payment.PaymentState;
import app.payment.GratuityStatus;
import app.reader2.SchedulerFactory;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import emv.apdu.Container;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import logging.Logger;
import threads.Scheduler;
import app.cardreader.CardReader;
import app.mirivo.SystemUiController;
import app.emv.UpdateStatus;
import app.payment.PaymentMethod;
import app.state.TerminalState.BaseState.*;
import app.state.TerminalState.V2Names.*;
import app.status.StatusKinds;
import emv.apdu.CommandCodec;
import emv.apdu.CommandSpec;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import printer.link.ConnectionSnapshotKt;
import printer.link.ConnectionSnapshot;
import app.cardreader.ReaderEvent;
import app.payment.ReaderCommandSource;
import payment.SignatureState;
import app.card.CardOutcome;
import app.cardreader.CardPresence;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.transaction.TransactionState;
import emv.apdu.Containers;
import app.reader.config.ConfigurationState;
import app.reader2.CancelCommand;
import app.reader2.ChargeCardCommand;
import app.reader2.ConnectDeviceCommand;
import app.reader2.NoopCommand;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import payment.ApprovedMessage;
import payment.GratuityError;
import app.mirivo.SystemUiController.Action.ContinueTransaction;
import app.payment.GratuityEvent;
import app.payment.PaymentEvent;
import payment.ReceiptEvent;
import payment.RefundEvent;
import payment.ReversalEvent;
import app.payment.TransactionEvent;
import app.payment.ReaderCommand2;
import app.payment.ReaderCommandEnvelope;
import app.payment.PaymentSessionResult;
import app.payment.ReaderMessage2;
import app.payment.ReaderMessage;
import app.payment.RequestId;
import app.payment.PaymentItems;
import app.payment.IdentifiedPayload;
import payment.ValidationRestarted;
import session.Display;
import app.state.TerminalState.BaseState.DeclinedState;
import app.state.TerminalState.BaseState.DisconnectingState;
import app.state.TerminalState.BaseState.FetchDescriptorsBatchRequestState;
import app.state.TerminalState.BaseState.FetchDescriptorsBatchState;
import app.state.TerminalState.BaseState.HasDescriptorsState;
import app.state.TerminalState.BaseState.InvalidState;
import app.state.TerminalState.BaseState.PinEntranceCanceledByReaderState;
import app.state.TerminalState.BaseState.PinEntranceState;
import app.state.TerminalState.BaseState.TransactionCancelingState;
import app.state.TerminalState.BaseState.TransactionConfirmedByReaderState;
import app.state.TerminalState.BaseState.TransactionInitializedState;
import app.state.TerminalState.BaseState.TransactionMessageFromReaderState;
import app.state.TerminalState.BaseState.UnauthorizedState;
import app.emv.UpdateAction;
import app.emv.UpdateResult;
import app.reader2.ReconnectCommand;
import emv.apdu.FrameBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import app.cardreader.Command;
import app.emv.ReaderConnection;
import errors.ErrorInfo;
import app.payment.DeviceInfo;
import app.payment.InstallmentOption;
import app.payment.PaymentError;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.Reference2;
import app.payment.SignatureRequest;
import app.payment.ReaderCommand;
import app.reader.config.ConfigurationError;
import gratuity.Gratuity;

/**
 * Implements TerminalState with dispatch(ReaderEvent) for input and getState for observing. Every
 * change of state goes through the private dispatch, so the state only ever changes inside
 * stateFlow.update.
 */
public final class StateMachine implements TerminalState {
    /**
     * Supplies the name used for the logger tag and for the default ReaderTransport. It is also
     * passed, together with name, in every Connect command that onTransition sends.
     */
    private final ServiceLister context;
    /**
     * Tagged with the service name; the private dispatch writes each old state, new state and
     * action here at debug level.
     */
    private final Logger logger;
    /**
     * Sent in Connect commands, and stored as the reader name in the CardReaderInfo that
     * handleReaderInfo builds.
     */
    private final String name;
    /**
     * Stored in the CardReaderInfo that handleReaderInfo builds when the reader first reports its
     * info.
     */
    private final DeviceColor config;
    /**
     * The scheduler on which effectQueue receives controller changes and on which dispatchAction
     * posts deferred actions.
     */
    private final Scheduler clock;
    /**
     * Receives every outgoing command (Connect, Send, Encrypt, WakeUp, Disconnect). While the
     * machine is attached, its observable state feeds effectQueue.
     */
    private final ReaderController effectRunner;
    /**
     * Owns the current ReaderState; the private dispatch replaces it through update with whatever
     * transition returns.
     */
    private final MutableState<ReaderState> stateFlow;
    /**
     * Frame counter shared by every sender. Each call to next() numbers one outgoing frame,
     * whether it comes from onTransition, emitEffect or a reducer that builds a frame ahead of
     * time.
     */
    private final ObservableState<ReaderState> stateFlow2;
    private final ValueListener<ReaderController.ReaderState> effectQueue;
    private final ShortSequence counters;

    public StateMachine(ServiceLister serviceLister, String str, DeviceColor deviceColor, Scheduler scheduler, ReaderController readerController, BaseState baseState) {
        this.context = serviceLister;
        this.name = str;
        this.config = deviceColor;
        this.clock = scheduler;
        this.effectRunner = readerController;
        this.logger = StateMachineV2Environment.getTransport(Logger.Companion).withTag(serviceLister.getName());
        this.counters = new ShortSequence(0, 0, null, 7, null);
        MutableState<ReaderState> mutableState = MutableState.Companion.create(baseState, new MirivoReaderV2Mutator(this));
        // Both fields point at this one MutableState, so observers of getState see exactly the
        // states that dispatch produces.
        this.stateFlow = mutableState;
        this.stateFlow2 = mutableState;
        // Runs on clock once it is subscribed. Each recognized controller state becomes one
        // action, dispatched synchronously through the static bridge, so the transition happens
        // inside this callback.
        this.effectQueue = new ValueListener<ReaderController.ReaderState>() {
            @Override
            public void onChanged(ReaderController.ReaderState readerState) {
                // reduceResume takes this from the connecting, sleeping, awake-waiting and
                // update-reconnecting states to UnauthorizedState; other states ignore it.
                if (readerState instanceof ReaderController.ReaderState.ConnectedToRx) {
                    dispatch(StateMachine.this, Action.Connected.INSTANCE);
                    return;
                }
                if (readerState instanceof ReaderController.ReaderState.AwaitingForPower) {
                    // The payload goes to applyStart, which keeps it in SleepingState only when
                    // the machine was in ConnectingState.
                    dispatch(StateMachine.this, new Action.AwaitingRx(((ReaderController.ReaderState.AwaitingForPower) readerState).getPayload()));
                    return;
                }
                if (readerState instanceof ReaderController.ReaderState.Received) {
                    ReaderController.ReaderState.Received received = (ReaderController.ReaderState.Received) readerState;
                    // The controller's second frame becomes the command (the frame being answered)
                    // and its first frame becomes the response, matching the Response(command,
                    // response) constructor.
                    dispatch(StateMachine.this, new Action.Response(received.getSecondFrame(), received.getFirstFrame()));
                    return;
                }
                if (readerState instanceof ReaderController.ReaderState.NotSent) {
                    // NotSent and Timeout both end in DisconnectedState, unless the state is a
                    // Connected kind or UpdateRebootingState.
                    dispatch(StateMachine.this, Action.CommandNotSent.INSTANCE);
                } else if (readerState instanceof ReaderController.ReaderState.Timeout) {
                    dispatch(StateMachine.this, Action.CommandTimeout.INSTANCE);
                } else {
                    // Any controller state not listed above is ignored and nothing is dispatched.
                    if (!(readerState instanceof ReaderController.ReaderState.Disconnected)) {
                        return;
                    }
                    // reduceRestart turns this into ConnectingState from AttachedToTransportState,
                    // into DeepSleepState from FallingAsleepState, into a detached variant for
                    // validation and approval states, and into DetachedFromTransportState
                    // otherwise.
                    dispatch(StateMachine.this, Action.DisconnectTransport.INSTANCE);
                }
            }
        };
    }

    /**
     * Defaulting constructor. Bit 8 of i replaces scheduler with one from SchedulerFactory, and
     * bits 16 and 32 are handled by the next constructor. Example: i = 56 (8 + 16 + 32) fills in
     * the scheduler, the controller and the initial state.
     */
    public StateMachine(ServiceLister serviceLister, String str, DeviceColor deviceColor, Scheduler scheduler, ReaderController readerController, BaseState baseState, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(serviceLister, str, deviceColor, (i & 8) != 0 ? SchedulerFactory.create(Scheduler.INSTANCE) : scheduler, readerController, baseState, i);
    }

    // The scheduler is resolved once so that the default transport shares it.
    private StateMachine(ServiceLister serviceLister, String str, DeviceColor deviceColor, Scheduler scheduler, ReaderController readerController, BaseState baseState, int i) {
        // Bit 16 builds a ReaderTransport named after serviceLister on the scheduler already
        // resolved above; bit 32 starts the machine in BaseState.InitialState.
        this(serviceLister, str, deviceColor, scheduler, (i & 16) != 0 ? new ReaderTransport(serviceLister.getName(), scheduler, null, 4, null) : readerController, (i & 32) != 0 ? BaseState.InitialState.INSTANCE : baseState);
    }

    /**
     * Any frame in TransactionAuthBatchState moves it to the standby state with that frame
     * appended to the containers. The previous frame is not consulted, and the commands and
     * results carry over unchanged.
     */
    private final ReaderState updateAuthBatchCommand(BaseState.TransactionAuthBatchState transactionAuthBatchState, Container container, Container container2) {
        return new BaseState.TransactionAuthBatchStandbyState(transactionAuthBatchState.getDevice(), transactionAuthBatchState.getStage(), transactionAuthBatchState.getSession(), transactionAuthBatchState.getTransaction(), transactionAuthBatchState.getPinDetails(), transactionAuthBatchState.getCommands(), transactionAuthBatchState.getResults(), CollectionsKt.plus(transactionAuthBatchState.getContainers(), container2));
    }

    /**
     * Only ConfigurationFailedState returns to NotConfiguredState with its reader, which is the
     * state from which reduceCloseSession can start a new configuration. Every other state goes to
     * rejectUnsupportedAction.
     */
    private final ReaderState applySetNotConfiguredAction(ReaderState readerState, Action.SetNotConfiguredState setNotConfiguredState) {
        return readerState instanceof BaseState.ConfigurationFailedState ? new BaseState.NotConfiguredState(((BaseState.ConfigurationFailedState) readerState).getReader()) : rejectUnsupportedAction(readerState, setNotConfiguredState);
    }

    /**
     * Standby stays in standby and buffers each further frame by appending it to the containers;
     * commands and results are untouched.
     */
    private final ReaderState updateAuthBatchStandbyCommand(BaseState.TransactionAuthBatchStandbyState transactionAuthBatchStandbyState, Container container, Container container2) {
        return new BaseState.TransactionAuthBatchStandbyState(transactionAuthBatchStandbyState.getDevice(), transactionAuthBatchStandbyState.getStage(), transactionAuthBatchStandbyState.getSession(), transactionAuthBatchStandbyState.getTransaction(), transactionAuthBatchStandbyState.getPinDetails(), transactionAuthBatchStandbyState.getCommands(), transactionAuthBatchStandbyState.getResults(), CollectionsKt.plus(transactionAuthBatchStandbyState.getContainers(), container2));
    }

    /**
     * An error notice is shown by switching to SwitchingToReadyState, whose entry sends the
     * message as a 1281 text frame; handleAbort then settles it into ReadyState. A repeated notice
     * while already switching is a no-op.
     */
    private final ReaderState applyErrorNoticeAction(ReaderState readerState, Action.ErrorNotice errorNotice) {
        if (readerState instanceof BaseState.ConfiguredState) {
            // Only from ConfiguredState is the failure also reported to the crash hub, before the
            // switch.
            MirivoV2CrashHub.INSTANCE.reportRecoveryFailure(this.context.getName());
            BaseState.ConfiguredState configuredState = (BaseState.ConfiguredState) readerState;
            return new BaseState.SwitchingToReadyState(configuredState.getDevice(), configuredState.getStage(), configuredState.getSession(), errorNotice.getMessage());
        }
        if (readerState instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waitingForAmountState = (BaseState.WaitingForAmountState) readerState;
            return new BaseState.SwitchingToReadyState(waitingForAmountState.getDevice(), waitingForAmountState.getStage(), waitingForAmountState.getSession(), errorNotice.getMessage());
        }
        // Every other state rejects the notice, which throws only while isBusy holds.
        if (!(readerState instanceof BaseState.SwitchingToReadyState) && !(readerState instanceof BaseState.SwitchingToWaitingForAmountState)) {
            return rejectUnsupportedAction(readerState, errorNotice);
        }
        return readerState;
    }

    /**
     * A frame whose type matches the previous frame's type counts as a result: its bytes join the
     * results and the batch state resumes. Example: previous frame of type T and response of type
     * T give TransactionAuthBatchState with one more result. A null previous frame or a different
     * type is buffered in the containers instead, and the state keeps waiting with the same
     * authInfo.
     */
    private final ReaderState updateAuthBatchWaitingCommand(BaseState.TransactionAuthBatchWaitingState transactionAuthBatchWaitingState, Container container, Container container2) {
        boolean z = container != null && container.getType() == container2.getType();
        if (z) {
            return new BaseState.TransactionAuthBatchState(transactionAuthBatchWaitingState.getDevice(), transactionAuthBatchWaitingState.getStage(), transactionAuthBatchWaitingState.getSession(), transactionAuthBatchWaitingState.getTransaction(), transactionAuthBatchWaitingState.getPinDetails(), transactionAuthBatchWaitingState.getCommands(), CollectionsKt.plus(transactionAuthBatchWaitingState.getResults(), container2.getBytes()), transactionAuthBatchWaitingState.getContainers());
        }
        return new BaseState.TransactionAuthBatchWaitingState(transactionAuthBatchWaitingState.getDevice(), transactionAuthBatchWaitingState.getStage(), transactionAuthBatchWaitingState.getSession(), transactionAuthBatchWaitingState.getTransaction(), transactionAuthBatchWaitingState.getPinDetails(), transactionAuthBatchWaitingState.getCommands(), transactionAuthBatchWaitingState.getResults(), CollectionsKt.plus(transactionAuthBatchWaitingState.getContainers(), container2), transactionAuthBatchWaitingState.getAuthInfo());
    }

    /**
     * Validation only applies to the transaction being validated; a stale id, or any other state,
     * leaves the state as it is rather than throwing.
     */
    private final ReaderState applySetTransactionValidatedAction(ReaderState readerState, Action.SetTransactionValidated setTransactionValidated) {
        if (readerState instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidatingState = (BaseState.TransactionValidatingState) readerState;
            if (Intrinsics.areEqual(transactionValidatingState.getTransaction().getId(), setTransactionValidated.getTransactionId())) {
                // The validation details go into the validated state, and isValid carries over
                // unchanged.
                return new BaseState.TransactionValidatedState(transactionValidatingState.getDevice(), transactionValidatingState.getStage(), transactionValidatingState.getSession(), transactionValidatingState.getTransaction(), transactionValidatingState.getPinDetails(), setTransactionValidated.getValidation(), transactionValidatingState.isValid());
            }
        }
        return readerState;
    }

    /**
     * A PIN-entered frame moves online PIN entry to TransactionAuthRequiredState holding that one
     * frame's bytes. The variant canceled by the reader passes true as the last flag; the plain
     * variant leaves it at its default.
     */
    private final ReaderState applyAuthDataCommand(ReaderState readerState, Container container) {
        if (readerState instanceof BaseState.OnlinePinEntranceState) {
            BaseState.OnlinePinEntranceState onlinePinEntranceState = (BaseState.OnlinePinEntranceState) readerState;
            return new BaseState.TransactionAuthRequiredState(onlinePinEntranceState.getDevice(), onlinePinEntranceState.getStage(), onlinePinEntranceState.getSession(), onlinePinEntranceState.getTransaction(), onlinePinEntranceState.getPinDetails(), CollectionsKt.listOf(container.getBytes()), false, 64, null);
        }
        if (readerState instanceof BaseState.OnlinePinEntranceCanceledByReaderState) {
            BaseState.OnlinePinEntranceCanceledByReaderState onlinePinEntranceCanceledByReaderState = (BaseState.OnlinePinEntranceCanceledByReaderState) readerState;
            return new BaseState.TransactionAuthRequiredState(onlinePinEntranceCanceledByReaderState.getDevice(), onlinePinEntranceCanceledByReaderState.getStage(), onlinePinEntranceCanceledByReaderState.getSession(), onlinePinEntranceCanceledByReaderState.getTransaction(), onlinePinEntranceCanceledByReaderState.getPinDetails(), CollectionsKt.listOf(container.getBytes()), true);
        }
        // Validation that is already under way absorbs a late frame.
        if ((readerState instanceof BaseState.TransactionValidatingState) || (readerState instanceof BaseState.TransactionValidatedState)) {
            return readerState;
        }
        // Any other state treats the frame as a protocol error. UnexpectedCommandError is an
        // AssertionError, not an Exception.
        throw new UnexpectedCommandError(readerState, container);
    }

    /**
     * Only ConfiguredState can begin an update; SwitchingToUpdatingState then sends the value as a
     * 1281 text frame on entry, and handleAbort moves it to UpdateStartedState.
     */
    private final ReaderState applySetUpdatingAction(ReaderState readerState, Action.SetUpdating setUpdating) {
        if (readerState instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState configuredState = (BaseState.ConfiguredState) readerState;
            return new BaseState.SwitchingToUpdatingState(configuredState.getDevice(), configuredState.getStage(), configuredState.getSession(), setUpdating.getValue());
        }
        return rejectUnsupportedAction(readerState, setUpdating);
    }

    /**
     * The frame must have status 0 and exactly one payload byte, and that byte becomes the retry
     * count of the same PIN state. Example: payload [2] in PinEntranceState gives a new
     * PinEntranceState with retry count 2 and everything else unchanged.
     */
    private final ReaderState applyByteCommand(ReaderState readerState, Container container) {
        if (container.getStatus() != 0 || container.getPayloadLength() != 1) {
            // A failing or malformed frame moves to DisconnectingState, whatever the current
            // state.
            return BaseState.DisconnectingState.INSTANCE;
        }
        byte b = container.get(0);
        if (readerState instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState pinEntranceState = (BaseState.PinEntranceState) readerState;
            return new BaseState.PinEntranceState(pinEntranceState.getDevice(), pinEntranceState.getStage(), pinEntranceState.getSession(), pinEntranceState.getTransaction(), b, pinEntranceState.getDescriptors(), pinEntranceState.getReaderId());
        }
        if (readerState instanceof BaseState.PinEntranceCanceledByAppState) {
            BaseState.PinEntranceCanceledByAppState pinEntranceCanceledByAppState = (BaseState.PinEntranceCanceledByAppState) readerState;
            return new BaseState.PinEntranceCanceledByAppState(pinEntranceCanceledByAppState.getDevice(), pinEntranceCanceledByAppState.getStage(), pinEntranceCanceledByAppState.getSession(), pinEntranceCanceledByAppState.getTransaction(), b, pinEntranceCanceledByAppState.getDescriptors(), pinEntranceCanceledByAppState.getReaderId());
        }
        if (readerState instanceof BaseState.OnlinePinEntranceState) {
            BaseState.OnlinePinEntranceState onlinePinEntranceState = (BaseState.OnlinePinEntranceState) readerState;
            return new BaseState.OnlinePinEntranceState(onlinePinEntranceState.getDevice(), onlinePinEntranceState.getStage(), onlinePinEntranceState.getSession(), onlinePinEntranceState.getTransaction(), b, onlinePinEntranceState.getPinDetails());
        }
        if (!(readerState instanceof BaseState.OnlinePinEntranceCanceledByAppState)) {
            // Only the four PIN states listed above can take this frame; any other state throws.
            throw new UnexpectedCommandError(readerState, container);
        }
        BaseState.OnlinePinEntranceCanceledByAppState onlinePinEntranceCanceledByAppState = (BaseState.OnlinePinEntranceCanceledByAppState) readerState;
        return new BaseState.OnlinePinEntranceCanceledByAppState(onlinePinEntranceCanceledByAppState.getDevice(), onlinePinEntranceCanceledByAppState.getStage(), onlinePinEntranceCanceledByAppState.getSession(), onlinePinEntranceCanceledByAppState.getTransaction(), b, onlinePinEntranceCanceledByAppState.getPinDetails());
    }

    /**
     * On a failed validation for the matching transaction, isValid chooses the outcome: true gives
     * a detached failure state, and false gives a DeclinedState with forced false.
     */
    private final ReaderState applySetValidationFailedAction(ReaderState readerState, Action.SetValidationFailed setValidationFailed) {
        if (readerState instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidatingState = (BaseState.TransactionValidatingState) readerState;
            if (Intrinsics.areEqual(transactionValidatingState.getTransaction().getId(), setValidationFailed.getTransactionId())) {
                // Entering TransactionFailedDetachedFromReaderState makes onTransition post
                // DisconnectTransport. The declined state waits instead for
                // ShowPaymentCanceledMessage, which, with forced false, goes straight to the shown
                // state.
                return transactionValidatingState.isValid() ? new BaseState.TransactionFailedDetachedFromReaderState(transactionValidatingState.getDevice(), transactionValidatingState.getStage(), transactionValidatingState.getSession(), transactionValidatingState.getTransaction(), transactionValidatingState.getPinDetails(), setValidationFailed.getFailure()) : new BaseState.DeclinedState(transactionValidatingState.getDevice(), transactionValidatingState.getStage(), transactionValidatingState.getSession(), transactionValidatingState.getTransaction(), transactionValidatingState.getPinDetails(), setValidationFailed.getFailure(), false, 64, null);
            }
        }
        return readerState;
    }

    /**
     * A successful frame marks that the reader canceled PIN entry, and the retry count is kept; a
     * failing status moves to DisconnectingState from any state.
     */
    private final ReaderState applyReadCommand(ReaderState readerState, Container container) {
        if (container.getStatus() != 0) {
            return BaseState.DisconnectingState.INSTANCE;
        }
        if (readerState instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState pinEntranceState = (BaseState.PinEntranceState) readerState;
            return new BaseState.PinEntranceCanceledByReaderState(pinEntranceState.getDevice(), pinEntranceState.getStage(), pinEntranceState.getSession(), pinEntranceState.getTransaction(), pinEntranceState.getRetryCount(), pinEntranceState.getDescriptors(), pinEntranceState.getReaderId());
        }
        if (readerState instanceof BaseState.OnlinePinEntranceState) {
            BaseState.OnlinePinEntranceState onlinePinEntranceState = (BaseState.OnlinePinEntranceState) readerState;
            return new BaseState.OnlinePinEntranceCanceledByReaderState(onlinePinEntranceState.getDevice(), onlinePinEntranceState.getStage(), onlinePinEntranceState.getSession(), onlinePinEntranceState.getTransaction(), onlinePinEntranceState.getRetryCount(), onlinePinEntranceState.getPinDetails());
        }
        // Every other state, including the ones canceled by the app, stays unchanged.
        return readerState;
    }

    /**
     * From ConfiguredState or ReadyState the notice text is shown by
     * SwitchingToWaitingForAmountState, whose entry sends it once; handleAbort then settles it
     * into WaitingForAmountState.
     */
    private final ReaderState applyStatusNoticeAction(ReaderState readerState, Action.StatusNotice statusNotice) {
        if (readerState instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState configuredState = (BaseState.ConfiguredState) readerState;
            return new BaseState.SwitchingToWaitingForAmountState(configuredState.getDevice(), configuredState.getStage(), configuredState.getSession(), statusNotice.getMessage());
        }
        if (readerState instanceof BaseState.ReadyState) {
            BaseState.ReadyState readyState = (BaseState.ReadyState) readerState;
            return new BaseState.SwitchingToWaitingForAmountState(readyState.getDevice(), readyState.getStage(), readyState.getSession(), statusNotice.getMessage());
        }
        if (!(readerState instanceof BaseState.SwitchingToReadyState) && !(readerState instanceof BaseState.SwitchingToWaitingForAmountState)) {
            return rejectUnsupportedAction(readerState, statusNotice);
        }
        return readerState;
    }

    /**
     * A PIN request starts or restarts PIN entry with retry count 0. After initialization or a
     * reader message this is offline PIN entry, after the authorization batch is done it is online
     * PIN entry, and a repeated request resets an entry already under way. A failing status moves
     * to DisconnectingState first.
     */
    private final ReaderState applyZeroCommand(ReaderState readerState, Container container) {
        if (container.getStatus() != 0) {
            return BaseState.DisconnectingState.INSTANCE;
        }
        if (readerState instanceof BaseState.TransactionInitializedState) {
            BaseState.TransactionInitializedState transactionInitializedState = (BaseState.TransactionInitializedState) readerState;
            return new BaseState.PinEntranceState(transactionInitializedState.getDevice(), transactionInitializedState.getStage(), transactionInitializedState.getSession(), transactionInitializedState.getTransaction(), (byte) 0, transactionInitializedState.getDescriptors(), transactionInitializedState.getReaderId());
        }
        if (readerState instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState transactionMessageFromReaderState = (BaseState.TransactionMessageFromReaderState) readerState;
            return new BaseState.PinEntranceState(transactionMessageFromReaderState.getDevice(), transactionMessageFromReaderState.getStage(), transactionMessageFromReaderState.getSession(), transactionMessageFromReaderState.getTransaction(), (byte) 0, transactionMessageFromReaderState.getDescriptors(), transactionMessageFromReaderState.getReaderId());
        }
        if (readerState instanceof BaseState.TransactionAuthBatchDoneState) {
            BaseState.TransactionAuthBatchDoneState transactionAuthBatchDoneState = (BaseState.TransactionAuthBatchDoneState) readerState;
            return new BaseState.OnlinePinEntranceState(transactionAuthBatchDoneState.getDevice(), transactionAuthBatchDoneState.getStage(), transactionAuthBatchDoneState.getSession(), transactionAuthBatchDoneState.getTransaction(), (byte) 0, transactionAuthBatchDoneState.getPinDetails());
        }
        // Canceled and online PIN states are not accepted here, and the frame throws
        // UnexpectedCommandError.
        if (!(readerState instanceof BaseState.PinEntranceState)) {
            throw new UnexpectedCommandError(readerState, container);
        }
        BaseState.PinEntranceState pinEntranceState = (BaseState.PinEntranceState) readerState;
        return new BaseState.PinEntranceState(pinEntranceState.getDevice(), pinEntranceState.getStage(), pinEntranceState.getSession(), pinEntranceState.getTransaction(), (byte) 0, pinEntranceState.getDescriptors(), pinEntranceState.getReaderId());
    }

    /**
     * Only the approval (ApprovedState) whose transaction id matches moves to showing the approved message.
     * Everything else is returned unchanged.
     */
    private final ReaderState applyShowApprovedMessageAction(ReaderState readerState, Action.ShowApprovedMessage showApprovedMessage) {
        if (readerState instanceof PaymentState.Approval) {
            PaymentState.Approval authorized = (PaymentState.Approval) readerState;
            if (Intrinsics.areEqual(authorized.getTransaction().getId(), showApprovedMessage.getTransactionId())) {
                // The approved message goes into DisplayApprovedMessageState, whose entry sends it
                // as a 1281 text frame; handleAbort then moves it to ShowingApprovedMessageState.
                return new BaseState.DisplayApprovedMessageState(authorized.getReader(), authorized.getCardReader(), authorized.getReaderConfig(), authorized.getTransaction(), authorized.getPinDetails(), authorized.getSessionDetails(), showApprovedMessage.getMessage());
            }
        }
        return readerState;
    }

    /**
     * While UnauthorizedState is pairing, the frame's first payload byte and a length-prefixed key
     * are kept in PairingStartedState. Example: payload [t, 3, a, b, c, d] gives first byte t and
     * key [a, b, c]. A payload shorter than its stated length leaves trailing zero bytes in the
     * key, and a failing status gives PairingFailedState.
     */
    private final ReaderState applyBytesCommand(ReaderState readerState, Container container) {
        if (readerState instanceof BaseState.UnauthorizedState) {
            if (container.getStatus() != 0) {
                return BaseState.PairingFailedState.INSTANCE;
            }
            // Masking with 255 reads the length byte as unsigned, from 0 to 255.
            int length = container.get(1) & 255;
            // Skips the two header bytes and takes at most length bytes, so the array below always
            // has room for what the sequence yields.
            Sequence<Byte> payload = SequencesKt.take(SequencesKt.drop(container.getPayloadIterable(), 2), length);
            byte[] bytes = new byte[length];
            int i = 0;
            Iterator<Byte> it = payload.iterator();
            while (it.hasNext()) {
                Byte value = it.next();
                int next = i + 1;
                // The index only turns negative after an int overflow; the helper then throws, as
                // indexed iteration requires.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                bytes[i] = value.byteValue();
                i = next;
            }
            return new BaseState.PairingStartedState(container.get(0), bytes);
        }
        // VerifyKeyState maps a non-zero status to InvalidKeyState and a zero status to
        // KeyVerifiedState. Any other state ignores this command.
        if (!(readerState instanceof BaseState.VerifyKeyState)) {
            return readerState;
        }
        return container.getStatus() != 0 ? BaseState.InvalidKeyState.INSTANCE : BaseState.KeyVerifiedState.INSTANCE;
    }

    /**
     * Only a GratuityProvidedState for the same transaction shows the error. A mismatched id is
     * rejected here, unlike most id checks in this class, which return the state unchanged.
     */
    private final ReaderState applyShowGratuityErrorMessageAction(ReaderState readerState, Action.ShowGratuityErrorMessage showGratuityErrorMessage) {
        if (readerState instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState gratuityProvidedState = (BaseState.GratuityProvidedState) readerState;
            if (Intrinsics.areEqual(gratuityProvidedState.getTransaction().getId(), showGratuityErrorMessage.getTransactionId())) {
                // A DeviceInfoByResource error is shown as TooLow, and every other error,
                // including null, as TooHigh. The defaulted last argument keeps its default, and
                // the entry to this state sends the text once as a 1281 frame.
                return new BaseState.ShowingGratuityErrorMessageState(gratuityProvidedState.getReader(), gratuityProvidedState.getCardReader(), gratuityProvidedState.getReaderConfig(), gratuityProvidedState.getTransaction(), gratuityProvidedState.getCurrency(), gratuityProvidedState.getPercentage(), gratuityProvidedState.isEnabled(),
                        showGratuityErrorMessage.getError() instanceof DeviceInfo.DeviceInfoByResource ? new GratuityError.TooLow() : new GratuityError.TooHigh(), showGratuityErrorMessage.getMessage(), null, 512, null);
            }
        }
        return rejectUnsupportedAction(readerState, showGratuityErrorMessage);
    }

    /**
     * The reply to a 1027 frame resumes PIN entry that the app had canceled, keeping the retry
     * count, or completes a transaction cancel, keeping its error and cancelable flag.
     */
    private final ReaderState applyCommandChain(ReaderState readerState, Container container) {
        if (readerState instanceof BaseState.PinEntranceCanceledByAppState) {
            BaseState.PinEntranceCanceledByAppState pinEntranceCanceledByAppState = (BaseState.PinEntranceCanceledByAppState) readerState;
            return new BaseState.PinEntranceState(pinEntranceCanceledByAppState.getDevice(), pinEntranceCanceledByAppState.getStage(), pinEntranceCanceledByAppState.getSession(), pinEntranceCanceledByAppState.getTransaction(), pinEntranceCanceledByAppState.getRetryCount(), pinEntranceCanceledByAppState.getDescriptors(), pinEntranceCanceledByAppState.getReaderId());
        }
        if (readerState instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
            BaseState.OnlinePinEntranceCanceledByAppState onlinePinEntranceCanceledByAppState = (BaseState.OnlinePinEntranceCanceledByAppState) readerState;
            return new BaseState.OnlinePinEntranceState(onlinePinEntranceCanceledByAppState.getDevice(), onlinePinEntranceCanceledByAppState.getStage(), onlinePinEntranceCanceledByAppState.getSession(), onlinePinEntranceCanceledByAppState.getTransaction(), onlinePinEntranceCanceledByAppState.getRetryCount(), onlinePinEntranceCanceledByAppState.getPinDetails());
        }
        if (!(readerState instanceof BaseState.TransactionCancelingState)) {
            throw new UnexpectedCommandError(readerState, container);
        }
        BaseState.TransactionCancelingState transactionCancelingState = (BaseState.TransactionCancelingState) readerState;
        return new BaseState.TransactionCanceledState(transactionCancelingState.getDevice(), transactionCancelingState.getStage(), transactionCancelingState.getSession(), transactionCancelingState.getTransaction(), transactionCancelingState.getError(), transactionCancelingState.isCancelable());
    }

    /**
     * A forced decline first shows the cancel message on the reader: its entry sends the message,
     * and handleAbort later marks it shown. An unforced decline skips straight to the shown state.
     * Other transactions and other states are left as they are.
     */
    private final ReaderState applyShowPaymentCanceledMessageAction(ReaderState readerState, Action.ShowPaymentCanceledMessage showPaymentCanceledMessage) {
        if (readerState instanceof BaseState.DeclinedState) {
            BaseState.DeclinedState declinedState = (BaseState.DeclinedState) readerState;
            if (Intrinsics.areEqual(declinedState.getTransaction().getId(), showPaymentCanceledMessage.getTransactionId())) {
                return declinedState.isForced() ? new BaseState.ShowingPaymentCanceledMessageState(declinedState.getDevice(), declinedState.getStage(), declinedState.getSession(), declinedState.getTransaction(), declinedState.getError(), showPaymentCanceledMessage.getMessage()) : new BaseState.PaymentCanceledMessageShownState(declinedState.getDevice(), declinedState.getStage(), declinedState.getSession(), declinedState.getTransaction(), declinedState.getError());
            }
        }
        return readerState;
    }

    /**
     * Thrown when a reader frame arrives in a state that has no rule for it. Being an
     * AssertionError, it passes through catch blocks that only catch Exception.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState readerState, Container container) {
            super("Command " + container + " is not expected in state " + readerState);
        }
    }

    /**
     * Thrown by rejectUnsupportedAction while the reader is busy, and directly by
     * reduceAcknowledged for an approval whose isValid is false.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState readerState, Action action) {
            super("Action " + action + " is not supported in state " + readerState);
        }
    }


    /**
     * Handles the transaction-ended frame outside the gratuity wait. Before confirmation it means
     * the reader canceled, and the payment method is decoded from the frame (Chip as the default
     * before PIN, no default during PIN). After online PIN or the authorization batch it starts
     * validation with the frame. During cancellation the frame is stored, or a finished cancel
     * becomes a decline.
     */
    @NotNull
    private final ReaderState applyChipCommand(@NotNull ReaderState current, @NotNull final Container data) {
        if (current instanceof TerminalState.BaseState.TransactionInitializedState) {
            return new TransactionCanceledByReaderState(
                    ((TransactionInitializedState) current).getReaderInfo(),
                    ((TransactionInitializedState) current).getCardReader(),
                    ((TransactionInitializedState) current).getConfig(),
                    ((TransactionInitializedState) current).getTransaction(),
                    ((TransactionInitializedState) current).getDescriptors(),
                    CommandCodec.readPaymentMethod(data, PaymentMethod.Chip),
                    CollectionsKt.listOf(data.getBytes()),
                    ((TransactionInitializedState) current).getReaderId()
            );
        } else if (current instanceof TerminalState.BaseState.TransactionMessageFromReaderState) {
            return new TransactionCanceledByReaderState(
                    ((TransactionMessageFromReaderState) current).getReaderInfo(),
                    ((TransactionMessageFromReaderState) current).getCardReader(),
                    ((TransactionMessageFromReaderState) current).getConfig(),
                    ((TransactionMessageFromReaderState) current).getTransaction(),
                    ((TransactionMessageFromReaderState) current).getDescriptors(),
                    CommandCodec.readPaymentMethod(data, PaymentMethod.Chip),
                    CollectionsKt.listOf(data.getBytes()),
                    ((TransactionMessageFromReaderState) current).getReaderId()
            );
        } else if (current instanceof TerminalState.BaseState.PinEntranceState) {
            return new TransactionCanceledByReaderState(
                    ((PinEntranceState) current).getReaderInfo(),
                    ((PinEntranceState) current).getCardReader(),
                    ((PinEntranceState) current).getConfig(),
                    ((PinEntranceState) current).getTransaction(),
                    ((PinEntranceState) current).getDescriptors(),
                    CommandCodec.readPaymentMethod(data, null),
                    CollectionsKt.listOf(data.getBytes()),
                    ((PinEntranceState) current).getReaderId()
            );
        } else if (current instanceof TerminalState.BaseState.PinEntranceCanceledByReaderState) {
            return new TransactionCanceledByReaderState(
                    ((PinEntranceCanceledByReaderState) current).getReaderInfo(),
                    ((PinEntranceCanceledByReaderState) current).getCardReader(),
                    ((PinEntranceCanceledByReaderState) current).getConfig(),
                    ((PinEntranceCanceledByReaderState) current).getTransaction(),
                    ((PinEntranceCanceledByReaderState) current).getDescriptors(),
                    CommandCodec.readPaymentMethod(data, null),
                    CollectionsKt.listOf(data.getBytes()),
                    ((PinEntranceCanceledByReaderState) current).getReaderId()
            );
        } else if (current instanceof TerminalState.BaseState.OnlinePinEntranceState) {
            return new TransactionValidatingState(
                    ((OnlinePinEntranceState) current).getReaderInfo(),
                    ((OnlinePinEntranceState) current).getCardReader(),
                    ((OnlinePinEntranceState) current).getConfig(),
                    ((OnlinePinEntranceState) current).getTransaction(),
                    ((OnlinePinEntranceState) current).getPinDetails(),
                    CollectionsKt.listOf(data.getBytes()),
                    false
            );
        } else if (current instanceof TerminalState.BaseState.OnlinePinEntranceCanceledByReaderState) {
            return new TransactionValidatingState(
                    ((OnlinePinEntranceCanceledByReaderState) current).getReaderInfo(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getCardReader(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getConfig(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getTransaction(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getPinDetails(),
                    CollectionsKt.listOf(data.getBytes()),
                    false
            );
        } else if (current instanceof TerminalState.BaseState.TransactionAuthBatchDoneState) {
            return new TransactionValidatingState(
                    ((TransactionAuthBatchDoneState) current).getReaderInfo(),
                    ((TransactionAuthBatchDoneState) current).getCardReader(),
                    ((TransactionAuthBatchDoneState) current).getConfig(),
                    ((TransactionAuthBatchDoneState) current).getTransaction(),
                    ((TransactionAuthBatchDoneState) current).getPinDetails(),
                    CollectionsKt.listOf(data.getBytes()),
                    false
            );
        } else if (current instanceof TerminalState.BaseState.TransactionCancelingState) {
            // Canceling continues, but the frame is now recorded as the last argument of the
            // canceling state.
            return new TransactionCancelingState(
                    ((TransactionCancelingState) current).getReaderInfo(),
                    ((TransactionCancelingState) current).getCardReader(),
                    ((TransactionCancelingState) current).getConfig(),
                    ((TransactionCancelingState) current).getTransaction(),
                    ((TransactionCancelingState) current).getCancelReason(),
                    ((TransactionCancelingState) current).isCancelable(),
                    data
            );
        } else if (current instanceof TerminalState.BaseState.TransactionCanceledState) {
            // A frame that arrives after the cancel has finished becomes a decline carrying the
            // cancel reason and the cancelable flag, with no PIN details.
            return new DeclinedState(
                    ((TransactionCanceledState) current).getReaderInfo(),
                    ((TransactionCanceledState) current).getCardReader(),
                    ((TransactionCanceledState) current).getConfig(),
                    ((TransactionCanceledState) current).getTransaction(),
                    null,
                    ((TransactionCanceledState) current).getCancelReason(),
                    ((TransactionCanceledState) current).isCancelable()
            );
        } else {
            if (!((current instanceof TerminalState.BaseState.TransactionValidatingState) || (current instanceof TerminalState.BaseState.TransactionValidatedState))) {
                if (current instanceof TerminalState.BaseState.TransactionAuthRequiredState) {
                    // In TransactionAuthRequiredState only a failing status is expected. It moves
                    // to TransactionAuthCanceledState and keeps the frame, which applyCardRetry
                    // later forwards for validation.
                    if (data.getStatus() == 0) {
                        throw new UnexpectedCommandError(current, data);
                    }
                    return new TerminalState.BaseState.TransactionAuthCanceledState(
                            ((TransactionAuthRequiredState) current).getReaderInfo(),
                            ((TransactionAuthRequiredState) current).getCardReader(),
                            ((TransactionAuthRequiredState) current).getConfig(),
                            ((TransactionAuthRequiredState) current).getTransaction(),
                            ((TransactionAuthRequiredState) current).getPinDetails(),
                            data
                    );
                }
                throw new UnexpectedCommandError(current, data);
            }
            return current;
        }
    }

    /**
     * Moves to showing the remove-card message only when the card-present state belongs to the
     * same transaction. The Confirmed event is kept in the new state, whose entry sends its
     * removal reason as a command frame.
     */
    @NotNull
    private final ReaderState applyCardMatch(
            @NotNull final ReaderState current,
            @NotNull Action.ShowRemoveCardMessage request
    ) {
        // The card still in the slot after the approval (CardPresentStatusState), as V1 reads it
        return (current instanceof CardPresentStatusState)
                && Intrinsics.areEqual(((CardPresentStatusState) current).getTransaction().getTransactionId(), request.getRequest().getTransactionId())
                ? new TerminalState.BaseState.ShowingRemoveCardMessageState(
                        ((CardPresentStatusState) current).getReader(),
                        ((CardPresentStatusState) current).getCardReader(),
                        ((CardPresentStatusState) current).getReaderConfig(),
                        ((CardPresentStatusState) current).getTransaction(),
                        ((CardPresentStatusState) current).getPinDetails(),
                        ((CardPresentStatusState) current).getSessionDetails(),
                        request.getRequest()
                )
                : current;
    }

    /**
     * Only a successful frame in TransactionInitializedState asks for another card. A
     * TransactionMessageFromReaderState keeps its current prompt, unlike in applyInsertCard.
     */
    @NotNull
    private final ReaderState applyUseAnotherCard(
            @NotNull final ReaderState current,
            @NotNull Container data
    ) {
        return data.getStatus() == 0
                ? ((current instanceof TerminalState.BaseState.TransactionInitializedState)
                ? new TransactionMessageFromReaderState(
                        ((TransactionInitializedState) current).getReaderInfo(),
                        ((TransactionInitializedState) current).getCardReader(),
                        ((TransactionInitializedState) current).getConfig(),
                        ((TransactionInitializedState) current).getTransaction(),
                        SystemUiController.PromptStep.UseAnotherCard,
                        ((TransactionInitializedState) current).getDescriptors(),
                        ((TransactionInitializedState) current).getReaderId())
                : current)
                : current;
    }

    /**
     * Shows the thank-you text once the card is out, for the same transaction only.
     * ShowingThankYouMessageState sends the text on entry, and handleAbort marks it shown when the
     * reader replies.
     */
    @NotNull
    private final ReaderState applyCardCheck(
            @NotNull final ReaderState current,
            @NotNull Action.ShowThankYouMessage action
    ) {
        // The card taken out after the approval (CardIsRemovedState), as V1 reads it
        return (current instanceof CardIsRemovedState)
                && Intrinsics.areEqual(((CardIsRemovedState)current).getTransaction().getTransactionId(), action.getTransactionId())
                ? new ShowingThankYouMessageState(
                        ((CardIsRemovedState)current).getReader(),
                        ((CardIsRemovedState)current).getCardReader(),
                        ((CardIsRemovedState)current).getReaderConfig(),
                        ((CardIsRemovedState)current).getTransaction(),
                        ((CardIsRemovedState)current).getPinDetails(),
                        ((CardIsRemovedState)current).getSessionDetails(),
                        action.getMessage()
                )
                : current;
    }

    /**
     * A successful frame sets the InsertCard prompt both after initialization and over an existing
     * reader message; a failing status changes nothing.
     */
    @NotNull
    private final ReaderState applyInsertCard(
            @NotNull final ReaderState current,
            @NotNull Container data
    ) {
        if (data.getStatus() == 0) {
            if (current instanceof TerminalState.BaseState.TransactionInitializedState) {
                return new TransactionMessageFromReaderState(
                        ((TransactionInitializedState) current).getReaderInfo(),
                        ((TransactionInitializedState) current).getCardReader(),
                        ((TransactionInitializedState) current).getConfig(),
                        ((TransactionInitializedState) current).getTransaction(),
                        SystemUiController.PromptStep.InsertCard,
                        ((TransactionInitializedState) current).getDescriptors(),
                        ((TransactionInitializedState) current).getReaderId()
                );
            } else if (current instanceof TerminalState.BaseState.TransactionMessageFromReaderState) {
                return new TransactionMessageFromReaderState(
                        ((TransactionMessageFromReaderState) current).getReaderInfo(),
                        ((TransactionMessageFromReaderState) current).getCardReader(),
                        ((TransactionMessageFromReaderState) current).getConfig(),
                        ((TransactionMessageFromReaderState) current).getTransaction(),
                        SystemUiController.PromptStep.InsertCard,
                        ((TransactionMessageFromReaderState) current).getDescriptors(),
                        ((TransactionMessageFromReaderState) current).getReaderId()
                );
            }
        }
        return current;
    }

    /**
     * StartTransaction begins a transaction from ReadyState, WaitingForAmountState and the update
     * states. An update batch in flight instead records the transaction, so that applyStatusUpdate
     * can start it once the batch step completes.
     */
    @NotNull
    private final ReaderState applyResult(
            @NotNull final ReaderState current,
            @NotNull Action.StartTransaction result
    ) {
        if (current instanceof TerminalState.BaseState.ReadyState) {
            return new TransactionStartedState(
                    ((ReadyState) current).getReaderInfo(),
                    ((ReadyState) current).getCardReader(),
                    ((ReadyState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.WaitingForAmountState) {
            return new TransactionStartedState(
                    ((WaitingForAmountState) current).getReaderInfo(),
                    ((WaitingForAmountState) current).getCardReader(),
                    ((WaitingForAmountState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateStartedState) {
            return new TransactionStartedState(
                    ((UpdateStartedState) current).getReaderInfo(),
                    ((UpdateStartedState) current).getCardReader(),
                    ((UpdateStartedState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateFailedState) {
            return new TransactionStartedState(
                    ((UpdateFailedState) current).getReaderInfo(),
                    ((UpdateFailedState) current).getCardReader(),
                    ((UpdateFailedState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateBatchState) {
            return new TransactionStartedState(
                    ((UpdateBatchState) current).getReaderInfo(),
                    ((UpdateBatchState) current).getCardReader(),
                    ((UpdateBatchState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateBatchingState) {
            // The batching state stays as it is but now carries the transaction, so the next
            // matching update response leads to TransactionStartedState.
            return new TerminalState.BaseState.UpdateBatchingState(
                    ((UpdateBatchingState) current).getReaderInfo(),
                    ((UpdateBatchingState) current).getCardReader(),
                    ((UpdateBatchingState) current).getConfig(),
                    ((UpdateBatchingState) current).getSelection(),
                    result.getTransaction()
            );
        } else {
            return rejectUnsupportedAction(current, result);
        }
    }

    /**
     * Applies one update response. Only when the response type matches the previous frame's type
     * are its bytes appended to the in-progress chunks. The machine then leaves the batching
     * state: for TransactionStartedState if a transaction was waiting, otherwise for
     * UpdateBatchState.
     */
    @NotNull
    private final ReaderState applyStatusUpdate(
            @NotNull final TerminalState.BaseState.UpdateBatchingState current,
            @Nullable Container event,
            @NotNull Container result
    ) {
        if (event != null && event.getType() == result.getType()) {
            final update.ReaderUpdateStatus status = current.getCardReader().getEvents();
            // Batching is only valid while the update status is InProgressStatus; any other status
            // raises an AssertionError that names both the status and the state.
            if (!(status instanceof UpdateStatus.InProgressStatus)) {
                throw new AssertionError("Not expected update status [" + status + "] for current state [" + current + "]");
            }
            final UpdateStatus.InProgressStatus s = new UpdateStatus.InProgressStatus(
                    CollectionsKt.plus(((UpdateStatus.InProgressStatus)status).getChunks(), result.getBytes()),
                    ((UpdateStatus.InProgressStatus)status).getPackets(),
                    ((UpdateStatus.InProgressStatus)status).getSession()
            );
            // The new snapshot is a copy of the card reader with the new in-progress status in
            // place of the old one.
            final CardReader reader = ConnectionSnapshotKt.copy$default(current.getCardReader(), null, s, null, 5, null);
            return current.getTransaction() != null
                    ? new TerminalState.BaseState.TransactionStartedState(
                            current.getReaderInfo(),
                            reader,
                            current.getConfig(),
                            current.getTransaction()
                    )
                    : new TerminalState.BaseState.UpdateBatchState(
                            current.getReaderInfo(),
                            reader,
                            current.getConfig());
        } else {
            // A response of another type, or one with no previous frame, leaves the batch waiting.
            return current;
        }
    }

    /**
     * StopTransaction after completion refreshes the reader's info. FetchingBatteryStatsState
     * sends the reconnect frame; its reply leads through handleReaderInfo to
     * FetchingCardPresenceStatsState, whose 258 reply ends in ConfiguredState or
     * WaitingForAmountState.
     */
    @NotNull
    private final ReaderState applyToggle(
            @NotNull final ReaderState current,
            @NotNull Action.StopTransaction event
    ) {
        if (current instanceof TerminalState.BaseState.TransactionCompletedState) {
            return new TerminalState.BaseState.FetchingBatteryStatsState(
                    ((TransactionCompletedState) current).getReaderInfo(),
                    ((TransactionCompletedState) current).getConfig(),
                    ((TransactionCompletedState) current).getCardReader()
            );
        } else {
            return rejectUnsupportedAction(current, event);
        }
    }

    /**
     * Defers an action: it is posted on clock to run as a separate dispatch, rather than inside
     * the transition that onTransition is reacting to.
     */
    private final void dispatchAction(@NotNull final Action action) {
        this.clock.postImmediately(new Function0<Unit>() {
            public Unit invoke() {
                this.runDispatch();
                return Unit.INSTANCE;
            }

            public final void runDispatch() {
                StateMachine.dispatch(StateMachine.this, action);
            }

        });
    }

    /**
     * Approval is accepted for the matching transaction from the validated or signature-collected
     * state, carrying isValid into ApprovedState. A mismatched id returns the state unchanged, and
     * any other state is rejected.
     */
    @NotNull
    private final ReaderState applyTimeout(
            @NotNull final ReaderState initial,
            @NotNull Action.TransactionApproved event
    ) {
        ReaderState result = initial;

        if (initial instanceof TerminalState.BaseState.TransactionValidatedState) {
            if (Intrinsics.areEqual(((TransactionValidatedState) initial).getTransaction().getTransactionId(), event.getTransactionId())) {
                result = new ApprovedState(
                        ((TransactionValidatedState) initial).getReaderInfo(),
                        ((TransactionValidatedState) initial).getCardReader(),
                        ((TransactionValidatedState) initial).getConfig(),
                        ((TransactionValidatedState) initial).getTransaction(),
                        ((TransactionValidatedState) initial).getPinDetails(),
                        event.getApproval(),
                        ((TransactionValidatedState) initial).isValid()
                        );
            }
        } else if (initial instanceof TerminalState.BaseState.SignatureCollectedState) {
            if (Intrinsics.areEqual(((SignatureCollectedState) initial).getTransaction().getTransactionId(), event.getTransactionId())) {
                result = new ApprovedState(
                        ((SignatureCollectedState) initial).getReaderInfo(),
                        ((SignatureCollectedState) initial).getCardReader(),
                        ((SignatureCollectedState) initial).getConfig(),
                        ((SignatureCollectedState) initial).getTransaction(),
                        ((SignatureCollectedState) initial).getPinDetails(),
                        event.getApproval(),
                        ((SignatureCollectedState) initial).isValid()
                );
            }
        } else {
           result = rejectUnsupportedAction(initial, event);
        }
        return result;
    }

    /**
     * Handles AwaitingRx. From ConnectingState it moves to SleepingState, keeping the payload for
     * the wake-up that handleFinishAction starts. From any other state except the stopped kinds it
     * moves to FallingInSleepState.
     */
    @NotNull
    private final ReaderState applyStart(
            @NotNull final ReaderState current,
            @NotNull Action.AwaitingRx action
    ) {
        // these states are left as they are
        if (current instanceof ReaderState.Stopped || current instanceof StatusKinds.Stopped) {
            return current;
        }
        if (current instanceof TerminalState.BaseState.ConnectingState) {
            return new TerminalState.BaseState.SleepingState(action.getData());
        } else {
            return TerminalState.BaseState.FallingInSleepState.INSTANCE;
        }
    }

    /**
     * Starts the authorizer's batch. From TransactionAuthCanceledState the stored frame goes
     * straight to validation. From TransactionAuthRequiredState a fresh batch starts with the
     * action's commands and empty results and containers. A mismatched id or any other state is
     * ignored.
     */
    @NotNull
    private final ReaderState applyCardRetry(
            @NotNull final ReaderState current,
            @NotNull StateMachine.Action.TransactionAuthorizerBatch event
    ) {
        if ((current instanceof TerminalState.BaseState.TransactionAuthCanceledState)
                && Intrinsics.areEqual(((TransactionAuthCanceledState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            return new TerminalState.BaseState.TransactionValidatingState(
                    ((TransactionAuthCanceledState) current).getReaderInfo(),
                    ((TransactionAuthCanceledState) current).getCardReader(),
                    ((TransactionAuthCanceledState) current).getConfig(),
                    ((TransactionAuthCanceledState) current).getTransaction(),
                    event.getAuthorizer(),
                    CollectionsKt.listOf(((TransactionAuthCanceledState) current).getCommand().getBytes()),
                    false
            );
        } else if ((current instanceof TransactionAuthRequiredState)
                && Intrinsics.areEqual(((TransactionAuthRequiredState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            return new TerminalState.BaseState.TransactionAuthBatchState(
                    ((TransactionAuthRequiredState) current).getReaderInfo(),
                    ((TransactionAuthRequiredState) current).getCardReader(),
                    ((TransactionAuthRequiredState) current).getConfig(),
                    ((TransactionAuthRequiredState) current).getTransaction(),
                    event.getAuthorizer(),
                    event.getCommands(),
                    CollectionsKt.emptyList(),
                    CollectionsKt.emptyList()
            );
        } else {
            return current;
        }
    }

    /**
     * Carries out a requested gratuity cancel for the same transaction; CancelingGratuityState
     * sends a bare 1030 frame once on entry. Anything else is rejected.
     */
    @NotNull
    private final ReaderState applyPinEntry(
            @NotNull final ReaderState current,
            @NotNull StateMachine.Action.CancelGratuity event
    ) {
        if ((current instanceof CancelGratuityRequestedState)
                && Intrinsics.areEqual(((CancelGratuityRequestedState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            return new CancelingGratuityState(
                    ((CancelGratuityRequestedState) current).getReader(),
                    ((CancelGratuityRequestedState) current).getCardReader(),
                    ((CancelGratuityRequestedState) current).getReaderConfig(),
                    ((CancelGratuityRequestedState) current).getTransaction(),
                    ((CancelGratuityRequestedState) current).getCurrency(),
                    ((CancelGratuityRequestedState) current).getPercentage(),
                    ((CancelGratuityRequestedState) current).isEnabled(),
                    event.getFailure()
            );
        } else {
            return rejectUnsupportedAction(current, event);
        }
    }

    /**
     * Ends the authorizer batch without comparing a transaction id. On entry to the done state
     * from TransactionAuthBatchState, onTransition replays the frames that state held as Response
     * actions, so results that arrived early are processed after the switch.
     */
    @NotNull
    private final ReaderState applyFinish(
            @NotNull final ReaderState current,
            @NotNull StateMachine.Action.TransactionAuthorizerBatchDone event
    ) {
        if (current instanceof TerminalState.BaseState.TransactionAuthBatchState) {
            return new TerminalState.BaseState.TransactionAuthBatchDoneState(
                    ((TransactionAuthBatchState) current).getReaderInfo(),
                    ((TransactionAuthBatchState) current).getCardReader(),
                    ((TransactionAuthBatchState) current).getConfig(),
                    ((TransactionAuthBatchState) current).getTransaction(),
                    ((TransactionAuthBatchState) current).getPinDetails()
            );
        } else if (current instanceof TerminalState.BaseState.TransactionAuthBatchPendingState) {
            return new TerminalState.BaseState.TransactionAuthBatchDoneState(
                    ((TransactionAuthBatchPendingState) current).getReaderInfo(),
                    ((TransactionAuthBatchPendingState) current).getCardReader(),
                    ((TransactionAuthBatchPendingState) current).getConfig(),
                    ((TransactionAuthBatchPendingState) current).getTransaction(),
                    ((TransactionAuthBatchPendingState) current).getDetails()
            );
        } else if ((current instanceof OnlinePinEntranceState)
                || (current instanceof TerminalState.BaseState.TransactionAuthBatchDoneState)) {
            // A repeated batch-done is absorbed when the machine is already in online PIN entry or
            // in the done state.
            return current;
        } else {
            return rejectUnsupportedAction(current, event);
        }
    }

    /**
     * Cancels the matching transaction by the route its current stage needs. States that are not
     * PaymentState, and other transactions, are left as they are, so a late cancel is ignored.
     */
    @NotNull
    private final ReaderState applyRetry(
            @NotNull final ReaderState current,
            @NotNull Action.CancelTransaction event
    ) {
        if (!(current instanceof PaymentState)) {
            return current;
        }
        if (!Intrinsics.areEqual(((PaymentState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            return current;
        }

        // the trailing 64, null call the constructors that fill in the default value of the seventh argument
        if (current instanceof BaseState.TransactionStartedState) {
            // Before the reader holds the transaction, a cancel is a forced decline, and
            // ShowPaymentCanceledMessage then shows it on the reader.
            return new DeclinedState(
                    ((TransactionStartedState) current).getReaderInfo(),
                    ((TransactionStartedState) current).getCardReader(),
                    ((TransactionStartedState) current).getConfig(),
                    ((TransactionStartedState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    true
            );
        } else if (current instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            // States that are waiting on the app keep their shape and only record the failure as
            // their last argument; the same holds for the gratuity-selected and the two
            // initializing states below.
            return new ShowingWaitingForInstallmentMessageState(
                    ((ShowingWaitingForInstallmentMessageState) current).getReader(),
                    ((ShowingWaitingForInstallmentMessageState) current).getCardReader(),
                    ((ShowingWaitingForInstallmentMessageState) current).getReaderConfig(),
                    ((ShowingWaitingForInstallmentMessageState) current).getTransaction(),
                    ((ShowingWaitingForInstallmentMessageState) current).getInstallments(),
                    ((ShowingWaitingForInstallmentMessageState) current).getMessage(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.WaitingForInstallmentState) {
            // A plain installment wait declines without forcing the cancel message.
            return new DeclinedState(
                    ((WaitingForInstallmentState) current).getReader(),
                    ((WaitingForInstallmentState) current).getCardReader(),
                    ((WaitingForInstallmentState) current).getReaderConfig(),
                    ((WaitingForInstallmentState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    false,
                    64,
                    null
            );
        } else if (current instanceof BaseState.TransactionPreparingState) {
            // Preparation fails with the cancel's failure.
            return new TransactionPreparationFailedState(
                    ((TransactionPreparingState) current).getReaderInfo(),
                    ((TransactionPreparingState) current).getReader(),
                    ((TransactionPreparingState) current).getConfig(),
                    ((TransactionPreparingState) current).getTransaction(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.HasDescriptorsState) {
            return new DeclinedState(
                    ((HasDescriptorsState) current).getReaderInfo(),
                    ((HasDescriptorsState) current).getCardReader(),
                    ((HasDescriptorsState) current).getConfig(),
                    ((HasDescriptorsState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    true
            );
        } else if (current instanceof BaseState.GratuityRequestedState) {
            // A pending gratuity request becomes a cancel request, which applyPinEntry then turns
            // into the reader-side cancel.
            return new CancelGratuityRequestedState(
                    ((GratuityRequestedState) current).getReaderInfo(),
                    ((GratuityRequestedState) current).getCardReader(),
                    ((GratuityRequestedState) current).getConfig(),
                    ((GratuityRequestedState) current).getTransaction(),
                    ((GratuityRequestedState) current).getGratuity(),
                    ((GratuityRequestedState) current).getPercent(),
                    ((GratuityRequestedState) current).getDetails(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.GratuitySelectedState) {
            return new GratuitySelectedState(
                    ((GratuitySelectedState) current).getReaderInfo(),
                    ((GratuitySelectedState) current).getReader(),
                    ((GratuitySelectedState) current).getConfig(),
                    ((GratuitySelectedState) current).getTransaction(),
                    ((GratuitySelectedState) current).getGratuity(),
                    ((GratuitySelectedState) current).getPercent(),
                    ((GratuitySelectedState) current).getDetails(),
                    ((GratuitySelectedState) current).getTipOption(),
                    ((GratuitySelectedState) current).getLabel(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.CardDataReceivedState) {
            return new DeclinedState(
                    ((CardDataReceivedState) current).getReaderInfo(),
                    ((CardDataReceivedState) current).getCardReader(),
                    ((CardDataReceivedState) current).getConfig(),
                    ((CardDataReceivedState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    true
            );
        } else if (current instanceof BaseState.TransactionInitializingState) {
            return new TransactionInitializingState(
                    ((TransactionInitializingState) current).getReaderInfo(),
                    ((TransactionInitializingState) current).getCardReader(),
                    ((TransactionInitializingState) current).getConfig(),
                    ((TransactionInitializingState) current).getTransaction(),
                    ((TransactionInitializingState) current).getDescriptors(),
                    ((TransactionInitializingState) current).getReaderId(),
                    ((TransactionInitializingState) current).getAmount(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.TransactionInitializingAltState) {
            return new TransactionInitializingAltState(
                    ((TransactionInitializingAltState) current).getReaderInfo(),
                    ((TransactionInitializingAltState) current).getCardReader(),
                    ((TransactionInitializingAltState) current).getConfig(),
                    ((TransactionInitializingAltState) current).getTransaction(),
                    ((TransactionInitializingAltState) current).getDescriptors(),
                    ((TransactionInitializingAltState) current).getReaderId(),
                    ((TransactionInitializingAltState) current).getAmount(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.TransactionInitializedState) {
            // Once the reader holds the transaction, the cancel must go to the reader.
            // TransactionCancelingState sends a bare 1027 frame on entry, and its reply ends in
            // TransactionCanceledState through applyCommandChain.
            return new TransactionCancelingState(
                    ((TransactionInitializedState) current).getReaderInfo(),
                    ((TransactionInitializedState) current).getCardReader(),
                    ((TransactionInitializedState) current).getConfig(),
                    ((TransactionInitializedState) current).getTransaction(),
                    event.getFailure(),
                    false,
                    null,
                    64,
                    null
            );
        } else if (current instanceof BaseState.TransactionMessageFromReaderState) {
            return new TransactionCancelingState(
                    ((TransactionMessageFromReaderState) current).getReaderInfo(),
                    ((TransactionMessageFromReaderState) current).getCardReader(),
                    ((TransactionMessageFromReaderState) current).getConfig(),
                    ((TransactionMessageFromReaderState) current).getTransaction(),
                    event.getFailure(),
                    false,
                    null,
                    64,
                    null
            );
        } else if (current instanceof BaseState.PinEntranceState) {
            // PIN entry is canceled through the PIN-specific canceling states, which keep the
            // retry count.
            return new PinEntranceCancelingState(
                    ((PinEntranceState) current).getReaderInfo(),
                    ((PinEntranceState) current).getReader(),
                    ((PinEntranceState) current).getConfig(),
                    ((PinEntranceState) current).getTransaction(),
                    ((PinEntranceState) current).getRetryCount(),
                    ((PinEntranceState) current).getDescriptors(),
                    ((PinEntranceState) current).getReaderId()
            );
        } else if (current instanceof BaseState.OnlinePinEntranceState) {
            return new OnlinePinEntranceCancelingState(
                    ((OnlinePinEntranceState) current).getReaderInfo(),
                    ((OnlinePinEntranceState) current).getReader(),
                    ((OnlinePinEntranceState) current).getConfig(),
                    ((OnlinePinEntranceState) current).getTransaction(),
                    ((OnlinePinEntranceState) current).getRetryCount(),
                    ((OnlinePinEntranceState) current).getPinDetails()
            );
        } else if (current instanceof BaseState.SignatureRequestedState) {
            // A signature request becomes a canceled signature; the failure is not stored in that
            // state.
            return new SignatureCanceledState(
                    ((SignatureRequestedState) current).getReaderInfo(),
                    ((SignatureRequestedState) current).getCardReader(),
                    ((SignatureRequestedState) current).getConfig(),
                    ((SignatureRequestedState) current).getTransaction(),
                    ((SignatureRequestedState) current).getDetails(),
                    ((SignatureRequestedState) current).getSignature(),
                    ((SignatureRequestedState) current).getReceipt()
            );
        }
        // Any other payment state ignores the cancel.
        return current;
    }

// Reducers that move the reader state machine from one state to the next for each action.

    private final ReaderState applyMatchedUpdate(ReaderState state, Action.TransactionAuthorizerFailed action) {
        ReaderState nextState = state;
        if (state instanceof ReaderCommandSource) {
            ReaderCommandSource readerCommand = (ReaderCommandSource) state;
            if (Intrinsics.areEqual(readerCommand.getTransaction().getId(), action.getTransactionId())) {
                // If the authorizer already had the authorization-required flag set, or had
                // canceled, the transaction is declined outright. Otherwise the reader is told to
                // cancel through TransactionCancelingState with cancelable true. A mismatched id,
                // or a state that is not a ReaderCommandSource, is ignored.
                nextState = ((state instanceof TerminalState.BaseState.TransactionAuthRequiredState) && ((TerminalState.BaseState.TransactionAuthRequiredState) state).isAuthRequired()) || (state instanceof TerminalState.BaseState.TransactionAuthCanceledState) ? new TerminalState.BaseState.DeclinedState(readerCommand.getReader(), readerCommand.getCardReader(), readerCommand.getReaderConfig(), readerCommand.getTransaction(), readerCommand.getPinDetails(), action.getError(), false, 64, null) : new TerminalState.BaseState.TransactionCancelingState(readerCommand.getReader(), readerCommand.getCardReader(), readerCommand.getReaderConfig(), readerCommand.getTransaction(), action.getError(), true, null);
            }
        }
        return nextState;
    }

    /**
     * CheckSleep only wakes a deep-sleeping machine, by moving it to ConnectingState; every other
     * state ignores it.
     */
    private final ReaderState reduceCheckSleep(ReaderState state, Action.CheckSleep action) {
        return state instanceof TerminalState.BaseState.DeepSleepState ? TerminalState.BaseState.ConnectingState.INSTANCE : state;
    }

    /**
     * Each run-command request puts the batch into the waiting state with that command, which
     * onTransition sends once on entry. The reply is then matched in
     * updateAuthBatchWaitingCommand. Any other state rejects the request.
     */
    private final ReaderState reduceAttachResult(ReaderState state, Action.TransactionAuthorizerRunCommand action) {
        if (state instanceof TerminalState.BaseState.TransactionAuthBatchState) {
            TerminalState.BaseState.TransactionAuthBatchState batchState = (TerminalState.BaseState.TransactionAuthBatchState) state;
            return new TerminalState.BaseState.TransactionAuthBatchWaitingState(batchState.getReader(), batchState.getCardReader(), batchState.getReaderConfig(), batchState.getTransaction(), batchState.getPinDetails(), batchState.getCommands(), batchState.getResults(), batchState.getContainers(), action.getCommand());
        }
        if (state instanceof TerminalState.BaseState.TransactionAuthBatchStandbyState) {
            TerminalState.BaseState.TransactionAuthBatchStandbyState batchState2 = (TerminalState.BaseState.TransactionAuthBatchStandbyState) state;
            return new TerminalState.BaseState.TransactionAuthBatchWaitingState(batchState2.getReader(), batchState2.getCardReader(), batchState2.getReaderConfig(), batchState2.getTransaction(), batchState2.getPinDetails(), batchState2.getCommands(), batchState2.getResults(), batchState2.getContainers(), action.getCommand());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A command that could not be sent drops the machine to DisconnectedState, except in the
     * Connected kinds and in UpdateRebootingState.
     */
    private final ReaderState reduceIfNotFinished(ReaderState state, Action.CommandNotSent action) {
        return !((state instanceof ReaderState.Connected) || (state instanceof BaseState.UpdateRebootingState)) ? TerminalState.BaseState.DisconnectedState.INSTANCE : state;
    }

    /**
     * A required signature is only accepted in TransactionValidatedState. SignatureCollectingState
     * then shows the signature hint on the reader on each entry.
     */
    private final ReaderState reduceMarkSent(ReaderState state, Action.TransactionRequireSignature action) {
        if (state instanceof TerminalState.BaseState.TransactionValidatedState) {
            TerminalState.BaseState.TransactionValidatedState validatedState = (TerminalState.BaseState.TransactionValidatedState) state;
            return new TerminalState.BaseState.SignatureCollectingState(validatedState.getReader(), validatedState.getSnapshot(), validatedState.getSession(), validatedState.getTransaction(), validatedState.getPinDetails(), SignatureRequest.of(action.getValidation()), action.getValidation(), action.getMessage(), action.getSignatureRequest());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Follows the same rule as CommandNotSent.
     */
    private final ReaderState reduceIfNotFinal(ReaderState state, Action.CommandTimeout action) {
        return !((state instanceof ReaderState.Connected) || (state instanceof BaseState.UpdateRebootingState)) ? TerminalState.BaseState.DisconnectedState.INSTANCE : state;
    }

    /**
     * The signature for the matching transaction completes collection with the last flag set to
     * false; an id mismatch or any other state is ignored.
     */
    private final ReaderState reducePendingUpdate(ReaderState state, Action.TransactionSignatureCollected action) {
        if (state instanceof TerminalState.BaseState.SignatureCollectingState) {
            TerminalState.BaseState.SignatureCollectingState signatureCollectingState = (TerminalState.BaseState.SignatureCollectingState) state;
            if (Intrinsics.areEqual(signatureCollectingState.getTransaction().getId(), action.getTransactionId())) {
                return new TerminalState.BaseState.SignatureCollectedState(signatureCollectingState.getReader(), signatureCollectingState.getSnapshot(), signatureCollectingState.getReaderConfig(), signatureCollectingState.getTransaction(), signatureCollectingState.getPinDetails(), signatureCollectingState.getSignatureRequest(), signatureCollectingState.getSessionDetails(), action.getSignature(), false);
            }
            return state;
        }
        return state;
    }

    /**
     * Completes or detaches the matching transaction after its last message or its approval; every
     * branch compares transaction ids before it changes anything.
     */
    private final ReaderState reduceAcknowledged(ReaderState state, Action.CompleteTransaction action) {
        if (state instanceof BaseState.ThankYouMessageShownState || state instanceof BaseState.PaymentCanceledMessageShownState) {
            // The last message shown completes the payment, as V1 takes it
            PaymentState shown = (PaymentState) state;
            return Intrinsics.areEqual(shown.getTransaction().getId(), action.getTransactionId())
                    ? new BaseState.TransactionCompletedState(shown.getReader(), shown.getCardReader(), shown.getReaderConfig(), shown.getTransaction()) : state;
        }
        // A completed transaction detaches from the reader; the detached state's entry sends the
        // reconnect frame.
        if (state instanceof TerminalState.BaseState.TransactionCompletedState) {
            TerminalState.BaseState.TransactionCompletedState completedState = (TerminalState.BaseState.TransactionCompletedState) state;
            return Intrinsics.areEqual(completedState.getTransaction().getId(), action.getTransactionId()) ? new TerminalState.BaseState.TransactionCompletedDetachedFromReaderState(completedState.getReader(), completedState.getSnapshot(), completedState.getReaderConfig(), completedState.getTransaction(), null, null) : state;
        }
        if (state instanceof TerminalState.BaseState.TransactionCompletingState) {
            TerminalState.BaseState.TransactionCompletingState completedState2 = (TerminalState.BaseState.TransactionCompletingState) state;
            return Intrinsics.areEqual(completedState2.getTransaction().getId(), action.getTransactionId()) ? new TerminalState.BaseState.TransactionCompletedDetachedFromReaderState(completedState2.getReader(), completedState2.getSnapshot(), completedState2.getReaderConfig(), completedState2.getTransaction(), null, null) : state;
        }
        // A valid approval detaches from the reader. An approval whose isValid is false throws at
        // once, even when the reader is not busy.
        if (state instanceof TerminalState.BaseState.ApprovedState) {
            TerminalState.BaseState.ApprovedState transactionState = (TerminalState.BaseState.ApprovedState) state;
            if (!Intrinsics.areEqual(transactionState.getTransaction().getId(), action.getTransactionId())) {
                return state;
            }
            if (!transactionState.isValid()) {
                throw new UnsupportedActionError(state, action);
            }
            return new TerminalState.BaseState.ApprovedDetachedFromReaderState(transactionState.getReader(), transactionState.getSnapshot(), transactionState.getSession(), transactionState.getTransaction(), transactionState.getPinDetails(), transactionState.getSessionDetails());
        }
        return state; // a later ping of an ended transaction (the thank-you's and the card status timeout's both come), dropped as V1 drops it
    }

    /**
     * Any signature state of the matching transaction declines with the signature failure and
     * leaves the decline unforced.
     */
    private final ReaderState reduceStartTimer(ReaderState state, Action.TransactionSignatureFailed action) {
        if (state instanceof SignatureState) {
            SignatureState finalState = (SignatureState) state;
            return Intrinsics.areEqual(finalState.getTransaction().getId(), action.getTransactionId()) ? new TerminalState.BaseState.DeclinedState(finalState.getReader(), finalState.getCardReader(), finalState.getReaderConfig(), finalState.getTransaction(), finalState.getPinDetails(), action.getError(), false, 64, null) : state;
        }
        return state;
    }

    /**
     * Each new batch, whether first or following a result, gets a fresh id from CollectionsKt.emptyList(). In
     * any other state the batch is ignored rather than rejected.
     */
    private final ReaderState reduceScheduleRetry(ReaderState state, Action.ConfigurationBatch action) {
        if (state instanceof TerminalState.BaseState.ConfigurationStartedState) {
            TerminalState.BaseState.ConfigurationStartedState configurationState = (TerminalState.BaseState.ConfigurationStartedState) state;
            return new TerminalState.BaseState.ConfigurationBatchState(configurationState.getReader(), configurationState.getConfig(), action.getCommands(), CollectionsKt.emptyList(), action.getBatchCount());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationResultState) {
            TerminalState.BaseState.ConfigurationResultState configurationState2 = (TerminalState.BaseState.ConfigurationResultState) state;
            return new TerminalState.BaseState.ConfigurationBatchState(configurationState2.getReader(), configurationState2.getConfig(), action.getCommands(), CollectionsKt.emptyList(), action.getBatchCount());
        }
        return state;
    }

    /**
     * Restarting validation for the matching transaction either fails it, when a failure is
     * present, or fetches descriptors again for the transaction the action brings.
     */
    private final ReaderState reduceCompleteOrFail(ReaderState state, Action.TransactionValidationRestart action) {
        if (state instanceof TerminalState.BaseState.TransactionValidatingState) {
            TerminalState.BaseState.TransactionValidatingState validatingState = (TerminalState.BaseState.TransactionValidatingState) state;
            if (Intrinsics.areEqual(validatingState.getTransaction().getId(), action.getTransaction().getId())) {
                return action.getFailure() != null ? new TerminalState.BaseState.TransactionValidationFailedState(validatingState.getReader(), validatingState.getSnapshot(), validatingState.getSession(), validatingState.getTransaction()) : new TerminalState.BaseState.DescriptorFetchingState(validatingState.getReader(), validatingState.getSnapshot(), validatingState.getSession(), action.getTransaction());
            }
        }
        return state;
    }

    /**
     * Only ConfigurationBatchState accepts batch results; from the resulting
     * ConfigurationResultState, reduceScheduleRetry can start the next batch.
     */
    private final ReaderState reduceConfirm(ReaderState state, Action.ConfigurationBatchResult action) {
        if (state instanceof TerminalState.BaseState.ConfigurationBatchState) {
            TerminalState.BaseState.ConfigurationBatchState batchState = (TerminalState.BaseState.ConfigurationBatchState) state;
            return new TerminalState.BaseState.ConfigurationResultState(batchState.getReader(), batchState.getConfiguration(), action.getResults(), action.getName());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A descriptors batch is only valid while update descriptors are being fetched.
     */
    private final ReaderState reduceBeginSending(ReaderState state, Action.UpdateDescriptorsBatch action) {
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsState) {
            TerminalState.BaseState.FetchUpdateDescriptorsState descriptorsState = (TerminalState.BaseState.FetchUpdateDescriptorsState) state;
            return new TerminalState.BaseState.FetchUpdateDescriptorsBatchState(descriptorsState.getReader(), descriptorsState.getUpdateState(), action.getCommands(), CollectionsKt.emptyList(), action.getBatchCount());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Configuration is done: both a finished exchange and a configuration that had only just
     * started move to fetching update descriptors, with the result.
     */
    private final ReaderState reduceQueue(ReaderState state, Action.ConfigurationDone action) {
        if (state instanceof TerminalState.BaseState.ConfigurationCommunicationFinishedState) {
            TerminalState.BaseState.ConfigurationCommunicationFinishedState finishedState = (TerminalState.BaseState.ConfigurationCommunicationFinishedState) state;
            return new TerminalState.BaseState.FetchUpdateDescriptorsState(finishedState.getReader(), action.getDescriptors());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationStartedState) {
            TerminalState.BaseState.ConfigurationStartedState configurationState = (TerminalState.BaseState.ConfigurationStartedState) state;
            return new TerminalState.BaseState.FetchUpdateDescriptorsState(configurationState.getReader(), action.getDescriptors());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Descriptor fetching ends with a new card reader snapshot built from the update status, and
     * the battery stats fetch begins; its entry sends the reconnect frame.
     */
    private final ReaderState reduceSendStart(ReaderState state, Action.UpdateDescriptorsDone action) {
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsState) {
            TerminalState.BaseState.FetchUpdateDescriptorsState descriptorsState = (TerminalState.BaseState.FetchUpdateDescriptorsState) state;
            return new TerminalState.BaseState.FetchingBatteryStatsState(descriptorsState.getReader(), descriptorsState.getUpdateState(), ConnectionSnapshotKt.create$default(CardReader.Companion.INSTANCE, null, null, action.getResult(), 3, null));
        }
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsBatchState) {
            TerminalState.BaseState.FetchUpdateDescriptorsBatchState descriptorsState2 = (TerminalState.BaseState.FetchUpdateDescriptorsBatchState) state;
            return new TerminalState.BaseState.FetchingBatteryStatsState(descriptorsState2.getReader(), descriptorsState2.getUpdateState(), ConnectionSnapshotKt.create$default(CardReader.Companion.INSTANCE, null, null, action.getResult(), 3, null));
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A failure at any configuration stage moves to ConfigurationFailingState, which sends a 258
     * frame on entry; handleReaderStatus then settles it into ConfigurationFailedState. Other
     * states ignore the failure.
     */
    private final ReaderState reduceCancel(ReaderState state, Action.ConfigurationFailed action) {
        if (state instanceof TerminalState.BaseState.ConfigurationStartedState) {
            TerminalState.BaseState.ConfigurationStartedState configurationState = (TerminalState.BaseState.ConfigurationStartedState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(configurationState.getReader(), action.getError(), action.getName());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationBatchState) {
            TerminalState.BaseState.ConfigurationBatchState batchState = (TerminalState.BaseState.ConfigurationBatchState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(batchState.getReader(), action.getError(), action.getName());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationCommunicationFinishedState) {
            TerminalState.BaseState.ConfigurationCommunicationFinishedState finishedState = (TerminalState.BaseState.ConfigurationCommunicationFinishedState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(finishedState.getReader(), action.getError(), action.getName());
        }
        if (state instanceof TerminalState.BaseState.ConfigurationResultState) {
            TerminalState.BaseState.ConfigurationResultState resultState = (TerminalState.BaseState.ConfigurationResultState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(resultState.getReader(), action.getError(), action.getName());
        }
        return state;
    }

    /**
     * A failure while fetching update descriptors also ends in ConfigurationFailingState, with the
     * configuration error and name the action carries.
     */
    private final ReaderState reduceFail(ReaderState state, Action.UpdateDescriptorsFailed action) {
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsState) {
            TerminalState.BaseState.FetchUpdateDescriptorsState batch = (TerminalState.BaseState.FetchUpdateDescriptorsState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(batch.getReader(), action.getDescriptors(), action.getError());
        }
        if (state instanceof TerminalState.BaseState.FetchUpdateDescriptorsBatchState) {
            TerminalState.BaseState.FetchUpdateDescriptorsBatchState batch2 = (TerminalState.BaseState.FetchUpdateDescriptorsBatchState) state;
            return new TerminalState.BaseState.ConfigurationFailingState(batch2.getReader(), action.getDescriptors(), action.getError());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * StartConfiguration only starts from NotConfiguredState. ConfigurationStartingState shows the
     * name on the reader on entry, and handleAbort moves it to ConfigurationStartedState when the
     * reader replies with status 0.
     */
    private final ReaderState reduceCloseSession(ReaderState state, Action.StartConfiguration action) {
        if (state instanceof TerminalState.BaseState.NotConfiguredState) {
            TerminalState.BaseState.NotConfiguredState notConfiguredState = (TerminalState.BaseState.NotConfiguredState) state;
            return new TerminalState.BaseState.ConfigurationStartingState(notConfiguredState.getReader(), action.getName(), action.getConfiguration());
        }
        return state;
    }

    /**
     * A reboot timeout only matters while rebooting for an update, and it drops the machine to
     * DisconnectedState.
     */
    private final ReaderState reduceReset(ReaderState state, Action.UpdateRebootTimeout action) {
        return state instanceof BaseState.UpdateRebootingState ? TerminalState.BaseState.DisconnectedState.INSTANCE : state;
    }

    /**
     * Connect attaches to the transport from the initial or connected kinds, and onTransition
     * subscribes effectQueue on entry to AttachedToTransportState; other states ignore it.
     */
    private final ReaderState reduceAbort(ReaderState state, Action.Connect action) {
        return ((state instanceof ReaderState.Initial) || (state instanceof ReaderState.Connected)) ? TerminalState.BaseState.AttachedToTransportState.INSTANCE : state;
    }

    /**
     * Once the update has been applied, the machine moves to UpdateReconnectingState; onTransition
     * sends Connect only when the previous state was UpdateApplyingState.
     */
    private final ReaderState reduceMarkPending(ReaderState state, Action.UpdateReconnect action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateApplyingState) {
            ReaderState.Finished readerCommand = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateReconnectingState(readerCommand.getReader(), readerCommand.getParameters(), readerCommand.getResult());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The link is up: every connecting or waking state, and reconnection after an update, moves to
     * UnauthorizedState, from which pairing or key verification continues.
     */
    private final ReaderState reduceResume(ReaderState state, Action.Connected action) {
        return ((Intrinsics.areEqual(state, TerminalState.BaseState.ConnectingState.INSTANCE) || (state instanceof TerminalState.BaseState.SleepingState) || (state instanceof TerminalState.BaseState.AwaitingAwakeState)) || (state instanceof TerminalState.BaseState.UpdateReconnectingState)) ? TerminalState.BaseState.UnauthorizedState.INSTANCE : state;
    }

    /**
     * Restarting an update. A started update that is still preparing is rebuilt with the same
     * parts, a started update further along is kept as it is, and a failed update starts again.
     */
    private final ReaderState reduceFinishRetry(ReaderState state, Action.UpdateRestart action) {
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            TerminalState.BaseState.UpdateStartedState updateState = (TerminalState.BaseState.UpdateStartedState) state;
            update.ReaderUpdateStatus status = updateState.getCardReader().getEvents();
            if (status instanceof UpdateStatus.PreparingStatus) {
                return new TerminalState.BaseState.UpdateStartedState(updateState.getReader(), updateState.getSnapshot(), updateState.getSession());
            }
            return updateState;
        }
        if (state instanceof TerminalState.BaseState.UpdateFailedState) {
            TerminalState.BaseState.UpdateFailedState failedState = (TerminalState.BaseState.UpdateFailedState) state;
            return new TerminalState.BaseState.UpdateStartedState(failedState.getReader(), failedState.getSnapshot(), failedState.getSession());
        }
        return state;
    }

    /**
     * Each descriptor batch gets a fresh id from CollectionsKt.emptyList().
     */
    private final ReaderState reduceNotify(ReaderState state, Action.DescriptorFetcherBatch action) {
        if (state instanceof BaseState.HasFinalAmountState) {
            BaseState.HasFinalAmountState s = (BaseState.HasFinalAmountState) state;
            return new BaseState.FetchDescriptorsBatchState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), action.getDescriptors(), CollectionsKt.emptyList());
        }
        if (state instanceof TerminalState.BaseState.DescriptorFetchingState) {
            TerminalState.BaseState.DescriptorFetchingState fetchingState = (TerminalState.BaseState.DescriptorFetchingState) state;
            return new TerminalState.BaseState.DescriptorFetchBatchState(fetchingState.getReader(), fetchingState.getSnapshot(), fetchingState.getSession(), fetchingState.getTransaction(), action.getDescriptors(), CollectionsKt.emptyList());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Sending an update command is only valid in UpdateBatchState. The batching state sends the
     * command on entry and waits for the matching response.
     */
    private final ReaderState reduceHold(ReaderState state, Action.UpdateRunCommand action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateBatchState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateBatchingState(updateState.getReader(), updateState.getParameters(), updateState.getResult(), action.getCommand(), null, 16, null);
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A descriptor fetch failure during validation declines the transaction without forcing the
     * cancel message.
     */
    private final ReaderState reduceStartHold(ReaderState state, Action.DescriptorFetcherFailed action) {
        if (state instanceof TerminalState.BaseState.DescriptorFetchingState) {
            TerminalState.BaseState.DescriptorFetchingState fetchingState = (TerminalState.BaseState.DescriptorFetchingState) state;
            return new TerminalState.BaseState.DeclinedState(fetchingState.getReader(), fetchingState.getSnapshot(), fetchingState.getSession(), fetchingState.getTransaction(), null, action.getFailure(), false, 64, null);
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The update moves from the started state to the batch state. States that are not Finished
     * ignore this, and other Finished states reject it.
     */
    private final ReaderState reducePause(ReaderState state, Action.UpdateSetBatch action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            return new TerminalState.BaseState.UpdateBatchState(updateState.getReader(), updateState.getParameters(), updateState.getResult());
        }
        return rejectUnsupportedAction(state, action);
    }

    // The transport listener and the tasks posted by dispatchAction reach the private dispatch here.
    public static final boolean dispatch(StateMachine machine, Action action) {
        return machine.dispatch(action);
    }

    // Applies the action to the current state and logs the transition.
    private final boolean dispatch(Action action) {
        // The lambda computes and logs one transition; the boolean returned is whatever update
        // reports.
        return this.stateFlow.update(state -> {
            ReaderState nextState = transition(state, action);
            this.logger.debug("State: " + state + " -> " + nextState + " Action: " + action);
            return nextState;
        });
    }

    /**
     * Disconnect leaves the initial, connecting and connected kinds alone and drops every other
     * state to DisconnectedState.
     */
    private final ReaderState reduceCancelled(ReaderState state, Action.Disconnect action) {
        if (!((state instanceof ReaderState.Initial) || (state instanceof ReaderState.Connecting))) {
            if (!(state instanceof ReaderState.Connected)) {
                return TerminalState.BaseState.DisconnectedState.INSTANCE;
            }
        }
        return state;
    }

    /**
     * Non-Finished states ignore the failure. Other update states absorb it, and the
     * remaining Finished states are rejected.
     */
    private final ReaderState reduceResumeSend(ReaderState state, Action.UpdateSetFailed action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            // The failure is cast to the update error type, so UpdateSetFailed must carry an
            // UpdateReaderError, or null, when it reaches a started update.
            return new TerminalState.BaseState.UpdateFailedState(updateState.getReader(), updateState.getParameters(), updateState.getResult(), (update.UpdateReaderError) action.getFailure());
        }
        return (state instanceof firmware.UpdateState) ? state : rejectUnsupportedAction(state, action);
    }

    /**
     * Encodes an event for the reader with the next frame number and sends it with the default
     * Send options; dispatchCommand uses it for Request actions.
     */
    private final void emitEffect(ReaderEvent input) {
        Container command = CommandCodec.toApduCommand(input, this.counters.next());
        this.effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(command, false, 2, null));
    }

    /**
     * The transport dropped. Rebooting for an update moves on to applying it, an attached machine
     * goes on to connecting, and one falling asleep goes to deep sleep. Validation, signature and
     * approval states keep the transaction but mark the loss; every other state detaches.
     */
    private final ReaderState reduceRestart(ReaderState state, Action.DisconnectTransport action) {
        if (state instanceof BaseState.UpdateRebootingState) {
            BaseState.UpdateRebootingState rebootingState = (BaseState.UpdateRebootingState) state;
            return new TerminalState.BaseState.UpdateApplyingState(rebootingState.getReader(), rebootingState.getCardReader(), rebootingState.getReaderConfig());
        }
        if (state instanceof TerminalState.BaseState.AttachedToTransportState) {
            return TerminalState.BaseState.ConnectingState.INSTANCE;
        }
        if (state instanceof TerminalState.BaseState.FallingAsleepState) {
            return TerminalState.BaseState.DeepSleepState.INSTANCE;
        }
        if (state instanceof TerminalState.BaseState.TransactionValidatingState) {
            TerminalState.BaseState.TransactionValidatingState validatingState = (TerminalState.BaseState.TransactionValidatingState) state;
            // Validation continues without the reader, and the last argument becomes true.
            return new TerminalState.BaseState.TransactionValidatingState(validatingState.getReader(), validatingState.getSnapshot(), validatingState.getSession(), validatingState.getTransaction(), validatingState.getPinDetails(), validatingState.getSignatures(), true);
        }
        if (state instanceof TerminalState.BaseState.TransactionValidatedState) {
            TerminalState.BaseState.TransactionValidatedState validatedState = (TerminalState.BaseState.TransactionValidatedState) state;
            return new TerminalState.BaseState.TransactionValidatedState(validatedState.getReader(), validatedState.getSnapshot(), validatedState.getSession(), validatedState.getTransaction(), validatedState.getPinDetails(), validatedState.getSessionDetails(), true);
        }
        if (state instanceof TerminalState.BaseState.SignatureCollectedState) {
            TerminalState.BaseState.SignatureCollectedState collectedState = (TerminalState.BaseState.SignatureCollectedState) state;
            return new TerminalState.BaseState.SignatureCollectedState(collectedState.getReader(), collectedState.getSnapshot(), collectedState.getReaderConfig(), collectedState.getTransaction(), collectedState.getPinDetails(), collectedState.getSignatureRequest(), collectedState.getSessionDetails(), collectedState.getSignature(), true);
        }
        if (state instanceof TerminalState.BaseState.ApprovedState) {
            TerminalState.BaseState.ApprovedState approvedState = (TerminalState.BaseState.ApprovedState) state;
            return new TerminalState.BaseState.ApprovedDetachedFromReaderState(approvedState.getReader(), approvedState.getSnapshot(), approvedState.getSession(), approvedState.getTransaction(), approvedState.getPinDetails(), approvedState.getSessionDetails());
        }
        return TerminalState.BaseState.DetachedFromTransportState.INSTANCE;
    }

    /**
     * Progress is recorded only while the update status is PreparingStatus. In any other status
     * the started state is returned unchanged. Each accepted progress report gets a fresh id from
     * CollectionsKt.emptyList().
     */
    private final ReaderState reduceDeliver(ReaderState state, Action.UpdateSetInProgress action) {
        if (!(state instanceof ReaderState.Finished)) {
            return state;
        }
        if (state instanceof TerminalState.BaseState.UpdateStartedState) {
            ReaderState.Finished updateState = (ReaderState.Finished) state;
            update.ReaderUpdateStatus status = updateState.getParameters().getEvents();
            if (status instanceof UpdateStatus.PreparingStatus) {
                UpdateStatus.InProgressStatus inProgressStatus = new UpdateStatus.InProgressStatus(CollectionsKt.emptyList(), action.getCommands(), action.getProgress());
                return new TerminalState.BaseState.UpdateStartedState(updateState.getReader(), ConnectionSnapshotKt.copy$default(updateState.getParameters(), null, inProgressStatus, null, 5, null), updateState.getResult());
            }
            return (TerminalState.BaseState.UpdateStartedState) state;
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * False only for the eight disconnected, attaching, connecting and sleeping states listed, and
     * true for every other state. rejectUnsupportedAction and dispatchCommand both rely on this
     * split.
     */
    private final boolean isBusy(ReaderState state) {
        if (!(state instanceof TerminalState.BaseState.DisconnectedState) && !(state instanceof TerminalState.BaseState.DetachedFromTransportState) && !(state instanceof TerminalState.BaseState.AttachedToTransportState) && !(state instanceof TerminalState.BaseState.FallingAsleepState) && !(state instanceof TerminalState.BaseState.ConnectingState) && !(state instanceof TerminalState.BaseState.SleepingState) && !(state instanceof TerminalState.BaseState.DeepSleepState) && !(state instanceof TerminalState.BaseState.AwaitingAwakeState)) {
            return true;
        }
        return false;
    }

    /**
     * A gratuity failure declines the matching transaction from the started or provided state.
     * Everything else, including a failure for another transaction, is rejected.
     */
    private final ReaderState reduceTimeout(ReaderState state, Action.FailGratuity action) {
        if (state instanceof TerminalState.BaseState.TransactionStartedState) {
            TerminalState.BaseState.TransactionStartedState transactionState = (TerminalState.BaseState.TransactionStartedState) state;
            if (Intrinsics.areEqual(transactionState.getTransaction().getId(), action.getTransactionId())) {
                return new TerminalState.BaseState.DeclinedState(transactionState.getReader(), transactionState.getSnapshot(), transactionState.getSession(), transactionState.getTransaction(), null, action.getError(), false, 64, null);
            }
        }
        if (state instanceof TerminalState.BaseState.GratuityProvidedState) {
            TerminalState.BaseState.GratuityProvidedState transactionState2 = (TerminalState.BaseState.GratuityProvidedState) state;
            if (Intrinsics.areEqual(transactionState2.getTransaction().getId(), action.getTransactionId())) {
                return new TerminalState.BaseState.DeclinedState(transactionState2.getReader(), transactionState2.getCardReader(), transactionState2.getReaderConfig(), transactionState2.getTransaction(), null, action.getError(), false, 64, null);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

// Turns reader commands and actions into the next terminal state.

    private final ReaderState handlePairingChallenge(ReaderState state, Container command) {
        if (!(state instanceof BaseState.PairingStartedState)) {
            return state;
        }
        if (command.getStatus() != 0) {
            return BaseState.PairingErrorState.INSTANCE;
        }
        // The bytes are copied into an array sized by getPayloadLength(). The sequence must not yield
        // more bytes than that, or the store throws ArrayIndexOutOfBoundsException. If it yields
        // fewer, the array ends in zero bytes.
        Sequence<Byte> data = command.getData();
        byte[] bytes = new byte[command.getPayloadLength()];
        int index = 0;
        for (Iterator<Byte> iterator = data.iterator(); iterator.hasNext();) {
            Object value = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            bytes[index] = ((Number) value).byteValue();
            index = nextIndex;
        }
        return new BaseState.PairingChallengeState(bytes);
    }

    /**
     * Handles a result for the current transaction. Outcomes other than approved or declined go
     * online with OnlineProcessingState. An approved or declined result turns a processing or
     * interrupted state into TransactionResultState, with the payload encoded under the next frame
     * number. Declined, completed and aborted states keep themselves, and other states reject the
     * result.
     */
    private final ReaderState onTransactionResult(ReaderState state, Action.TransactionResultReceived action) {
        if (state instanceof TransactionState) {
            TransactionState transactionState = (TransactionState) state;
            if (Intrinsics.areEqual(transactionState.getTransaction().getId(), action.getTransaction().getId())) {
                if (!(action.getOutcome() instanceof CardOutcome.Approved) && !(action.getOutcome() instanceof CardOutcome.Declined)) {
                    return new BaseState.OnlineProcessingState(transactionState.getSession(), transactionState.getAccount(),
                            transactionState.getCardInfo(), transactionState.getTransaction(), action.getOutcome(),
                            action.getResponse(), action.getAuthorization());
                }
                if (state instanceof BaseState.TransactionProcessingState) {
                    state = new BaseState.TransactionResultState(transactionState.getSession(), transactionState.getAccount(),
                            transactionState.getCardInfo(), action.getTransaction(), action.getOutcome(), action.getResponse(),
                            action.getAuthorization(), Containers.encode(action.getPayload(), counters.next()));
                } else if (state instanceof BaseState.InterruptedState) {
                    state = new BaseState.TransactionResultState(transactionState.getSession(), transactionState.getAccount(),
                            transactionState.getCardInfo(), action.getTransaction(), action.getOutcome(), action.getResponse(),
                            action.getAuthorization(), Containers.encode(action.getPayload(), counters.next()));
                } else if (!(state instanceof BaseState.DeclinedState || state instanceof TransactionState.Completed
                        || state instanceof TransactionState.Aborted)) {
                    state = rejectUnsupportedAction(state, action);
                }
            }
        }
        return state;
    }

    /**
     * A successful CVM-required frame moves a card read to CvmState with the on-device CVM prompt,
     * or sets that prompt on an existing CvmState when it differs. A failing status changes
     * nothing.
     */
    private final ReaderState handleCvmRequired(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return state;
        }
        if (state instanceof BaseState.CardReadState) {
            BaseState.CardReadState cardRead = (BaseState.CardReadState) state;
            state = new BaseState.CvmState(cardRead.getSession(), cardRead.getAccount(), cardRead.getCardInfo(),
                    cardRead.getTransaction(), SystemUiController.PromptStep.OnDeviceCVMRequired, cardRead.getRequest(),
                    cardRead.getCallback());
        } else if (state instanceof BaseState.CvmState) {
            BaseState.CvmState cvmState = (BaseState.CvmState) state;
            SystemUiController.PromptStep current = cvmState.getCvmStatus();
            SystemUiController.PromptStep required = SystemUiController.PromptStep.OnDeviceCVMRequired;
            if (current != required) {
                state = new BaseState.CvmState(cvmState.getSession(), cvmState.getAccount(), cvmState.getCardInfo(),
                        cvmState.getTransaction(), required, cvmState.getRequest(), cvmState.getCallback());
            }
        }
        return state;
    }

    /**
     * Verification for the awaited transaction enters VerificationState with the flag set to
     * false; a mismatch or any other state is rejected.
     */
    private final ReaderState onVerificationReceived(ReaderState state, Action.VerificationReceived action) {
        if (state instanceof BaseState.AwaitingVerificationState) {
            BaseState.AwaitingVerificationState awaiting = (BaseState.AwaitingVerificationState) state;
            if (Intrinsics.areEqual(awaiting.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.VerificationState(awaiting.getSession(), awaiting.getAccount(), awaiting.getCardInfo(),
                        awaiting.getTransaction(), action.getVerification(), action.getMethod(), false);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    private final ReaderState handleReaderInfo(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return BaseState.ReaderInfoErrorState.INSTANCE;
        }
        CommandSpec info = CommandCodec.readCardInfo(command);
        // All three decoded parts must be present; otherwise the reply counts as an error even
        // with status 0.
        if (info.getLabel() != null && info.getDescriptor() != null && info.getCodec() != null) {
            // The first reply after pairing or key verification creates the reader's identity and
            // leaves it unconfigured.
            if (state instanceof BaseState.AwaitingReaderInfoState || state instanceof BaseState.KeyVerifiedState) {
                ReaderCapabilities capabilities = info.getDescriptor();
                CardReaderInfo readerInfo = new CardReaderInfo(MirivoModel.MirivoV2, name, config, info.getLabel(),
                        capabilities, info.getCodec());
                state = new BaseState.NotConfiguredState(readerInfo);
            } else if (state instanceof BaseState.FetchingBatteryStatsState) {
                BaseState.FetchingBatteryStatsState refreshing = (BaseState.FetchingBatteryStatsState) state;
                state = new BaseState.FetchingCardPresenceStatsState(refreshing.getReader(), refreshing.getReaderConfig(),
                        ConnectionSnapshotKt.copy$default(refreshing.getCardReader(), null, null, info.getSettings(), 3, null));
            }
            // Any other state ignores a valid info reply.
            return state;
        }
        return BaseState.ReaderInfoErrorState.INSTANCE;
    }

    /**
     * Routes an incoming command frame. Batch states take it first, whatever its code; an invalid
     * frame then gives ErrorState; otherwise the frame's code picks a handler, and the three
     * card-presence codes share applyCardStatus.
     */
    private final ReaderState onCommandReceived(ReaderState state, Action.CommandReceived action) {
        if (state instanceof BaseState.ConfigurationBatchState) {
            return updateConfigurationBatch((BaseState.ConfigurationBatchState) state, action.getPrevious(), action.getCommand());
        }
        if (state instanceof BaseState.FetchUpdateDescriptorsBatchState) {
            return updateDescriptorBatch((BaseState.FetchUpdateDescriptorsBatchState) state, action.getPrevious(), action.getCommand());
        }
        if (state instanceof PaymentState) {
            return updatePaymentBatch((PaymentState) state, action.getPrevious(), action.getCommand());
        }
        if (state instanceof BaseState.TransactionAuthBatchState) {
            return updateAuthBatch((BaseState.TransactionAuthBatchState) state, action.getPrevious(), action.getCommand());
        }
        if (state instanceof BaseState.TransactionAuthBatchStandbyState) {
            return updateAuthStandbyBatch((BaseState.TransactionAuthBatchStandbyState) state, action.getPrevious(), action.getCommand());
        }
        if (state instanceof BaseState.TransactionAuthBatchWaitingState) {
            return updateAuthWaitingBatch((BaseState.TransactionAuthBatchWaitingState) state, action.getPrevious(), action.getCommand());
        }
        if (state instanceof BaseState.UpdateBatchingState) {
            return updateUpdatingBatch((BaseState.UpdateBatchingState) state, action.getPrevious(), action.getCommand());
        }
        // On this path an invalid frame leads to ErrorState, whereas the Response path leads to
        // DisconnectingState.
        if (!action.getCommand().isValid()) {
            logger.warn(Intrinsics.stringPlus("Not valid command received: ", action.getCommand()));
            return BaseState.ErrorState.INSTANCE;
        }
        CardPresence presence;
        switch (action.getCommand().getId()) {
            case 257:
                return handleReaderInfo(state, action.getCommand());
            case 258:
                return handleReaderStatus(state, action.getCommand());
            case 1025:
                return handleTransactionStarted(state, action.getCommand());
            case 1027:
                return handleTransactionData(state, action.getCommand());
            case 1029:
                return handleTransactionEnded(state, action.getCommand());
            case 1153:
                return handleAuthorization(state, action.getCommand());
            case 1154:
                return handleAuthorizationResult(state, action.getCommand());
            case 1155:
                return handleAuthorizationComplete(state, action.getCommand());
            case 1178:
                return handlePinRequest(state, action.getCommand());
            case 1180:
                return handlePinEntered(state, action.getCommand());
            case 1183:
                return handlePinCancelled(state, action.getCommand());
            case 1281:
                return handleAbort(state, action.getCommand());
            case 2049:
                return handlePairingStart(state, action.getCommand());
            case 2050:
                return handlePairingChallenge(state, action.getCommand());
            case 2051:
                return handlePairingResponse(state, action.getCommand());
            case 2052:
                return handlePairingConfirmation(state, action.getCommand());
            case 2053:
                return handleKeyExchange(state, action.getCommand());
            case 32932:
                return handleReaderNotification(state, action.getCommand());
            case 33171:
                presence = CardPresence.CardInserted;
                break;
            case 33172:
                return handleCardRemoved(state, action.getCommand());
            case 33173:
                presence = CardPresence.CardSwiped;
                break;
            case 33174:
                presence = CardPresence.CtlsCardRead;
                break;
            case 33182:
                return handleCvmRequired(state, action.getCommand());
            case 33185:
                return handlePinEntryStarted(state, action.getCommand());
            case 33186:
                return handlePinEntryFinished(state, action.getCommand());
            case 33431:
                return setFlag(state, true);
            case 33432:
                return setFlag(state, false);
            // An unknown code is logged as an error and changes nothing.
            default:
                logger.error(Intrinsics.stringPlus("Unknown command received: ", action.getCommand()));
                return state;
        }
        return applyCardStatus(state, presence);
    }

    // onCommandReceived's handlers: the frames dispatchAction also routes go to the same handler there;
    // the others go to the handler that leads to the state the code names, or leave the state as the
    // default branch does where no state change is evident.
    private final ReaderState updateConfigurationBatch(BaseState.ConfigurationBatchState state, Container previous, Container command) {
        // Every frame in a configuration batch is appended to the results, and the previous frame
        // is not checked.
        return new BaseState.ConfigurationBatchState(state.getReader(), state.getConfiguration(), state.getCommands(),
                CollectionsKt.plus(state.getResults(), command.getBytes()), state.getReaderId());
    }

    /**
     * These three pass the auth batch states to the same rules the Response path uses.
     */
    private final ReaderState updateAuthBatch(BaseState.TransactionAuthBatchState state, Container previous, Container command) {
        return updateAuthBatchCommand(state, previous, command);
    }

    private final ReaderState updateAuthStandbyBatch(BaseState.TransactionAuthBatchStandbyState state, Container previous, Container command) {
        return updateAuthBatchStandbyCommand(state, previous, command);
    }

    private final ReaderState updateAuthWaitingBatch(BaseState.TransactionAuthBatchWaitingState state, Container previous, Container command) {
        return updateAuthBatchWaitingCommand(state, previous, command);
    }

    private final ReaderState updateUpdatingBatch(BaseState.UpdateBatchingState state, Container previous, Container command) {
        return applyStatusUpdate(state, previous, command);
    }

    private final ReaderState handleTransactionData(ReaderState state, Container command) {
        return applyCommandChain(state, command);
    }

    /** The reader ends the transaction it was setting up: canceled by the reader; asked for the tip, it gives the tip keyed (as V1's applyCompletion). */
    private final ReaderState handleTransactionEnded(ReaderState state, Container command) {
        if (state instanceof BaseState.WaitingForGratuityState) {
            BaseState.WaitingForGratuityState waiting = (BaseState.WaitingForGratuityState) state;
            int status = command.getStatus();
            // Status 0 reads the tip amount with readAtcValue and gives Ok. Status 9 gives
            // Timeout, 18 gives Canceled, and any other status gives GeneralError, each with
            // amount 0. Example: status 18 gives Canceled with amount 0.
            return new BaseState.GratuityProvidedState(waiting.getReader(), waiting.getCardReader(), waiting.getReaderConfig(), waiting.getTransaction(), waiting.getCurrency(), waiting.getPercentage(), waiting.isEnabled(),
                    status == 0 ? CommandCodec.readAtcValue(command) : 0L, status == 0 ? GratuityStatus.Ok : status == 9 ? GratuityStatus.Timeout : status == 18 ? GratuityStatus.Canceled : GratuityStatus.GeneralError);
        }
        // Outside the gratuity wait, the frame follows the transaction-ended rules in
        // applyChipCommand.
        return applyChipCommand(state, command);
    }

    /**
     * These forwarders give onCommandReceived the same per-code rules that dispatchAction applies
     * to Response frames.
     */
    private final ReaderState handlePinRequest(ReaderState state, Container command) {
        return applyZeroCommand(state, command);
    }

    private final ReaderState handlePinEntered(ReaderState state, Container command) {
        return applyAuthDataCommand(state, command);
    }

    private final ReaderState handlePinCancelled(ReaderState state, Container command) {
        return applyByteCommand(state, command);
    }

    private final ReaderState handlePairingStart(ReaderState state, Container command) {
        return applyBytesCommand(state, command);
    }

    private final ReaderState handlePinEntryStarted(ReaderState state, Container command) {
        return applyUseAnotherCard(state, command);
    }

    private final ReaderState handlePinEntryFinished(ReaderState state, Container command) {
        return applyInsertCard(state, command);
    }

    /**
     * A removed card is reported as NotPresented to the states that keep a card snapshot.
     */
    private final ReaderState handleCardRemoved(ReaderState state, Container command) {
        return applyCardStatus(state, CardPresence.NotPresented);
    }

    /** The card status reply (258, one byte: 1 while a card is inserted): the stats fetch ends waiting for the amount, or configured (as V1) with an update pending; the card check before a transaction sends its start command. */
    private final ReaderState handleReaderStatus(ReaderState state, Container command) {
        // Only a successful one-byte reply counts; anything else leaves the state unchanged.
        if (command.getStatus() != 0 || command.getPayloadLength() != 1) {
            return state;
        }
        CardPresence presence = command.get(0) == 1 ? CardPresence.CardInserted : CardPresence.NotPresented;
        if (state instanceof BaseState.WaitingCardStatusState) { // after the approval, as V1 reads it
            BaseState.WaitingCardStatusState waiting = (BaseState.WaitingCardStatusState) state;
            return new BaseState.CardPresentStatusState(waiting.getReader(), ConnectionSnapshotKt.copy$default(waiting.getCardReader(), presence, null, null, 6, null), waiting.getReaderConfig(), waiting.getTransaction(), waiting.getPinDetails(), waiting.getSessionDetails());
        }
        if (state instanceof BaseState.FetchingCardPresenceStatsState) {
            BaseState.FetchingCardPresenceStatsState fetching = (BaseState.FetchingCardPresenceStatsState) state;
            CardReader status = ConnectionSnapshotKt.copy$default(fetching.getCardReader(), presence, null, null, 6, null);
            // A pending update (Progress status) returns the reader to ConfiguredState; otherwise
            // it waits for an amount.
            if (status.getEvents() instanceof update.ReaderUpdateStatus.Progress) {
                return new BaseState.ConfiguredState(fetching.getReader(), status, fetching.getReaderConfig());
            }
            return new BaseState.WaitingForAmountState(fetching.getReader(), status, fetching.getReaderConfig());
        }
        if (state instanceof BaseState.ConfigurationFailingState) { // the failure's status request answered, as V1 takes the failure's text shown
            BaseState.ConfigurationFailingState failing = (BaseState.ConfigurationFailingState) state;
            return new BaseState.ConfigurationFailedState(failing.getReader(), failing.getError());
        }
        // Before a transaction, the card check moves to the alternative initializing state, which
        // keeps the stored start frame and sends it on entry.
        if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState checking = (BaseState.TransactionInitializingState) state;
            return new BaseState.TransactionInitializingAltState(checking.getReader(), ConnectionSnapshotKt.copy$default(checking.getCardReader(), presence, null, null, 6, null), checking.getReaderConfig(), checking.getTransaction(), checking.getDescriptors(), checking.getReaderId(), checking.getAmount(), checking.getError());
        }
        return state;
    }

    /**
     * The codes handled by these four methods leave the state unchanged.
     */
    private final ReaderState handleAuthorization(ReaderState state, Container command) {
        return state;
    }

    private final ReaderState handleAuthorizationResult(ReaderState state, Container command) {
        return state;
    }

    private final ReaderState handleAuthorizationComplete(ReaderState state, Container command) {
        return state;
    }

    private final ReaderState handleReaderNotification(ReaderState state, Container command) {
        return state;
    }

    /**
     * The flag argument is not used, and both codes leave the state unchanged.
     */
    private final ReaderState setFlag(ReaderState state, boolean flag) {
        return state;
    }

    /** The card presence the reader reports goes into the snapshot of the states that hold one. */
    private final ReaderState applyCardStatus(ReaderState state, CardPresence presence) {
        if (state instanceof BaseState.ReadyState) {
            BaseState.ReadyState ready = (BaseState.ReadyState) state;
            return new BaseState.ReadyState(ready.getReader(), ConnectionSnapshotKt.copy$default(ready.getCardReader(), presence, null, null, 6, null), ready.getReaderConfig());
        }
        if (state instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waiting = (BaseState.WaitingForAmountState) state;
            return new BaseState.WaitingForAmountState(waiting.getReader(), ConnectionSnapshotKt.copy$default(waiting.getCardReader(), presence, null, null, 6, null), waiting.getReaderConfig());
        }
        if (state instanceof BaseState.TransactionInitializedState) { // the buyer puts the card in as the card screen asks, as V1 reads it
            BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
            return new BaseState.TransactionInitializedState(s.getReader(), ConnectionSnapshotKt.copy$default(s.getCardReader(), presence, null, null, 6, null), s.getReaderConfig(), s.getTransaction(), s.getDescriptors(), s.getReaderId());
        }
        if (state instanceof BaseState.RemoveCardMessageShownState) { // the buyer takes the card as asked, as V1 reads it
            BaseState.RemoveCardMessageShownState shown = (BaseState.RemoveCardMessageShownState) state;
            return new BaseState.RemoveCardMessageShownState(shown.getReader(), ConnectionSnapshotKt.copy$default(shown.getCardReader(), presence, null, null, 6, null), shown.getReaderConfig(), shown.getTransaction(), shown.getPinDetails(), shown.getSessionDetails());
        }
        return state;
    }

    /**
     * The confirmation completes pairing from PairingResponseState, or ends it with
     * PairingErrorState on a failing status.
     */
    private final ReaderState handlePairingConfirmation(ReaderState state, Container command) {
        if (!(state instanceof BaseState.PairingResponseState)) {
            return state;
        }
        if (command.getStatus() != 0) {
            return BaseState.PairingErrorState.INSTANCE;
        }
        return BaseState.PairedState.INSTANCE;
    }

    /**
     * The signature is cast to ProcessingTable, so SignatureReceived must carry one. Only the
     * awaited transaction is accepted, and anything else is rejected.
     */
    private final ReaderState onSignatureReceived(ReaderState state, Action.SignatureReceived action) {
        if (state instanceof BaseState.AwaitingSignatureState) {
            BaseState.AwaitingSignatureState awaiting = (BaseState.AwaitingSignatureState) state;
            if (Intrinsics.areEqual(awaiting.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.SignatureCollectedState(awaiting.getSession(), awaiting.getAccount(), awaiting.getCardInfo(),
                        awaiting.getTransaction(), null, null, null, (app.payment.ProcessingTable) action.getSignature(), true);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The reply to a 1281 frame confirms the pending step: each Showing, Switching or Requested
     * state moves to its shown, settled or accepted counterpart. A failing status moves to
     * ErrorState, whatever the state.
     */
    private final ReaderState handleAbort(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return BaseState.ErrorState.INSTANCE;
        }
        ReaderState next;
        if (state instanceof BaseState.ConfigurationStartingState) {
            BaseState.ConfigurationStartingState starting = (BaseState.ConfigurationStartingState) state;
            next = new BaseState.ConfigurationStartedState(starting.getReader(), starting.getConfiguration());
        } else if (state instanceof BaseState.SwitchingToReadyState) {
            // The reader's texts shown, as V1's advanceState takes them
            BaseState.SwitchingToReadyState switching = (BaseState.SwitchingToReadyState) state;
            next = new BaseState.ReadyState(switching.getReader(), switching.getCardReader(), switching.getReaderConfig());
        } else if (state instanceof BaseState.SwitchingToWaitingForAmountState) {
            BaseState.SwitchingToWaitingForAmountState switching = (BaseState.SwitchingToWaitingForAmountState) state;
            next = new BaseState.WaitingForAmountState(switching.getReader(), switching.getCardReader(), switching.getReaderConfig());
        } else if (state instanceof BaseState.SwitchingToUpdatingState) {
            BaseState.SwitchingToUpdatingState switching = (BaseState.SwitchingToUpdatingState) state;
            next = new BaseState.UpdateStartedState(switching.getReader(), switching.getCardReader(), switching.getReaderConfig());
        } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
            BaseState.ShowingRemoveCardMessageState showing = (BaseState.ShowingRemoveCardMessageState) state;
            next = new BaseState.RemoveCardMessageShownState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), showing.getPinDetails(), showing.getSessionDetails());
        } else if (state instanceof BaseState.ShowingThankYouMessageState) {
            BaseState.ShowingThankYouMessageState showing = (BaseState.ShowingThankYouMessageState) state;
            next = new BaseState.ThankYouMessageShownState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), showing.getPinDetails(), showing.getSessionDetails());
        } else if (state instanceof BaseState.DisplayApprovedMessageState) {
            BaseState.DisplayApprovedMessageState showing = (BaseState.DisplayApprovedMessageState) state;
            next = new BaseState.ShowingApprovedMessageState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), showing.getPinDetails(), showing.getSessionDetails());
        } else if (state instanceof BaseState.ShowingGratuityErrorMessageState) {
            BaseState.ShowingGratuityErrorMessageState showing = (BaseState.ShowingGratuityErrorMessageState) state;
            // A gratuity error message that carries an error declines the transaction. Without one
            // it is marked shown, from which applyFinishedCommand accepts a new gratuity request.
            next = showing.getError() != null ? new BaseState.DeclinedState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), null, showing.getError(), false)
                    : new BaseState.GratuityErrorMessageShownState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), showing.getCurrency(), showing.getGratuityError());
        } else if (state instanceof BaseState.ShowingPaymentCanceledMessageState) {
            BaseState.ShowingPaymentCanceledMessageState showing = (BaseState.ShowingPaymentCanceledMessageState) state;
            next = new BaseState.PaymentCanceledMessageShownState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), showing.getError());
        } else if (state instanceof BaseState.UpdateRequestedState) {
            BaseState.UpdateRequestedState requested = (BaseState.UpdateRequestedState) state;
            next = new BaseState.UpdateAcceptedState(requested.getSession(), requested.getRequest());
        } else if (state instanceof BaseState.ConfigurationRequestedState) {
            BaseState.ConfigurationRequestedState requested = (BaseState.ConfigurationRequestedState) state;
            next = new BaseState.ConfigurationAcceptedState(requested.getSession(), requested.getConfiguration());
        } else if (state instanceof BaseState.AuthRequestedState) {
            BaseState.AuthRequestedState requested = (BaseState.AuthRequestedState) state;
            next = new BaseState.AuthAcceptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo());
        } else if (state instanceof BaseState.StandbyRequestedState) {
            BaseState.StandbyRequestedState requested = (BaseState.StandbyRequestedState) state;
            next = new BaseState.StandbyAcceptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo());
        } else if (state instanceof BaseState.AmountRequestedState) {
            BaseState.AmountRequestedState requested = (BaseState.AmountRequestedState) state;
            next = new BaseState.AmountAcceptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                    requested.getTransaction(), requested.getAmount());
        } else if (state instanceof BaseState.ConfirmationRequestedState) {
            BaseState.ConfirmationRequestedState requested = (BaseState.ConfirmationRequestedState) state;
            next = new BaseState.ConfirmationPendingState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                    requested.getTransaction(), requested.getResult(), requested.getData());
        } else if (state instanceof BaseState.ReceiptRequestedState) {
            BaseState.ReceiptRequestedState requested = (BaseState.ReceiptRequestedState) state;
            next = new BaseState.ReceiptAcceptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                    requested.getTransaction(), requested.getResult(), requested.getData());
        } else if (state instanceof BaseState.WaitingRequestedState) {
            BaseState.WaitingRequestedState requested = (BaseState.WaitingRequestedState) state;
            next = new BaseState.WaitingAcceptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo());
        } else if (state instanceof BaseState.RemoveCardRequestedState) {
            BaseState.RemoveCardRequestedState requested = (BaseState.RemoveCardRequestedState) state;
            // A remove-card request with an error message declines; without one the transaction is
            // interrupted, keeping the reason and the card data.
            next = requested.getErrorMessage() != null
                    ? new BaseState.DeclinedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                            requested.getTransaction(), null, requested.getErrorMessage(), false, 64, null)
                    : new BaseState.InterruptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                            requested.getTransaction(), requested.getReason(), requested.getCardData());
        } else if (state instanceof BaseState.SignatureRequestedState) {
            BaseState.SignatureRequestedState requested = (BaseState.SignatureRequestedState) state;
            // A signature request without an error message goes on to wait for the signature; with
            // one it declines.
            next = requested.getErrorMessage() == null
                    ? new BaseState.AwaitingSignatureState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                            requested.getTransaction(), requested.getSignature())
                    : new BaseState.DeclinedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                            requested.getTransaction(), null, requested.getErrorMessage(), false, 64, null);
        } else if (state instanceof BaseState.PrintRequestedState) {
            BaseState.PrintRequestedState requested = (BaseState.PrintRequestedState) state;
            next = new BaseState.PrintAcceptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                    requested.getTransaction(), requested.getResult(), requested.getData());
        } else {
            // Any other state takes the reply without change.
            next = state;
        }
        return next;
    }

    /**
     * Restart is only valid in RestartRequiredState, and the reason it passes on is always null.
     */
    private final ReaderState onRestart(ReaderState state, Action.Restart action) {
        return state instanceof BaseState.RestartRequiredState ? new BaseState.RestartingState(action.getReason())
                : rejectUnsupportedAction(state, action);
    }

    /**
     * Merges batched payment frames. While payment data is being received each chunk is appended,
     * and a failing payment declines once its continuation arrives. Every other case returns the
     * state unchanged.
     */
    private final ReaderState updatePaymentBatch(PaymentState state, Container previous, Container command) {
        ReaderState next = state;
        // Only a command that continues the previous one's batch is merged into the state.
        if (previous != null && previous.getId() == command.getId()) {
            if (state instanceof BaseState.ReceivingPaymentDataState) {
                BaseState.ReceivingPaymentDataState receiving = (BaseState.ReceivingPaymentDataState) state;
                next = new BaseState.ReceivingPaymentDataState(receiving.getReader(), receiving.getCardReader(), receiving.getReaderConfig(),
                        state.getTransaction(), receiving.getInfo(), CollectionsKt.plus(receiving.getChunks(), command.getBytes()));
            } else if (state instanceof BaseState.PaymentFailingState) {
                next = new BaseState.DeclinedState(((BaseState.PaymentFailingState) state).getReader(), ((BaseState.PaymentFailingState) state).getCardReader(), ((BaseState.PaymentFailingState) state).getReaderConfig(),
                        state.getTransaction(), null, ((BaseState.PaymentFailingState) state).getErrorMessage(), false, 64, null);
            }
        }
        return next;
    }

    /**
     * A confirmation for the matching pending or confirming transaction moves it to ConfirmedState
     * with the same result and data; anything else is left as it is.
     */
    private final ReaderState onConfirmationReceived(ReaderState state, Action.ConfirmationReceived action) {
        if (state instanceof BaseState.ConfirmationPendingState) {
            BaseState.ConfirmationPendingState pending = (BaseState.ConfirmationPendingState) state;
            if (Intrinsics.areEqual(pending.getTransaction().getId(), action.getTransactionId())) {
                state = new BaseState.ConfirmedState(pending.getSession(), pending.getAccount(), pending.getCardInfo(),
                        pending.getTransaction(), pending.getResult(), pending.getData());
                return state;
            }
        }
        if (state instanceof TransactionState.Confirming) {
            TransactionState.Confirming confirming = (TransactionState.Confirming) state;
            if (Intrinsics.areEqual(confirming.getTransaction().getId(), action.getTransactionId())) {
                state = new BaseState.ConfirmedState(confirming.getSession(), confirming.getAccount(), confirming.getCardInfo(),
                        confirming.getTransaction(), confirming.getResult(), confirming.getData());
            }
        }
        return state;
    }

    /**
     * Descriptor batch frames are only appended when their id continues the previous frame's id.
     */
    private final ReaderState updateDescriptorBatch(BaseState.FetchUpdateDescriptorsBatchState state, Container previous, Container command) {
        return previous != null && previous.getId() == command.getId()
                ? new BaseState.FetchUpdateDescriptorsBatchState(state.getReader(), state.getReaderConfig(), state.getCommands(),
                        CollectionsKt.plus(state.getResults(), command.getBytes()), state.getReaderId())
                : state;
    }

    /**
     * Pairing data is kept while it is awaited. After key exchange it is written straight to the
     * reader from inside the reducer, and the machine then waits for reader info.
     */
    private final ReaderState onPairingDataReceived(ReaderState state, Action.PairingDataReceived action) {
        if (state instanceof BaseState.AwaitingPairingDataState) {
            return new BaseState.PairingDataState(action.getData());
        }
        if (state instanceof BaseState.KeyExchangedState) {
            effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(action.getData(), false, 2, null));
            state = BaseState.AwaitingReaderInfoState.INSTANCE;
        }
        return state;
    }

    /**
     * The key exchange reply completes from KeyExchangeState, or ends pairing on a failing status.
     */
    private final ReaderState handleKeyExchange(ReaderState state, Container command) {
        if (!(state instanceof BaseState.KeyExchangeState)) {
            return state;
        }
        if (command.getStatus() != 0) {
            return BaseState.PairingErrorState.INSTANCE;
        }
        return BaseState.KeyExchangedState.INSTANCE;
    }

    /**
     * An updated transaction replaces the completed or signed one that has the same id; any other
     * case is rejected.
     */
    private final ReaderState onTransactionUpdated(ReaderState state, Action.TransactionUpdated action) {
        if (state instanceof BaseState.TransactionCompletedState) {
            BaseState.TransactionCompletedState completed = (BaseState.TransactionCompletedState) state;
            if (Intrinsics.areEqual(completed.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionUpdatedState(completed.getSession(), completed.getAccount(),
                        completed.getCardInfo(), action.getTransaction());
            }
        }
        if (state instanceof BaseState.SignatureCollectedState) {
            BaseState.SignatureCollectedState signature = (BaseState.SignatureCollectedState) state;
            if (Intrinsics.areEqual(signature.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionUpdatedState(signature.getReader(), signature.getCardReader(),
                        signature.getReaderConfig(), action.getTransaction());
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Handles the reply to the transaction start frame. The alternative initialization fails or
     * becomes initialized according to the status; otherwise only TransactionStartingState may
     * receive it, and any other state throws.
     */
    private final ReaderState handleTransactionStarted(ReaderState state, Container command) {
        if (state instanceof BaseState.TransactionInitializingAltState) {
            BaseState.TransactionInitializingAltState s = (BaseState.TransactionInitializingAltState) state;
            return command.getStatus() != 0 ? new BaseState.TransactionInitializationFailedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction())
                    : new BaseState.TransactionInitializedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getDescriptors(), s.getReaderId());
        }
        if (!(state instanceof BaseState.TransactionStartingState)) {
            throw new UnexpectedCommandError(state, command);
        }
        if (command.getStatus() != 0) {
            BaseState.TransactionStartingState starting = (BaseState.TransactionStartingState) state;
            return new BaseState.TransactionStartFailedState(starting.getSession(), starting.getAccount(),
                    starting.getCardInfo(), starting.getTransaction());
        }
        BaseState.TransactionStartingState starting = (BaseState.TransactionStartingState) state;
        // A start that succeeded but carries an error message is rejected with that message.
        if (starting.getErrorMessage() != null) {
            return new BaseState.TransactionRejectedState(starting.getSession(), starting.getAccount(), starting.getCardInfo(),
                    starting.getTransaction(), starting.getErrorMessage(), false, null, 64, null);
        }
        return new BaseState.CardReadState(starting.getSession(), starting.getAccount(), starting.getCardInfo(),
                starting.getTransaction(), starting.getRequest(), starting.getCallback());
    }

    /**
     * Completion is accepted from the processing, result-pending and online processing states of
     * the same transaction; anything else is rejected.
     */
    private final ReaderState onTransactionCompleted(ReaderState state, Action.TransactionCompleted action) {
        if (state instanceof BaseState.TransactionProcessingState) {
            BaseState.TransactionProcessingState processing = (BaseState.TransactionProcessingState) state;
            if (Intrinsics.areEqual(processing.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionCompletedState(processing.getSession(), processing.getAccount(),
                        processing.getCardInfo(), action.getTransaction());
            }
        }
        if (state instanceof BaseState.ResultPendingState) {
            BaseState.ResultPendingState pending = (BaseState.ResultPendingState) state;
            if (Intrinsics.areEqual(pending.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionCompletedState(pending.getSession(), pending.getAccount(),
                        pending.getCardInfo(), action.getTransaction());
            }
        }
        if (state instanceof BaseState.OnlineProcessingState) {
            BaseState.OnlineProcessingState online = (BaseState.OnlineProcessingState) state;
            if (Intrinsics.areEqual(online.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionCompletedState(online.getSession(), online.getAccount(),
                        online.getCardInfo(), action.getTransaction());
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    private final ReaderState handlePairingResponse(ReaderState state, Container command) {
        if (!(state instanceof BaseState.PairingChallengeState)) {
            return state;
        }
        if (command.getStatus() != 0) {
            return BaseState.PairingErrorState.INSTANCE;
        }
        // This copy follows the same rule as the one in handlePairingChallenge: at most
        // getPayloadLength() bytes.
        Sequence<Byte> data = command.getData();
        byte[] bytes = new byte[command.getPayloadLength()];
        int index = 0;
        for (Iterator<Byte> iterator = data.iterator(); iterator.hasNext();) {
            Object value = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            bytes[index] = ((Number) value).byteValue();
            index = nextIndex;
        }
        return new BaseState.PairingResponseState(bytes);
    }


  /**
   * Descriptors are ready. From the batch request state the transaction is declined with the
   * stored error, and from the batch state it moves on with the descriptors.
   */
  private ReaderState applyActionEvent(ReaderState state, Action.SetHasDescriptors action) {
    if (state instanceof FetchDescriptorsBatchRequestState) {
      FetchDescriptorsBatchRequestState info = ((FetchDescriptorsBatchRequestState) state);
      // Defaulted constructor: mask 64 leaves the last parameter at its default value
      return new DeclinedState(
        info.getReader(), info.getCardReader(),
        info.getReaderConfig(), info.getTransaction(), null,
        info.getError(), false, 64, null
      );
    }
    if (state instanceof FetchDescriptorsBatchState) {
      FetchDescriptorsBatchState info = ((FetchDescriptorsBatchState) state);
      return new HasDescriptorsState(
        info.getReader(), info.getCardReader(), info.getReaderConfig(),
        info.getTransaction(), action.getDescriptors()
      );
    }
    return rejectUnsupportedAction(state, action);
  }

  /**
   * Handles the reader's confirmation of the card. The transaction gets the CVM method decoded
   * from the frame, the payment method is decoded with no default, and the frame is kept. A
   * failing status moves to DisconnectingState.
   */
  private ReaderState applyCommand(ReaderState state, Container input) {
    if (input.getStatus() != 0) {
      return DisconnectingState.INSTANCE;
    }
    if (state instanceof TransactionInitializedState) {
      TransactionInitializedState info = ((TransactionInitializedState) state);
      return new TransactionConfirmedByReaderState(
        info.getReader(), info.getCardReader(),
        info.getReaderConfig(),
        info.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(input)),
        info.getDescriptors(),
        CommandCodec.readPaymentMethod(input, null),
        CollectionsKt.listOf(input.getBytes()), info.getReaderId()
      );
    } else if (state instanceof TransactionMessageFromReaderState) {
      TransactionMessageFromReaderState info = (TransactionMessageFromReaderState) state;
      return new TransactionConfirmedByReaderState(
        info.getReader(), info.getCardReader(),
        info.getReaderConfig(),
        info.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(input)),
        info.getDescriptors(),
        CommandCodec.readPaymentMethod(input, null),
        CollectionsKt.listOf(input.getBytes()), info.getReaderId()
      );
    } else if (state instanceof PinEntranceState) {
      PinEntranceState info = (PinEntranceState) state;
      return new TransactionConfirmedByReaderState(
        info.getReader(), info.getCardReader(),
        info.getReaderConfig(),
        info.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(input)),
        info.getDescriptors(),
        CommandCodec.readPaymentMethod(input, null),
        CollectionsKt.listOf(input.getBytes()), info.getReaderId()
      );
    } else if (state instanceof PinEntranceCanceledByReaderState) {
      PinEntranceCanceledByReaderState info = (PinEntranceCanceledByReaderState) state;
      return new TransactionConfirmedByReaderState(
        info.getReader(), info.getCardReader(),
        info.getReaderConfig(),
        info.getTransaction().withCvmMethod(CommandCodec.readCvmMethod(input)),
        info.getDescriptors(),
        CommandCodec.readPaymentMethod(input, null),
        CollectionsKt.listOf(input.getBytes()), info.getReaderId()
      );
    } else if (state instanceof TransactionCancelingState) {
      // During cancellation the confirmation leaves the state as it is.
      TransactionCancelingState info = (TransactionCancelingState) state;
      info.getTransaction().withCvmMethod(
        CommandCodec.readCvmMethod(input)
      );
    } else {
      // Any other state cannot take the confirmation and throws.
      throw new UnexpectedCommandError(state, input);
    }
    return state;
  }

  /**
   * An invalid key only counts before authorization, where it leads to InvalidState; elsewhere it
   * is rejected.
   */
  private ReaderState applyFinish(ReaderState state, Action.SetKeyIsInvalid action) {
    if (state instanceof UnauthorizedState) {
      return InvalidState.INSTANCE;
    }
    return rejectUnsupportedAction(state, action);
  }

  /**
   * Maps each outside event to one Action and dispatches it synchronously, returning the dispatch
   * result. Three event kinds fail with AssertionError, the key check value returns false without
   * a dispatch, and any other event is wrapped in Request.
   */
  @Override
  public boolean dispatch(ReaderEvent event) {
    logger.debug("Scheduling command " + event.getClass().getSimpleName());
    Action action;
    // DefaultProtocol becomes CheckSleep, which only acts in DeepSleepState.
    if (event instanceof DefaultProtocol) {
      action = Action.CheckSleep.INSTANCE;
    } else if (event instanceof ResetCommand) {
      // ResetCommand attaches to the transport through reduceAbort; CancelCommand disconnects
      // through reduceCancelled.
      action = Action.Connect.INSTANCE;
    } else if (event instanceof CancelCommand) {
      action = Action.Disconnect.INSTANCE;
    } else if (event instanceof ReaderEvent.NoEvent) {
      action = Action.Idle.INSTANCE;
    } else if (event instanceof PacketMessage) {
      // The key's check value: VerifyKeyState sends it on entry. The key registry's repeat of it
      // would put a second frame in flight while the link switches to encryption.
      return false;
    } else if (event instanceof KeyMessage) {
      // KeyMessage carries the enciphered wake-up chain; applyStartAction keeps it only in
      // WakingUpState.
      action = new Action.SendWakeupChain(((KeyMessage) event).getData());
    } else if (event instanceof DeviceKeyMessage) {
      // The device key leads to VerifyKeyState, from UnauthorizedState or PairingFinishedState
      // only.
      action = new Action.SetEncryption(((DeviceKeyMessage) event).getKey());
    } else if (event instanceof EmptyMessage) {
      action = Action.SetKeyIsInvalid.INSTANCE;
    } else if (event instanceof ConfigurationState.ConfigurationStart) {
      ConfigurationState.ConfigurationStart info = (ConfigurationState.ConfigurationStart) event;
      action = new Action.StartConfiguration(info.getReaderId(), info.getConfig());
    } else if (event instanceof ConfigurationState.ConfigurationBatch) {
      ConfigurationState.ConfigurationBatch info = (ConfigurationState.ConfigurationBatch) event;
      action = new Action.ConfigurationBatch(info.getCommands(), info.getReaderId());
    } else if (event instanceof ConfigurationState.ConfigurationBatchResult) {
      ConfigurationState.ConfigurationBatchResult info = (ConfigurationState.ConfigurationBatchResult) event;
      action = new Action.ConfigurationBatchResult(info.getResults(), info.getReaderId());
    } else if (event instanceof ConfigurationState.ConfigurationFinish) {
      ConfigurationState.ConfigurationFinish info = (ConfigurationState.ConfigurationFinish) event;
      action = new Action.FinishConfigurationCommand(info.getReaders(), info.getResult(), info.getSummary());
    } else if (event instanceof ConfigurationState.ConfigurationDone) {
      ConfigurationState.ConfigurationDone result = (ConfigurationState.ConfigurationDone) event;
      action = new Action.ConfigurationDone(result.getResult());
    } else if (event instanceof ConfigurationState.ConfigurationFailed) {
      ConfigurationState.ConfigurationFailed error = (ConfigurationState.ConfigurationFailed) event;
      action = new Action.ConfigurationFailed(error.getError(), error.getReaderId());
    } else if (event instanceof ConfigurationState.ConfigurationNotConfigured) {
      action = Action.SetNotConfiguredState.INSTANCE;
    } else if (event instanceof UpdateResult.ResultWithPackets) {
      UpdateResult.ResultWithPackets packets = (UpdateResult.ResultWithPackets) event;
      action = new Action.UpdateDescriptorsBatch(packets.getTag(), packets.getPackets());
    } else if (event instanceof UpdateResult.ResultWithStatus) {
      UpdateResult.ResultWithStatus status = (UpdateResult.ResultWithStatus) event;
      action = new Action.UpdateDescriptorsDone(status.getStatus());
    } else if (event instanceof UpdateResult.ResultWithDevice) {
      UpdateResult.ResultWithDevice error = (UpdateResult.ResultWithDevice) event;
      action = new Action.UpdateDescriptorsFailed(error.getDevice(), error.getName());
    } else if (event instanceof app.payment.ReaderEvent.Ack) {
      // Ack starts a transaction through applyResult.
      app.payment.ReaderEvent.Ack start = (app.payment.ReaderEvent.Ack) event;
      action = new Action.StartTransaction(start.getTransaction());
    } else if (event instanceof app.mirivo.TransactionFlow.FlowEvent.SendRequest) {
      // The transaction flow hands on the backend's start command (V1 reads it the same way)
      app.mirivo.TransactionFlow.FlowEvent.SendRequest request = (app.mirivo.TransactionFlow.FlowEvent.SendRequest) event;
      action = new Action.InitTransaction(request.getBuilder(), request.getLabel());
    } else if (event instanceof app.mirivo.TransactionFlow.FlowEvent.FinalizedEvent) {
      // The card backend session for the card the reader confirmed, and then its validation (V1 and the pinpad read them the same way)
      app.mirivo.TransactionFlow.FlowEvent.FinalizedEvent finalized = (app.mirivo.TransactionFlow.FlowEvent.FinalizedEvent) event;
      action = new Action.RequestAuth(finalized.getUuid(), finalized.getResponse(), finalized.getData());
    } else if (event instanceof app.mirivo.TransactionFlow.FlowEvent.AbortedEvent) {
      app.mirivo.TransactionFlow.FlowEvent.AbortedEvent aborted = (app.mirivo.TransactionFlow.FlowEvent.AbortedEvent) event;
      action = new Action.RequestValidation(aborted.getUuid(), aborted.getResponse(), aborted.getData());
    } else if (event instanceof app.mirivo.TransactionFlow.FlowEvent.ErrorEvent) {
      action = new Action.InitTransactionFailed(((app.mirivo.TransactionFlow.FlowEvent.ErrorEvent) event).getError());
    } else if (event instanceof app.payment.ReaderEvent.Body) {
      // The session's request for the holder's signature (ReaderSessionManager), read as V1 reads it
      app.payment.ReaderEvent.Body required = (app.payment.ReaderEvent.Body) event;
      action = new Action.TransactionRequireSignature(
        required.getId(), required.getText(), required.getReference() == null ? null : new Reference2(required.getReference().getValue()), required.getDetails()
      );
    } else if (event instanceof app.payment.ReaderEvent.Footer) {
      // The holder's signature, collected in the app
      app.payment.ReaderEvent.Footer signed = (app.payment.ReaderEvent.Footer) event;
      action = new Action.TransactionSignatureCollected(signed.getId(), signed.getTable());
    } else if (event instanceof app.mirivo.ReaderCommand.ChunksCommand) {
      // The descriptors registry's events (app.mirivo.ReaderRegistry), as the pinpad reads them
      action = new Action.SetHasDescriptors(((app.mirivo.ReaderCommand.ChunksCommand) event).getChunks());
    } else if (event instanceof app.mirivo.ReaderCommand.DescriptorsCommand) {
      action = new Action.DescriptorFetcherBatch(((app.mirivo.ReaderCommand.DescriptorsCommand) event).getDescriptors());
    } else if (event instanceof app.mirivo.ReaderCommand.ResponseCommand) {
      action = new Action.DescriptorFetcherFailed(((app.mirivo.ReaderCommand.ResponseCommand) event).getResponse());
    } else if (event instanceof GratuityEvent.RequestGratuity) {
      GratuityEvent.RequestGratuity request = (GratuityEvent.RequestGratuity) event;
      action = new Action.RequestGratuity(
        request.getConfig(), request.getAmount(), request.getPercent(),
        request.getChoice(), request.getBuilder()
      );
    } else if (event instanceof GratuityEvent.SetGratuityValue) {
      action = new Action.SetGratuityValue(
        ((GratuityEvent.SetGratuityValue) event).getConfig()
      );
    } else if (event instanceof GratuityEvent.ShowErrorMessage) {
      GratuityEvent.ShowErrorMessage message = (GratuityEvent.ShowErrorMessage) event;
      action = new Action.ShowGratuityErrorMessage(message.getRequestId(), message.getMessage(), message.getError());
    } else if (event instanceof GratuityEvent.CancelGratuity) {
      GratuityEvent.CancelGratuity cancel = (GratuityEvent.CancelGratuity) event;
      action = new Action.CancelGratuity(cancel.getRequestId(), cancel.getReason());
    } else if (event instanceof GratuityEvent.GratuityFailed) {
      GratuityEvent.GratuityFailed gratuityFailed = (GratuityEvent.GratuityFailed) event;
      action = new Action.FailGratuity(gratuityFailed.getRequestId(), gratuityFailed.getReason());
    } else if (event instanceof ReaderMessage.ReaderError) {
      // ReaderError becomes WaitForInstallment, and SendRequest below becomes FailInstallment.
      ReaderMessage.ReaderError error = (ReaderMessage.ReaderError) event;
      action = new Action.WaitForInstallment(error.getRequestId(), error.getItems(), error.getMessage());
    } else if (event instanceof ReaderMessage.SendRequest) {
      ReaderMessage.SendRequest request = (ReaderMessage.SendRequest) event;
      action = new Action.FailInstallment(request.getRequestId(), request.getPayload());
    } else if (event instanceof ReaderMessage.ReaderReply) {
      ReaderMessage.ReaderReply response = (ReaderMessage.ReaderReply) event;
      action = new Action.SetFinalAmount(response.getResponse());
    } else if (event instanceof ReaderMessage.ReaderStart) {
      ReaderMessage.ReaderStart start = (ReaderMessage.ReaderStart) event;
      action = new Action.SelectInstallment(start.getRequestId(), start.getOptions());
    } else if (event instanceof IdentifiedPayload) {
      // IdentifiedPayload reports the authorizer's failure for a session, which applyMatchedUpdate
      // turns into a decline or a cancel.
      IdentifiedPayload response = (IdentifiedPayload) event;
      action = new Action.TransactionAuthorizerFailed(
        response.getSessionId(), response.getPayload()
      );
    } else if (event instanceof PaymentItems) {
      PaymentItems request = (PaymentItems) event;
      action = new Action.TransactionAuthorizerBatch(
        request.getUuid(), request.getItems(), request.getStatus()
      );
    } else if (event instanceof ReaderCommandEnvelope) {
      ReaderCommandEnvelope request = (ReaderCommandEnvelope) event;
      action = new Action.TransactionAuthorizerRunCommand(
        request.getRequestId(), request.getCommand()
      );
    } else if (event instanceof RequestId) {
      action = new Action.TransactionAuthorizerBatchDone(((RequestId) event).getUuid());
    } else if (event instanceof PaymentSessionResult) {
      PaymentSessionResult result = (PaymentSessionResult) event;
      action = new Action.SetTransactionValidated(result.getUuid(), result.getDetails());
    } else if (event instanceof app.payment.ReaderSessionResult) {
      // The card backend refused the payment (ReaderSessionManager)
      app.payment.ReaderSessionResult refused = (app.payment.ReaderSessionResult) event;
      action = new Action.SetValidationFailed(refused.getSessionId(), refused.getOutcome());
    } else if (event instanceof ValidationRestarted) {
      ValidationRestarted result = (ValidationRestarted) event;
      action = new Action.TransactionValidationRestart(result.getTransaction(), result.getFailure());
    } else if (event instanceof TransactionEvent.Started) {
      // The approval shown for a chip card (ReaderRegistry2): its card status is asked for, as V1 does
      action = new Action.GetCardStatus(((TransactionEvent.Started) event).getTransactionId());
    } else if (event instanceof TransactionEvent.Confirmed) {
      TransactionEvent.Confirmed confirmed = (TransactionEvent.Confirmed) event;
      // Confirmed is passed on whole, so applyCardMatch can compare its transaction id and keep it
      // in the new state.
      action = new Action.ShowRemoveCardMessage(confirmed);
    } else if (event instanceof ReaderCommand2.ReaderCommandWithText) {
      ReaderCommand2.ReaderCommandWithText result = (ReaderCommand2.ReaderCommandWithText) event;
      action = new Action.ShowApprovedMessage(result.getSessionId(), result.getText());
    } else if (event instanceof ReaderCommand2.ReaderCommandBasic) {
      action = new Action.SetApprovedMessageShown(((ReaderCommand2.ReaderCommandBasic) event).getSessionId());
    } else if (event instanceof PaymentEvent.ReferencedEvent) {
      PaymentEvent.ReferencedEvent referenced = (PaymentEvent.ReferencedEvent) event;
      action = new Action.ShowPaymentCanceledMessage(referenced.getReferenceId(), referenced.getLabel());
    } else if (event instanceof ReaderMessage2.BannerAction) {
      ReaderMessage2.BannerAction bannerAction = (ReaderMessage2.BannerAction) event;
      action = new Action.ShowThankYouMessage(bannerAction.getId(), bannerAction.getText());
    } else if (event instanceof TransactionEvent.Finished) {
      // The card taken out (ReaderRegistry2), as V1 reads it
      action = new Action.RemoveCard(((TransactionEvent.Finished) event).getTransactionId());
    } else if (event instanceof app.payment.ReaderEvent.Ping) {
      app.payment.ReaderEvent.Ping finish = (app.payment.ReaderEvent.Ping) event;
      // Ping completes the transaction; reduceAcknowledged ignores later pings for one that has
      // already ended.
      action = new Action.CompleteTransaction(
        finish.getId()
      );
    } else if (event instanceof app.payment.ReaderEvent.Close) {
      app.payment.ReaderEvent.Close timeout = (app.payment.ReaderEvent.Close) event;
      // Close cancels the transaction with its error through applyRetry.
      action = new Action.CancelTransaction(timeout.getId(), timeout.getError());
    } else if (event instanceof ContinueTransaction) {
      ContinueTransaction action1 = (ContinueTransaction) event;
      action = new Action.UpdateTransaction(action1.getTransaction());
    } else if (event instanceof ReceiptEvent.Requested) {
      ReceiptEvent.Requested requested = (ReceiptEvent.Requested) event;
      action = new Action.RequestReceipt(requested.getTransactionId(), requested.getTarget());
    } else if (event instanceof ReceiptEvent.Skipped) {
      action = new Action.SkipReceipt(((ReceiptEvent.Skipped) event).getTransactionId());
    } else if (event instanceof RefundEvent.Requested) {
      RefundEvent.Requested requested = (RefundEvent.Requested) event;
      action = new Action.RequestRefund(requested.getTransactionId(), requested.getAmount());
    } else if (event instanceof ReversalEvent.Requested) {
      ReversalEvent.Requested requested = (ReversalEvent.Requested) event;
      action = new Action.RequestReversal(requested.getTransactionId(), requested.getReason());
    } else if (event instanceof TransactionEvent.Declined) {
      action = new Action.TransactionDeclined(((TransactionEvent.Declined) event).getTransactionId());
    } else if (event instanceof app.payment.ReaderEvent.DetailsReceived) {
      app.payment.ReaderEvent.DetailsReceived approved = (app.payment.ReaderEvent.DetailsReceived) event;
      action = new Action.TransactionApproved(approved.getId(), approved.getDetails());
    } else if (event instanceof ConnectDeviceCommand) {
      // The reader session's idle prompts, as V1 reads them (Hover, Focus, Exit, Navigate)
      action = new Action.ErrorNotice(((ConnectDeviceCommand) event).getValue());
    } else if (event instanceof RequestCardCommand) {
      action = new Action.StatusNotice(((RequestCardCommand) event).getValue());
    } else if (event instanceof NoopCommand) {
      // NoopCommand stops the transaction, which only TransactionCompletedState accepts.
      action = Action.StopTransaction.INSTANCE;
    } else if (event instanceof ChargeCardCommand) {
      // ChargeCardCommand's value is the text shown while switching to updating.
      action = new Action.SetUpdating(((ChargeCardCommand) event).getValue());
    } else if (event instanceof UpdateAction.Failed) {
      action = new Action.UpdateSetFailed(((UpdateAction.Failed) event).getError());
    } else if (event instanceof UpdateAction.Idle) {
      action = Action.UpdateSetBatch.INSTANCE;
    } else if (event instanceof UpdateAction.ShowUpdate) {
      UpdateAction.ShowUpdate chunk = (UpdateAction.ShowUpdate) event;
      action = new Action.UpdateSetInProgress(chunk.getPackets(), chunk.getUpdate());
    } else if (event instanceof UpdateAction.SendPacket) {
      action = new Action.UpdateRunCommand(((UpdateAction.SendPacket) event).getPacketBuilder());
    } else if (event instanceof UpdateAction.BuildRequest) {
      action = new Action.UpdateSetRebooting(((UpdateAction.BuildRequest) event).getPacketBuilder());
    } else if (event instanceof UpdateAction.Reboot) {
      action = Action.UpdateReconnect.INSTANCE;
    } else if (event instanceof UpdateAction.Done) {
      action = Action.UpdateRestart.INSTANCE;
    } else if (event instanceof UpdateAction.Retry) {
      action = Action.UpdateRebootTimeout.INSTANCE;
    } else if (event instanceof Display.Event.Show) {
      action = new Action.ShowMessage(((Display.Event.Show) event).getMessage());
    } else if (event instanceof app.payment.ReaderEvent.Timeout) {
      // These three event kinds are not handled for external readers and fail with AssertionError.
      throw new AssertionError("Not supported by external readers");
    } else if (event instanceof app.payment.ReaderEvent.ModeChange) {
      throw new AssertionError("Not supported by external readers");
    } else if (event instanceof app.payment.ReaderEvent.Error) {
      throw new AssertionError("Not supported by external readers");
    } else {
      // Commands without a dedicated action report the negated result
      return !dispatch(new Action.Request(event));
    }
    // The mapped action runs synchronously, and its result is returned to the caller.
    return dispatch(action);
  }

  @Override
  public ObservableState<ReaderState> getState() {
    return stateFlow2;
  }


    public final void onTransition(final ReaderState oldState, final ReaderState newState) {
        // Entering AttachedToTransportState from a Disconnected kind is refused; otherwise the
        // controller's state starts feeding effectQueue on clock.
        if (Intrinsics.areEqual(newState, TerminalState.BaseState.AttachedToTransportState.INSTANCE)) {
            if (oldState instanceof ReaderState.Disconnected) {
                throw new AssertionError("The state transition is not allowed");
            } else {
                // Attached to the transport: start listening to the reader controller's state.
                effectRunner.getState().subscribe(effectQueue, clock);
            }
        } else {
            switch (newState) {
                // Connecting or reconnecting is only allowed from the idle, attached or
                // reconnect-pending states, and sends Connect with the name and context.
                case TerminalState.BaseState.ConnectingState connecting -> {
                    if (!(oldState instanceof TerminalState.BaseState.IdleState)
                            && !(oldState instanceof TerminalState.BaseState.AttachedToTransportState)
                            && !(oldState instanceof TerminalState.BaseState.ReconnectPendingState)) {
                        throw new AssertionError("The state transition is not allowed");
                    }
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Connect(
                            name,
                            context
                    ));
                }
                case TerminalState.BaseState.ReconnectingState reconnecting -> {
                    if (!(oldState instanceof TerminalState.BaseState.IdleState)
                            && !(oldState instanceof TerminalState.BaseState.AttachedToTransportState)
                            && !(oldState instanceof TerminalState.BaseState.ReconnectPendingState)) {
                        throw new AssertionError("The state transition is not allowed");
                    }
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Connect(
                            name,
                            context
                    ));
                }
                // Only a transition from VerifyKeyState acts here. Encrypt is sent before the info
                // request, so the request travels over the encrypted link.
                case TerminalState.BaseState.KeyVerifiedState keyVerifiedState -> {
                    if (!(oldState instanceof TerminalState.BaseState.VerifyKeyState)) {
                        return;
                    }
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Encrypt(((TerminalState.BaseState.VerifyKeyState) oldState).getKey()));
                    // Over the encrypted link the reader is asked for its info (handleReaderInfo takes the reply).
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, counters.next()), false, 2, null));
                }
                // Entering VerifyKeyState sends the key's data as a PacketMessage frame;
                // applyBytesCommand maps the reply to KeyVerifiedState or InvalidKeyState.
                case TerminalState.BaseState.VerifyKeyState verifyKeyState -> {
                    ReaderController.ReaderCommand.Send send = new ReaderController.ReaderCommand.Send(
                            CommandCodec.toApduCommand(new PacketMessage(verifyKeyState.getKey().getData()), counters.next()),
                            false, 2, null);
                    effectRunner.sendCommand(send);
                }
                // Configuration start shows the configuration name as a 1281 text frame, and
                // handleAbort takes the reply.
                case TerminalState.BaseState.ConfigurationStartingState starting -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(starting.getName(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null));
                }
                // The battery stats fetch sends the reconnect frame, and its reply arrives at
                // handleReaderInfo.
                case TerminalState.BaseState.FetchingBatteryStatsState fetching -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, counters.next()), false, 2, null));
                }
                // The card presence fetch sends a bare 258 frame, and handleReaderStatus takes the
                // one-byte reply.
                case TerminalState.BaseState.FetchingCardPresenceStatsState fetching -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(new FrameBuilder(counters.next(), 258).build(), false, 2, null));
                }
                case TerminalState.BaseState.SwitchingToReadyState switchingToReadyState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(switchingToReadyState.getName(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null));
                }
                // The reboot command is sent only on first entry, so a repeated rebooting state
                // does not send it twice.
                case TerminalState.BaseState.UpdateRebootingState updateRebootingState -> {
                    if (oldState instanceof TerminalState.BaseState.UpdateRebootingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            CommandCodec.buildResponseCommand(updateRebootingState.getRebootCommand(), counters.next()), false, 2, null));
                }
                case TerminalState.BaseState.SwitchingToUpdatingState switchingToUpdatingState -> {
                    if (oldState instanceof TerminalState.BaseState.SwitchingToUpdatingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(switchingToUpdatingState.getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null));
                }
                // The wake-up chain goes out as a WakeUp command rather than as a numbered frame.
                case TerminalState.BaseState.AwaitingAwakeState awaitingAwakeState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.WakeUp(awaitingAwakeState.getBytes()));
                }
                // A completed transaction that is detached from the reader sends the reconnect
                // frame.
                case TerminalState.BaseState.TransactionCompletedDetachedFromReaderState transactionCompletedDetachedFromReaderState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, counters.next()), false, 2, null));
                }
                // Configuration failure asks for card status with a 258 frame, so that
                // handleReaderStatus can settle it into ConfigurationFailedState.
                case TerminalState.BaseState.ConfigurationFailingState exactlyOnceState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 258).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.SwitchingToProcessingState switchingToProcessingState -> {
                    if (oldState instanceof TerminalState.BaseState.SwitchingToProcessingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(switchingToProcessingState.getName(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.SwitchingToWaitingForAmountState biStable -> {
                    if (oldState instanceof TerminalState.BaseState.SwitchingToWaitingForAmountState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(biStable.getName(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                // Initialization first checks card status with a 258 frame; handleReaderStatus
                // then moves to the alternative initializing state.
                case TerminalState.BaseState.TransactionInitializingState initializable -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionInitializingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 258).build(),
                            false, 2, null
                    ));
                }
                // The gratuity prompt built in applyFinishedCommand is sent as it is; without a
                // prompt this state cannot proceed and asserts.
                case TerminalState.BaseState.WaitingForGratuityState saver -> {
                    if (oldState instanceof TerminalState.BaseState.WaitingForGratuityState) return;
                    final var info = saver.getGratuityInfo();
                    if (info != null) {
                        effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                                info, false
                        ));
                    } else {
                        throw new AssertionError("In app tipping not implemented for reader");
                    }
                }
                // Canceling a gratuity sends a bare 1030 frame once.
                case TerminalState.BaseState.CancelingGratuityState canceled -> {
                    if (oldState instanceof TerminalState.BaseState.CancelingGratuityState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1030).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingGratuityErrorMessageState titled -> {
                    if (oldState instanceof TerminalState.BaseState.ShowingGratuityErrorMessageState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(titled.getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingWaitingForInstallmentMessageState titled -> {
                    if (oldState instanceof TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(titled.getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                // The alternative initializing state sends its stored start frame once, and the
                // reply goes to handleTransactionStarted.
                case TerminalState.BaseState.TransactionInitializingAltState initGreeting -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionInitializingAltState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            initGreeting.getAmount(),
                            false, 2, null
                    ));
                }
                // The authorizer's command is built with the next frame number on first entry;
                // frames arriving while waiting are matched in updateAuthBatchWaitingCommand.
                case TerminalState.BaseState.TransactionAuthBatchWaitingState transactionAuthBatchWaitingState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionAuthBatchWaitingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            CommandCodec.buildResponseCommand(transactionAuthBatchWaitingState.getAuthInfo(), counters.next()),
                            false, 2, null
                    ));
                }
                // An app cancel of PIN entry sends a bare 1027 frame, and applyCommandChain
                // resumes PIN entry when the reply arrives.
                case TerminalState.BaseState.PinEntranceCanceledByAppState canceled -> {
                    if (oldState instanceof TerminalState.BaseState.PinEntranceCanceledByAppState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1027).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.OnlinePinEntranceCanceledByAppState canceled -> {
                    if (oldState instanceof TerminalState.BaseState.OnlinePinEntranceCanceledByAppState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1027).build(),
                            false, 2, null
                    ));
                }
                // Signature collection shows the hint on every entry, with no guard against
                // repeats.
                case TerminalState.BaseState.SignatureCollectingState signatureCollectingState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(signatureCollectingState.getSignatureHint(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                // After approval, card status is asked for once, and the reply leads to
                // CardPresentStatusState.
                case TerminalState.BaseState.WaitingCardStatusState statusState -> {
                    if (oldState instanceof TerminalState.BaseState.WaitingCardStatusState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 258).build(),
                            false, 2, null
                    ));
                }
                // The removal reason is encoded as its own command frame, once per entry.
                case TerminalState.BaseState.ShowingRemoveCardMessageState removeCardMessageState -> {
                    if (oldState instanceof TerminalState.BaseState.ShowingRemoveCardMessageState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            CommandCodec.toApduCommand(removeCardMessageState.getRemovalReason(), counters.next()),
                            false, 2, null
                    ));
                }
                // The approval, thank-you and canceled texts are sent on every entry, and
                // handleAbort moves each one to its shown state when the reader replies.
                case TerminalState.BaseState.DisplayApprovedMessageState displayReceiptState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(displayReceiptState.getReceipt(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingThankYouMessageState thankYouMessageState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(thankYouMessageState.getReceipt(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingPaymentCanceledMessageState paymentCanceledMessageState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText(paymentCanceledMessageState.getReason(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                // Only a batch that finished from TransactionAuthBatchState or its standby has
                // frames to replay. Each frame becomes a Response with no previous frame, posted
                // through dispatchAction so it is applied after this transition.
                case TerminalState.BaseState.TransactionAuthBatchDoneState transactionAuthBatchDoneState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionAuthBatchState) {
                        Iterable<Container> signatures = ((TerminalState.BaseState.TransactionAuthBatchState) oldState).getSignatures();
                        ArrayList<Action.Response> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                        Iterator<Container> it = signatures.iterator();
                        while (it.hasNext()) {
                            arrayList.add(new Action.Response(null, it.next()));
                        }
                        Iterator<Action.Response> it2 = arrayList.iterator();
                        while (it2.hasNext()) {
                            dispatchAction(it2.next());
                        }
                    } else if (oldState instanceof TerminalState.BaseState.TransactionAuthBatchStandbyState) {
                        Iterable<Container> descriptors = ((TerminalState.BaseState.TransactionAuthBatchStandbyState) oldState).getContainers();
                        ArrayList<Action.Response> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(descriptors, 10));
                        Iterator<Container> it3 = descriptors.iterator();
                        while (it3.hasNext()) {
                            arrayList2.add(new Action.Response(null, it3.next()));
                        }
                        Iterator<Action.Response> it4 = arrayList2.iterator();
                        while (it4.hasNext()) {
                            dispatchAction(it4.next());
                        }
                    }
                }
                // A finished cancel replays, as a new Response, the frame the canceling state
                // held, if there is one.
                case TerminalState.BaseState.TransactionCanceledState transactionCanceledState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionCancelingState have) {
                        Container isCancelable = have.getAmount();
                        if (isCancelable != null) {
                            dispatchAction(new Action.Response(null, isCancelable));
                        } else {
                            return;
                        }
                    }
                }
                // Entering cancellation sends a bare 1027 frame once, and its reply reaches
                // applyCommandChain.
                case TerminalState.BaseState.TransactionCancelingState have -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionCancelingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1027).build(),
                            false, 2, null
                    ));
                }
                // The update command goes out once for each batching step, numbered by counters.
                case TerminalState.BaseState.UpdateBatchingState updateBatchingState -> {
                    if (oldState instanceof TerminalState.BaseState.UpdateBatchingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            CommandCodec.buildResponseCommand(updateBatchingState.getSelection(), counters.next()),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.UpdateReconnectingState updateReconnectingState -> {
                    // The reader restarted with its update applied (the link dropped): it is
                    // connected again once, as V1 reconnects it.
                    if (oldState instanceof TerminalState.BaseState.UpdateApplyingState) {
                        effectRunner.sendCommand(new ReaderController.ReaderCommand.Connect(name, context));
                    }
                }
                // Confirming an update sends its selection command on first entry.
                case TerminalState.BaseState.UpdateConfirmingState updateConfirmingState -> {
                    if (!(oldState instanceof TerminalState.BaseState.UpdateConfirmingState)) {
                        effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                                CommandCodec.buildResponseCommand(updateConfirmingState.getSelection(), counters.next()),
                                false, 2, null
                        ));
                    }
                }
                // A detached failure or abort posts DisconnectTransport once; reduceRestart then
                // moves the machine on.
                case TerminalState.BaseState.TransactionFailedDetachedFromReaderState transactionFailedDetachedFromReaderState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionFailedDetachedFromReaderState) {
                        return;
                    } else {
                        dispatchAction(Action.DisconnectTransport.INSTANCE);
                    }
                }
                case TerminalState.BaseState.TransactionAbortedDetachedFromReaderState transactionAbortedDetachedFromReaderState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionAbortedDetachedFromReaderState) {
                        return;
                    } else {
                        dispatchAction(Action.DisconnectTransport.INSTANCE);
                    }
                }
                // Disconnecting tells the controller to disconnect.
                case ReaderState.Disconnecting disconnector -> {
                    effectRunner.sendCommand(ReaderController.ReaderCommand.Disconnect.INSTANCE);
                }
                // A Detached state unsubscribes effectQueue, so no further controller changes
                // arrive.
                case ReaderState.Detached detached -> {
                    effectRunner.getState().unsubscribe(effectQueue);
                }
                // Every other state has no side effect on entry.
                case null, default -> {
                }
            }
        }
    }


    // Routes the action to the reducer that handles it for the current state.
    public final app.cardreader.ReaderState transition(app.cardreader.ReaderState state, Action action) {
        if (action instanceof Action.Connect) return reduceAbort(state, (Action.Connect) action);
        if (action instanceof Action.Disconnect) return reduceCancelled(state, (Action.Disconnect) action);
        if (action instanceof Action.DisconnectTransport) return reduceRestart(state, (Action.DisconnectTransport) action);
        if (action instanceof Action.Connected) return reduceResume(state, (Action.Connected) action);
        if (action instanceof Action.AwaitingRx) return applyStart(state, (Action.AwaitingRx) action);
        if (action instanceof Action.Request) return dispatchCommand(state, (Action.Request) action);
        if (action instanceof Action.Response) return dispatchAction(state, (Action.Response) action);
        if (action instanceof Action.SetEncryption) return applyAbort(state, (Action.SetEncryption) action);
        if (action instanceof Action.SetKeyIsInvalid) return applyFinish(state, (Action.SetKeyIsInvalid) action);
        if (action instanceof Action.CommandTimeout) return reduceIfNotFinal(state, (Action.CommandTimeout) action);
        if (action instanceof Action.CommandNotSent) return reduceIfNotFinished(state, (Action.CommandNotSent) action);
        if (action instanceof Action.StartConfiguration) return reduceCloseSession(state, (Action.StartConfiguration) action);
        if (action instanceof Action.ConfigurationBatch) return reduceScheduleRetry(state, (Action.ConfigurationBatch) action);
        if (action instanceof Action.ConfigurationBatchResult) return reduceConfirm(state, (Action.ConfigurationBatchResult) action);
        if (action instanceof Action.FinishConfigurationCommand) return handleStopAction(state, (Action.FinishConfigurationCommand) action);
        if (action instanceof Action.ConfigurationFailed) return reduceCancel(state, (Action.ConfigurationFailed) action);
        if (action instanceof Action.ConfigurationDone) return reduceQueue(state, (Action.ConfigurationDone) action);
        if (action instanceof Action.SetNotConfiguredState) return applySetNotConfiguredAction(state, (Action.SetNotConfiguredState) action);
        if (action instanceof Action.UpdateDescriptorsBatch) return reduceBeginSending(state, (Action.UpdateDescriptorsBatch) action);
        if (action instanceof Action.UpdateDescriptorsDone) return reduceSendStart(state, (Action.UpdateDescriptorsDone) action);
        if (action instanceof Action.UpdateDescriptorsFailed) return reduceFail(state, (Action.UpdateDescriptorsFailed) action);
        if (action instanceof Action.StartTransaction) return applyResult(state, (Action.StartTransaction) action);
        if (action instanceof Action.TransactionApproved) return applyTimeout(state, (Action.TransactionApproved) action);
        if (action instanceof Action.DescriptorFetcherBatch) return reduceNotify(state, (Action.DescriptorFetcherBatch) action);
        if (action instanceof Action.DescriptorFetcherFailed) return reduceStartHold(state, (Action.DescriptorFetcherFailed) action);
        if (action instanceof Action.SetHasDescriptors) return applyActionEvent(state, (Action.SetHasDescriptors) action);
        if (action instanceof Action.RequestGratuity) return applyFinishedCommand(state, (Action.RequestGratuity) action);
        if (action instanceof Action.CancelGratuity) return applyPinEntry(state, (Action.CancelGratuity) action);
        if (action instanceof Action.FailGratuity) return reduceTimeout(state, (Action.FailGratuity) action);
        if (action instanceof Action.SetGratuityValue) return applyConfirmation(state, (Action.SetGratuityValue) action);
        if (action instanceof Action.ShowGratuityErrorMessage) return applyShowGratuityErrorMessageAction(state, (Action.ShowGratuityErrorMessage) action);
        if (action instanceof Action.FailInstallment) return handleRetryAction(state, (Action.FailInstallment) action);
        if (action instanceof Action.WaitForInstallment) return handleSwitchAction(state, (Action.WaitForInstallment) action);
        if (action instanceof Action.SelectInstallment) return applyResultReceived(state, (Action.SelectInstallment) action);
        if (action instanceof Action.SetFinalAmount) return applyTransactionCancel(state, (Action.SetFinalAmount) action);
        if (action instanceof Action.InitTransaction) return handleAuthAction(state, (Action.InitTransaction) action);
        if (action instanceof Action.RequestAuth) return handleAbortAction(state, (Action.RequestAuth) action);
        if (action instanceof Action.RequestValidation) return applyDataRequest(state, (Action.RequestValidation) action);
        if (action instanceof Action.InitTransactionFailed) return handleEjectAction(state, (Action.InitTransactionFailed) action);
        if (action instanceof Action.TransactionAuthorizerFailed) return applyMatchedUpdate(state, (Action.TransactionAuthorizerFailed) action);
        if (action instanceof Action.WakeUp) return handleFinishAction(state, (Action.WakeUp) action);
        if (action instanceof Action.SendWakeupChain) return applyStartAction(state, (Action.SendWakeupChain) action);
        if (action instanceof Action.TransactionAuthorizerBatch) return applyCardRetry(state, (Action.TransactionAuthorizerBatch) action);
        if (action instanceof Action.TransactionAuthorizerBatchDone) return applyFinish(state, (Action.TransactionAuthorizerBatchDone) action);
        if (action instanceof Action.TransactionAuthorizerRunCommand) return reduceAttachResult(state, (Action.TransactionAuthorizerRunCommand) action);
        if (action instanceof Action.GetCardStatus) return handleCancelAction(state, (Action.GetCardStatus) action);
        if (action instanceof Action.ShowRemoveCardMessage) return applyCardMatch(state, (Action.ShowRemoveCardMessage) action);
        if (action instanceof Action.SetTransactionValidated) return applySetTransactionValidatedAction(state, (Action.SetTransactionValidated) action);
        if (action instanceof Action.TransactionValidationRestart) return reduceCompleteOrFail(state, (Action.TransactionValidationRestart) action);
        if (action instanceof Action.SetValidationFailed) return applySetValidationFailedAction(state, (Action.SetValidationFailed) action);
        if (action instanceof Action.RemoveCard) return handleDisableAction(state, (Action.RemoveCard) action);
        if (action instanceof Action.TransactionRequireSignature) return reduceMarkSent(state, (Action.TransactionRequireSignature) action);
        if (action instanceof Action.TransactionSignatureCollected) return reducePendingUpdate(state, (Action.TransactionSignatureCollected) action);
        if (action instanceof Action.TransactionSignatureFailed) return reduceStartTimer(state, (Action.TransactionSignatureFailed) action);
        if (action instanceof Action.ShowApprovedMessage) return applyShowApprovedMessageAction(state, (Action.ShowApprovedMessage) action);
        if (action instanceof Action.SetApprovedMessageShown) return applyAuthRequest(state, (Action.SetApprovedMessageShown) action);
        if (action instanceof Action.ShowPaymentCanceledMessage) return applyShowPaymentCanceledMessageAction(state, (Action.ShowPaymentCanceledMessage) action);
        if (action instanceof Action.ShowThankYouMessage) return applyCardCheck(state, (Action.ShowThankYouMessage) action);
        if (action instanceof Action.CompleteTransaction) return reduceAcknowledged(state, (Action.CompleteTransaction) action);
        if (action instanceof Action.CancelTransaction) return applyRetry(state, (Action.CancelTransaction) action);
        if (action instanceof Action.ErrorNotice) return applyErrorNoticeAction(state, (Action.ErrorNotice) action);
        if (action instanceof Action.StatusNotice) return applyStatusNoticeAction(state, (Action.StatusNotice) action);
        if (action instanceof Action.StopTransaction) return applyToggle(state, (Action.StopTransaction) action);
        if (action instanceof Action.CheckSleep) return reduceCheckSleep(state, (Action.CheckSleep) action);
        if (action instanceof Action.SetUpdating) return applySetUpdatingAction(state, (Action.SetUpdating) action);
        if (action instanceof Action.UpdateReconnect) return reduceMarkPending(state, (Action.UpdateReconnect) action);
        if (action instanceof Action.UpdateRestart) return reduceFinishRetry(state, (Action.UpdateRestart) action);
        if (action instanceof Action.UpdateRunCommand) return reduceHold(state, (Action.UpdateRunCommand) action);
        if (action instanceof Action.UpdateSetBatch) return reducePause(state, (Action.UpdateSetBatch) action);
        if (action instanceof Action.UpdateSetFailed) return reduceResumeSend(state, (Action.UpdateSetFailed) action);
        if (action instanceof Action.UpdateSetInProgress) return reduceDeliver(state, (Action.UpdateSetInProgress) action);
        if (action instanceof Action.UpdateSetRebooting) return handleResultAction(state, (Action.UpdateSetRebooting) action);
        if (action instanceof Action.UpdateRebootTimeout) return reduceReset(state, (Action.UpdateRebootTimeout) action);
        if (action instanceof Action.UpdateTransaction) return handleCompletionAction(state, (Action.UpdateTransaction) action);
        // No state takes these: an idle event, a receipt, refund or reversal request, a decline or a
        // message to show leaves the state as it is.
        if (action instanceof Action.Idle || action instanceof Action.RequestReceipt || action instanceof Action.SkipReceipt || action instanceof Action.RequestRefund
                || action instanceof Action.RequestReversal || action instanceof Action.TransactionDeclined || action instanceof Action.ShowMessage) return state;
        // Any action without a branch above, such as CommandReceived or TransactionCompleted, ends
        // in NoWhenBranchMatchedException.
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Routes a frame from the reader, with the frame it answers, as the V1 reducer's
     * dispatchTransition does: the batch states first (they collect every frame), then the
     * validity check, then the pairing steps by the command they answer and the reader's own frames
     * by their code. An unknown code is logged and leaves the state unchanged.
     */
    private final ReaderState dispatchAction(ReaderState state, Action.Response action) {
        Container command = action.getCommand();
        Container response = action.getResponse();
        // Batch states collect frames before the validity check, so even an invalid frame is
        // offered to them.
        if (state instanceof BaseState.ConfigurationBatchState) {
            return updateConfigurationBatch((BaseState.ConfigurationBatchState) state, command, response);
        }
        if (state instanceof BaseState.TransactionAuthBatchState) {
            return updateAuthBatchCommand((BaseState.TransactionAuthBatchState) state, command, response);
        }
        if (state instanceof BaseState.TransactionAuthBatchStandbyState) {
            return updateAuthBatchStandbyCommand((BaseState.TransactionAuthBatchStandbyState) state, command, response);
        }
        if (state instanceof BaseState.TransactionAuthBatchWaitingState) {
            return updateAuthBatchWaitingCommand((BaseState.TransactionAuthBatchWaitingState) state, command, response);
        }
        if (state instanceof BaseState.FetchUpdateDescriptorsBatchState) {
            return updateDescriptorBatch((BaseState.FetchUpdateDescriptorsBatchState) state, command, response);
        }
        if (state instanceof BaseState.UpdateBatchingState) {
            return applyStatusUpdate((BaseState.UpdateBatchingState) state, command, response);
        }
        // An invalid frame outside a batch drops the link through DisconnectingState.
        if (!response.isValid()) {
            logger.debug("Not valid command received: " + response);
            return BaseState.DisconnectingState.INSTANCE;
        }
        switch (response.getId()) {
            case 257:
                return handleReaderInfo(state, response);
            case 1025:
                return handleTransactionStarted(state, response);
            case 1027:
                return applyCommandChain(state, response);
            case 1029:
                return handleTransactionEnded(state, response);
            case 1178:
                return applyZeroCommand(state, response);
            case 1183:
                return applyByteCommand(state, response);
            case 258:
                return handleReaderStatus(state, response);
            case 1031:
                return applyCommand(state, response);
            case 1281:
                return handleAbort(state, response);
            case 2049:
                return applyBytesCommand(state, response);
            case 2050:
            case 2051:
            case 2052:
            case 2053:
                // All four pairing codes share applyPairingStep, which checks each code against
                // the state that awaits it.
                return applyPairingStep(state, response);
            case 33171:
                return applyCardStatus(state, CardPresence.CardInserted);
            case 33172:
                return handleCardRemoved(state, response);
            case 33173:
                return applyCardStatus(state, CardPresence.CardSwiped);
            case 33174:
                return applyCardStatus(state, CardPresence.CtlsCardRead);
            case 33182:
                return handleCvmRequired(state, response);
            case 33185:
                return applyUseAnotherCard(state, response);
            case 33186:
                return applyInsertCard(state, response);
            default:
                logger.debug("Unknown command: " + response);
                return state;
        }
    }

    /**
     * The pairing steps after PairingStartedState (applyBytesCommand): the reader's confirmation
     * (answer to 2050) and nonce (2051) carry [type][length][bytes] like its key; 2052 starts the
     * code comparison, and the reader's own 2052 tells the user's answer on the reader (status 0
     * confirmed, 9 timed out, other rejected); 2053 finishes. A failing status ends pairing.
     */
    private final ReaderState applyPairingStep(ReaderState state, Container response) {
        int id = response.getId();
        // On the check-value screen the reader's own 2052 reports the user's answer, so it is
        // tested before the table of awaited codes.
        if (state instanceof BaseState.DisplayingCheckValueState && id == 2052) {
            return response.getStatus() == 0 ? BaseState.CheckValueConfirmedState.INSTANCE
                    : response.getStatus() == 9 ? BaseState.CheckValueTimeoutState.INSTANCE : BaseState.CheckValueRejectedState.INSTANCE;
        }
        // Each code is awaited in exactly one state; for example, 2051 is awaited only in
        // ConfirmSharedState. A code that arrives out of turn is ignored.
        boolean waiting = (id == 2050 && state instanceof BaseState.PairingStartedState) || (id == 2051 && state instanceof BaseState.ConfirmSharedState)
                || (id == 2052 && state instanceof BaseState.NonceSharedState) || (id == 2053 && state instanceof BaseState.CheckValueConfirmedState);
        if (!waiting) {
            return state;
        }
        if (response.getStatus() != 0) {
            return BaseState.PairingFailedState.INSTANCE;
        }
        // The value is read from the frame bytes at offset 8, with its length taken from payload
        // byte 1, and fewer than two payload bytes give an empty value. Example: byte 1 equal to
        // 16 copies bytes 8 to 23. copyOfRange pads with zeros when the frame is shorter than
        // that.
        byte[] bytes = response.getPayloadLength() < 2 ? new byte[0] : java.util.Arrays.copyOfRange(response.getBytes(), 8, 8 + (response.get(1) & 255));
        switch (id) {
            case 2050:
                return new BaseState.ConfirmSharedState(bytes);
            case 2051:
                return new BaseState.NonceSharedState(bytes);
            case 2052:
                return BaseState.DisplayingCheckValueState.INSTANCE;
            // Only 2053 reaches this branch, and it finishes pairing.
            default:
                return BaseState.PairingFinishedState.INSTANCE;
        }
    }

    /**
     * A request carries an event for the reader: it is sent at once while the link is up, and the
     * state stays as it is. While the reader is not connected or asleep it is dropped.
     */
    private final ReaderState dispatchCommand(ReaderState state, Action.Request action) {
        if (isBusy(state)) {
            emitEffect(action.getRequest());
        }
        return state;
    }

    /**
     * An action that does not fit the state: while the reader is disconnected, attaching,
     * connecting or asleep (isBusy false) it is dropped and the state stays; in any other state it
     * is an error.
     */
    private final ReaderState rejectUnsupportedAction(ReaderState state, Action action) {
        if (isBusy(state)) {
            throw new UnsupportedActionError(state, action);
        }
        return state;
    }

    /**
     * The key of a paired reader, or the one pairing just agreed on: from UnauthorizedState or
     * PairingFinishedState the machine verifies it with the reader (VerifyKeyState sends it on
     * entry). Any other state ignores it.
     */
    private final ReaderState applyAbort(ReaderState state, Action.SetEncryption action) {
        return state instanceof BaseState.UnauthorizedState || state instanceof BaseState.PairingFinishedState ? new BaseState.VerifyKeyState(action.getEncryption()) : state;
    }

    /**
     * The configuration exchange has ended: the configuration states move to the finished state
     * with the descriptors, update status and PIN bypass support the configurator collected.
     */
    private final ReaderState handleStopAction(ReaderState state, Action.FinishConfigurationCommand action) {
        CardReaderInfo reader;
        if (state instanceof BaseState.ConfigurationStartedState) {
            reader = ((BaseState.ConfigurationStartedState) state).getReader();
        } else if (state instanceof BaseState.ConfigurationBatchState) {
            reader = ((BaseState.ConfigurationBatchState) state).getReader();
        } else if (state instanceof BaseState.ConfigurationResultState) {
            reader = ((BaseState.ConfigurationResultState) state).getReader();
        } else {
            return rejectUnsupportedAction(state, action);
        }
        return new BaseState.ConfigurationCommunicationFinishedState(reader, action.getDescriptorsByName(), action.getStatus(), action.getSummary());
    }

    /**
     * A gratuity request for the transaction that is starting: the reader is asked for it (the
     * prompt built from the request is sent on entry to WaitingForGratuityState).
     */
    private final ReaderState applyFinishedCommand(ReaderState state, Action.RequestGratuity action) {
        if (state instanceof BaseState.TransactionStartedState || state instanceof BaseState.GratuityErrorMessageShownState) { // asked again after a refused tip, as V1
            // Both accepted states are PaymentState, so this cast holds.
            PaymentState initializing = (PaymentState) state;
            if (Intrinsics.areEqual(initializing.getTransaction().getId(), action.getGratuity().getId())) {
                // A gratuity other than Total or Extra needs no prompt on the reader (as V1's RequestGratuity).
                if (!(action.getAccount() instanceof Gratuity.Total) && !(action.getAccount() instanceof Gratuity.Extra)) {
                    return new BaseState.GratuityProvidedDefaultState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), action.getGratuity(), action.getAccount(), action.getIndex(), action.isConfirmed());
                }
                // The prompt is built now with the next frame number, so the counter advances
                // before the reader is asked.
                Container prompt = action.getResult() == null ? null : CommandCodec.buildResponseCommand(action.getResult(), counters.next());
                return new BaseState.WaitingForGratuityState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), action.getGratuity(), action.getAccount(), action.getIndex(), action.isConfirmed(), prompt);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The gratuity the reader gave (or the default one) is set on the transaction.
     */
    private final ReaderState applyConfirmation(ReaderState state, Action.SetGratuityValue action) {
        if (state instanceof BaseState.TransactionStartedState) { // no tip asked for (GratuityReaderRegistry), as V1 takes it
            BaseState.TransactionStartedState started = (BaseState.TransactionStartedState) state;
            return new BaseState.HasGratuityValueState(started.getReader(), started.getCardReader(), started.getReaderConfig(), action.getGratuity());
        }
        if (state instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState provided = (BaseState.GratuityProvidedState) state;
            return new BaseState.HasGratuityValueState(provided.getReader(), provided.getCardReader(), provided.getReaderConfig(), action.getGratuity());
        }
        if (state instanceof BaseState.GratuityProvidedDefaultState) {
            BaseState.GratuityProvidedDefaultState provided = (BaseState.GratuityProvidedDefaultState) state;
            return new BaseState.HasGratuityValueState(provided.getReader(), provided.getCardReader(), provided.getReaderConfig(), action.getGratuity());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The installment choice failed for the transaction: it is declined.
     */
    private final ReaderState handleRetryAction(ReaderState state, Action.FailInstallment action) {
        if (state instanceof BaseState.WaitingForInstallmentState) {
            BaseState.WaitingForInstallmentState waiting = (BaseState.WaitingForInstallmentState) state;
            if (Intrinsics.areEqual(waiting.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.DeclinedState(waiting.getReader(), waiting.getCardReader(), waiting.getReaderConfig(), waiting.getTransaction(), null, action.getFailure(), false);
            }
        }
        if (state instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            BaseState.ShowingWaitingForInstallmentMessageState showing = (BaseState.ShowingWaitingForInstallmentMessageState) state;
            if (Intrinsics.areEqual(showing.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.DeclinedState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), null, action.getFailure(), false);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The transaction waits for the installment choice; with a message the reader shows it first
     * (ShowingWaitingForInstallmentMessageState sends it on entry).
     */
    private final ReaderState handleSwitchAction(ReaderState state, Action.WaitForInstallment action) {
        if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState initializing = (BaseState.TransactionInitializingState) state;
            if (Intrinsics.areEqual(initializing.getTransaction().getId(), action.getTransactionId())) {
                // Without a message the wait starts at once; with one, the message is shown first
                // and the failure slot starts as null.
                return action.getMessage() == null
                        ? new BaseState.WaitingForInstallmentState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), initializing.getTransaction(), action.getInstallments())
                        : new BaseState.ShowingWaitingForInstallmentMessageState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), initializing.getTransaction(), action.getInstallments(), action.getMessage(), null);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The installment the customer chose is kept with the transaction.
     */
    private final ReaderState applyResultReceived(ReaderState state, Action.SelectInstallment action) {
        if (state instanceof BaseState.WaitingForInstallmentState) {
            BaseState.WaitingForInstallmentState waiting = (BaseState.WaitingForInstallmentState) state;
            if (Intrinsics.areEqual(waiting.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.InstallmentSelectedState(waiting.getReader(), waiting.getCardReader(), waiting.getReaderConfig(), waiting.getTransaction(), action.getInstallment());
            }
        }
        if (state instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            BaseState.ShowingWaitingForInstallmentMessageState showing = (BaseState.ShowingWaitingForInstallmentMessageState) state;
            if (Intrinsics.areEqual(showing.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.InstallmentSelectedState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), action.getInstallment());
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The amount is final (gratuity included): the transaction with that amount starts
     * initializing on the reader.
     */
    private final ReaderState applyTransactionCancel(ReaderState state, Action.SetFinalAmount action) {
        if (state instanceof BaseState.HasGratuityValueState) {
            BaseState.HasGratuityValueState valued = (BaseState.HasGratuityValueState) state;
            return new BaseState.HasFinalAmountState(valued.getReader(), valued.getCardReader(), valued.getReaderConfig(), action.getGratuity());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The transaction data is ready: the alternative initialization sends it to the reader on
     * entry.
     */
    private final ReaderState handleAuthAction(ReaderState state, Action.InitTransaction action) {
        if (state instanceof BaseState.HasDescriptorsState) {
            BaseState.HasDescriptorsState s = (BaseState.HasDescriptorsState) state;
            // From HasDescriptorsState the start frame is built now with the next frame number and
            // kept for the alternative state, and the error slot starts as null.
            return new BaseState.TransactionInitializingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getTransaction(), s.getDescriptors(), action.getLabel(), CommandCodec.buildResponseCommand(action.getInitialData(), counters.next()), null);
        }
        if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState initializing = (BaseState.TransactionInitializingState) state;
            // A second InitTransaction during initialization moves straight to the alternative
            // state with a newly built frame and clears the descriptors.
            return new BaseState.TransactionInitializingAltState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), initializing.getTransaction(), CollectionsKt.emptyList(), initializing.getReaderId(), CommandCodec.buildResponseCommand(action.getInitialData(), counters.next()), initializing.getError());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The card asks for authorization: the auth request is kept with the transaction.
     */
    private final ReaderState handleAbortAction(ReaderState state, Action.RequestAuth action) {
        if (state instanceof BaseState.TransactionConfirmedByReaderState) {
            BaseState.TransactionConfirmedByReaderState initializing = (BaseState.TransactionConfirmedByReaderState) state;
            if (Intrinsics.areEqual(initializing.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionAuthRequiredState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), initializing.getTransaction(), action.getAuthorizer(), action.getPayloads(), false);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The authorization came back and is validated with the reader.
     */
    private final ReaderState applyDataRequest(ReaderState state, Action.RequestValidation action) {
        if (state instanceof BaseState.TransactionAuthRequiredState) {
            BaseState.TransactionAuthRequiredState required = (BaseState.TransactionAuthRequiredState) state;
            if (Intrinsics.areEqual(required.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionValidatingState(required.getReader(), required.getCardReader(), required.getReaderConfig(), required.getTransaction(), action.getAuthorizer(), action.getPayloads(), false);
            }
        }
        if (state instanceof BaseState.TransactionAuthBatchDoneState) {
            BaseState.TransactionAuthBatchDoneState done = (BaseState.TransactionAuthBatchDoneState) state;
            if (Intrinsics.areEqual(done.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionValidatingState(done.getReader(), done.getCardReader(), done.getReaderConfig(), done.getTransaction(), action.getAuthorizer(), action.getPayloads(), false);
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The transaction could not be set up: the initializing states fail.
     */
    private final ReaderState handleEjectAction(ReaderState state, Action.InitTransactionFailed action) {
        if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState initializing = (BaseState.TransactionInitializingState) state;
            return new BaseState.TransactionInitializationFailedState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), initializing.getTransaction());
        }
        if (state instanceof BaseState.TransactionInitializingAltState) {
            BaseState.TransactionInitializingAltState initializing = (BaseState.TransactionInitializingAltState) state;
            return new BaseState.TransactionInitializationFailedState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), initializing.getTransaction());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Waking a sleeping reader starts with the CN value it went to sleep with: in WakingUpState
     * the V2 ReaderRegistry answers it with the value enciphered under the reader's key.
     */
    private final ReaderState handleFinishAction(ReaderState state, Action.WakeUp action) {
        return state instanceof BaseState.SleepingState ? new BaseState.WakingUpState(((BaseState.SleepingState) state).getBytes()) : state;
    }

    /**
     * The enciphered wake-up chain (KeyMessage) is written to the reader on entry to
     * AwaitingAwakeState. Other states are left as they are.
     */
    private final ReaderState applyStartAction(ReaderState state, Action.SendWakeupChain action) {
        return state instanceof BaseState.WakingUpState ? new BaseState.AwaitingAwakeState(action.getChain()) : state;
    }

    /**
     * After the approval message, the reader is asked whether the card is still in
     * (WaitingCardStatusState sends the request on entry).
     */
    private final ReaderState handleCancelAction(ReaderState state, Action.GetCardStatus action) {
        if (state instanceof BaseState.ApprovedMessageShownState) {
            BaseState.ApprovedMessageShownState shown = (BaseState.ApprovedMessageShownState) state;
            if (Intrinsics.areEqual(shown.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.WaitingCardStatusState(shown.getReader(), shown.getCardReader(), shown.getReaderConfig(), shown.getTransaction(), shown.getPinDetails(), shown.getSessionDetails());
            }
        }
        return state;
    }

    /**
     * The card has been taken out after the remove-card message, or was found present and now is
     * removed.
     */
    private final ReaderState handleDisableAction(ReaderState state, Action.RemoveCard action) {
        if (state instanceof BaseState.RemoveCardMessageShownState) {
            BaseState.RemoveCardMessageShownState shown = (BaseState.RemoveCardMessageShownState) state;
            if (Intrinsics.areEqual(shown.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(shown.getReader(), shown.getCardReader(), shown.getReaderConfig(), shown.getTransaction(), shown.getPinDetails(), shown.getSessionDetails());
            }
        }
        if (state instanceof BaseState.CardPresentStatusState) {
            BaseState.CardPresentStatusState present = (BaseState.CardPresentStatusState) state;
            if (Intrinsics.areEqual(present.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(present.getReader(), present.getCardReader(), present.getReaderConfig(), present.getTransaction(), present.getPinDetails(), present.getSessionDetails());
            }
        }
        if (state instanceof BaseState.ApprovedMessageShownState) { // a tapped card: no card to take out, as V1 takes it
            BaseState.ApprovedMessageShownState shown = (BaseState.ApprovedMessageShownState) state;
            if (Intrinsics.areEqual(shown.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(shown.getReader(), shown.getCardReader(), shown.getReaderConfig(), shown.getTransaction(), shown.getPinDetails(), shown.getSessionDetails());
            }
        }
        return state;
    }

    /**
     * The approval message has been shown on the reader.
     */
    private final ReaderState applyAuthRequest(ReaderState state, Action.SetApprovedMessageShown action) {
        if (state instanceof BaseState.ShowingApprovedMessageState) {
            BaseState.ShowingApprovedMessageState showing = (BaseState.ShowingApprovedMessageState) state;
            if (Intrinsics.areEqual(showing.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.ApprovedMessageShownState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(), showing.getTransaction(), showing.getPinDetails(), showing.getSessionDetails());
            }
        }
        if (state instanceof BaseState.ApprovedState) { // no message kept for the card (CompletedMessageRegistry), as V1 takes it
            BaseState.ApprovedState approved = (BaseState.ApprovedState) state;
            if (Intrinsics.areEqual(approved.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.ApprovedMessageShownState(approved.getReader(), approved.getCardReader(), approved.getReaderConfig(), approved.getTransaction(), approved.getPinDetails(), approved.getSessionDetails());
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The update's batch is sent: the reader reboots with the given command (its entry sends it).
     */
    private final ReaderState handleResultAction(ReaderState state, Action.UpdateSetRebooting action) {
        if (state instanceof BaseState.UpdateBatchState) {
            BaseState.UpdateBatchState batching = (BaseState.UpdateBatchState) state;
            return new BaseState.UpdateRebootingState(batching.getReader(), batching.getSnapshot(), batching.getSession(), action.getCommand());
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * The transaction changed (amount, gratuity) while it initializes: the state keeps the new
     * one.
     */
    private final ReaderState handleCompletionAction(ReaderState state, Action.UpdateTransaction action) {
        if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState initializing = (BaseState.TransactionInitializingState) state;
            if (Intrinsics.areEqual(initializing.getTransaction().getId(), action.getGratuity().getId())) {
                // The new transaction replaces the old one, the descriptors are cleared and the
                // stored start frame is set to null.
                return new BaseState.TransactionInitializingState(initializing.getReader(), initializing.getCardReader(), initializing.getReaderConfig(), action.getGratuity(), CollectionsKt.emptyList(), initializing.getReaderId(), null, initializing.getError());
            }
        }
        return state;
    }

    /**
     * The input vocabulary of the reducer. The private constructor keeps every subclass nested
     * here, and each toString gives the short name written to the debug log.
     */
    public static abstract class Action {
        private Action() {}

        /**
         * Carries the payload from the controller's AwaitingForPower state.
         */
        public static final class AwaitingRx extends Action {
            private final byte[] data;

            public AwaitingRx(byte[] data) {
                this.data = data;
            }

            public byte[] getData() {
                return data;
            }

            @Override
            public String toString() {
                return "AwaitingRx";
            }
        }

        public static final class Connect extends Action {
            public static final Connect INSTANCE = new Connect();

            private Connect() {}

            @Override
            public String toString() {
                return "Connect";
            }
        }

        public static final class Disconnect extends Action {
            public static final Disconnect INSTANCE = new Disconnect();

            private Disconnect() {}

            @Override
            public String toString() {
                return "Disconnect";
            }
        }

        /**
         * Dispatched by effectQueue when the controller disconnects, and posted by onTransition
         * after a detached failure or abort.
         */
        public static final class DisconnectTransport extends Action {
            public static final DisconnectTransport INSTANCE = new DisconnectTransport();

            private DisconnectTransport() {}

            @Override
            public String toString() {
                return "DisconnectTransport";
            }
        }

        /**
         * Starts a wake-up from SleepingState through handleFinishAction.
         */
        public static final class WakeUp extends Action {
            public static final WakeUp INSTANCE = new WakeUp();

            private WakeUp() {}

            @Override
            public String toString() {
                return "WakeUp";
            }
        }

        public static final class CommandTimeout extends Action {
            public static final CommandTimeout INSTANCE = new CommandTimeout();

            private CommandTimeout() {}

            @Override
            public String toString() {
                return "CommandTimeout";
            }
        }

        public static final class CommandNotSent extends Action {
            public static final CommandNotSent INSTANCE = new CommandNotSent();

            private CommandNotSent() {}

            @Override
            public String toString() {
                return "CommandNotSent";
            }
        }

        public static final class StartConfiguration extends Action {
            private final String name;
            private final app.reader.config.TimedPayload configuration;

            public StartConfiguration(String name, app.reader.config.TimedPayload configuration) {
                this.name = name;
                this.configuration = configuration;
            }

            public app.reader.config.TimedPayload getConfiguration() {
                return configuration;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "StartConfiguration";
            }
        }

        public static final class ConfigurationBatch extends Action {
            private final List<app.cardreader.Command> descriptors;
            private final String name;

            public ConfigurationBatch(List<? extends app.cardreader.Command> descriptors, String name) {
                this.descriptors = (List<app.cardreader.Command>) descriptors;
                this.name = name;
            }

            public List<app.cardreader.Command> getDescriptors() {
                return descriptors;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "ConfigurationBatch";
            }

            /** descriptors under the name the handlers read. */
            public final List<app.cardreader.Command> getCommands() {
                return descriptors;
            }

            /** name under the name the handlers read. */
            public final String getBatchCount() {
                return name;
            }
        }

        public static final class ConfigurationBatchResult extends Action {
            private final List<byte[]> results;
            private final String name;

            public ConfigurationBatchResult(List<byte[]> results, String name) {
                this.results = results;
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public List<byte[]> getResults() {
                return results;
            }

            @Override
            public String toString() {
                return "ConfigurationBatchResult";
            }
        }

        /**
         * Holds everything the configurator collected; handleStopAction stores it in
         * ConfigurationCommunicationFinishedState.
         */
        public static final class FinishConfigurationCommand extends Action {
            private final Map<String, app.cardreader.SerializableRecord> descriptorsByName;
            private final reader.config.UpdateStatus status;
            private final reader.config.PinBypassSupport summary;

            public FinishConfigurationCommand(Map<String, ? extends app.cardreader.SerializableRecord> descriptorsByName, reader.config.UpdateStatus status, reader.config.PinBypassSupport summary) {
                this.descriptorsByName = (Map<String, app.cardreader.SerializableRecord>) descriptorsByName;
                this.status = status;
                this.summary = summary;
            }

            public Map<String, app.cardreader.SerializableRecord> getDescriptorsByName() {
                return descriptorsByName;
            }

            public reader.config.PinBypassSupport getSummary() {
                return summary;
            }

            public reader.config.UpdateStatus getStatus() {
                return status;
            }

            @Override
            public String toString() {
                return "FinishConfigurationCommand";
            }
        }

        public static final class ConfigurationFailed extends Action {
            private final app.reader.config.ConfigurationError error;
            private final String name;

            public ConfigurationFailed(app.reader.config.ConfigurationError error, String name) {
                this.error = error;
                this.name = name;
            }

            public app.reader.config.ConfigurationError getError() {
                return error;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "ConfigurationFailed";
            }
        }

        public static final class ConfigurationDone extends Action {
            private final reader.config.ReaderConfig result;

            public ConfigurationDone(reader.config.ReaderConfig result) {
                this.result = result;
            }

            public reader.config.ReaderConfig getResult() {
                return result;
            }

            @Override
            public String toString() {
                return "ConfigurationDone";
            }

            /** result under the name the handlers read. */
            public final reader.config.ReaderConfig getDescriptors() {
                return result;
            }
        }

        public static final class SetNotConfiguredState extends Action {
            public static final SetNotConfiguredState INSTANCE = new SetNotConfiguredState();

            private SetNotConfiguredState() {}

            @Override
            public String toString() {
                return "SetNotConfiguredState";
            }
        }

        public static final class UpdateDescriptorsBatch extends Action {
            private final String name;
            private final List<app.cardreader.Command> descriptors;

            public UpdateDescriptorsBatch(String name, List<? extends app.cardreader.Command> descriptors) {
                this.name = name;
                this.descriptors = (List<app.cardreader.Command>) descriptors;
            }

            public List<app.cardreader.Command> getDescriptors() {
                return descriptors;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsBatch";
            }

            /** descriptors under the name the handlers read. */
            public final List<app.cardreader.Command> getCommands() {
                return descriptors;
            }

            /** name under the name the handlers read. */
            public final String getBatchCount() {
                return name;
            }
        }

        public static final class UpdateDescriptorsDone extends Action {
            private final update.ReaderUpdateStatus result;

            public UpdateDescriptorsDone(update.ReaderUpdateStatus result) {
                this.result = result;
            }

            public update.ReaderUpdateStatus getResult() {
                return result;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        /**
         * Wraps an event that has no action of its own; dispatchCommand forwards it to the reader
         * while isBusy holds.
         */
        public static final class Request extends Action {
            private final app.cardreader.ReaderEvent request;

            public Request(app.cardreader.ReaderEvent request) {
                this.request = request;
            }

            public app.cardreader.ReaderEvent getRequest() {
                return request;
            }

            @Override
            public String toString() {
                return "Request";
            }
        }

        /**
         * A frame from the reader together with the frame it answers; command is null for frames
         * that onTransition replays.
         */
        public static final class Response extends Action {
            private final emv.apdu.Container command;
            private final emv.apdu.Container response;

            public Response(emv.apdu.Container command, emv.apdu.Container response) {
                this.command = command;
                this.response = response;
            }

            public emv.apdu.Container getCommand() {
                return command;
            }

            public emv.apdu.Container getResponse() {
                return response;
            }

            @Override
            public String toString() {
                return "Response";
            }
        }

        /**
         * Carries the key that VerifyKeyState is built with.
         */
        public static final class SetEncryption extends Action {
            private final keystore.Crypter encryption;

            public SetEncryption(keystore.Crypter encryption) {
                this.encryption = encryption;
            }

            public keystore.Crypter getEncryption() {
                return encryption;
            }

            @Override
            public String toString() {
                return "SetEncryption";
            }
        }

        public static final class SetKeyIsInvalid extends Action {
            public static final SetKeyIsInvalid INSTANCE = new SetKeyIsInvalid();

            private SetKeyIsInvalid() {}

            @Override
            public String toString() {
                return "SetKeyIsInvalid";
            }
        }

        /**
         * The text shown while switching to ReadyState, taken from ConnectDeviceCommand.
         */
        public static final class ErrorNotice extends Action {
            private final String message;

            public ErrorNotice(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        /**
         * The text shown while switching to WaitingForAmountState, taken from RequestCardCommand.
         */
        public static final class StatusNotice extends Action {
            private final String message;

            public StatusNotice(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        public static final class StartTransaction extends Action {
            private final app.payment.PaymentTransaction transaction;

            public StartTransaction(app.payment.PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public app.payment.PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "StartTransaction[" + transaction.getId() + "]";
            }
        }

        public static final class TransactionApproved extends Action {
            private final UUID transactionId;
            private final app.payment.PaymentSessionDetails approval;

            public TransactionApproved(UUID transactionId, app.payment.PaymentSessionDetails approval) {
                this.transactionId = transactionId;
                this.approval = approval;
            }

            public UUID getTransactionId() {
                return transactionId;
            }

            public app.payment.PaymentSessionDetails getApproval() {
                return approval;
            }

            @Override
            public String toString() {
                return "TransactionApproved[" + transactionId + "]";
            }
        }

        public static final class DescriptorFetcherBatch extends Action {
            private final List<app.cardreader.Command> descriptors;

            public DescriptorFetcherBatch(List<? extends app.cardreader.Command> descriptors) {
                this.descriptors = (List<app.cardreader.Command>) descriptors;
            }

            public List<app.cardreader.Command> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "DescriptorFetcherBatch";
            }
        }

        public static final class SetHasDescriptors extends Action {
            private final List<byte[]> descriptors;

            public SetHasDescriptors(List<byte[]> descriptors) {
                this.descriptors = descriptors;
            }

            public List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "SetHasDescriptors";
            }
        }

        public static final class DescriptorFetcherFailed extends Action {
            private final app.payment.PaymentError failure;

            public DescriptorFetcherFailed(app.payment.PaymentError failure) {
                this.failure = failure;
            }

            public app.payment.PaymentError getFailure() {
                return failure;
            }

            @Override
            public String toString() {
                return "DescriptorFetcherFailed";
            }
        }

        /**
         * Dispatched by effectQueue when the controller reports ConnectedToRx.
         */
        public static final class Connected extends Action {
            public static final Connected INSTANCE = new Connected();

            private Connected() {
            }

            @NotNull
            @Override
            public String toString() {
                return "Connected";
            }
        }

        public static final class SendWakeupChain extends Action {
            @NotNull
            private final byte[] chain;

            public SendWakeupChain(@NotNull byte[] chain) {
                this.chain = chain;
            }

            @NotNull
            public final byte[] getChain() {
                return this.chain;
            }

            @NotNull
            @Override
            public String toString() {
                return "SendWakeupChain";
            }
        }

        public static final class CheckSleep extends Action {
            public static final CheckSleep INSTANCE = new CheckSleep();

            private CheckSleep() {
            }

            @NotNull
            @Override
            public String toString() {
                return "CheckSleep";
            }
        }

        public static final class UpdateDescriptorsFailed extends Action {
            @NotNull
            private final ConfigurationError descriptors;
            @NotNull
            private final String error;

            public UpdateDescriptorsFailed(@NotNull ConfigurationError descriptors, @NotNull String error) {
                this.descriptors = descriptors;
                this.error = error;
            }

            @NotNull
            public final ConfigurationError getDescriptors() {
                return this.descriptors;
            }

            @NotNull
            public final String getError() {
                return this.error;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateDescriptorsFailed";
            }
        }

        /**
         * A gratuity request: the transaction, the gratuity kind, an index, a confirmation flag
         * and the prompt builder that applyFinishedCommand turns into a frame.
         */
        public static final class RequestGratuity extends Action {
            @NotNull
            private final PaymentTransaction gratuity;
            @NotNull
            private final Gratuity account;
            private final int index;
            private final boolean confirmed;
            @NotNull
            private final Command.CommandBuilder result;

            public RequestGratuity(@NotNull PaymentTransaction gratuity,
                                   @NotNull Gratuity account,
                                   int index,
                                   boolean confirmed,
                                   @NotNull Command.CommandBuilder result) {
                this.gratuity = gratuity;
                this.account = account;
                this.index = index;
                this.confirmed = confirmed;
                this.result = result;
            }

            public final boolean isConfirmed() {
                return this.confirmed;
            }

            @NotNull
            public final Command.CommandBuilder getResult() {
                return this.result;
            }

            public final int getIndex() {
                return this.index;
            }

            @NotNull
            public final Gratuity getAccount() {
                return this.account;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RequestGratuity[";
                builder.append(prefix);

                UUID id = this.gratuity.getId();

                return builder.append(id)
                        .append(']').toString();
            }
        }

        public static final class ShowGratuityErrorMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;
            @Nullable
            private final DeviceInfo error;

            public ShowGratuityErrorMessage(@NotNull UUID transactionId,
                                            @NotNull String message,
                                            @Nullable DeviceInfo error) {
                this.transactionId = transactionId;
                this.message = message;
                this.error = error;
            }

            @Nullable
            public final DeviceInfo getError() {
                return this.error;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowGratuityErrorMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class CancelGratuity extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public CancelGratuity(@NotNull UUID transactionId, @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "CancelGratuity[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class FailGratuity extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public FailGratuity(@NotNull UUID transactionId, @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "FailGratuity[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }

            /** failure under the name the handlers read. */
            public final PaymentError getError() {
                return failure;
            }
        }

        public static final class SetGratuityValue extends Action {
            @NotNull
            private final PaymentTransaction gratuity;

            public SetGratuityValue(@NotNull PaymentTransaction gratuity) {
                this.gratuity = gratuity;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetGratuityValue[";
                builder.append(prefix)

                        .append(this.gratuity.getId())

                        .append(']');
                return builder.toString();
            }
        }

        public static final class SetFinalAmount extends Action {
            @NotNull
            private final PaymentTransaction gratuity;

            public SetFinalAmount(@NotNull PaymentTransaction gratuity) {
                this.gratuity = gratuity;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetFinalAmount[";
                builder.append(prefix)

                        .append(this.gratuity.getId())

                        .append(']');
                return builder.toString();
            }
        }

        public static final class SelectInstallment extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final InstallmentOption installment;

            public SelectInstallment(@NotNull UUID transactionId,
                                     @NotNull InstallmentOption installment) {
                this.transactionId = transactionId;
                this.installment = installment;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final InstallmentOption getInstallment() {
                return this.installment;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SelectInstallment[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class WaitForInstallment extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final List<InstallmentOption> installments;
            @NotNull
            private final String message;

            public WaitForInstallment(@NotNull UUID transactionId,
                                      @NotNull List<InstallmentOption> installments,
                                      @NotNull String message) {
                this.transactionId = transactionId;
                this.installments = installments;
                this.message = message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "WaitForInstallment[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class FailInstallment extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public FailInstallment(@NotNull UUID transactionId, @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "FailInstallment[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class InitTransaction extends Action {
            @NotNull
            private final Command.CommandBuilder initialData;
            @Nullable
            private final String label;

            public InitTransaction(@NotNull Command.CommandBuilder initialData, @Nullable String label) {
                this.initialData = initialData;
                this.label = label;
            }

            @NotNull
            public final Command.CommandBuilder getInitialData() {
                return this.initialData;
            }

            @Nullable
            public final String getLabel() {
                return this.label;
            }

            @NotNull
            @Override
            public String toString() {
                return "InitTransaction";
            }
        }

        public static final class InitTransactionFailed extends Action {
            @NotNull
            private final PaymentError failure;

            public InitTransactionFailed(@NotNull PaymentError failure) {
                this.failure = failure;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                return "InitTransactionFailed";
            }
        }

        public static final class RequestAuth extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final ReaderCommand authorizer;
            @NotNull
            private final List<byte[]> payloads;

            public RequestAuth(@NotNull UUID transactionId,
                               @NotNull ReaderCommand authorizer,
                               @NotNull List<byte[]> payloads) {
                this.transactionId = transactionId;
                this.authorizer = authorizer;
                this.payloads = payloads;
            }

            @NotNull
            public final ReaderCommand getAuthorizer() {
                return this.authorizer;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final List<byte[]> getPayloads() {
                return this.payloads;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RequestAuth[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class RequestValidation extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final ReaderCommand authorizer;
            @NotNull
            private final List<byte[]> payloads;

            public RequestValidation(@NotNull UUID transactionId,
                                     @NotNull ReaderCommand authorizer,
                                     @NotNull List<byte[]> payloads) {
                this.transactionId = transactionId;
                this.authorizer = authorizer;
                this.payloads = payloads;
            }

            @NotNull
            public final ReaderCommand getAuthorizer() {
                return this.authorizer;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final List<byte[]> getPayloads() {
                return this.payloads;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RequestValidation[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class UpdateTransaction extends Action {
            @NotNull
            private final PaymentTransaction gratuity;

            public UpdateTransaction(@NotNull PaymentTransaction gratuity) {
                this.gratuity = gratuity;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateTransaction";
            }
        }

        public static final class TransactionAuthorizerBatch extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final List<Command> commands;
            @NotNull
            private final ReaderCommand authorizer;

            public TransactionAuthorizerBatch(@NotNull UUID transactionId,
                                              @NotNull List<? extends Command> commands,
                                              @NotNull ReaderCommand authorizer) {
                this.transactionId = transactionId;
                this.commands = (List<Command>) commands;
                this.authorizer = authorizer;
            }

            @NotNull
            public final List<Command> getCommands() {
                return this.commands;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final ReaderCommand getAuthorizer() {
                return this.authorizer;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerBatch[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        /**
         * Carries the id only for toString; applyFinish does not compare it.
         */
        public static final class TransactionAuthorizerBatchDone extends Action {
            @NotNull
            private final UUID transactionId;

            public TransactionAuthorizerBatchDone(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerBatchDone[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class TransactionAuthorizerRunCommand extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final Command.CommandBuilder command;

            public TransactionAuthorizerRunCommand(@NotNull UUID transactionId,
                                                   @NotNull Command.CommandBuilder command) {
                this.transactionId = transactionId;
                this.command = command;
            }

            @NotNull
            public final Command.CommandBuilder getCommand() {
                return this.command;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerRunCommand[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class TransactionAuthorizerFailed extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public TransactionAuthorizerFailed(@NotNull UUID transactionId,
                                               @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerFailed[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }

            /** failure under the name the handlers read. */
            public final PaymentError getError() {
                return failure;
            }
        }

        public static final class SetTransactionValidated extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentSessionDetails validation;

            public SetTransactionValidated(@NotNull UUID transactionId,
                                           @NotNull PaymentSessionDetails validation) {
                this.transactionId = transactionId;
                this.validation = validation;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetTransactionValidated[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class SetValidationFailed extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public SetValidationFailed(@NotNull UUID transactionId,
                                       @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetValidationFailed[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class TransactionValidationRestart extends Action {
            @NotNull
            private final PaymentTransaction gratuity;
            @NotNull
            private final PaymentError failure;

            public TransactionValidationRestart(@NotNull PaymentTransaction gratuity,
                                                @NotNull PaymentError failure) {
                this.gratuity = gratuity;
                this.failure = failure;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionValidationRestart[";
                builder.append(prefix)
                        .append(this.gratuity.getId())

                        .append(']');
                return builder.toString();
            }

            /** gratuity under the name the handlers read. */
            public final PaymentTransaction getTransaction() {
                return gratuity;
            }
        }

        public static final class TransactionRequireSignature extends Action {
            @NotNull
            private final UUID transactionId;
            @Nullable
            private final String message;
            @NotNull
            private final Reference2 signatureRequest;
            @NotNull
            private final PaymentSessionDetails validation;

            public TransactionRequireSignature(@NotNull UUID transactionId,
                                               @Nullable String message,
                                               @NotNull Reference2 signatureRequest,
                                               @NotNull PaymentSessionDetails validation) {
                this.transactionId = transactionId;
                this.message = message;
                this.signatureRequest = signatureRequest;
                this.validation = validation;
            }

            @NotNull
            public final Reference2 getSignatureRequest() {
                return this.signatureRequest;
            }

            @Nullable
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionRequireSignature[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class TransactionSignatureCollected extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final ProcessingTable signature;

            public TransactionSignatureCollected(@NotNull UUID transactionId,
                                                 @NotNull ProcessingTable signature) {
                this.transactionId = transactionId;
                this.signature = signature;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final ProcessingTable getSignature() {
                return this.signature;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionSignatureCollected[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class TransactionSignatureFailed extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public TransactionSignatureFailed(@NotNull UUID transactionId,
                                              @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionSignatureFailed[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }

            /** failure under the name the handlers read. */
            public final PaymentError getError() {
                return failure;
            }
        }

        public static final class GetCardStatus extends Action {
            @NotNull
            private final UUID transactionId;

            public GetCardStatus(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "GetCardStatus[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class ShowRemoveCardMessage extends Action {
            @NotNull
            private final TransactionEvent.Confirmed request;

            public ShowRemoveCardMessage(@NotNull TransactionEvent.Confirmed request) {
                this.request = request;
            }

            @NotNull
            public final TransactionEvent.Confirmed getRequest() {
                return this.request;
            }

            @NotNull
            @Override
            public String toString() {
                return "ShowRemoveCardMessage";
            }
        }

        public static final class RemoveCard extends Action {
            @NotNull
            private final UUID transactionId;

            public RemoveCard(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RemoveCard[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class ShowApprovedMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;

            public ShowApprovedMessage(@NotNull UUID transactionId, @NotNull String message) {
                this.transactionId = transactionId;
                this.message = message;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowApprovedMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class SetApprovedMessageShown extends Action {
            @NotNull
            private final UUID transactionId;

            public SetApprovedMessageShown(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetApprovedMessageShown[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class ShowThankYouMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;

            public ShowThankYouMessage(@NotNull UUID transactionId, @NotNull String message) {
                this.transactionId = transactionId;
                this.message = message;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowThankYouMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class ShowPaymentCanceledMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;

            public ShowPaymentCanceledMessage(@NotNull UUID transactionId, @NotNull String message) {
                this.transactionId = transactionId;
                this.message = message;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowPaymentCanceledMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class CompleteTransaction extends Action {
            @NotNull
            private final UUID transactionId;

            public CompleteTransaction(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "CompleteTransaction[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        /**
         * The field names are swapped against their types: the field failure holds the transaction
         * id and the field transaction holds the error. getTransactionId and getFailure return
         * them by type.
         */
        public static final class CancelTransaction extends Action {
            @NotNull
            private final UUID failure;
            @NotNull
            private final PaymentError transaction;

            public CancelTransaction(@NotNull UUID failure, @NotNull PaymentError transaction) {
                this.failure = failure;
                this.transaction = transaction;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.transaction;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "CancelTransaction[";
                builder.append(prefix)
                        .append(this.failure).append(']');
                return builder.toString();
            }
        }

        public static final class StopTransaction extends Action {
            @NotNull
            public static final StopTransaction INSTANCE = new StopTransaction();

            private StopTransaction() {
            }

            @NotNull
            @Override
            public String toString() {
                return "StopTransaction";
            }
        }

        public static final class SetUpdating extends Action {
            @NotNull
            private final String value;

            public SetUpdating(@NotNull String value) {
                this.value = value;
            }

            @NotNull
            public final String getValue() {
                return this.value;
            }

            @NotNull
            @Override
            public String toString() {
                return "SetUpdating";
            }
        }

        public static final class UpdateRunCommand extends Action {
            @NotNull
            private final Command.CommandBuilder command;

            public UpdateRunCommand(@NotNull Command.CommandBuilder command) {
                this.command = command;
            }

            @NotNull
            public final Command.CommandBuilder getCommand() {
                return this.command;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateRunCommand";
            }
        }

        public static final class UpdateSetInProgress extends Action {
            @NotNull
            private final List<Command> commands;
            @NotNull
            private final ReaderConnection progress;

            public UpdateSetInProgress(@NotNull List<? extends Command> commands,
                                       @NotNull ReaderConnection progress) {
                this.commands = (List<Command>) commands;
                this.progress = progress;
            }

            @NotNull
            public final List<Command> getCommands() {
                return this.commands;
            }

            @NotNull
            public final ReaderConnection getProgress() {
                return this.progress;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetInProgress";
            }
        }

        public static final class UpdateSetFailed extends Action {
            @Nullable
            private final ErrorInfo failure;

            public UpdateSetFailed(@Nullable ErrorInfo failure) {
                this.failure = failure;
            }

            @Nullable
            public final ErrorInfo getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetFailed";
            }
        }

        public static final class UpdateSetBatch extends Action {
            @NotNull
            public static final UpdateSetBatch INSTANCE = new UpdateSetBatch();

            private UpdateSetBatch() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetBatch";
            }
        }

        public static final class UpdateRestart extends Action {
            @NotNull
            public static final UpdateRestart INSTANCE = new UpdateRestart();

            private UpdateRestart() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateRestart";
            }
        }

        public static final class UpdateSetRebooting extends Action {
            @NotNull
            private final Command.CommandBuilder command;

            public UpdateSetRebooting(@NotNull Command.CommandBuilder command) {
                this.command = command;
            }

            @NotNull
            public final Command.CommandBuilder getCommand() {
                return this.command;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetRebooting";
            }
        }

        public static final class UpdateReconnect extends Action {
            @NotNull
            public static final UpdateReconnect INSTANCE = new UpdateReconnect();

            private UpdateReconnect() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateReconnect";
            }
        }

        public static final class UpdateRebootTimeout extends Action {
            @NotNull
            public static final UpdateRebootTimeout INSTANCE = new UpdateRebootTimeout();

            private UpdateRebootTimeout() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateRebootTimeout";
            }
        }

        /** A command frame from the reader, with the one that came before it. */
        public static final class CommandReceived extends Action {
            private final Container previous;
            private final Container command;

            public CommandReceived(Container previous, Container command) {
                this.previous = previous;
                this.command = command;
            }

            public Container getPrevious() {
                return previous;
            }

            public Container getCommand() {
                return command;
            }

            @Override
            public String toString() {
                return "CommandReceived";
            }
        }


        public static final class ConfirmationReceived extends Action {
            private final UUID transactionId;

            public ConfirmationReceived(UUID transactionId) {
                this.transactionId = transactionId;
            }

            public final UUID getTransactionId() {
                return transactionId;
            }

            @Override
            public String toString() {
                return "ConfirmationReceived";
            }
        }


        /**
         * transition accepts Idle in any state without change.
         */
        public static final class Idle extends Action {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }

            @Override
            public String toString() {
                return "Idle";
            }
        }

        public static final class PairingDataReceived extends Action {
            private final Container data;

            public PairingDataReceived(Container data) {
                this.data = data;
            }

            public final Container getData() {
                return this.data;
            }

            @Override
            public String toString() {
                return "PairingDataReceived";
            }
        }

        public static final class RequestReceipt extends Action {
            private final Object transactionId;
            private final Object target;

            public RequestReceipt(Object transactionId, Object target) {
                this.transactionId = transactionId;
                this.target = target;
            }

            public Object getTransactionId() {
                return transactionId;
            }

            public Object getTarget() {
                return target;
            }

            @Override
            public String toString() {
                return "RequestReceipt";
            }
        }

        public static final class RequestRefund extends Action {
            private final Object transactionId;
            private final Object amount;

            public RequestRefund(Object transactionId, Object amount) {
                this.transactionId = transactionId;
                this.amount = amount;
            }

            public Object getTransactionId() {
                return transactionId;
            }

            public Object getAmount() {
                return amount;
            }

            @Override
            public String toString() {
                return "RequestRefund";
            }
        }

        public static final class RequestReversal extends Action {
            private final Object transactionId;
            private final Object reason;

            public RequestReversal(Object transactionId, Object reason) {
                this.transactionId = transactionId;
                this.reason = reason;
            }

            public Object getTransactionId() {
                return transactionId;
            }

            public Object getReason() {
                return reason;
            }

            @Override
            public String toString() {
                return "RequestReversal";
            }
        }

        public static final class Restart extends Action {
            public static final Restart INSTANCE = new Restart();

            private Restart() {
            }

            /** Nothing gives a restart a reason. */
            public final Object getReason() {
                return null;
            }

            @Override
            public String toString() {
                return "Restart";
            }
        }


        public static final class ShowMessage extends Action {
            private final Object message;

            public ShowMessage(Object message) {
                this.message = message;
            }

            public Object getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "ShowMessage";
            }
        }

        public static final class SignatureReceived extends Action {
            private final UUID transactionId;
            private final Object signature;

            public SignatureReceived(UUID transactionId, Object signature) {
                this.transactionId = transactionId;
                this.signature = signature;
            }

            public final UUID getTransactionId() {
                return transactionId;
            }

            public final Object getSignature() {
                return signature;
            }

            @Override
            public String toString() {
                return "SignatureReceived";
            }
        }

        public static final class SkipReceipt extends Action {
            private final Object transactionId;

            public SkipReceipt(Object transactionId) {
                this.transactionId = transactionId;
            }

            public Object getTransactionId() {
                return transactionId;
            }

            @Override
            public String toString() {
                return "SkipReceipt";
            }
        }


        public static final class TransactionCompleted extends Action {
            private final PaymentTransaction transaction;

            public TransactionCompleted(PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionCompleted";
            }
        }

        public static final class TransactionDeclined extends Action {
            private final Object transactionId;

            public TransactionDeclined(Object transactionId) {
                this.transactionId = transactionId;
            }

            public Object getTransactionId() {
                return transactionId;
            }

            @Override
            public String toString() {
                return "TransactionDeclined";
            }
        }

        /**
         * INSTANCE has every field null; the public constructor is the one that carries a real
         * result.
         */
        public static final class TransactionResultReceived extends Action {
            public static final TransactionResultReceived INSTANCE = new TransactionResultReceived();
            private final PaymentTransaction transaction;
            private final CardOutcome outcome;
            private final Object response;
            private final Object authorization;
            private final byte[] payload;

            private TransactionResultReceived() {
                this(null, null, null, null, null);
            }

            /** The reader's result for a transaction: its outcome, response, authorization and the payload to confirm. */
            public TransactionResultReceived(PaymentTransaction transaction, CardOutcome outcome, Object response, Object authorization, byte[] payload) {
                this.transaction = transaction;
                this.outcome = outcome;
                this.response = response;
                this.authorization = authorization;
                this.payload = payload;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public CardOutcome getOutcome() {
                return outcome;
            }

            public Object getResponse() {
                return response;
            }

            public Object getAuthorization() {
                return authorization;
            }

            public byte[] getPayload() {
                return payload;
            }

            @Override
            public String toString() {
                return "TransactionResultReceived";
            }
        }

        public static final class TransactionUpdated extends Action {
            private final PaymentTransaction transaction;

            public TransactionUpdated(PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionUpdated";
            }
        }


        public static final class VerificationReceived extends Action {
            private final UUID transactionId;
            private final Object verification;
            private final Object method;

            public VerificationReceived(UUID transactionId, Object verification, Object method) {
                this.transactionId = transactionId;
                this.verification = verification;
                this.method = method;
            }

            public final UUID getTransactionId() {
                return transactionId;
            }

            public final Object getVerification() {
                return verification;
            }

            public final Object getMethod() {
                return method;
            }

            @Override
            public String toString() {
                return "VerificationReceived";
            }
        }
    }

}
