package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.CardReader;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderState;
import app.mirivo.SystemUiController;
import app.emv.UpdateStatus;
import app.payment.CardIsRemoved;
import app.payment.PaymentMethod;
import app.payment.TransactionRequired;
import app.state.TerminalState.BaseState.*;
import app.state2.MutableState;
import app.state2.ValueListener;
import app.status.StatusBase;
import app.status.StatusKinds;
import codec.Codec;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;

/**
 * Transition table for the card reader: each apply method takes the current state and one input
 * and returns the next state. Inputs that do not fit are handled one of three ways: the state is
 * returned unchanged, the input goes to rejectUnsupportedAction, or an AssertionError subclass is
 * thrown. A change to one branch can therefore alter which of these three a caller sees.
 */
public final class StateMachine implements TerminalState {
    @NotNull
    private final ServiceLister context;
    @NotNull
    private final String name;
    @Nullable
    private final DeviceColor config;
    @NotNull
    private final Scheduler clock;
    @NotNull
    private final Logger logger;
    @NotNull
    private final MutableState<ReaderState> stateFlow;
    private final ValueListener<ReaderController.ReaderState> effectQueue;

    @NotNull
    private final ReaderState applyChipCommand(@NotNull ReaderState current, @NotNull final Container data) {
        // When the reader sends a command during transaction setup, the transaction becomes
        // TransactionCanceledByReaderState. The payment method is read from the command with
        // PaymentMethod.Chip passed in.
        if (current instanceof TerminalState.BaseState.TransactionInitializedState) {
            return new TransactionCanceledByReaderState(
                    ((TransactionInitializedState) current).getReaderInfo(),
                    ((TransactionInitializedState) current).getReader(),
                    ((TransactionInitializedState) current).getConfig(),
                    ((TransactionInitializedState) current).getTransaction().getPaymentMethod(),
                    ((TransactionInitializedState) current).getDescriptors(),
                    CommandCodec.readPaymentMethod(data, PaymentMethod.Chip),
                    Codec.encode(data.getBytes()),
                    ((TransactionInitializedState) current).getMessage()
            );
        } else if (current instanceof TerminalState.BaseState.TransactionMessageFromReaderState) {
            return new TransactionCanceledByReaderState(
                    ((TransactionMessageFromReaderState) current).getReaderInfo(),
                    ((TransactionMessageFromReaderState) current).getReader(),
                    ((TransactionMessageFromReaderState) current).getConfig(),
                    ((TransactionMessageFromReaderState) current).getTransaction().getPaymentMethod(),
                    ((TransactionMessageFromReaderState) current).getDescriptors(),
                    CommandCodec.readPaymentMethod(data, PaymentMethod.Chip),
                    Codec.encode(data.getBytes()),
                    ((TransactionMessageFromReaderState) current).getMessage()
            );
        } else if (current instanceof TerminalState.BaseState.PinEntranceState) {
            // PIN states build the same canceled state, but read the payment method with
            // readPaymentDefault instead of passing PaymentMethod.Chip.
            return new TransactionCanceledByReaderState(
                    ((PinEntranceState) current).getReaderInfo(),
                    ((PinEntranceState) current).getReader(),
                    ((PinEntranceState) current).getConfig(),
                    ((PinEntranceState) current).getTransaction().getPaymentMethod(),
                    ((PinEntranceState) current).getDescriptors(),
                    CommandCodec.readPaymentDefault(data, null, 1, null),
                    Codec.encode(data.getBytes()),
                    ((PinEntranceState) current).getMessage()
            );
        } else if (current instanceof TerminalState.BaseState.PinEntranceCanceledByReaderState) {
            return new TransactionCanceledByReaderState(
                    ((PinEntranceCanceledByReaderState) current).getReaderInfo(),
                    ((PinEntranceCanceledByReaderState) current).getReader(),
                    ((PinEntranceCanceledByReaderState) current).getConfig(),
                    ((PinEntranceCanceledByReaderState) current).getTransaction().getPaymentMethod(),
                    ((PinEntranceCanceledByReaderState) current).getDescriptors(),
                    CommandCodec.readPaymentDefault(data, null, 1, null),
                    Codec.encode(data.getBytes()),
                    ((PinEntranceCanceledByReaderState) current).getMessage()
            );
        } else if (current instanceof TerminalState.BaseState.OnlinePinEntranceState) {
            // Both online-PIN states and the finished auth batch go on to validation with the
            // encoded command. The trailing false is the same in all three branches.
            return new TransactionValidatingState(
                    ((OnlinePinEntranceState) current).getReaderInfo(),
                    ((OnlinePinEntranceState) current).getReader(),
                    ((OnlinePinEntranceState) current).getConfig(),
                    ((OnlinePinEntranceState) current).getTransaction(),
                    ((OnlinePinEntranceState) current).getPinDetails(),
                    Codec.encode(data.getBytes()),
                    false
            );
        } else if (current instanceof TerminalState.BaseState.OnlinePinEntranceCanceledByReaderState) {
            return new TransactionValidatingState(
                    ((OnlinePinEntranceCanceledByReaderState) current).getReaderInfo(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getReader(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getConfig(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getTransaction().getPaymentMethod(),
                    ((OnlinePinEntranceCanceledByReaderState) current).getDetails(),
                    Codec.encode(data.getBytes()),
                    false
            );
        } else if (current instanceof TerminalState.BaseState.TransactionAuthBatchDoneState) {
            return new TransactionValidatingState(
                    ((TransactionAuthBatchDoneState) current).getReaderInfo(),
                    ((TransactionAuthBatchDoneState) current).getReader(),
                    ((TransactionAuthBatchDoneState) current).getConfig(),
                    ((TransactionAuthBatchDoneState) current).getTransaction(),
                    ((TransactionAuthBatchDoneState) current).getDetails(),
                    Codec.encode(data.getBytes()),
                    false
            );
        } else if (current instanceof TerminalState.BaseState.TransactionCancelingState) {
            // Stays canceling and keeps the cancel reason and amount, but stores the raw command
            // rather than an encoded string.
            return new TransactionCancelingState(
                    ((TransactionCancelingState) current).getReaderInfo(),
                    ((TransactionCancelingState) current).getReader(),
                    ((TransactionCancelingState) current).getConfig(),
                    ((TransactionCancelingState) current).getTransaction(),
                    ((TransactionCancelingState) current).getCancelReason(),
                    ((TransactionCancelingState) current).getAmount(),
                    data
            );
        } else if (current instanceof TerminalState.BaseState.TransactionCanceledState) {
            // A command after cancel ends the transaction as DeclinedState with the stored cancel
            // reason. The command data itself is dropped.
            return new DeclinedState(
                    ((TransactionCanceledState) current).getReaderInfo(),
                    ((TransactionCanceledState) current).getReader(),
                    ((TransactionCanceledState) current).getConfig(),
                    ((TransactionCanceledState) current).getTransaction(),
                    null,
                    ((TransactionCanceledState) current).getCancelReason(),
                    ((TransactionCanceledState) current).isCancelable()
            );
        } else {
            // Validating and validated states ignore further commands and are returned as they
            // are.
            if (!((current instanceof TerminalState.BaseState.TransactionValidatingState) || (current instanceof TerminalState.BaseState.TransactionValidatedState))) {
                if (current instanceof TerminalState.BaseState.TransactionAuthRequiredState) {
                    // In TransactionAuthRequiredState, a status of 0 is not accepted. Only a
                    // non-zero status moves to TransactionAuthCanceledState, which keeps the
                    // command for a later retry in applyCardRetry.
                    if (data.getStatus() == 0) {
                        throw new UnexpectedCommandError(current, data);
                    }
                    return new TerminalState.BaseState.TransactionAuthCanceledState(
                            ((TransactionAuthRequiredState) current).getReaderInfo(),
                            ((TransactionAuthRequiredState) current).getReader(),
                            ((TransactionAuthRequiredState) current).getConfig(),
                            ((TransactionAuthRequiredState) current).getTransaction().getPaymentMethod(),
                            ((TransactionAuthRequiredState) current).getDetails(),
                            data
                    );
                }
                // These are AssertionError subclasses, so a catch of Exception does not stop them.
                throw new UnexpectedCommandError(current, data);
            }
            return current;
        }
    }

    @NotNull
    private final ReaderState applyCardMatch(
            @NotNull final ReaderState current,
            @NotNull Action.UpdateOnlinePinRequest request
    ) {
        return (current instanceof CardIsRemoved)
                && Intrinsics.areEqual(((CardIsRemoved) current).getTransaction().getTransactionId(), request.getOnlinePinRequest().getTransactionId())
                ? new TerminalState.BaseState.ShowingRemoveCardMessageState(
                        ((CardIsRemoved) current).getReaderInfo(),
                        ((CardIsRemoved) current).getReader(),
                        ((CardIsRemoved) current).getConfig(),
                        ((CardIsRemoved) current).getTransaction(),
                        ((CardIsRemoved) current).getDetails(),
                        ((CardIsRemoved) current).getMessage(),
                        request.getOnlinePinRequest()
                )
                : current;
    }

    @NotNull
    private final ReaderState applyUseAnotherCard(
            @NotNull final ReaderState current,
            @NotNull Container data
    ) {
        return data.getStatus() == 0
                ? ((current instanceof TerminalState.BaseState.TransactionInitializedState)
                ? new TransactionMessageFromReaderState(
                        ((TransactionInitializedState) current).getReaderInfo(),
                        ((TransactionInitializedState) current).getReader(),
                        ((TransactionInitializedState) current).getConfig(),
                        ((TransactionInitializedState) current).getTransaction(),
                        SystemUiController.PromptStep.UseAnotherCard,
                        ((TransactionInitializedState) current).getDescriptors(),
                        ((TransactionInitializedState) current).getMessage())
                : current)
                : current;
    }

    @NotNull
    private final ReaderState applyCardCheck(
            @NotNull final ReaderState current,
            @NotNull Action.ShowThankYouMessage action
    ) {
        return (current instanceof TerminalState.BaseState.FallingInSleepStateCardCheck)
                && Intrinsics.areEqual(((FallingInSleepStateCardCheck)current).getTransaction().getTransactionId(), action.getTransactionId())
                ? new ShowingThankYouMessageState(
                        ((FallingInSleepStateCardCheck)current).getReaderInfo(),
                        ((FallingInSleepStateCardCheck)current).getReader(),
                        ((FallingInSleepStateCardCheck)current).getConfig(),
                        ((FallingInSleepStateCardCheck)current).getTransaction(),
                        ((FallingInSleepStateCardCheck)current).getDetails(),
                        ((FallingInSleepStateCardCheck)current).getMessage(),
                        action.getMessage()
                )
                : current;
    }

    @NotNull
    private final ReaderState applyInsertCard(
            @NotNull final ReaderState current,
            @NotNull Container data
    ) {
        if (data.getStatus() == 0) {
            if (current instanceof TerminalState.BaseState.TransactionInitializedState) {
                return new TransactionMessageFromReaderState(
                        ((TransactionInitializedState) current).getReaderInfo(),
                        ((TransactionInitializedState) current).getReader(),
                        ((TransactionInitializedState) current).getConfig(),
                        ((TransactionInitializedState) current).getTransaction(),
                        SystemUiController.PromptStep.InsertCard,
                        ((TransactionInitializedState) current).getDescriptors(),
                        ((TransactionInitializedState) current).getMessage()
                );
            } else if (current instanceof TerminalState.BaseState.TransactionMessageFromReaderState) {
                return new TransactionMessageFromReaderState(
                        ((TransactionMessageFromReaderState) current).getReaderInfo(),
                        ((TransactionMessageFromReaderState) current).getReader(),
                        ((TransactionMessageFromReaderState) current).getConfig(),
                        ((TransactionMessageFromReaderState) current).getTransaction(),
                        SystemUiController.PromptStep.InsertCard,
                        ((TransactionMessageFromReaderState) current).getDescriptors(),
                        ((TransactionMessageFromReaderState) current).getMessage()
                );
            }
        }
        return current;
    }

    @NotNull
    private final ReaderState applyResult(
            @NotNull final ReaderState current,
            @NotNull Action.StartTransaction result
    ) {
        if (current instanceof TerminalState.BaseState.ReadyState) {
            return new TransactionStartedState(
                    ((ReadyState) current).getReaderInfo(),
                    ((ReadyState) current).getReader(),
                    ((ReadyState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.WaitingForAmountState) {
            return new TransactionStartedState(
                    ((WaitingForAmountState) current).getReaderInfo(),
                    ((WaitingForAmountState) current).getReader(),
                    ((WaitingForAmountState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateStartedState) {
            return new TransactionStartedState(
                    ((UpdateStartedState) current).getReaderInfo(),
                    ((UpdateStartedState) current).getReader(),
                    ((UpdateStartedState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateFailedState) {
            return new TransactionStartedState(
                    ((UpdateFailedState) current).getReaderInfo(),
                    ((UpdateFailedState) current).getReader(),
                    ((UpdateFailedState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateBatchState) {
            return new TransactionStartedState(
                    ((UpdateBatchState) current).getReaderInfo(),
                    ((UpdateBatchState) current).getReader(),
                    ((UpdateBatchState) current).getConfig(),
                    result.getTransaction()
            );
        } else if (current instanceof TerminalState.BaseState.UpdateBatchingState) {
            // While a batch update is still running, the transaction is only stored in the
            // batching state. applyStatusUpdate moves to TransactionStartedState once the next
            // matching chunk has been applied.
            return new TerminalState.BaseState.UpdateBatchingState(
                    ((UpdateBatchingState) current).getReaderInfo(),
                    ((UpdateBatchingState) current).getReader(),
                    ((UpdateBatchingState) current).getConfig(),
                    ((UpdateBatchingState) current).getSelection(),
                    result.getTransaction()
            );
        } else {
            return rejectUnsupportedAction(current, result);
        }
    }

    @NotNull
    private final ReaderState applyStatusUpdate(
            @NotNull final TerminalState.BaseState.UpdateBatchingState current,
            @Nullable Container event,
            @NotNull Container result
    ) {
        if (event != null && event.getType() == result.getType()) {
            final StatusBase status = current.getReader().getEvents();
            // The reader must already hold an in-progress update status here. Any other status is
            // treated as a broken invariant and throws.
            if (!(status instanceof UpdateStatus.InProgressStatus)) {
                throw new AssertionError("Not expected update status [" + status + "] for current state [" + current + "]");
            }
            // The chunks grow by the bytes of result. For example, 10 stored bytes plus a 4-byte
            // chunk give 14. Packets and session are kept.
            final UpdateStatus.InProgressStatus s = new UpdateStatus.InProgressStatus(
                    Codec.concat(((UpdateStatus.InProgressStatus)status).getChunks(), result.getBytes()),
                    ((UpdateStatus.InProgressStatus)status).getPackets(),
                    ((UpdateStatus.InProgressStatus)status).getSession()
            );
            // Snapshot of the current reader that carries the grown status s. The next state gets
            // this snapshot, not the old reader.
            final CardReader reader = ConnectionSnapshotKt.copy(current.getReader(), null, s, null, 5, null);
            // A transaction stored in applyResult takes priority and leaves the batch. Without
            // one, the state returns to UpdateBatchState. In both cases the selection is not
            // carried over.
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
            return current;
        }
    }

    @NotNull
    private final ReaderState applyToggle(
            @NotNull final ReaderState current,
            @NotNull Action.StopTransaction event
    ) {
        if (current instanceof TerminalState.BaseState.TransactionCompletedState) {
            return new TerminalState.BaseState.FetchingBatteryStatsState(
                    ((TransactionCompletedState) current).getReaderInfo(),
                    ((TransactionCompletedState) current).getConfig(),
                    ((TransactionCompletedState) current).getReader()
            );
        } else {
            return rejectUnsupportedAction(current, event);
        }
    }

    /**
     * Does not change state on the caller's stack. The action is wrapped in a task and handed to
     * clock.postImmediately, and that task calls StateMachine.dispatch.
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
                        ((TransactionValidatedState) initial).getReader(),
                        ((TransactionValidatedState) initial).getConfig(),
                        ((TransactionValidatedState) initial).getTransaction(),
                        ((TransactionValidatedState) initial).getDetails(),
                        event.getApproval(),
                        ((TransactionValidatedState) initial).isValid()
                        );
            }
        } else if (initial instanceof TerminalState.BaseState.SignatureCollectedState) {
            if (Intrinsics.areEqual(((SignatureCollectedState) initial).getTransaction().getTransactionId(), event.getTransactionId())) {
                result = new ApprovedState(
                        ((SignatureCollectedState) initial).getReaderInfo(),
                        ((SignatureCollectedState) initial).getReader(),
                        ((SignatureCollectedState) initial).getConfig(),
                        ((SignatureCollectedState) initial).getTransaction(),
                        ((SignatureCollectedState) initial).getDetails(),
                        event.getApproval(),
                        ((SignatureCollectedState) initial).isValid()
                );
            }
        } else {
           result = rejectUnsupportedAction(initial, event);
        }
        return result;
    }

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

    @NotNull
    private final ReaderState applyCardRetry(
            @NotNull final ReaderState current,
            @NotNull StateMachine.Action.TransactionAuthorizerBatch event
    ) {
        if ((current instanceof TerminalState.BaseState.TransactionAuthCanceledState)
                && Intrinsics.areEqual(((TransactionAuthCanceledState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            // Retry after an auth cancel goes straight to validation, re-encoding the command
            // stored by applyChipCommand.
            return new TerminalState.BaseState.TransactionValidatingState(
                    ((TransactionAuthCanceledState) current).getReaderInfo(),
                    ((TransactionAuthCanceledState) current).getReader(),
                    ((TransactionAuthCanceledState) current).getConfig(),
                    ((TransactionAuthCanceledState) current).getTransaction(),
                    event.getAuthorizer(),
                    Codec.encode(((TransactionAuthCanceledState) current).getCommand().getBytes()),
                    false
            );
        } else if ((current instanceof TransactionAuthRequiredState)
                && Intrinsics.areEqual(((TransactionAuthRequiredState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            // The first authorization starts a batch with the given commands. Both trailing Codec
            // values start empty.
            return new TerminalState.BaseState.TransactionAuthBatchState(
                    ((TransactionAuthRequiredState) current).getReaderInfo(),
                    ((TransactionAuthRequiredState) current).getReader(),
                    ((TransactionAuthRequiredState) current).getConfig(),
                    ((TransactionAuthRequiredState) current).getTransaction(),
                    event.getAuthorizer(),
                    event.getCommands(),
                    Codec.empty(),
                    Codec.empty()
            );
        } else {
            return current;
        }
    }

    @NotNull
    private final ReaderState applyPinEntry(
            @NotNull final ReaderState current,
            @NotNull StateMachine.Action.CancelGratuity event
    ) {
        if ((current instanceof CancelGratuityRequestedState)
                && Intrinsics.areEqual(((CancelGratuityRequestedState) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            return new CancelingGratuityState(
                    ((CancelGratuityRequestedState) current).getReaderInfo(),
                    ((CancelGratuityRequestedState) current).getReader(),
                    ((CancelGratuityRequestedState) current).getConfig(),
                    ((CancelGratuityRequestedState) current).getTransaction(),
                    ((CancelGratuityRequestedState) current).getGratuity(),
                    ((CancelGratuityRequestedState) current).getPercent(),
                    ((CancelGratuityRequestedState) current).getDetails(),
                    event.getFailure()
            );
        } else {
            return rejectUnsupportedAction(current, event);
        }
    }

    @NotNull
    private final ReaderState applyFinish(
            @NotNull final ReaderState current,
            @NotNull StateMachine.Action.TransactionAuthorizerBatchDone event
    ) {
        if (current instanceof TerminalState.BaseState.TransactionAuthBatchState) {
            return new TerminalState.BaseState.TransactionAuthBatchDoneState(
                    ((TransactionAuthBatchState) current).getReaderInfo(),
                    ((TransactionAuthBatchState) current).getReader(),
                    ((TransactionAuthBatchState) current).getConfig(),
                    ((TransactionAuthBatchState) current).getTransaction(),
                    ((TransactionAuthBatchState) current).getDetails()
            );
        } else if (current instanceof TerminalState.BaseState.TransactionAuthBatchPendingState) {
            return new TerminalState.BaseState.TransactionAuthBatchDoneState(
                    ((TransactionAuthBatchPendingState) current).getReaderInfo(),
                    ((TransactionAuthBatchPendingState) current).getReader(),
                    ((TransactionAuthBatchPendingState) current).getConfig(),
                    ((TransactionAuthBatchPendingState) current).getTransaction(),
                    ((TransactionAuthBatchPendingState) current).getDetails()
            );
        } else if ((current instanceof OnlinePinEntranceState)
                || (current instanceof TerminalState.BaseState.TransactionAuthBatchDoneState)) {
            return current;
        } else {
            return rejectUnsupportedAction(current, event);
        }
    }

    @NotNull
    private final ReaderState applyRetry(
            @NotNull final ReaderState current,
            @NotNull Action.CancelTransaction event
    ) {
        if (!(current instanceof TransactionRequired)) {
            return current;
        }
        if (!Intrinsics.areEqual(((TransactionRequired) current).getTransaction().getTransactionId(), event.getTransactionId())) {
            return current;
        }

        // the trailing 64, null call the constructors that fill in the default value of the seventh argument
        if (current instanceof BaseState.TransactionStartedState) {
            return new DeclinedState(
                    ((TransactionStartedState) current).getReaderInfo(),
                    ((TransactionStartedState) current).getReader(),
                    ((TransactionStartedState) current).getConfig(),
                    ((TransactionStartedState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    true
            );
        } else if (current instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            // These states keep their type and only record the failure: waiting for installment
            // message, gratuity selected, and both initializing states.
            return new ShowingWaitingForInstallmentMessageState(
                    ((ShowingWaitingForInstallmentMessageState) current).getReaderInfo(),
                    ((ShowingWaitingForInstallmentMessageState) current).getReader(),
                    ((ShowingWaitingForInstallmentMessageState) current).getConfig(),
                    ((ShowingWaitingForInstallmentMessageState) current).getTransaction(),
                    ((ShowingWaitingForInstallmentMessageState) current).getInstallments(),
                    ((ShowingWaitingForInstallmentMessageState) current).getAmount(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.WaitingForInstallmentState) {
            // Declined from here with the flag false, while other declining branches pass true.
            return new DeclinedState(
                    ((WaitingForInstallmentState) current).getReaderInfo(),
                    ((WaitingForInstallmentState) current).getReader(),
                    ((WaitingForInstallmentState) current).getConfig(),
                    ((WaitingForInstallmentState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    false,
                    64,
                    null
            );
        } else if (current instanceof BaseState.TransactionPreparingState) {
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
                    ((HasDescriptorsState) current).getReader(),
                    ((HasDescriptorsState) current).getConfig(),
                    ((HasDescriptorsState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    true
            );
        } else if (current instanceof BaseState.GratuityRequestedState) {
            // Only marks the gratuity cancel as requested. applyPinEntry finishes it when the
            // matching CancelGratuity action arrives.
            return new CancelGratuityRequestedState(
                    ((GratuityRequestedState) current).getReaderInfo(),
                    ((GratuityRequestedState) current).getReader(),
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
                    ((CardDataReceivedState) current).getReader(),
                    ((CardDataReceivedState) current).getConfig(),
                    ((CardDataReceivedState) current).getTransaction(),
                    null,
                    event.getFailure(),
                    true
            );
        } else if (current instanceof BaseState.TransactionInitializingState) {
            // The retry count is carried over unchanged. The failure is stored beside it.
            return new TransactionInitializingState(
                    ((TransactionInitializingState) current).getReaderInfo(),
                    ((TransactionInitializingState) current).getReader(),
                    ((TransactionInitializingState) current).getConfig(),
                    ((TransactionInitializingState) current).getTransaction(),
                    ((TransactionInitializingState) current).getDescriptors(),
                    ((TransactionInitializingState) current).getMessage(),
                    ((TransactionInitializingState) current).getRetryCount(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.TransactionInitializingAltState) {
            return new TransactionInitializingAltState(
                    ((TransactionInitializingAltState) current).getReaderInfo(),
                    ((TransactionInitializingAltState) current).getReader(),
                    ((TransactionInitializingAltState) current).getConfig(),
                    ((TransactionInitializingAltState) current).getTransaction(),
                    ((TransactionInitializingAltState) current).getDescriptors(),
                    ((TransactionInitializingAltState) current).getMessage(),
                    ((TransactionInitializingAltState) current).getRetryCount(),
                    event.getFailure()
            );
        } else if (current instanceof BaseState.TransactionInitializedState) {
            // Goes to canceling instead of straight to declined. applyChipCommand then records the
            // reader's reply in this state.
            return new TransactionCancelingState(
                    ((TransactionInitializedState) current).getReaderInfo(),
                    ((TransactionInitializedState) current).getReader(),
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
                    ((TransactionMessageFromReaderState) current).getReader(),
                    ((TransactionMessageFromReaderState) current).getConfig(),
                    ((TransactionMessageFromReaderState) current).getTransaction(),
                    event.getFailure(),
                    false,
                    null,
                    64,
                    null
            );
        } else if (current instanceof BaseState.PinEntranceState) {
            // The PIN, online-PIN and signature branches do not store event.getFailure() in the
            // new state.
            return new PinEntranceCancelingState(
                    ((PinEntranceState) current).getReaderInfo(),
                    ((PinEntranceState) current).getReader(),
                    ((PinEntranceState) current).getConfig(),
                    ((PinEntranceState) current).getTransaction(),
                    ((PinEntranceState) current).getAttemptCount(),
                    ((PinEntranceState) current).getDescriptors(),
                    ((PinEntranceState) current).getMessage()
            );
        } else if (current instanceof BaseState.OnlinePinEntranceState) {
            return new OnlinePinEntranceCancelingState(
                    ((OnlinePinEntranceState) current).getReaderInfo(),
                    ((OnlinePinEntranceState) current).getReader(),
                    ((OnlinePinEntranceState) current).getConfig(),
                    ((OnlinePinEntranceState) current).getTransaction(),
                    ((OnlinePinEntranceState) current).getAttemptCount(),
                    ((OnlinePinEntranceState) current).getPinDetails()
            );
        } else if (current instanceof BaseState.SignatureRequestedState) {
            return new SignatureCanceledState(
                    ((SignatureRequestedState) current).getReaderInfo(),
                    ((SignatureRequestedState) current).getReader(),
                    ((SignatureRequestedState) current).getConfig(),
                    ((SignatureRequestedState) current).getTransaction(),
                    ((SignatureRequestedState) current).getDetails(),
                    ((SignatureRequestedState) current).getSignature(),
                    ((SignatureRequestedState) current).getReceipt()
            );
        }
        // Any other transaction state with a matching id ignores the cancel.
        return current;
    }

    /**
     * Extends AssertionError, so it is an Error and passes through handlers that catch Exception.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(@NotNull ReaderState current, @NotNull Action event) {
            super("Action " + event + " is not supported in state " + current);
        }
    }

    /**
     * Thrown by applyChipCommand for commands that no branch accepts. Like UnsupportedActionError,
     * it is an Error and not an Exception.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(@NotNull ReaderState current, @NotNull Container data) {
            super("Command " + data + " is not expected in state " + current);
        }
    }
}
