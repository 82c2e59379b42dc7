package app.card.session;

import app.cardreader.AccessibilityMode;
import app.cardreader.CardReader;
import app.cardreader.ReaderCommand;
import app.cardreader.ReaderEventHandler;
import app.cardreader.ReaderState;
import app.emv.UpdateStatus;
import app.messages.ReaderMessage;
import app.payment.PaymentMethod;
import app.payment.ReaderCommandSource;
import app.state.TerminalState;
import app.state.TerminalState.BaseState.*;
import app.state2.MutableState;
import app.update.CardUpdateStatus;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;

/**
 * Reducer for the card reader state machine. Each transition builds a new state object, carrying
 * over config, reader and settings, and never mutates the old one.
 */
public final class ActionReducer implements TerminalState, ReaderEventHandler {

    private final String tag;
    private final Function0<List<AccessibilityMode>> configs;
    private final Function1<AccessibilityMode, List<ReaderCommand>> commandActions;

    private final Scheduler clock;
    private final Logger logger;
    private final MutableState<ReaderState> stateHolder;

    /**
     * Extends AssertionError, so it is an Error: catch (Exception) blocks do not intercept it.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an Error, thrown by reduceCommand for commands the current state does not accept.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * Maps a reader command onto the next state. States with no branch here throw
     * UnexpectedCommandError, so a new state that can receive commands must be added to this
     * chain.
     */
    private ReaderState reduceCommand(ReaderState before, Container command) {
        ReaderState state = before;

        // Every state before authorization turns an incoming command into
        // TransactionCanceledByReaderState. The transaction is reduced to its details, and the
        // payment method is read from the command.
        if (state instanceof TransactionInitializedState) {
            TransactionInitializedState s = (TransactionInitializedState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof TransactionMessageFromReaderState) {
            TransactionMessageFromReaderState s = (TransactionMessageFromReaderState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof SelectPaymentAppState) {
            SelectPaymentAppState s = (SelectPaymentAppState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof SelectingPaymentAppState) {
            SelectingPaymentAppState s = (SelectingPaymentAppState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof SelectingExtApplicationState) {
            SelectingExtApplicationState s = (SelectingExtApplicationState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof PinEntranceState) {
            // Unlike the pre-PIN branches above, the PIN states do not pass PaymentMethod.Chip
            // explicitly to readPaymentMethod.
            PinEntranceState s = (PinEntranceState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod$default(command, null, 1, null),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof PinEntranceCanceledByReaderState) {
            PinEntranceCanceledByReaderState s = (PinEntranceCanceledByReaderState)state;
            state = new TransactionCanceledByReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getCardInfo(),
                    CommandCodec.readPaymentMethod$default(command, null, 1, null),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getOptions()
            );
        } else if (state instanceof OnlinePinEntranceState) {
            // Commands received during online PIN entry or after the auth batch move to
            // validation, with the flag passed as false.
            OnlinePinEntranceState s = (OnlinePinEntranceState)state;
            state = new TransactionValidatingState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    s.getAuthorization(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false
            );
        } else if (state instanceof OnlinePinEntranceCanceledByReaderState) {
            OnlinePinEntranceCanceledByReaderState s = (OnlinePinEntranceCanceledByReaderState)state;
            state = new TransactionValidatingState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction().getDetails(),
                    s.getAuthorization(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false
            );
        } else if (state instanceof TransactionAuthBatchDoneState) {
            TransactionAuthBatchDoneState s = (TransactionAuthBatchDoneState)state;
            state = new TransactionValidatingState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    s.getAuthorization(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false
            );
        } else if (state instanceof TransactionCancelingState) {
            // Rebuilds the cancelling state with the same reason and request flag. Only the stored
            // command changes, so the latest command replaces any earlier one.
            TransactionCancelingState s = (TransactionCancelingState) state;
            state = new TransactionCancelingState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    s.getCancelReason(),
                    s.isCancelRequested(),
                    command
            );
        } else if (state instanceof TransactionCanceledState) {
            // A command after cancellation finalizes as DeclinedState with no authorization,
            // carrying the cancel reason and the cancelable flag.
            TransactionCanceledState s = (TransactionCanceledState)state;
            state = new DeclinedState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    null,
                    s.getCancelReason(),
                    s.isCancelable()
            );
        } else if (state instanceof TransactionStoppingToSelectAccessibilityModeState) {
            // The reader has stopped, so the accessibility-mode selection opens with the modes and
            // the preselected mode carried over.
            TransactionStoppingToSelectAccessibilityModeState s = (TransactionStoppingToSelectAccessibilityModeState)state;
            state = new SelectingAccessibilityModeState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    s.getModes(),
                    s.getSelectedMode()
            );
        } else if (state instanceof SelectingAccessibilityModeState || state instanceof TransactionValidatingState || state instanceof TransactionValidatedState) {
            // the state stays unchanged
        } else if (state instanceof TransactionAuthRequiredState) {
            // In the auth-required state, only a non-zero command status moves to
            // TransactionAuthCanceledState. The command is stored there, and applyPinEntry later
            // reuses its bytes.
            TransactionAuthRequiredState s = (TransactionAuthRequiredState)state;
            if (command.getStatus() != 0) {
                state = new TransactionAuthCanceledState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction().getDetails(),
                        s.getAuthorization(),
                        command
                );
            } else {
                // A zero-status command is not expected while authorization is pending.
                throw new UnexpectedCommandError(before, command);
            }
        } else {
            throw new UnexpectedCommandError(before, command);
        }

        return state;
    }

    /**
     * Only CardIsRemovedState with a matching transaction id shows the thank-you text. Any other
     * state or id is returned unchanged, without rejectAction.
     */
    private ReaderState reduceSelection(ReaderState before, Action.ShowThankYouMessageAction action) {
        ReaderState state = before;

        if (state instanceof CardIsRemovedState) {
            CardIsRemovedState s = (CardIsRemovedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                state = new ShowingThankYouMessageState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        s.getAuthorization(),
                        s.getResult(),
                        action.getText()
                );
            }
        }

        return state;
    }

