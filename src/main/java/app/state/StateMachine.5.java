package app.state;

import app.bluetooth.ServiceLister;
import app.card.CardOutcome;
import app.cardreader.CardPresence;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderState;
import app.details.ReaderDetails;
import app.payment.CvmOutcome;
import app.payment.PaymentState;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import app.transaction.TransactionState;
import emv.apdu.Container;
import emv.apdu.Containers;
import emv.apdu.DeviceInfo;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import logging.Logger;
import threads.Scheduler;

// Turns reader commands and actions into the next terminal state.
public final class StateMachine implements TerminalState {
    private final ServiceLister context;
    private final String name;
    private final DeviceColor config;
    private final Scheduler clock;
    private final ReaderController effectRunner;
    private final Logger logger;
    /**
     * Supplies the number passed to Containers.encode for each transaction result.
     */
    private final ShortSequence counters;
    private final MutableState<ReaderState> stateFlow;
    private final ObservableState<ReaderState> stateFlow2;
    private final ValueListener<ReaderController.ReaderState> effectQueue;

    /**
     * Both errors extend AssertionError, which is an Error, so a catch of Exception does not stop
     * them.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * Pairing proceeds from started to challenge, then response, then paired. A pairing command in
     * any other state is ignored, and its status is not looked at.
     */
    private final ReaderState handlePairingChallenge(ReaderState state, Container command) {
        if (!(state instanceof BaseState.PairingStartedState)) {
            return state;
        }
        if (command.getStatus() != 0) {
            return BaseState.PairingErrorState.INSTANCE;
        }
        // The bytes are copied into an array sized by getDataLength(). The sequence must not yield
        // more bytes than that, or the store throws ArrayIndexOutOfBoundsException. If it yields
        // fewer, the array ends in zero bytes.
        Sequence<Byte> data = command.getData();
        byte[] bytes = new byte[command.getDataLength()];
        int index = 0;
        for (Iterator<Byte> iterator = data.iterator(); iterator.hasNext();) {
            Object value = iterator.next();
            int nextIndex = index + 1;
            // The index goes negative only if it passes Integer.MAX_VALUE, and then the copy stops
            // with an exception rather than writing at a wrong position.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            bytes[index] = ((Number) value).byteValue();
            index = nextIndex;
        }
        return new BaseState.PairingChallengeState(bytes);
    }

