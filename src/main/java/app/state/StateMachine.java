package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderState;
import app.payment.PaymentState;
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

public final class StateMachine implements TerminalState {
    private final ServiceLister context;
    private final Logger logger;
    private final String name;
    private final DeviceColor config;
    private final Scheduler clock;
    private final ReaderController effectRunner;
    private final MutableState<ReaderState> stateFlow;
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
        // A single MutableState backs both fields, so stateFlow2 observers always see exactly what
        // the mutator writes through stateFlow. The mutator receives `this` before effectQueue is
        // assigned, so anything triggered during creation sees effectQueue as null.
        MutableState<ReaderState> mutableState = MutableState.Companion.create(baseState, new MirivoReaderV2Mutator(this));
        this.stateFlow = mutableState;
        this.stateFlow2 = mutableState;
        // This maps each transport event to exactly one action. Transport states other than the
        // six listed are dropped without dispatching anything.
        this.effectQueue = new ValueListener<ReaderController.ReaderState>() {
            @Override
            public void onChanged(ReaderController.ReaderState readerState) {
                if (readerState instanceof ReaderController.ReaderState.ConnectedToRx) {
                    dispatch(StateMachine.this, Action.Connected.INSTANCE);
                    return;
                }
                if (readerState instanceof ReaderController.ReaderState.AwaitingForPower) {
                    dispatch(StateMachine.this, new Action.AwaitingRx(((ReaderController.ReaderState.AwaitingForPower) readerState).getPayload()));
                    return;
                }
                if (readerState instanceof ReaderController.ReaderState.Received) {
                    ReaderController.ReaderState.Received received = (ReaderController.ReaderState.Received) readerState;
                    // Both frames are forwarded in their received order.
                    dispatch(StateMachine.this, new Action.Response(received.getFirstFrame(), received.getSecondFrame()));
                    return;
                }
                if (readerState instanceof ReaderController.ReaderState.NotSent) {
                    dispatch(StateMachine.this, Action.CommandNotSent.INSTANCE);
                } else if (readerState instanceof ReaderController.ReaderState.Timeout) {
                    dispatch(StateMachine.this, Action.CommandTimeout.INSTANCE);
                } else {
                    if (!(readerState instanceof ReaderController.ReaderState.Disconnected)) {
                        return;
                    }
                    dispatch(StateMachine.this, Action.DisconnectTransport.INSTANCE);
                }
            }
        };
    }

    /**
     * Each bit of `i` makes one argument take its default: 8 the scheduler, 16 the controller, 32
     * the base state. For example, i = 24 creates a scheduler and a ReaderTransport that uses that
     * same scheduler.
     */
    public StateMachine(ServiceLister serviceLister, String str, DeviceColor deviceColor, Scheduler scheduler, ReaderController readerController, BaseState baseState, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(serviceLister, str, deviceColor, (i & 8) != 0 ? SchedulerFactory.create(Scheduler.INSTANCE) : scheduler, readerController, baseState, i);
    }

    // The scheduler is resolved once so that the default transport shares it.
    private StateMachine(ServiceLister serviceLister, String str, DeviceColor deviceColor, Scheduler scheduler, ReaderController readerController, BaseState baseState, int i) {
        // With bit 32 set, the machine starts from InitialState whatever baseState was passed.
        this(serviceLister, str, deviceColor, scheduler, (i & 16) != 0 ? new ReaderTransport(serviceLister.getName(), scheduler, null, 4, null) : readerController, (i & 32) != 0 ? BaseState.InitialState.INSTANCE : baseState);
    }

    /**
     * This appends container2 to the signatures and moves to the standby state, keeping authData
     * as it is. For example, signatures [a] become [a, container2].
     */
    private final ReaderState updateAuthBatchCommand(BaseState.TransactionAuthBatchState transactionAuthBatchState, Container container, Container container2) {
        return new BaseState.TransactionAuthBatchStandbyState(transactionAuthBatchState.getDevice(), transactionAuthBatchState.getStage(), transactionAuthBatchState.getSession(), transactionAuthBatchState.getTransaction(), transactionAuthBatchState.getPinDetails(), transactionAuthBatchState.getAuthRequest(), transactionAuthBatchState.getAuthData(), CollectionsKt.plus(transactionAuthBatchState.getSignatures(), container2));
    }

    /**
     * Only ConfigurationFailedState may go back to NotConfiguredState, keeping its device. Every
     * other state goes to rejectUnsupportedAction.
     */
    private final ReaderState applySetNotConfiguredAction(ReaderState readerState, Action.SetNotConfiguredState setNotConfiguredState) {
        return readerState instanceof BaseState.ConfigurationFailedState ? new BaseState.NotConfiguredState(((BaseState.ConfigurationFailedState) readerState).getDevice()) : rejectUnsupportedAction(readerState, setNotConfiguredState);
    }

    /**
     * Standby stays in standby, and each new container2 is appended to the signatures.
     */
    private final ReaderState updateAuthBatchStandbyCommand(BaseState.TransactionAuthBatchStandbyState transactionAuthBatchStandbyState, Container container, Container container2) {
        return new BaseState.TransactionAuthBatchStandbyState(transactionAuthBatchStandbyState.getDevice(), transactionAuthBatchStandbyState.getStage(), transactionAuthBatchStandbyState.getSession(), transactionAuthBatchStandbyState.getTransaction(), transactionAuthBatchStandbyState.getPinDetails(), transactionAuthBatchStandbyState.getAuthRequest(), transactionAuthBatchStandbyState.getAuthData(), CollectionsKt.plus(transactionAuthBatchStandbyState.getSignatures(), container2));
    }

    /**
     * ConfiguredState and WaitingForAmountState both switch to ready and carry the message. Only
     * the ConfiguredState path reports a recovery failure. States that are already switching stay
     * unchanged, so a repeated notice does not restart the switch.
     */
    private final ReaderState applyErrorNoticeAction(ReaderState readerState, Action.ErrorNotice errorNotice) {
        if (readerState instanceof BaseState.ConfiguredState) {
            MirivoV2CrashHub.INSTANCE.reportRecoveryFailure(this.context.getName());
            BaseState.ConfiguredState configuredState = (BaseState.ConfiguredState) readerState;
            return new BaseState.SwitchingToReadyState(configuredState.getDevice(), configuredState.getStage(), configuredState.getSession(), errorNotice.getMessage());
        }
        if (readerState instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState waitingForAmountState = (BaseState.WaitingForAmountState) readerState;
            return new BaseState.SwitchingToReadyState(waitingForAmountState.getDevice(), waitingForAmountState.getStage(), waitingForAmountState.getSession(), errorNotice.getMessage());
        }
        if (!(readerState instanceof BaseState.SwitchingToReadyState) && !(readerState instanceof BaseState.SwitchingToWaitingForAmountState)) {
            return rejectUnsupportedAction(readerState, errorNotice);
        }
        return readerState;
    }

    /**
     * Frames are merged by type. When the previous container is non-null and has the same type as
     * container2, container2's bytes are appended to authData and the batch moves to
     * TransactionAuthBatchState, which takes no authInfo argument. Otherwise container2 is
     * appended to the signatures and the state stays waiting. A null previous container always
     * takes the second path.
     */
    private final ReaderState updateAuthBatchWaitingCommand(BaseState.TransactionAuthBatchWaitingState transactionAuthBatchWaitingState, Container container, Container container2) {
        boolean z = container != null && container.getType() == container2.getType();
        if (z) {
            return new BaseState.TransactionAuthBatchState(transactionAuthBatchWaitingState.getDevice(), transactionAuthBatchWaitingState.getStage(), transactionAuthBatchWaitingState.getSession(), transactionAuthBatchWaitingState.getTransaction(), transactionAuthBatchWaitingState.getPinDetails(), transactionAuthBatchWaitingState.getAuthRequest(), CollectionsKt.plus(transactionAuthBatchWaitingState.getAuthData(), container2.getBytes()), transactionAuthBatchWaitingState.getSignatures());
        }
        return new BaseState.TransactionAuthBatchWaitingState(transactionAuthBatchWaitingState.getDevice(), transactionAuthBatchWaitingState.getStage(), transactionAuthBatchWaitingState.getSession(), transactionAuthBatchWaitingState.getTransaction(), transactionAuthBatchWaitingState.getPinDetails(), transactionAuthBatchWaitingState.getAuthRequest(), transactionAuthBatchWaitingState.getAuthData(), CollectionsKt.plus(transactionAuthBatchWaitingState.getSignatures(), container2), transactionAuthBatchWaitingState.getAuthInfo());
    }

    /**
     * This acts only when the validating transaction's id equals the action's id. A different id,
     * or any other state, returns the state unchanged, so a stale validation is dropped without
     * error.
     */
    private final ReaderState applySetTransactionValidatedAction(ReaderState readerState, Action.SetTransactionValidated setTransactionValidated) {
        if (readerState instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidatingState = (BaseState.TransactionValidatingState) readerState;
            if (Intrinsics.areEqual(transactionValidatingState.getTransaction().getId(), setTransactionValidated.getTransactionId())) {
                return new BaseState.TransactionValidatedState(transactionValidatingState.getDevice(), transactionValidatingState.getStage(), transactionValidatingState.getSession(), transactionValidatingState.getTransaction(), transactionValidatingState.getPinDetails(), setTransactionValidated.getValidation(), transactionValidatingState.isValid());
            }
        }
        return readerState;
    }

    /**
     * Auth data received during online PIN entry starts the auth request with the container bytes
     * as its only element. The false argument comes with mask 64, so that last argument takes its
     * declared default. The reader-canceled variant passes true explicitly instead.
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
        // Auth data that arrives late during validation is ignored. In any other state it is an
        // UnexpectedCommandError.
        if ((readerState instanceof BaseState.TransactionValidatingState) || (readerState instanceof BaseState.TransactionValidatedState)) {
            return readerState;
        }
        throw new UnexpectedCommandError(readerState, container);
    }

    /**
     * Updating can only start from ConfiguredState, and it carries the action's value.
     */
    private final ReaderState applySetUpdatingAction(ReaderState readerState, Action.SetUpdating setUpdating) {
        if (readerState instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState configuredState = (BaseState.ConfiguredState) readerState;
            return new BaseState.SwitchingToUpdatingState(configuredState.getDevice(), configuredState.getStage(), configuredState.getSession(), setUpdating.getValue());
        }
        return rejectUnsupportedAction(readerState, setUpdating);
    }

    /**
     * The response must have status 0 and exactly one payload byte. Anything else goes to
     * DisconnectingState instead of throwing. That byte replaces the retry count in the four PIN
     * entry states, and any other state throws.
     */
    private final ReaderState applyByteCommand(ReaderState readerState, Container container) {
        if (container.getStatus() != 0 || container.getPayloadLength() != 1) {
            return BaseState.DisconnectingState.INSTANCE;
        }
        byte b = container.get(0);
        if (readerState instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState pinEntranceState = (BaseState.PinEntranceState) readerState;
            return new BaseState.PinEntranceState(pinEntranceState.getDevice(), pinEntranceState.getStage(), pinEntranceState.getSession(), pinEntranceState.getTransaction(), b, pinEntranceState.getEntryOptions(), pinEntranceState.getEntryContext());
        }
        if (readerState instanceof BaseState.PinEntranceCanceledByAppState) {
            BaseState.PinEntranceCanceledByAppState pinEntranceCanceledByAppState = (BaseState.PinEntranceCanceledByAppState) readerState;
            return new BaseState.PinEntranceCanceledByAppState(pinEntranceCanceledByAppState.getDevice(), pinEntranceCanceledByAppState.getStage(), pinEntranceCanceledByAppState.getSession(), pinEntranceCanceledByAppState.getTransaction(), b, pinEntranceCanceledByAppState.getEntryOptions(), pinEntranceCanceledByAppState.getEntryContext());
        }
        if (readerState instanceof BaseState.OnlinePinEntranceState) {
            BaseState.OnlinePinEntranceState onlinePinEntranceState = (BaseState.OnlinePinEntranceState) readerState;
            return new BaseState.OnlinePinEntranceState(onlinePinEntranceState.getDevice(), onlinePinEntranceState.getStage(), onlinePinEntranceState.getSession(), onlinePinEntranceState.getTransaction(), b, onlinePinEntranceState.getPinDetails());
        }
        if (!(readerState instanceof BaseState.OnlinePinEntranceCanceledByAppState)) {
            throw new UnexpectedCommandError(readerState, container);
        }
        BaseState.OnlinePinEntranceCanceledByAppState onlinePinEntranceCanceledByAppState = (BaseState.OnlinePinEntranceCanceledByAppState) readerState;
        return new BaseState.OnlinePinEntranceCanceledByAppState(onlinePinEntranceCanceledByAppState.getDevice(), onlinePinEntranceCanceledByAppState.getStage(), onlinePinEntranceCanceledByAppState.getSession(), onlinePinEntranceCanceledByAppState.getTransaction(), b, onlinePinEntranceCanceledByAppState.getPinDetails());
    }

    /**
     * The id must match, as in applySetTransactionValidatedAction. A transaction still marked
     * valid is detached from the reader with the failure. An invalid one is declined, with mask 64
     * leaving its last argument at the default.
     */
    private final ReaderState applySetValidationFailedAction(ReaderState readerState, Action.SetValidationFailed setValidationFailed) {
        if (readerState instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState transactionValidatingState = (BaseState.TransactionValidatingState) readerState;
            if (Intrinsics.areEqual(transactionValidatingState.getTransaction().getId(), setValidationFailed.getTransactionId())) {
                return transactionValidatingState.isValid() ? new BaseState.TransactionFailedDetachedFromReaderState(transactionValidatingState.getDevice(), transactionValidatingState.getStage(), transactionValidatingState.getSession(), transactionValidatingState.getTransaction(), transactionValidatingState.getPinDetails(), setValidationFailed.getFailure()) : new BaseState.DeclinedState(transactionValidatingState.getDevice(), transactionValidatingState.getStage(), transactionValidatingState.getSession(), transactionValidatingState.getTransaction(), transactionValidatingState.getPinDetails(), setValidationFailed.getFailure(), false, 64, null);
            }
        }
        return readerState;
    }

    /**
     * A non-zero status disconnects. A successful read means the reader cancelled PIN entry, and
     * the retry count is kept.
     */
    private final ReaderState applyReadCommand(ReaderState readerState, Container container) {
        if (container.getStatus() != 0) {
            return BaseState.DisconnectingState.INSTANCE;
        }
        if (readerState instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState pinEntranceState = (BaseState.PinEntranceState) readerState;
            return new BaseState.PinEntranceCanceledByReaderState(pinEntranceState.getDevice(), pinEntranceState.getStage(), pinEntranceState.getSession(), pinEntranceState.getTransaction(), pinEntranceState.getRetryCount(), pinEntranceState.getEntryOptions(), pinEntranceState.getEntryContext());
        }
        if (readerState instanceof BaseState.OnlinePinEntranceState) {
            BaseState.OnlinePinEntranceState onlinePinEntranceState = (BaseState.OnlinePinEntranceState) readerState;
            return new BaseState.OnlinePinEntranceCanceledByReaderState(onlinePinEntranceState.getDevice(), onlinePinEntranceState.getStage(), onlinePinEntranceState.getSession(), onlinePinEntranceState.getTransaction(), onlinePinEntranceState.getRetryCount(), onlinePinEntranceState.getPinDetails());
        }
        // Every other state, including the ones canceled by the app, stays unchanged.
        return readerState;
    }

    /**
     * ConfiguredState and ReadyState both move to waiting-for-amount with the message. States that
     * are already switching are kept unchanged.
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
     * A non-zero status disconnects. Otherwise PIN entry starts, or restarts, with the retry count
     * reset to 0. TransactionAuthBatchDoneState leads to online PIN entry instead, and all other
     * states throw.
     */
    private final ReaderState applyZeroCommand(ReaderState readerState, Container container) {
        if (container.getStatus() != 0) {
            return BaseState.DisconnectingState.INSTANCE;
        }
        if (readerState instanceof BaseState.TransactionInitializedState) {
            BaseState.TransactionInitializedState transactionInitializedState = (BaseState.TransactionInitializedState) readerState;
            return new BaseState.PinEntranceState(transactionInitializedState.getDevice(), transactionInitializedState.getStage(), transactionInitializedState.getSession(), transactionInitializedState.getTransaction(), (byte) 0, transactionInitializedState.getEntryOptions(), transactionInitializedState.getEntryContext());
        }
        if (readerState instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState transactionMessageFromReaderState = (BaseState.TransactionMessageFromReaderState) readerState;
            return new BaseState.PinEntranceState(transactionMessageFromReaderState.getDevice(), transactionMessageFromReaderState.getStage(), transactionMessageFromReaderState.getSession(), transactionMessageFromReaderState.getTransaction(), (byte) 0, transactionMessageFromReaderState.getEntryOptions(), transactionMessageFromReaderState.getEntryContext());
        }
        if (readerState instanceof BaseState.TransactionAuthBatchDoneState) {
            BaseState.TransactionAuthBatchDoneState transactionAuthBatchDoneState = (BaseState.TransactionAuthBatchDoneState) readerState;
            return new BaseState.OnlinePinEntranceState(transactionAuthBatchDoneState.getDevice(), transactionAuthBatchDoneState.getStage(), transactionAuthBatchDoneState.getSession(), transactionAuthBatchDoneState.getTransaction(), (byte) 0, transactionAuthBatchDoneState.getPinDetails());
        }
        if (!(readerState instanceof BaseState.PinEntranceState)) {
            throw new UnexpectedCommandError(readerState, container);
        }
        BaseState.PinEntranceState pinEntranceState = (BaseState.PinEntranceState) readerState;
        return new BaseState.PinEntranceState(pinEntranceState.getDevice(), pinEntranceState.getStage(), pinEntranceState.getSession(), pinEntranceState.getTransaction(), (byte) 0, pinEntranceState.getEntryOptions(), pinEntranceState.getEntryContext());
    }

    /**
     * Only an Authorized state whose transaction id matches moves to showing the approved message.
     * Everything else is returned unchanged.
     */
    private final ReaderState applyShowApprovedMessageAction(ReaderState readerState, Action.ShowApprovedMessage showApprovedMessage) {
        if (readerState instanceof PaymentState.Authorized) {
            PaymentState.Authorized authorized = (PaymentState.Authorized) readerState;
            if (Intrinsics.areEqual(authorized.getTransaction().getId(), showApprovedMessage.getTransactionId())) {
                return new BaseState.DisplayApprovedMessageState(authorized.getDevice(), authorized.getStage(), authorized.getSession(), authorized.getTransaction(), authorized.getPinDetails(), authorized.getAuthorization(), showApprovedMessage.getMessage());
            }
        }
        return readerState;
    }

    /**
     * In UnauthorizedState, payload byte 0 is passed on unchanged, byte 1 is the count, and that
     * many bytes after it are copied. For example, a payload of [k, 3, a, b, c, d] gives the bytes
     * [a, b, c], and d is ignored. If fewer bytes follow than the count says, the rest of the
     * array stays zero.
     */
    private final ReaderState applyBytesCommand(ReaderState readerState, Container container) {
        if (readerState instanceof BaseState.UnauthorizedState) {
            if (container.getStatus() != 0) {
                return BaseState.PairingFailedState.INSTANCE;
            }
            int length = container.get(1);
            Sequence<Byte> payload = SequencesKt.take(SequencesKt.drop(container.getPayloadIterable(), 2), length);
            byte[] bytes = new byte[length];
            int i = 0;
            Iterator<Byte> it = payload.iterator();
            while (it.hasNext()) {
                Byte value = it.next();
                int next = i + 1;
                // This index check only fires after an int overflow. Since at most `length` items
                // are taken, and that is a byte value, it never fires here.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                bytes[i] = value.byteValue();
                i = next;
            }
            return new BaseState.PairingStartedState(container.get(0), bytes);
        }
        // VerifyKeyState maps a non-zero status to InvalidKeyState and a zero status to
        // UnknownState. Any other state ignores this command.
        if (!(readerState instanceof BaseState.VerifyKeyState)) {
            return readerState;
        }
        return container.getStatus() != 0 ? BaseState.InvalidKeyState.INSTANCE : BaseState.UnknownState.INSTANCE;
    }

    /**
     * Unlike the other message actions, a mismatched id or a different state goes to
     * rejectUnsupportedAction rather than being ignored. Mask 512 leaves the tenth argument at its
     * default.
     */
    private final ReaderState applyShowGratuityErrorMessageAction(ReaderState readerState, Action.ShowGratuityErrorMessage showGratuityErrorMessage) {
        if (readerState instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState gratuityProvidedState = (BaseState.GratuityProvidedState) readerState;
            if (Intrinsics.areEqual(gratuityProvidedState.getTransaction().getId(), showGratuityErrorMessage.getTransactionId())) {
                return new BaseState.ShowingGratuityErrorMessageState(gratuityProvidedState.getDevice(), gratuityProvidedState.getStage(), gratuityProvidedState.getGratuityDetails(), gratuityProvidedState.getTransaction(), gratuityProvidedState.getAmount(), gratuityProvidedState.getGratuity(), gratuityProvidedState.getGratuityOptions(), showGratuityErrorMessage.getError(), showGratuityErrorMessage.getMessage(), null, 512, null);
            }
        }
        return rejectUnsupportedAction(readerState, showGratuityErrorMessage);
    }

    /**
     * After an app cancel, this resumes PIN entry with the same retry count. In
     * TransactionCancelingState, it completes the cancel and keeps both the reason and the origin.
     * Any other state throws.
     */
    private final ReaderState applyCommandChain(ReaderState readerState, Container container) {
        if (readerState instanceof BaseState.PinEntranceCanceledByAppState) {
            BaseState.PinEntranceCanceledByAppState pinEntranceCanceledByAppState = (BaseState.PinEntranceCanceledByAppState) readerState;
            return new BaseState.PinEntranceState(pinEntranceCanceledByAppState.getDevice(), pinEntranceCanceledByAppState.getStage(), pinEntranceCanceledByAppState.getSession(), pinEntranceCanceledByAppState.getTransaction(), pinEntranceCanceledByAppState.getRetryCount(), pinEntranceCanceledByAppState.getEntryOptions(), pinEntranceCanceledByAppState.getEntryContext());
        }
        if (readerState instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
            BaseState.OnlinePinEntranceCanceledByAppState onlinePinEntranceCanceledByAppState = (BaseState.OnlinePinEntranceCanceledByAppState) readerState;
            return new BaseState.OnlinePinEntranceState(onlinePinEntranceCanceledByAppState.getDevice(), onlinePinEntranceCanceledByAppState.getStage(), onlinePinEntranceCanceledByAppState.getSession(), onlinePinEntranceCanceledByAppState.getTransaction(), onlinePinEntranceCanceledByAppState.getRetryCount(), onlinePinEntranceCanceledByAppState.getPinDetails());
        }
        if (!(readerState instanceof BaseState.TransactionCancelingState)) {
            throw new UnexpectedCommandError(readerState, container);
        }
        BaseState.TransactionCancelingState transactionCancelingState = (BaseState.TransactionCancelingState) readerState;
        return new BaseState.TransactionCanceledState(transactionCancelingState.getDevice(), transactionCancelingState.getStage(), transactionCancelingState.getSession(), transactionCancelingState.getTransaction(), transactionCancelingState.getCancelReason(), transactionCancelingState.getCancelOrigin());
    }

    /**
     * A forced decline first shows the canceled message. A non-forced one goes straight to the
     * shown state, and the message is not used.
     */
    private final ReaderState applyShowPaymentCanceledMessageAction(ReaderState readerState, Action.ShowPaymentCanceledMessage showPaymentCanceledMessage) {
        if (readerState instanceof BaseState.DeclinedState) {
            BaseState.DeclinedState declinedState = (BaseState.DeclinedState) readerState;
            if (Intrinsics.areEqual(declinedState.getTransaction().getId(), showPaymentCanceledMessage.getTransactionId())) {
                return declinedState.isForced() ? new BaseState.ShowingPaymentCanceledMessageState(declinedState.getDevice(), declinedState.getStage(), declinedState.getSession(), declinedState.getTransaction(), declinedState.getDeclineReason(), showPaymentCanceledMessage.getMessage()) : new BaseState.PaymentCanceledMessageShownState(declinedState.getDevice(), declinedState.getStage(), declinedState.getSession(), declinedState.getTransaction(), declinedState.getDeclineReason());
            }
        }
        return readerState;
    }

    /**
     * Both errors extend AssertionError, which is an Error, so a catch of Exception does not
     * intercept them.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState readerState, Container container) {
            super("Command " + container + " is not expected in state " + readerState);
        }
    }

    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState readerState, Action action) {
            super("Action " + action + " is not supported in state " + readerState);
        }
    }
}
