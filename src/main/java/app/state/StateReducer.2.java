package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.CardPresence;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.mirivo.ReaderCommand;
import app.mirivo.ReaderCommandState;
import app.emv.UpdateResult;
import logging.Logger;
import app.payment.GratuityStatus;
import app.payment.PaymentState;
import app.reader.config.ConfigurationState;
import app.reader2.ReconnectCommand;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import gratuity.Gratuity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;

public final class StateReducer implements TerminalState {

    private final ServiceLister transport;
    private final String sessionId;
    private final Scheduler clock;
    private final ConnectionStateHolder channel;
    private final Logger logger;
    private final MutableState<ReaderState> stateStore;
    private final ShortSequence commandQueue;
    private final ObservableState<ReaderState> stateFlow;
    private final ValueListener<ConnectionStateHolder.ConnectionState> eventFlow;

    /**
     * Extends AssertionError, so a catch of Exception will not stop it; it propagates out of the
     * state update unless Error or Throwable is caught.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    public static final class UnsupportedCommandError extends AssertionError {
        public UnsupportedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * An action for a different transaction id falls through to failIfUnsupported and can throw,
     * rather than being ignored.
     */
    private final ReaderState transitionOnMatch(ReaderState target, Action.FailInstallment action) {
        if (target instanceof BaseState.HasGratuityValueState) {
            BaseState.HasGratuityValueState s = (BaseState.HasGratuityValueState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.DeclinedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), null, action.getReason(), false, 64, null);
            }
        }
        if (target instanceof BaseState.WaitingForInstallmentState) {
            BaseState.WaitingForInstallmentState s = (BaseState.WaitingForInstallmentState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.DeclinedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), null, action.getReason(), false, 64, null);
            }
        }
        return failIfUnsupported(target, action);
    }

    /**
     * The transaction held in the state is replaced by the one in the action, and the reader
     * message is not carried into the initialized state.
     */
    private final ReaderState applyFieldUpdate(ReaderState target, Action.Pick action) {
        if (target instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState s = (BaseState.TransactionMessageFromReaderState) target;
            return new BaseState.TransactionInitializedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), action.getTransaction(), s.getAuthInfo(), s.getSignatures());
        }
        return target;
    }

    /**
     * The finished state keeps only the device plus the result, data and error from the action;
     * the snapshot and configuration are not carried over.
     */
    private final ReaderState applyOnEntry(ReaderState target, Action.FinishConfigurationCommand action) {
        if (target instanceof BaseState.ConfigurationResultState) {
            BaseState.ConfigurationResultState s = (BaseState.ConfigurationResultState) target;
            return new BaseState.ConfigurationCommunicationFinishedState(s.getDevice(), action.getResult(), action.getData(), action.getError());
        }
        return target;
    }

    /**
     * Only a state holding a gratuity value can move to the installment message, and only for its
     * own transaction id.
     */
    private final ReaderState applyConditionalTransition(ReaderState target, Action.Flip action) {
        if (target instanceof BaseState.HasGratuityValueState) {
            BaseState.HasGratuityValueState s = (BaseState.HasGratuityValueState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.ShowingWaitingForInstallmentMessageState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), action.getMessage(), action.getInstallments(), null);
            }
        }
        return failIfUnsupported(target, action);
    }

    /**
     * A mismatched id or another state is ignored here and leaves the state unchanged; it never
     * throws.
     */
    private final ReaderState applyTransitionOnMatch(ReaderState target, Action.GetCardStatus action) {
        if (target instanceof BaseState.ApprovedMessageShownState) {
            BaseState.ApprovedMessageShownState s = (BaseState.ApprovedMessageShownState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.WaitingCardStatusState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), s.getCard(), s.getEntryMode());
            }
        }
        return target;
    }

    /**
     * No transaction id check: any state holding descriptors accepts this action. Building the
     * response command takes a sequence value from commandQueue.
     */
    private final ReaderState handleTimeoutAction(ReaderState target, Action.Connect2 action) {
        if (target instanceof BaseState.HasDescriptorsState) {
            BaseState.HasDescriptorsState s = (BaseState.HasDescriptorsState) target;
            return new BaseState.TransactionInitializingState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), s.getAuthInfo(), action.getTransactionData(), CommandCodec.buildResponseCommand(action.getCommand(), commandQueue.next()), null, 128, null);
        }
        return failIfUnsupported(target, action);
    }

    /**
     * Rule shared by most handlers: in the disconnecting, disconnected, attached-to-transport and
     * connecting states an unsupported action leaves the state unchanged; in every other state it
     * throws UnsupportedActionError out of the reducer.
     */
    private final ReaderState failIfUnsupported(ReaderState target, Action action) {
        if (isIdleState(target)) {
            throw new UnsupportedActionError(target, action);
        }
        return target;
    }

    /**
     * Static entry point to the private applyAction; returns whatever stateStore.update returns.
     */
    public static final boolean dispatchAction(StateReducer receiver, Action action) {
        return receiver.applyAction(action);
    }

    /**
     * Unlike the installment handlers, this declines without comparing transaction ids.
     */
    private final ReaderState applyCommandSuccess(ReaderState target, Action.Disconnect2 action) {
        if (target instanceof BaseState.HasDescriptorsState) {
            BaseState.HasDescriptorsState s = (BaseState.HasDescriptorsState) target;
            return new BaseState.DeclinedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), null, action.getReason(), false, 64, null);
        }
        if (target instanceof BaseState.TransactionInitializationFailedState) {
            BaseState.TransactionInitializationFailedState s = (BaseState.TransactionInitializationFailedState) target;
            return new BaseState.DeclinedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), null, action.getReason(), false, 64, null);
        }
        return failIfUnsupported(target, action);
    }

    /**
     * Static route to emitCommand, used by applyCommandIfAllowed to send a forwarded command.
     */
    public static final void emitState(StateReducer receiver, ReaderEvent command) {
        receiver.emitCommand(command);
    }

    /**
     * Always returns InvalidState, whatever the current state or the action.
     */
    private final ReaderState resetToIdle(ReaderState target, Action.InvalidTransport action) {
        return BaseState.InvalidState.INSTANCE;
    }

    /**
     * Static route to the logger field, used by the command drop messages and the transition log.
     */
    public static final Logger getLogger(StateReducer receiver) {
        return receiver.logger;
    }

    /**
     * Only the ready, approved-message and remove-card states can move to CardIsRemovedState, and
     * only for the same transaction id. Everything else, including a mismatched id, leaves the
     * state unchanged.
     */
    private final ReaderState applyReadyTransition(ReaderState target, Action.Redo action) {
        if (target instanceof BaseState.ReadyState) {
            BaseState.ReadyState s = (BaseState.ReadyState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), s.getCard(), s.getEntryMode());
            }
        } else if (target instanceof BaseState.ApprovedMessageShownState) {
            BaseState.ApprovedMessageShownState s = (BaseState.ApprovedMessageShownState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), s.getCard(), s.getEntryMode());
            }
        } else if (target instanceof BaseState.RemoveCardMessageShownState) {
            BaseState.RemoveCardMessageShownState s = (BaseState.RemoveCardMessageShownState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.CardIsRemovedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), s.getCard(), s.getEntryMode());
            }
        }
        return target;
    }

    // Forwards the command only when the current state is the one it belongs to; otherwise it is dropped.
    private final ReaderState applyCommandIfAllowed(ReaderState target, Action.Request action) {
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
            if (!(target instanceof BaseState.TerminalDataState)) {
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
        // Sending happens inside the reducer, so it runs as part of the state update.
        emitState(this, pending);
        return target;
    }

    private final void emitCommand(ReaderEvent event) {
        // Every send takes the next value from commandQueue. The response commands built in the
        // reducer take from the same sequence.
        channel.dispatch(new ConnectionStateHolder.ConnectionAction.Send(CommandCodec.toApduCommand(event, commandQueue.next()), false, 2, null));
    }

    /**
     * Authorization starts only from the reader-confirmed state with the same transaction id;
     * anything else goes through failIfUnsupported.
     */
    private final ReaderState applyAuthRequest(ReaderState target, Action.RequestAuth action) {
        if (target instanceof BaseState.TransactionConfirmedByReaderState) {
            BaseState.TransactionConfirmedByReaderState s = (BaseState.TransactionConfirmedByReaderState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.AuthorizingState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), action.getAuthorization(), action.getReason(), false, 64, null);
            }
        }
        return failIfUnsupported(target, action);
    }

    // True for every state except the disconnecting, disconnected, attached-to-transport and connecting ones.
    private final boolean isIdleState(ReaderState state) {
        // Despite the name, a true result here is what makes failIfUnsupported throw, so the four
        // listed states are the only ones where an unexpected action is quietly ignored.
        return !((((state instanceof BaseState.DisconnectingState) || (state instanceof BaseState.DisconnectedState)) || (state instanceof BaseState.AttachedToTransportState)) || (state instanceof BaseState.ConnectingState));
    }

    private final ReaderState applyCardTransaction(ReaderState target, Action.Rename action) {
        if (target instanceof PaymentState) {
            PaymentState s = (PaymentState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransaction().getId())) {
                // Any gratuity other than Total or Extra goes straight to
                // GratuityProvidedDefaultState from any payment state with the same transaction
                // id, without a response command.
                if (!(action.getGratuity() instanceof Gratuity.Total) && !(action.getGratuity() instanceof Gratuity.Extra)) {
                    return new BaseState.GratuityProvidedDefaultState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), action.getGratuity(), action.getAmount(), action.getCurrency());
                }
                if (target instanceof BaseState.TransactionStartedState) {
                    // The new state carries the transaction from the action, not the one held by
                    // the current state.
                    return new BaseState.WaitingForGratuityState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), action.getTransaction(), action.getGratuity(), action.getAmount(), action.getCurrency(), CommandCodec.buildResponseCommand(action.getCommand(), commandQueue.next()));
                }
                if (target instanceof BaseState.GratuityErrorMessageShownState) {
                    return new BaseState.WaitingForGratuityState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), action.getTransaction(), action.getGratuity(), action.getAmount(), action.getCurrency(), CommandCodec.buildResponseCommand(action.getCommand(), commandQueue.next()));
                }
                // With a Total or Extra gratuity, a declined, finished or pending payment stays as
                // it is. Any other payment state goes through failIfUnsupported and may throw.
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
        // A transaction id that differs from the current one, or a state that is not a payment
        // state, leaves the state unchanged without error.
        return target;
    }

    /**
     * Validation starts only from the reader-canceled state with the same transaction id; anything
     * else goes through failIfUnsupported.
     */
    private final ReaderState applyValidationTransition(ReaderState target, Action.Fetch action) {
        if (target instanceof BaseState.TransactionCanceledByReaderState) {
            BaseState.TransactionCanceledByReaderState s = (BaseState.TransactionCanceledByReaderState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.TransactionValidatingState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), action.getResult(), action.getReason(), false);
            }
        }
        return failIfUnsupported(target, action);
    }

    private final ReaderState applyCompletion(ReaderState target, Container command) {
        if (target instanceof BaseState.WaitingForGratuityState) {
            GratuityStatus status;
            // The ATC is read only when the status is 0; every other status stores 0 as the ATC.
            // For example, status 9 gives Timeout with ATC 0.
            long atc = command.getStatus() == 0 ? CommandCodec.readAtcValue(command) : 0L;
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
                // Any status other than 0, 9 or 18 maps to GeneralError.
                default:
                    status = GratuityStatus.GeneralError;
                    break;
            }
            target = new BaseState.GratuityProvidedState(((BaseState.WaitingForGratuityState) target).getDevice(), ((BaseState.WaitingForGratuityState) target).getSnapshot(), ((BaseState.WaitingForGratuityState) target).getConfiguration(), ((BaseState.WaitingForGratuityState) target).getTransaction(), ((BaseState.WaitingForGratuityState) target).getGratuity(), ((BaseState.WaitingForGratuityState) target).getAmount(), ((BaseState.WaitingForGratuityState) target).getCurrency(), atc, status);
        } else if (target instanceof BaseState.CancelingGratuityState) {
            target = new BaseState.DeclinedState(((BaseState.CancelingGratuityState) target).getDevice(), ((BaseState.CancelingGratuityState) target).getSnapshot(), ((BaseState.CancelingGratuityState) target).getConfiguration(), ((BaseState.CancelingGratuityState) target).getTransaction(), null, ((BaseState.CancelingGratuityState) target).getGratuityInfo(), false, 64, null);
        }
        return target;
    }

    /**
     * The batch and command states are matched before the validity check, so their handlers also
     * receive invalid responses. The order of these checks decides which handler wins if a state
     * belongs to more than one of these types.
     */
    private final ReaderState dispatchTransition(ReaderState target, Action.Confirm action) {
        if (target instanceof BaseState.ConfigurationBatchState) {
            return handleConfigurationBatch((BaseState.ConfigurationBatchState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TerminalDataState) {
            return handleTerminalData((BaseState.TerminalDataState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof ReaderCommandState) {
            return handleReaderCommand((ReaderCommandState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TransactionAuthBatchState) {
            return advanceLoadingState((BaseState.TransactionAuthBatchState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TransactionAuthBatchRetryState) {
            return retryLoadingState((BaseState.TransactionAuthBatchRetryState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.TransactionAuthBatchWaitingState) {
            return startLoadingState((BaseState.TransactionAuthBatchWaitingState) target, action.getRequest(), action.getResponse());
        }
        if (target instanceof BaseState.UpdateBatchingState) {
            return applyUpdate((BaseState.UpdateBatchingState) target, action.getRequest(), action.getResponse());
        }
        // Only reached by states outside the batch and command families; an invalid response here
        // always moves to DisconnectingState, whatever the current state.
        if (!action.getResponse().isValid()) {
            logger.debug(Intrinsics.stringPlus("Not valid command received: ", action.getResponse()));
            return BaseState.DisconnectingState.INSTANCE;
        }
        ReaderState result;
        switch (action.getResponse().getCode()) {
            case 257:
                result = applyCompletionResponse(target, action.getResponse());
                break;
            case 258:
                result = applyCardPresence(target, action.getResponse());
                break;
            case 1025:
                result = applyOnlineResult(target, action.getResponse());
                break;
            case 1027:
                result = applyCommandClosed(target, action.getResponse());
                break;
            case 1029:
                result = applyCompletion(target, action.getResponse());
                break;
            case 1153:
                result = applyCommandTimeout(target, action.getResponse());
                break;
            case 1154:
                result = applyCommandPresent(target, action.getResponse());
                break;
            case 1155:
                result = applyCompletionNotice(target, action.getResponse());
                break;
            case 1178:
                result = applyCommandOpen(target, action.getResponse());
                break;
            case 1180:
                result = applyCommandState(target, action.getResponse());
                break;
            case 1183:
                result = applyByteCommand(target, action.getResponse());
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
                result = applyUseAnother(target, action.getResponse());
                break;
            case 33186:
                result = applyInsertCard(target, action.getResponse());
                break;
            case 33431:
                result = applyOnlineFlag(target, true);
                break;
            case 33432:
                result = applyOnlineFlag(target, false);
                break;
            default:
                // An unrecognised response code is logged and leaves the state unchanged; it is
                // not treated as an error.
                logger.debug(Intrinsics.stringPlus("Unknown command: ", action.getResponse()));
                result = target;
                break;
        }
        return result;
    }

    /**
     * Only the snapshot's card presence changes; every other field is copied unchanged. States not
     * listed here ignore the card event.
     */
    private final ReaderState applyCommandToRequest(ReaderState target, CardPresence command) {
        if (target instanceof BaseState.ConnectedState) {
            target = new BaseState.ConnectedState(((BaseState.ConnectedState) target).getDevice(), ConnectionSnapshotKt.copyWithCommand$default(((BaseState.ConnectedState) target).getSnapshot(), command, null, null, 6, null), ((BaseState.ConnectedState) target).getConfiguration());
        } else if (target instanceof BaseState.WaitingForAmountState) {
            target = new BaseState.WaitingForAmountState(((BaseState.WaitingForAmountState) target).getDevice(), ConnectionSnapshotKt.copyWithCommand$default(((BaseState.WaitingForAmountState) target).getSnapshot(), command, null, null, 6, null), ((BaseState.WaitingForAmountState) target).getConfiguration());
        } else if (target instanceof BaseState.TransactionInitializingAltState) {
            target = new BaseState.TransactionInitializingAltState(((BaseState.TransactionInitializingAltState) target).getDevice(), ConnectionSnapshotKt.copyWithCommand$default(((BaseState.TransactionInitializingAltState) target).getSnapshot(), command, null, null, 6, null), ((BaseState.TransactionInitializingAltState) target).getConfiguration(), ((BaseState.TransactionInitializingAltState) target).getTransaction(), ((BaseState.TransactionInitializingAltState) target).getAuthInfo(), ((BaseState.TransactionInitializingAltState) target).getSignatures(), ((BaseState.TransactionInitializingAltState) target).getDetails(), ((BaseState.TransactionInitializingAltState) target).getOptions());
        } else if (target instanceof BaseState.TransactionInitializedState) {
            target = new BaseState.TransactionInitializedState(((BaseState.TransactionInitializedState) target).getDevice(), ConnectionSnapshotKt.copyWithCommand$default(((BaseState.TransactionInitializedState) target).getSnapshot(), command, null, null, 6, null), ((BaseState.TransactionInitializedState) target).getConfiguration(), ((BaseState.TransactionInitializedState) target).getTransaction(), ((BaseState.TransactionInitializedState) target).getAuthInfo(), ((BaseState.TransactionInitializedState) target).getSignatures());
        } else if (target instanceof BaseState.TransactionMessageFromReaderState) {
            target = new BaseState.TransactionMessageFromReaderState(((BaseState.TransactionMessageFromReaderState) target).getDevice(), ConnectionSnapshotKt.copyWithCommand$default(((BaseState.TransactionMessageFromReaderState) target).getSnapshot(), command, null, null, 6, null), ((BaseState.TransactionMessageFromReaderState) target).getConfiguration(), ((BaseState.TransactionMessageFromReaderState) target).getTransaction(), ((BaseState.TransactionMessageFromReaderState) target).getMessage(), ((BaseState.TransactionMessageFromReaderState) target).getAuthInfo(), ((BaseState.TransactionMessageFromReaderState) target).getSignatures());
        }
        return target;
    }

    /**
     * A selection for another transaction, or in any other state, goes through failIfUnsupported
     * and may throw.
     */
    private final ReaderState applyInstallmentSelected(ReaderState target, Action.Drop action) {
        if (target instanceof BaseState.WaitingForInstallmentState) {
            BaseState.WaitingForInstallmentState s = (BaseState.WaitingForInstallmentState) target;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.InstallmentSelectedState(s.getDevice(), s.getSnapshot(), s.getConfiguration(), s.getTransaction(), action.getInstallment());
            }
        }
        return failIfUnsupported(target, action);
    }

    // Runs the reducer on the stored state and logs every transition.
    private final boolean applyAction(final Action action) {
        return stateStore.update(new Function1<ReaderState, ReaderState>() {
            @Override
            public final ReaderState invoke(ReaderState state) {
                ReaderState newState = StateReducer.this.reduce(state, action);
                getLogger(StateReducer.this).debug("State: " + state + " -> " + newState + ". Action: " + action);
                return newState;
            }
        });
    }

}