    /**
     * A result only counts when the state is a TransactionState with the same transaction id. A
     * result for another transaction, or one arriving outside a transaction, is ignored without an
     * error.
     */
    private final ReaderState onTransactionResult(ReaderState state, Action.TransactionResultReceived action) {
        if (state instanceof TransactionState) {
            TransactionState transactionState = (TransactionState) state;
            if (Intrinsics.areEqual(transactionState.getTransaction().getId(), action.getTransaction().getId())) {
                // Any outcome other than Approved or Declined moves to online processing, whatever
                // the current transaction state is.
                if (!(action.getOutcome() instanceof CardOutcome.Approved) && !(action.getOutcome() instanceof CardOutcome.Declined)) {
                    return new BaseState.OnlineProcessingState(transactionState.getSession(), transactionState.getAccount(),
                            transactionState.getCardInfo(), transactionState.getTransaction(), action.getOutcome(),
                            action.getResponse(), action.getAuthorization());
                }
                // The counter advances only when a result is encoded here. Ignored or rejected
                // results leave the numbering untouched.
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
     * A failing status leaves the state as it is here, whereas most handlers move to an error
     * state.
     */
    private final ReaderState handleCvmRequired(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return state;
        }
        if (state instanceof BaseState.CardReadState) {
            BaseState.CardReadState cardRead = (BaseState.CardReadState) state;
            state = new BaseState.CvmState(cardRead.getSession(), cardRead.getAccount(), cardRead.getCardInfo(),
                    cardRead.getTransaction(), CvmOutcome.Status.OnDeviceCVMRequired, cardRead.getRequest(),
                    cardRead.getCallback());
        } else if (state instanceof BaseState.CvmState) {
            BaseState.CvmState cvmState = (BaseState.CvmState) state;
            CvmOutcome.Status current = cvmState.getCvmStatus();
            CvmOutcome.Status required = CvmOutcome.Status.OnDeviceCVMRequired;
            // A CvmState that already requires on-device CVM is returned as the same instance.
            if (current != required) {
                state = new BaseState.CvmState(cvmState.getSession(), cvmState.getAccount(), cvmState.getCardInfo(),
                        cvmState.getTransaction(), required, cvmState.getRequest(), cvmState.getCallback());
            }
        }
        return state;
    }

    /**
     * A verification for a different transaction id is rejected in the same way as one that
     * arrives in the wrong state.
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
        // A failing status means ReaderInfoErrorState whatever the current state is.
        if (command.getStatus() != 0) {
            return BaseState.ReaderInfoErrorState.INSTANCE;
        }
        DeviceInfo info = Containers.toDeviceInfo(command);
        // Serial number, features and firmware version must all be present. If any one is missing,
        // the result is the error state, even outside the reader info states.
        if (info.getSerialNumber() != null && info.getFeatures() != null && info.getFirmwareVersion() != null) {
            if (state instanceof BaseState.AwaitingReaderInfoState) {
                ReaderCapabilities capabilities = new ReaderCapabilities(info.getFeatures().hasChip(),
                        info.getFeatures().hasSwipe(), true, info.getFeatures().hasContactless(), false);
                CardReaderInfo readerInfo = new CardReaderInfo(MirivoModel.MirivoV2, name, config, info.getSerialNumber(),
                        capabilities, info.getFirmwareVersion());
                state = new BaseState.ReaderConnectedState(readerInfo);
            } else if (state instanceof BaseState.RefreshingReaderInfoState) {
                BaseState.RefreshingReaderInfoState refreshing = (BaseState.RefreshingReaderInfoState) state;
                // On a refresh only the battery level from the reader is taken into the details.
                // The other details are kept.
                state = new BaseState.ReaderInfoRefreshedState(refreshing.getSession(), refreshing.getCardInfo(),
                        ReaderDetails.copy$default(refreshing.getDetails(), null, null, info.getBatteryLevel(), 3, null));
            }
            // Complete reader info in any other state leaves that state unchanged.
            return state;
        }
        return BaseState.ReaderInfoErrorState.INSTANCE;
    }

    /**
     * Batch states are checked before the validity check and the id switch, so while a batch is
     * open every command, valid or not, goes to its batch handler. Moving the validity check above
     * these branches would send partial batch commands to ErrorState.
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
            // An unknown id is logged and leaves the state as it is. An invalid command moves to
            // ErrorState instead.
            default:
                logger.error(Intrinsics.stringPlus("Unknown command received: ", action.getCommand()));
                return state;
        }
        // Only the three card presence ids reach this line. Every other case returns from inside
        // the switch.
        return applyCardStatus(state, presence);
    }

    /**
     * The confirmation completes pairing only after a response state. A failing status means
     * PairingErrorState.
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
     * A signature for a different transaction id is rejected, even while a signature is awaited.
     */
    private final ReaderState onSignatureReceived(ReaderState state, Action.SignatureReceived action) {
        if (state instanceof BaseState.AwaitingSignatureState) {
            BaseState.AwaitingSignatureState awaiting = (BaseState.AwaitingSignatureState) state;
            if (Intrinsics.areEqual(awaiting.getTransaction().getId(), action.getTransactionId())) {
                return new BaseState.SignatureState(awaiting.getSession(), awaiting.getAccount(), awaiting.getCardInfo(),
                        awaiting.getTransaction(), action.getSignature());
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * A failing status means ErrorState before any state is looked at. A successful status turns
     * each requested state into its accepted or pending counterpart, and other states stay
     * unchanged.
     */
    private final ReaderState handleAbort(ReaderState state, Container command) {
        if (command.getStatus() != 0) {
            return BaseState.ErrorState.INSTANCE;
        }
        ReaderState next;
        if (state instanceof BaseState.UpdateRequestedState) {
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
            // When an error message is present, the card removal ends as a decline. Without one,
            // it ends as an interruption that keeps the reason and card data.
            next = requested.getErrorMessage() != null
                    ? new BaseState.DeclinedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                            requested.getTransaction(), null, requested.getErrorMessage(), false, 64, null)
                    : new BaseState.InterruptedState(requested.getSession(), requested.getAccount(), requested.getCardInfo(),
                            requested.getTransaction(), requested.getReason(), requested.getCardData());
        } else if (state instanceof BaseState.SignatureRequestedState) {
            BaseState.SignatureRequestedState requested = (BaseState.SignatureRequestedState) state;
            // The test is the reverse of the card removal branch: no error message leads on to
            // awaiting a signature.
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
            next = state;
        }
        return next;
    }

    /**
     * Restart is allowed only from RestartRequiredState. The reason from the action is carried
     * into RestartingState.
     */
    private final ReaderState onRestart(ReaderState state, Action.Restart action) {
        return state instanceof BaseState.RestartRequiredState ? new BaseState.RestartingState(action.getReason())
                : rejectUnsupportedAction(state, action);
    }

    private final ReaderState updatePaymentBatch(PaymentState state, Container previous, Container command) {
        TransactionState next = state;
        // Only a command that continues the previous one's batch is merged into the state.
        if (previous != null && previous.getBatchId() == command.getBatchId()) {
            if (state instanceof BaseState.ReceivingPaymentDataState) {
                BaseState.ReceivingPaymentDataState receiving = (BaseState.ReceivingPaymentDataState) state;
                next = new BaseState.ReceivingPaymentDataState(state.getSession(), state.getAccount(), state.getCardInfo(),
                        state.getTransaction(), receiving.getInfo(), CollectionsKt.plus(receiving.getChunks(), command.getPayload()));
            } else if (state instanceof BaseState.PaymentFailingState) {
                // The failing state waits for a follow-up command in the same batch before it
                // becomes a decline.
                next = new BaseState.DeclinedState(state.getSession(), state.getAccount(), state.getCardInfo(),
                        state.getTransaction(), null, ((BaseState.PaymentFailingState) state).getErrorMessage(), false, 64, null);
            }
        }
        return next;
    }

    /**
     * A confirmation for another transaction, or one in a state that cannot confirm, leaves the
     * state unchanged rather than being rejected.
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

    private final ReaderState updateDescriptorBatch(BaseState.FetchUpdateDescriptorsBatchState state, Container previous, Container command) {
        // Chunks are appended in the order the commands arrive. A command from a different batch,
        // or with no previous command, leaves the state unchanged.
        return previous != null && previous.getBatchId() == command.getBatchId()
                ? new BaseState.FetchUpdateDescriptorsBatchState(state.getSession(), state.getCardInfo(), state.getDescriptor(),
                        CollectionsKt.plus(state.getChunks(), command.getPayload()), state.getCallback())
                : state;
    }

    private final ReaderState onPairingDataReceived(ReaderState state, Action.PairingDataReceived action) {
        if (state instanceof BaseState.AwaitingPairingDataState) {
            return new BaseState.PairingDataState(action.getData());
        }
        // The data is handed to the effect runner before the state moves on, so the reader gets it
        // while the machine waits for reader info.
        if (state instanceof BaseState.KeyExchangedState) {
            effectRunner.dispatch(new ReaderController.Effect.Send(action.getData()));
            state = BaseState.AwaitingReaderInfoState.INSTANCE;
        }
        // Pairing data in any other state is ignored.
        return state;
    }

    /**
     * A key exchange command outside KeyExchangeState is ignored. A failing status ends pairing
     * with PairingErrorState.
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
     * An update is accepted only after completion or after a signature, and only for the same
     * transaction id. Anything else is rejected.
     */
    private final ReaderState onTransactionUpdated(ReaderState state, Action.TransactionUpdated action) {
        if (state instanceof BaseState.TransactionCompletedState) {
            BaseState.TransactionCompletedState completed = (BaseState.TransactionCompletedState) state;
            if (Intrinsics.areEqual(completed.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionUpdatedState(completed.getSession(), completed.getAccount(),
                        completed.getCardInfo(), action.getTransaction());
            }
        }
        if (state instanceof BaseState.SignatureState) {
            BaseState.SignatureState signature = (BaseState.SignatureState) state;
            if (Intrinsics.areEqual(signature.getTransaction().getId(), action.getTransaction().getId())) {
                return new BaseState.TransactionUpdatedState(signature.getSession(), signature.getAccount(),
                        signature.getCardInfo(), action.getTransaction());
            }
        }
        return rejectUnsupportedAction(state, action);
    }

    /**
     * Unlike the pairing handlers, this one throws when the state does not match, instead of
     * ignoring the command.
     */
    private final ReaderState handleTransactionStarted(ReaderState state, Container command) {
        if (!(state instanceof BaseState.TransactionStartingState)) {
            throw new UnexpectedCommandError(state, command);
        }
        // A failing status is checked before the stored error message, so a failed start becomes
        // TransactionStartFailedState even when an error message is set.
        if (command.getStatus() != 0) {
            BaseState.TransactionStartingState starting = (BaseState.TransactionStartingState) state;
            return new BaseState.TransactionStartFailedState(starting.getSession(), starting.getAccount(),
                    starting.getCardInfo(), starting.getTransaction());
        }
        BaseState.TransactionStartingState starting = (BaseState.TransactionStartingState) state;
        // An error message already held by the starting state turns a successful start into a
        // rejection, so no card read begins.
        if (starting.getErrorMessage() != null) {
            return new BaseState.TransactionRejectedState(starting.getSession(), starting.getAccount(), starting.getCardInfo(),
                    starting.getTransaction(), starting.getErrorMessage(), false, null, 64, null);
        }
        return new BaseState.CardReadState(starting.getSession(), starting.getAccount(), starting.getCardInfo(),
                starting.getTransaction(), starting.getRequest(), starting.getCallback());
    }

    /**
     * Completion is accepted from processing, pending result or online processing when the
     * transaction id matches. Anything else is rejected.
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
        // getDataLength() bytes.
        Sequence<Byte> data = command.getData();
        byte[] bytes = new byte[command.getDataLength()];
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
}
