package app.card.session;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.CardReader;
import app.cardreader.ReaderState;
import app.cardreader.TouchArea;
import app.emv.UpdateStatus;
import app.payment.PaymentState;
import app.payment.ReaderEvents;
import app.state.TerminalState;
import app.state.TerminalState.State.*;
import app.update.FirmwareUpdater;
import emv.apdu.Container;
import printer.link.ConnectionSnapshotKt;
import java.util.List;

// Moves the reader state machine on in response to actions.
public final class ActionReducer implements TerminalState, AccessibilityOptionsSource {
    private final ConnectionChannel connectionChannel;

    private final String tag;

    private final app.state2.MutableState<ReaderState> stateHolder;

    private final app.state2.ValueListener<ConnectionChannel.ConnectionState> effects;

    private final threads.Scheduler clock;

    private final logging.Logger subscriptions;

    private final kotlin.jvm.functions.Function0<List<AccessibilityMode>> accessibilityModes;

    private final kotlin.jvm.functions.Function1<AccessibilityMode, List<TouchArea>> touchAreasForMode;

    /**
     * Extends AssertionError, so it is an Error and passes through catch blocks written for
     * Exception.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an AssertionError, so catch blocks for Exception do not stop it.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * Cancels the transaction the action names. Non-payment states, payments with a different
     * transaction id and payment states not listed below come back unchanged. Some states end in
     * DeclinedState or TransactionCancelingState. Message, gratuity-error and initializing states
     * keep their type and only gain the failure. PIN and signature states move to their own
     * canceled-by-app states without the failure.
     */
    private final ReaderState applyCompletion(
            ReaderState state, Action.CancelTransaction action) {
        if (!(state instanceof PaymentState)) return state;
        PaymentState base = (PaymentState) state;
        if (!(kotlin.jvm.internal.Intrinsics.areEqual(base.getTransaction().getId(), action.getId()))) return state;
        // The chain is checked top to bottom and the first matching type wins, so if one of these
        // types extends another, the subtype must stay above it.
        if (state instanceof TransactionStartedState) {
            state = new DeclinedState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    null, action.getFailure(), true);
        } else if (state instanceof ShowingWaitingForInstallmentMessageState) {
            ShowingWaitingForInstallmentMessageState s =
                    (ShowingWaitingForInstallmentMessageState) state;
            state = new ShowingWaitingForInstallmentMessageState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getInstallments(), s.getDisplayMessage(), action.getFailure());
        } else if (state instanceof WaitingForInstallmentState) {
            state = new DeclinedState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(), null,
                    action.getFailure(), false, 64, null);
        } else if (state instanceof WaitingForGratuityState) {
            WaitingForGratuityState s = (WaitingForGratuityState) state;
            state = new CancelGratuityRequestedState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getCurrency(), s.getPercentage(), s.isEnabled(), action.getFailure());
        } else if (state instanceof ShowingGratuityErrorMessageState) {
            ShowingGratuityErrorMessageState s =
                    (ShowingGratuityErrorMessageState) state;
            state = new ShowingGratuityErrorMessageState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getCurrency(), s.getPercentage(), s.isEnabled(), s.getGratuityError(),
                    s.getDisplayMessage(), action.getFailure());
        } else if (state instanceof GratuityErrorMessageShownState) {
            state = new DeclinedState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(), null,
                    action.getFailure(), true);
        } else if (state instanceof SelectingAccessibilityModeState) {
            state = new DeclinedState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(), null,
                    action.getFailure(), true);
        } else if (state instanceof FetchDescriptorsBatchState) {
            state = new FetchDescriptorsBatchRequestState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    action.getFailure());
        } else if (state instanceof HasDescriptorsState) {
            state = new DeclinedState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(), null,
                    action.getFailure(), true);
        } else if (state instanceof TransactionInitializingState) {
            TransactionInitializingState s = (TransactionInitializingState) state;
            state = new TransactionInitializingState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getDescriptors(), s.getCandidates(), s.getSelection(), action.getFailure());
        } else if (state instanceof TransactionInitializingAltState) {
            TransactionInitializingAltState s = (TransactionInitializingAltState) state;
            state = new TransactionInitializingAltState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getDescriptors(), s.getCandidates(), s.getSelection(), action.getFailure());
        } else if (state instanceof TransactionInitializedState) {
            state = new TransactionCancelingState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof TransactionMessageFromReaderState) {
            state = new TransactionCancelingState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof SelectPaymentAppState) {
            state = new TransactionCancelingState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof SelectingPaymentAppState) {
            state = new TransactionCancelingState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof SelectingExtApplicationState) {
            state = new TransactionCancelingState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof PinEntranceState) {
            PinEntranceState s = (PinEntranceState) state;
            state = new PinEntranceCanceledByAppState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getRetryCount(), s.getPinPrompt(), s.getKeypad());
        } else if (state instanceof OnlinePinEntranceState) {
            OnlinePinEntranceState s = (OnlinePinEntranceState) state;
            state = new OnlinePinEntranceCanceledByAppState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getRetryCount(), s.getAmount());
        } else if (state instanceof SignatureCollectingState) {
            SignatureCollectingState s = (SignatureCollectingState) state;
            state = new SignatureCanceledState(
                    base.getDevice(), base.getReaderInfo(), base.getSettings(), base.getTransaction(),
                    s.getAmount(), s.getRequestId(), s.getRequest());
        }
        return state;
    }

    /**
     * A retry is accepted from an auth batch state or its standby form. Both move to the waiting
     * state with the action's command and keep the commands, responses and signatures gathered so
     * far. Any other state goes to rejectAction.
     */
    private final ReaderState applyRetry(
            ReaderState state, Action.TransactionAuthorizerRunCommandAction action) {
        return (state instanceof TransactionAuthBatchState)
                ? new TransactionAuthBatchWaitingState(
                ((TransactionAuthBatchState) state).getDevice(),
                ((TransactionAuthBatchState) state).getReaderInfo(),
                ((TransactionAuthBatchState) state).getSettings(),
                ((TransactionAuthBatchState) state).getTransaction(),
                ((TransactionAuthBatchState) state).getAmount(),
                ((TransactionAuthBatchState) state).getCommands(),
                ((TransactionAuthBatchState) state).getResponses(),
                ((TransactionAuthBatchState) state).getSignatures(),
                action.getCommand())
                : (state instanceof TransactionAuthBatchStandbyState)
                ? new TransactionAuthBatchWaitingState(
                ((TransactionAuthBatchStandbyState) state).getDevice(),
                ((TransactionAuthBatchStandbyState) state).getReaderInfo(),
                ((TransactionAuthBatchStandbyState) state).getSettings(),
                ((TransactionAuthBatchStandbyState) state).getTransaction(),
                ((TransactionAuthBatchStandbyState) state).getAmount(),
                ((TransactionAuthBatchStandbyState) state).getCommands(),
                ((TransactionAuthBatchStandbyState) state).getResponses(),
                ((TransactionAuthBatchStandbyState) state).getSignatures(),
                action.getCommand())
                : rejectAction(state, action);
    }

    /**
     * A command that was not sent forces a disconnect only outside connected and updating states;
     * a connected or updating reader keeps its state.
     */
    private final ReaderState applyCommandNotSent(
            ReaderState state, Action.CommandNotSent action) {
        return (!((state instanceof ReaderState.Connected)
                || (state instanceof FirmwareUpdater.Updating))) ? DisconnectingState.INSTANCE
                : state;
    }

    /**
     * A signature request is accepted only after validation. Collection starts with the action's
     * id, request and message, and other states go to rejectAction.
     */
    private final ReaderState applyDelivery(
            ReaderState state, Action.TransactionRequireSignatureAction action) {
        return (state instanceof TransactionValidatedState)
                ? new SignatureCollectingState(
                ((TransactionValidatedState) state).getDevice(),
                ((TransactionValidatedState) state).getReaderInfo(),
                ((TransactionValidatedState) state).getSettings(),
                ((TransactionValidatedState) state).getTransaction(),
                ((TransactionValidatedState) state).getAmount(),
                action.getId(), action.getRequest(), action.getMessage())
                : rejectAction(state, action);
    }

    /**
     * Same rule as applyCommandNotSent: a timeout is ignored while connected or updating and
     * otherwise leads to DisconnectingState.
     */
    private final ReaderState applyDismiss(ReaderState state, Action.CommandTimeout action) {
        return (!((state instanceof ReaderState.Connected)
                || (state instanceof FirmwareUpdater.Updating))) ? DisconnectingState.INSTANCE
                : state;
    }

    /**
     * A collected signature is recorded only when the transaction id matches. Its final flag
     * starts false and is set to true by applyResume when the transport is lost. Other states and
     * other ids keep the current state.
     */
    private final ReaderState applyAcknowledge(
            ReaderState state, Action.TransactionSignatureCollectedAction action) {
        return (state instanceof SignatureCollectingState
                && (kotlin.jvm.internal.Intrinsics.areEqual(((SignatureCollectingState) state).getTransaction().getId(), action.getId())))
                ? new SignatureCollectedState(
                ((SignatureCollectingState) state).getDevice(),
                ((SignatureCollectingState) state).getReaderInfo(),
                ((SignatureCollectingState) state).getSettings(),
                ((SignatureCollectingState) state).getTransaction(),
                ((SignatureCollectingState) state).getAmount(),
                ((SignatureCollectingState) state).getRequestId(),
                ((SignatureCollectingState) state).getRequest(),
                action.getSignature(), false)
                : state;
    }

    /**
     * Completes a transaction only from thank-you, payment-canceled or approved states with the
     * same transaction id; a different id leaves the state as it is. Disconnecting and
     * disconnected states also pass through unchanged, and every other state goes to rejectAction.
     */
    private final ReaderState applyRemoval(
            ReaderState state, Action.CompleteTransactionAction action) {
        ReaderState target = state;
        if (state instanceof ThankYouMessageShownState) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((ThankYouMessageShownState) state).getTransaction().getId(), action.getId()))
                return new TransactionCompletedState(
                        ((ThankYouMessageShownState) state).getDevice(),
                        ((ThankYouMessageShownState) state).getReaderInfo(),
                        ((ThankYouMessageShownState) state).getSettings(),
                        ((ThankYouMessageShownState) state).getTransaction());
        } else if (state instanceof PaymentCanceledMessageShownState) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((PaymentCanceledMessageShownState) state).getTransaction().getId(),
                    action.getId()))
                return new TransactionCompletedState(
                        ((PaymentCanceledMessageShownState) state).getDevice(),
                        ((PaymentCanceledMessageShownState) state).getReaderInfo(),
                        ((PaymentCanceledMessageShownState) state).getSettings(),
                        ((PaymentCanceledMessageShownState) state).getTransaction());
        } else if (state instanceof ApprovedState) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((ApprovedState) state).getTransaction().getId(), action.getId())) {
                // An approval with a matching id that is not valid is never completed. It throws
                // UnsupportedActionError instead of falling back to the current state.
                if (((ApprovedState) state).isValid()) {
                    return new TransactionCompletedDetachedFromReaderState(
                            ((ApprovedState) state).getDevice(),
                            ((ApprovedState) state).getReaderInfo(),
                            ((ApprovedState) state).getSettings(),
                            ((ApprovedState) state).getTransaction(),
                            ((ApprovedState) state).getAmount(),
                            ((ApprovedState) state).getValidation());
                }
                throw new UnsupportedActionError(state, action);
            }
        } else if ((!((state instanceof DisconnectingState)
                || (state instanceof DisconnectedState)))) {
            target = rejectAction(state, action);
        }
        return target;
    }

    /**
     * Any ReaderEvents state with the same transaction id is declined with the signature error and
     * its current amount; other states and ids are unchanged.
     */
    private final ReaderState applyReset(
            ReaderState state, Action.TransactionSignatureFailedAction action) {
        return (state instanceof ReaderEvents)
                && (kotlin.jvm.internal.Intrinsics.areEqual(
                (((ReaderEvents) state).getTransaction().getId()), action.getId()))
                ? new DeclinedState(((ReaderEvents) state).getDevice(),
                ((ReaderEvents) state).getReaderInfo(), ((ReaderEvents) state).getSettings(),
                ((ReaderEvents) state).getTransaction(), ((ReaderEvents) state).getAmount(),
                action.getError(), false, 64, null)
                : state;
    }

    /**
     * A batch can begin from the started state or after a previous batch result. In any other
     * state the action is ignored rather than rejected.
     */
    private final ReaderState applyStart(
            ReaderState state, Action.ConfigurationBatch action) {
        return (state instanceof ConfigurationStartedState)
                ? new ConfigurationBatchState(
                ((ConfigurationStartedState) state).getDevice(),
                ((ConfigurationStartedState) state).getConfiguration(),
                action.getItems(), kotlin.collections.CollectionsKt.emptyList(), action.getName())
                : (state instanceof ConfigurationResultState)
                ? new ConfigurationBatchState(
                ((ConfigurationResultState) state).getDevice(),
                ((ConfigurationResultState) state).getConfiguration(),
                action.getItems(), kotlin.collections.CollectionsKt.emptyList(), action.getName())
                : state;
    }

    /**
     * Applies only to a validating state whose transaction id matches the action's transaction. A
     * valid validation ends in TransactionValidationFailedState with the action's error. Otherwise
     * the flow restarts at HasFinalAmountState with the transaction taken from the action, so the
     * amount and auth data held here are not carried over.
     */
    private final ReaderState applyMerge(
            ReaderState state, Action.TransactionValidationRestartAction action) {
        if ((state instanceof TransactionValidatingState)
                && (kotlin.jvm.internal.Intrinsics.areEqual(((TransactionValidatingState) state).getTransaction().getId(),
                action.getTransaction().getId()))) {
            if (((TransactionValidatingState) state).isValid()) {
                return new TransactionValidationFailedState(
                        ((TransactionValidatingState) state).getDevice(),
                        ((TransactionValidatingState) state).getReaderInfo(),
                        ((TransactionValidatingState) state).getSettings(),
                        ((TransactionValidatingState) state).getTransaction(),
                        ((TransactionValidatingState) state).getAmount(),
                        action.getError());
            }
            state = new HasFinalAmountState(
                    ((TransactionValidatingState) state).getDevice(),
                    ((TransactionValidatingState) state).getReaderInfo(),
                    ((TransactionValidatingState) state).getSettings(),
                    action.getTransaction());
        }
        return state;
    }

    /**
     * A batch result is accepted only from ConfigurationBatchState. Unlike a batch start, any
     * other state goes to rejectAction.
     */
    private final ReaderState applyPause(
            ReaderState state, Action.ConfigurationBatchResult action) {
        return (state instanceof ConfigurationBatchState)
                ? new ConfigurationResultState(
                ((ConfigurationBatchState) state).getDevice(),
                ((ConfigurationBatchState) state).getConfiguration(),
                action.getResults(), action.getName())
                : rejectAction(state, action);
    }

    /**
     * Losing the transport does not always end in DisconnectedState. An update moves on to
     * applying, and an attached transport goes back to connecting. Validating, validated and
     * signature-collected states are rebuilt with their final flag set to true, and an approval is
     * completed detached from the reader. Every other state becomes DisconnectedState.
     */
    private final ReaderState applyResume(
            ReaderState state, Action.TransportDisconnected action) {
        // Every FirmwareUpdater.Updating state is read through a ReaderState.Finished cast, so an
        // Updating state that is not also Finished throws ClassCastException here.
        return (state instanceof FirmwareUpdater.Updating)
                ? new UpdateApplyingState(
                ((ReaderState.Finished) state).getDevice(),
                ((ReaderState.Finished) state).getReaderInfo(),
                ((ReaderState.Finished) state).getSettings())
                : (state instanceof AttachedToTransportState)
                ? ConnectingState.INSTANCE
                : (state instanceof TransactionValidatingState)
                ? new TransactionValidatingState(
                ((TransactionValidatingState) state).getDevice(),
                ((TransactionValidatingState) state).getReaderInfo(),
                ((TransactionValidatingState) state).getSettings(),
                ((TransactionValidatingState) state).getTransaction(),
                ((TransactionValidatingState) state).getAmount(),
                ((TransactionValidatingState) state).getAuthData(),
                true)
                : (state instanceof TransactionValidatedState)
                ? new TransactionValidatedState(
                ((TransactionValidatedState) state).getDevice(),
                ((TransactionValidatedState) state).getReaderInfo(),
                ((TransactionValidatedState) state).getSettings(),
                ((TransactionValidatedState) state).getTransaction(),
                ((TransactionValidatedState) state).getAmount(),
                ((TransactionValidatedState) state).getValidation(),
                true)
                : (state instanceof SignatureCollectedState)
                ? new SignatureCollectedState(
                ((SignatureCollectedState) state).getDevice(),
                ((SignatureCollectedState) state).getReaderInfo(),
                ((SignatureCollectedState) state).getSettings(),
                ((SignatureCollectedState) state).getTransaction(),
                ((SignatureCollectedState) state).getAmount(),
                ((SignatureCollectedState) state).getRequestId(),
                ((SignatureCollectedState) state).getRequest(),
                ((SignatureCollectedState) state).getSignature(), true)
                : (state instanceof ApprovedState)
                ? new TransactionCompletedDetachedFromReaderState(
                ((ApprovedState) state).getDevice(),
                ((ApprovedState) state).getReaderInfo(),
                ((ApprovedState) state).getSettings(),
                ((ApprovedState) state).getTransaction(),
                ((ApprovedState) state).getAmount(),
                ((ApprovedState) state).getValidation())
                : DisconnectedState.INSTANCE;
    }

    /**
     * Configuration may finish either after communication finished or straight from the started
     * state. Both go on to fetching update descriptors with the action's result.
     */
    private final ReaderState applySelection(
            ReaderState state, Action.ConfigurationDone action) {
        return (state instanceof ConfigurationCommunicationFinishedState)
                ? new FetchUpdateDescriptorsState(
                ((ConfigurationCommunicationFinishedState) state).getDevice(),
                action.getResult())
                : (state instanceof ConfigurationStartedState)
                ? new FetchUpdateDescriptorsState(
                ((ConfigurationStartedState) state).getDevice(),
                action.getResult())
                : state;
    }

    /**
     * A ready transport takes a disconnected or update-reconnecting reader to UnknownState; other
     * states ignore it.
     */
    private final ReaderState applyIdle(
            ReaderState state, Action.TransportReady action) {
        return (((state instanceof ReaderState.Disconnected)
                || (state instanceof UpdateReconnectingState))) ? UnknownState.INSTANCE
                : state;
    }

    /**
     * A configuration failure is taken from any of the four configuration stages shown and keeps
     * only the device; other states ignore it.
     */
    private final ReaderState applyBlock(
            ReaderState state, Action.ConfigurationFailed action) {
        return (state instanceof ConfigurationStartedState)
                ? new ConfigurationFailingState(
                ((ConfigurationStartedState) state).getDevice(),
                action.getError(), action.getName())
                : (state instanceof ConfigurationBatchState)
                ? new ConfigurationFailingState(
                ((ConfigurationBatchState) state).getDevice(),
                action.getError(), action.getName())
                : (state instanceof ConfigurationCommunicationFinishedState)
                ? new ConfigurationFailingState(
                ((ConfigurationCommunicationFinishedState) state).getDevice(),
                action.getError(), action.getName())
                : (state instanceof ConfigurationResultState)
                ? new ConfigurationFailingState(
                ((ConfigurationResultState) state).getDevice(),
                action.getError(), action.getName())
                : state;
    }

    private final ReaderState applyLoad(
            ReaderState state, Action.UpdateDescriptorsBatch action) {
        return (state instanceof FetchUpdateDescriptorsState)
                ? new FetchUpdateDescriptorsBatchState(
                ((FetchUpdateDescriptorsState) state).getDevice(),
                ((FetchUpdateDescriptorsState) state).getSettings(),
                action.getDescriptors(), kotlin.collections.CollectionsKt.emptyList(), action.getName())
                : rejectAction(state, action);
    }

    /**
     * Configuration starts only from NotConfiguredState and goes first to
     * EnableBarcodeScannerState; other states ignore the action.
     */
    private final ReaderState applyUpdate(
            ReaderState state, Action.ConfigurationStart action) {
        return (state instanceof NotConfiguredState)
                ? new EnableBarcodeScannerState(
                ((NotConfiguredState) state).getDevice(),
                action.getName(), action.getSettings())
                : state;
    }

    /**
     * Both the single and the batched descriptor fetch go on to a battery-stats fetch built from a
     * snapshot of the action's descriptors; other states go to rejectAction.
     */
    private final ReaderState applyRefresh(
            ReaderState state, Action.UpdateDescriptorsDone action) {
        // Mask 3: the first two optional parameters keep their defaults.
        return (state instanceof FetchUpdateDescriptorsState)
                ? new FetchingBatteryStatsState(
                ((FetchUpdateDescriptorsState) state).getDevice(),
                ((FetchUpdateDescriptorsState) state).getSettings(),
                ConnectionSnapshotKt.createSnapshot(
                        CardReader.INSTANCE, null, null,
                        action.getDescriptors(), 3, null))
                : (state instanceof FetchUpdateDescriptorsBatchState)
                ? new FetchingBatteryStatsState(
                ((FetchUpdateDescriptorsBatchState) state).getDevice(),
                ((FetchUpdateDescriptorsBatchState) state).getSettings(),
                ConnectionSnapshotKt.createSnapshot(
                        CardReader.INSTANCE, null, null,
                        action.getDescriptors(), 3, null))
                : rejectAction(state, action);
    }

    private final ReaderState applyRedirect(
            ReaderState state, Action.ConfigureAccessibilityMode action) {
        // Returns the state unchanged unless it is an accessibility-mode selection whose
        // transaction id equals action.getSettings(). On a match the transaction is started with
        // the chosen accessibility applied.
        if (!(state instanceof SelectingAccessibilityModeState)) return state;
        if (!(kotlin.jvm.internal.Intrinsics.areEqual(((SelectingAccessibilityModeState) state).getTransaction().getId(),
                action.getSettings()))) return state;
        return new TransactionStartedState(
                ((SelectingAccessibilityModeState) state).getDevice(),
                ((SelectingAccessibilityModeState) state).getReaderInfo(),
                ((SelectingAccessibilityModeState) state).getSettings(),
                ((SelectingAccessibilityModeState) state).getTransaction()
                        .withAccessibility(action.getId(), action.getDescriptor()));
    }

    /**
     * Mirrors applyRefresh: either descriptor-fetch state fails configuration with the action's
     * error and name, and any other state goes to rejectAction.
     */
    private final ReaderState applyEnqueue(
            ReaderState state, Action.UpdateDescriptorsFailed action) {
        return (state instanceof FetchUpdateDescriptorsState)
                ? new ConfigurationFailingState(
                ((FetchUpdateDescriptorsState) state).getDevice(),
                action.getError(), action.getName())
                : (state instanceof FetchUpdateDescriptorsBatchState)
                ? new ConfigurationFailingState(
                ((FetchUpdateDescriptorsBatchState) state).getDevice(),
                action.getError(), action.getName())
                : rejectAction(state, action);
    }

    /**
     * Connect restarts from an initial state and also from any connected state; other states keep
     * what they have.
     */
    private final ReaderState applyDiscard(
            ReaderState state, Action.Connect action) {
        return ((state instanceof ReaderState.Initial)
                || (state instanceof ReaderState.Connected)) ? AttachedToTransportState.INSTANCE
                : state;
    }

    /**
     * A reboot timeout matters only during an update, where it starts a disconnect.
     */
    private final ReaderState applyFinish(
            ReaderState state, Action.UpdateRebootTimeoutAction action) {
        return (state instanceof FirmwareUpdater.Updating) ? DisconnectingState.INSTANCE
                : state;
    }

    /**
     * Descriptor batches are fetched only once the final amount is known; other states go to
     * rejectAction.
     */
    private final ReaderState applyPrefetch(
            ReaderState state, Action.DescriptorFetcherBatch action) {
        return (state instanceof HasFinalAmountState)
                ? new FetchDescriptorsBatchState(
                ((HasFinalAmountState) state).getDevice(),
                ((HasFinalAmountState) state).getReaderInfo(),
                ((HasFinalAmountState) state).getSettings(),
                ((HasFinalAmountState) state).getTransaction(),
                action.getDescriptors(), kotlin.collections.CollectionsKt.emptyList())
                : rejectAction(state, action);
    }

    /**
     * Only UpdateApplyingState may reconnect. Any other Finished state goes to rejectAction, and
     * states that are not Finished are left unchanged.
     */
    private final ReaderState applyRollback(
            ReaderState state, Action.UpdateReconnectAction action) {
        return (state instanceof ReaderState.Finished)
                ? (!(state instanceof UpdateApplyingState))
                ? rejectAction(state, action)
                : new UpdateReconnectingState(
                ((ReaderState.Finished) state).getDevice(),
                ((ReaderState.Finished) state).getReaderInfo(),
                ((ReaderState.Finished) state).getSettings())
                : state;
    }

    /**
     * A fetch failure after the final amount declines the transaction with no amount; other states
     * go to rejectAction.
     */
    private final ReaderState applyExpire(
            ReaderState state, Action.DescriptorFetcherFailed action) {
        return (state instanceof HasFinalAmountState)
                ? new DeclinedState(((HasFinalAmountState) state).getDevice(),
                ((HasFinalAmountState) state).getReaderInfo(), ((HasFinalAmountState) state).getSettings(),
                ((HasFinalAmountState) state).getTransaction(), null,
                action.getFailure(), false, 64, null)
                : rejectAction(state, action);
    }

    /**
     * In UpdateStartedState a restart is taken only while the reader reports PreparingStatus, and
     * the state is rebuilt from its own fields. In UpdateFailedState it starts the update again.
     * Other states are unchanged.
     */
    private final ReaderState applyTrim(
            ReaderState state, Action.UpdateRestartAction action) {
        if (state instanceof UpdateStartedState) {
            if (((UpdateStartedState) state).getReaderInfo().getUpdateStatus()
                    instanceof UpdateStatus.PreparingStatus) {
                return new UpdateStartedState(
                        ((UpdateStartedState) state).getDevice(),
                        ((UpdateStartedState) state).getReaderInfo(),
                        ((UpdateStartedState) state).getSettings());
            }
            return state;
        }
        return (state instanceof UpdateFailedState)
                ? new UpdateStartedState(
                ((UpdateFailedState) state).getDevice(),
                ((UpdateFailedState) state).getReaderInfo(),
                ((UpdateFailedState) state).getSettings())
                : state;
    }

    /**
     * Disconnect keeps connected and connecting states as they are and sends every other state to
     * DisconnectingState.
     */
    private final ReaderState applySync(
            ReaderState state, Action.Disconnect action) {
        return (!((state instanceof ReaderState.Connected)
                || (state instanceof ReaderState.Connecting))) ? DisconnectingState.INSTANCE
                : state;
    }
}