    /**
     * Only a zero-status command in TransactionInitializedState produces the UseAnotherCard
     * message. Everything else passes through unchanged.
     */
    private ReaderState applyCardUse(ReaderState before, Container command) {
        ReaderState state = before;
        if (command.getStatus() == 0) {
            if (state instanceof TransactionInitializedState) {
                TransactionInitializedState s = (TransactionInitializedState)state;
                state = new TransactionMessageFromReaderState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                ReaderMessage.Type.UseAnotherCard,
                    s.getCardInfo(),
                    s.getOptions()
                );
            }
        }
        return state;
    }

    /**
     * StartTransaction is accepted from the idle, amount and update states. Each of them discards
     * its own data except config, reader and settings.
     */
    private ReaderState applyResult(ReaderState before, Action.StartTransaction action) {
        ReaderState state = before;

        if (state instanceof ReadyState) {
            ReadyState s = (ReadyState)state;
            state = new TransactionStartedState(s.getConfig(), s.getReader(), s.getSettings(), action.getRequest());
        } else if (state instanceof WaitingForAmountState) {
            WaitingForAmountState s = (WaitingForAmountState)state;
            state = new TransactionStartedState(s.getConfig(), s.getReader(), s.getSettings(), action.getRequest());
        } else if (state instanceof UpdateStartedState) {
            UpdateStartedState s = (UpdateStartedState)state;
            state = new TransactionStartedState(s.getConfig(), s.getReader(), s.getSettings(), action.getRequest());
        } else if (state instanceof UpdateFailedState) {
            UpdateFailedState s = (UpdateFailedState)state;
            state = new TransactionStartedState(s.getConfig(), s.getReader(), s.getSettings(), action.getRequest());
        } else if (state instanceof UpdateBatchState) {
            UpdateBatchState s = (UpdateBatchState)state;
            state = new TransactionStartedState(s.getConfig(), s.getReader(), s.getSettings(), action.getRequest());
        } else if (state instanceof UpdateBatchingState) {
            UpdateBatchingState s = (UpdateBatchingState)state;
            // A StartTransaction received while batching does not interrupt the batch. The request
            // is stored on the new UpdateBatchingState, and applyUpdate starts the transaction
            // once the batch step completes.
            state = new UpdateBatchingState(s.getConfig(), s.getReader(), s.getSettings(), s.getSelection(), action.getRequest());
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * A zero-status insert command sets the InsertCard message. It overwrites whatever message an
     * existing TransactionMessageFromReaderState was showing.
     */
    private ReaderState applyCardInsert(ReaderState before, Container command) {
        ReaderState state = before;

        if (command.getStatus() == 0) {
            if (state instanceof TransactionInitializedState) {
                TransactionInitializedState s = (TransactionInitializedState)state;
                state = new TransactionMessageFromReaderState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        ReaderMessage.Type.InsertCard,
                        s.getCardInfo(),
                        s.getOptions()
                );
            } else if (state instanceof TransactionMessageFromReaderState) {
                TransactionMessageFromReaderState s = (TransactionMessageFromReaderState) state;
                state = new TransactionMessageFromReaderState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        ReaderMessage.Type.InsertCard,
                        s.getCardInfo(),
                        s.getOptions()
                );
            }
        }

        return state;
    }

    /**
     * Only a completed transaction may be stopped, and it then proceeds to fetching battery stats.
     */
    private ReaderState applyFinish(ReaderState before, Action.StopTransactionAction action) {
        ReaderState state = before;

        if (state instanceof TransactionCompletedState) {
            TransactionCompletedState s = (TransactionCompletedState)state;
            state = new FetchingBatteryStatsState(s.getConfig(), s.getSettings(), s.getReader());
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * Returns the state unchanged unless stats is non-null and has the same type as before. Past
     * that check, the reader's update status must be InProgressStatus, and any other status throws
     * an AssertionError.
     */
    private ReaderState applyUpdate(UpdateBatchingState state, Container stats, Container before) {
        ReaderState next = state;

        if (stats != null && stats.getType() == before.getType()) {
            CardReader reader = state.getReader();
            CardUpdateStatus status = reader.getUpdateStatus();

            if (status instanceof UpdateStatus.InProgressStatus) {
                UpdateStatus.InProgressStatus s = (UpdateStatus.InProgressStatus) status;

                List<byte[]> list = kotlin.collections.CollectionsKt.plus(s.getChunks(), before.getBytes());
                status = new UpdateStatus.InProgressStatus(list, s.getPackets(), s.getSession());
                reader = ConnectionSnapshotKt.update$default(reader, null, status, null, 5, null);

                // A StartTransaction that arrived during batching is kept as transactionDetails
                // and starts here. Without one, the reducer falls back to UpdateBatchState.
                if (state.getTransactionDetails() != null) {
                    next = new TransactionStartedState(
                            state.getConfig(),
                            reader,
                            state.getSettings(),
                            state.getTransactionDetails()
                    );
                } else {
                    next = new UpdateBatchState(
                            state.getConfig(),
                            reader,
                            state.getSettings()
                    );
                }
            } else {
                throw new AssertionError("Not expected update state [" + status + "] for current state [" + state + "]");
            }
        }

        return next;
    }

    /**
     * Approval applies only to a validated or signature-collected transaction with the same id. In
     * those states a different id leaves the state unchanged, while other states are rejected.
     */
    private ReaderState applyCardAction(ReaderState before, Action.TransactionApproved action) {
        ReaderState state = before;

        if (state instanceof TransactionValidatedState) {
            TransactionValidatedState s = (TransactionValidatedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                state = new ApprovedState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        s.getAuthorization(),
                        action.getApproval(),
                        s.isValid()
                );
            }
        } else if (state instanceof SignatureCollectedState) {
            SignatureCollectedState s = (SignatureCollectedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                state = new ApprovedState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        s.getAuthorization(),
                        action.getApproval(),
                        s.isValid()
                );
            }
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * Hands the action to the scheduler instead of applying it on the current call stack.
     * applyAction runs when the scheduler invokes the callback.
     */
    private void postAction(final Action action) {
        clock.postImmediately(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                invokeWithoutWith();
                return Unit.INSTANCE;
            }

            public final void invokeWithoutWith() {
                applyAction(ActionReducer.this, action);
            }
        });
    }

    /**
     * An auth-canceled state returns immediately, so the TransactionAuthRequiredState check below
     * never sees a state already rebuilt here. States that do not match, and id mismatches, come
     * back unchanged with no rejection.
     */
    private ReaderState applyPinEntry(ReaderState before, Action.TransactionAuthorizerBatchAction action) {
        ReaderState state = before;

        if (state instanceof TransactionAuthCanceledState) {
            TransactionAuthCanceledState s = (TransactionAuthCanceledState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getPayments())) {
                // The command saved when authorization was canceled supplies the validation bytes,
                // because no new reader command arrives in this path.
                return new TransactionValidatingState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        action.getTransaction(),
                        kotlin.collections.CollectionsKt.listOf(s.getCommand().getBytes()),
                        false
                );
            }
        }

        if (state instanceof TransactionAuthRequiredState) {
            TransactionAuthRequiredState s = (TransactionAuthRequiredState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getPayments())) {
                state = new TransactionAuthBatchState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    action.getTransaction(),
                    action.getId(),
                    kotlin.collections.CollectionsKt.emptyList(),
                    kotlin.collections.CollectionsKt.emptyList()
                );
            }
        }

        return state;
    }

    /**
     * Cancelling accessibility-mode selection resumes the transaction as started, but only when
     * the id matches.
     */
    private ReaderState applyCancel(ReaderState before, Action.CancelAccessibilityModeConfigurationAction action) {
        ReaderState state = before;

        if (state instanceof SelectingAccessibilityModeState) {
            SelectingAccessibilityModeState s = (SelectingAccessibilityModeState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                state = new TransactionStartedState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction()
                );
            }
        }

        return state;
    }

    /**
     * Batch and standby states move to batch-done. Online PIN entry and an already-done batch
     * accept the action without change, so a repeated done action is harmless there.
     */
    private ReaderState applyConfirm(ReaderState before, Action.TransactionAuthorizerBatchDoneAction action) {
        ReaderState state = before;

        if (state instanceof TransactionAuthBatchState) {
            TransactionAuthBatchState s = (TransactionAuthBatchState)state;
            state = new TransactionAuthBatchDoneState(
                s.getConfig(),
                s.getReader(),
                s.getSettings(),
                s.getTransaction(),
                s.getAuthorization()
            );
        } else if (state instanceof TransactionAuthBatchStandbyState) {
            TransactionAuthBatchStandbyState s = (TransactionAuthBatchStandbyState)state;
            state = new TransactionAuthBatchDoneState(
                    s.getConfig(),
                    s.getReader(),
                    s.getSettings(),
                    s.getTransaction(),
                    s.getAuthorization()
            );
        } else if (state instanceof OnlinePinEntranceState) {
            // stays as it is
        } else if (state instanceof TransactionAuthBatchDoneState) {
            // stays as it is
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * A gratuity cancel with a matching id declines the transaction with the action's failure and
     * no authorization. Every other case goes through rejectAction.
     */
    private ReaderState applyRetry(ReaderState before, Action.CancelGratuity action) {
        ReaderState state = before;

        if (state instanceof CancelGratuityRequestedState) {
            CancelGratuityRequestedState s = (CancelGratuityRequestedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                s.getTransaction().getAmount();
                return new DeclinedState(
                        s.getConfig(),
                        s.getReader(),
                        s.getSettings(),
                        s.getTransaction(),
                        null,
                        action.getFailure(),
                        false,
                        64,
                        null
                );
            }
        }

        return rejectAction(state, action);
    }

    /**
     * Handles an authorizer failure for any state that is a ReaderCommandSource with the same
     * transaction id. A mismatched id or any other state leaves the state as it is.
     */
    private ReaderState applyReplace(ReaderState before, Action.TransactionAuthorizerFailedAction action) {
        ReaderState state = before;

        if (state instanceof ReaderCommandSource) {
            ReaderCommandSource s = (ReaderCommandSource)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                // Declines right away only when authorization was required or already canceled.
                // These branches keep the authorization and attach the error.
                if ((state instanceof TransactionAuthRequiredState && ((TransactionAuthRequiredState)state).isAuthRequired()) ||
                        state instanceof TransactionAuthCanceledState) {
                    state = new DeclinedState(
                            s.getConfig(),
                            s.getReader(),
                            s.getSettings(),
                            s.getTransaction(),
                            s.getAuthorization(),
                            action.getError(),
                            false,
                            64,
                            null
                    );
                } else {
                    // Otherwise the transaction goes through cancelling first. cancelRequested is
                    // true and the command is null, and reduceCommand records the reader's reply
                    // on this state later.
                    state = new TransactionCancelingState(
                            s.getConfig(),
                            s.getReader(),
                            s.getSettings(),
                            s.getTransaction(),
                            action.getError(),
                            true,
                            null
                    );
                }
            }
        }

        return state;
    }
}
