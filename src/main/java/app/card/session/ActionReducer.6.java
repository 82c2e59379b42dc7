package app.card.session;

import emv.apdu.CommandCodec;
import emv.apdu.Container;
import app.cardreader.AccessibilityMode;
import cardreader.AccessibilityOption;
import app.cardreader.AccessibilityOptionsSource;
import cardreader.Command;
import app.cardreader.ReaderState;
import app.reader.config.ConfigurationState;
import app.reader2.CancelCommand;
import app.reader2.ChargeCardCommand;
import app.reader2.ConnectDeviceCommand;
import app.reader2.NoopCommand;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import app.mirivo.ReaderCommand;
import app.mirivo.SystemUiController;
import app.mirivo.TransactionFlow;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import payment.ApprovedMessageEvent;
import payment.ExtAppEvent;
import app.payment.GratuityEvent;
import app.payment.GratuityResult;
import app.payment.IdentifiedPayload;
import app.payment.PaymentEvent;
import app.payment.PaymentItems;
import app.payment.PaymentSessionResult;
import app.payment.PaymentState;
import app.payment.ReaderCommandEnvelope;
import payment.ReaderEvent;
import app.payment.ReaderMessage;
import app.payment.ReaderSessionResult;
import app.payment.RequestId;
import payment.ThankYouEvent;
import app.payment.TransactionAndSession;
import app.payment.TransactionEvent;
import app.state2.MutableState;
import app.state.TerminalState;
import threads.Scheduler;
import update.UpdateAction;
import app.emv.UpdateResult;

/**
 * Reducer for the card reader session: dispatch turns each incoming Command into an Action, and
 * the helpers below build the next ReaderState from the current one. Transitions never modify a
 * state in place. They construct a new state object and carry id, terminal, info and payment over
 * from the previous state.
 */
public final class ActionReducer implements TerminalState, AccessibilityOptionsSource {

    /**
     * Holder for the current ReaderState. getState exposes it as is, so readers of the holder see
     * each state object the transitions produce.
     */
    private final MutableState<ReaderState> stateHolder;
    private final String tag;
    /**
     * Returned unchanged by getOptions. The list is produced each time the caller invokes the
     * function, not once at construction.
     */
    private final Function0<List<AccessibilityMode>> configs;
    private final Scheduler clock;
    private final ConnectionChannel store;
    private final Logger logger;
    private final Function1<AccessibilityMode, List<AccessibilityOption>> getCommandActions;

    @Override
    public MutableState<ReaderState> getState() {
        return stateHolder;
    }

    /**
     * Rebuilds a batch state as a standby state with every field copied over. Only the signatures
     * are recomputed, from the current signatures and nextCommand. The command argument plays no
     * part in the result.
     */
    private final ReaderState wrapCommandResult(
            TerminalState.BaseState.TransactionAuthBatchState state,
            Container command,
            Container nextCommand
    ) {
        return new TerminalState.BaseState.TransactionAuthBatchStandbyState(state.getId(), state.getTerminal(), state.getInfo(), state.getPayment(), state.getMessage(), state.getDescriptors(), state.getDescriptorHashes(), kotlin.collections.CollectionsKt.plus(state.getSignatures(), nextCommand));
    }

    /**
     * Handles the reader's reply to transaction initialisation. The only state that accepts it is
     * TransactionInitializingAltState. Any other state raises UnexpectedCommandError. That is an
     * AssertionError, so a catch of Exception will not absorb it.
     */
    private final ReaderState startProcessing(ReaderState state, Container command) {
        if (state instanceof TerminalState.BaseState.TransactionInitializingAltState) {
            // A non-zero status counts as failure. The failed state keeps id, terminal, info and
            // payment, but drops amount and label.
            if (command.getStatus() != 0) {
                return new TerminalState.BaseState.TransactionInitializationFailedState(
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getId(),
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getTerminal(),
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getInfo(),
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getPayment()
                );
            } else {
                // A cancel reason recorded during initialisation wins over a successful reply. The
                // flow moves to canceling instead of initialized, so the cancel is not lost once
                // the reader confirms.
                if (((TerminalState.BaseState.TransactionInitializingAltState) state).getCancelReason() != null) {
                    return new TerminalState.BaseState.TransactionCancelingState(((TerminalState.BaseState.TransactionInitializingAltState) state).getId(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getTerminal(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getInfo(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getPayment(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getCancelReason(), false, null, 64, null);
                } else
                    return new TerminalState.BaseState.TransactionInitializedState(
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getId(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getTerminal(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getInfo(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getPayment(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getAmount(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getLabel());
            }

        } else {
            throw new UnexpectedCommandError(state, command);
        }
    }

    /**
     * Handles the reader's confirmation. The status is checked before the state type. A non-zero
     * status therefore yields the shared CancelingState from any state, including states that
     * would otherwise throw. With status 0, each accepted state becomes
     * TransactionConfirmedByReaderState. Its payment gets the CVM method read from the reply, and
     * its label is read from the reply too. Amount and the earlier label come from the previous
     * state.
     */
    private final ReaderState continueProcessing(ReaderState state, Container original) {
        if (original.getStatus() != 0) {
            return TerminalState.BaseState.CancelingState.INSTANCE;
        } else if (state instanceof TerminalState.BaseState.TransactionInitializedState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.TransactionInitializedState) state).getId(), ((TerminalState.BaseState.TransactionInitializedState) state).getTerminal(), ((TerminalState.BaseState.TransactionInitializedState) state).getInfo(), ((TerminalState.BaseState.TransactionInitializedState) state).getPayment().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.TransactionInitializedState) state).getAmount(), CommandCodec.readLabel(original, null, 1, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.TransactionInitializedState) state).getLabel());
        } else if (state instanceof TerminalState.BaseState.TransactionMessageFromReaderState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.TransactionMessageFromReaderState) state).getId(), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getTerminal(), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getInfo(), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getPayment().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getAmount(), CommandCodec.readLabel(original, null, 1, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getLabel());
        } else if (state instanceof TerminalState.BaseState.PinEntranceState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.PinEntranceState) state).getId(), ((TerminalState.BaseState.PinEntranceState) state).getTerminal(), ((TerminalState.BaseState.PinEntranceState) state).getInfo(), ((TerminalState.BaseState.PinEntranceState) state).getPayment().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.PinEntranceState) state).getAmount(), CommandCodec.readLabel(original, null, 1, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.PinEntranceState) state).getLabel());
        } else if (state instanceof TerminalState.BaseState.PinEntranceCanceledByReaderState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getId(), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getTerminal(), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getInfo(), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getPayment().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getAmount(), CommandCodec.readLabel(original, null, 1, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getLabel());
        } else if (state instanceof TerminalState.BaseState.SelectingExtApplicationState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.SelectingExtApplicationState) state).getId(), ((TerminalState.BaseState.SelectingExtApplicationState) state).getTerminal(), ((TerminalState.BaseState.SelectingExtApplicationState) state).getInfo(), ((TerminalState.BaseState.SelectingExtApplicationState) state).getPayment().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.SelectingExtApplicationState) state).getAmount(), CommandCodec.readLabel(original, null, 1, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.SelectingExtApplicationState) state).getLabel());
        } else if (state instanceof TerminalState.BaseState.TransactionCancelingState) {
            // The canceling state is kept as it is
            ((TerminalState.BaseState.TransactionCancelingState) state).getPayment().withCvmMethod(CommandCodec.readCvmMethod(original));
            // The same instance is returned, so a confirmation arriving after a cancel cannot move
            // the flow back to confirmed.
            return state;
        } else {
            // Status 0 in any state not listed above is treated as unreachable.
            throw new UnexpectedCommandError(state, original);
        }
    }

    /**
     * Ends descriptor fetching. While the fetch is still only requested, it ends as DeclinedState,
     * which keeps the descriptor batch already held. While a batch is being fetched, it moves to
     * HasDescriptorsState using the hashes from the command. Every other state goes to
     * rejectAction.
     */
    private final ReaderState stopFetch(
            ReaderState state,
            Action.DescriptorFetcherBatch command
    ) {
        if (state instanceof TerminalState.BaseState.FetchDescriptorsBatchRequestState) {
            return new TerminalState.BaseState.DeclinedState(((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getId(), ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getTerminal(), ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getInfo(), ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getPayment(), null, ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getDescriptorBatch(), false, 64, null);
        } else if (state instanceof TerminalState.BaseState.FetchDescriptorsBatchState) {
            return new TerminalState.BaseState.HasDescriptorsState(((TerminalState.BaseState.FetchDescriptorsBatchState) state).getId(), ((TerminalState.BaseState.FetchDescriptorsBatchState) state).getTerminal(), ((TerminalState.BaseState.FetchDescriptorsBatchState) state).getInfo(), ((TerminalState.BaseState.FetchDescriptorsBatchState) state).getPayment(), command.getHashes());
        } else {
            return rejectAction(state, command);
        }
    }

    /**
     * Same shape as wrapCommandResult, but the input is already a standby state. Every field is
     * copied and only the signatures are recomputed from nextCommand. The command argument is not
     * read.
     */
    private final ReaderState copyResult(
            TerminalState.BaseState.TransactionAuthBatchStandbyState state,
            Container command,
            Container nextCommand
    ) {
        return new TerminalState.BaseState.TransactionAuthBatchStandbyState(state.getId(), state.getTerminal(), state.getInfo(), state.getPayment(), state.getMessage(), state.getDescriptors(), state.getDescriptorHashes(), kotlin.collections.CollectionsKt.plus(state.getSignatures(), nextCommand));
    }

    /**
     * Accepts a final amount only from HasGratuityValueState or InstallmentSelectedState. The
     * current payment id must also equal the transaction id in the action. A mismatched id is
     * rejected the same way as an unsupported state. The new state holds the action's transaction,
     * not the previous payment.
     */
    private final ReaderState applySelect(
            ReaderState state,
            Action.SetFinalAmountAction action
    ) {
        if (state instanceof TerminalState.BaseState.HasGratuityValueState) {
            // Intrinsics.areEqual is null-aware equality, so two null ids count as a match.
            if (Intrinsics.areEqual(((TerminalState.BaseState.HasGratuityValueState) state).getPayment().getId(), action.getTransaction().getId()))
                return new TerminalState.BaseState.HasFinalAmountState(((TerminalState.BaseState.HasGratuityValueState) state).getId(), ((TerminalState.BaseState.HasGratuityValueState) state).getTerminal(), ((TerminalState.BaseState.HasGratuityValueState) state).getInfo(), action.getTransaction());
        } else if (state instanceof TerminalState.BaseState.InstallmentSelectedState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.InstallmentSelectedState) state).getPayment().getId(), action.getTransaction().getId()))
                return new TerminalState.BaseState.HasFinalAmountState(((TerminalState.BaseState.InstallmentSelectedState) state).getId(), ((TerminalState.BaseState.InstallmentSelectedState) state).getTerminal(), ((TerminalState.BaseState.InstallmentSelectedState) state).getInfo(), action.getTransaction());
        }
        return rejectAction(state, action);
    }

    /**
     * Accepts a gratuity value while waiting for it, after it was provided, or while it is being
     * edited. This means a repeated or corrected value replaces the earlier one. In each case the
     * payment id must match the request id. Anything else goes to rejectAction.
     */
    private final ReaderState applyUpdate(
            ReaderState state,
            Action.SetGratuityValue action
    ) {
        // The resulting HasGratuityValueState holds the action's request in place of the previous
        // payment.
        if (state instanceof TerminalState.BaseState.WaitingForGratuityState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.WaitingForGratuityState) state).getPayment().getId(), action.getRequest().getId()))
                return new TerminalState.BaseState.HasGratuityValueState(((TerminalState.BaseState.WaitingForGratuityState) state).getId(), ((TerminalState.BaseState.WaitingForGratuityState) state).getTerminal(), ((TerminalState.BaseState.WaitingForGratuityState) state).getInfo(), action.getRequest());
        } else if (state instanceof TerminalState.BaseState.GratuityProvidedState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.GratuityProvidedState) state).getPayment().getId(), action.getRequest().getId()))
                return new TerminalState.BaseState.HasGratuityValueState(((TerminalState.BaseState.GratuityProvidedState) state).getId(), ((TerminalState.BaseState.GratuityProvidedState) state).getTerminal(), ((TerminalState.BaseState.GratuityProvidedState) state).getInfo(), action.getRequest());
        } else if (state instanceof TerminalState.BaseState.EditingGratuityValueState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.EditingGratuityValueState) state).getPayment().getId(), action.getRequest().getId()))
                return new TerminalState.BaseState.HasGratuityValueState(((TerminalState.BaseState.EditingGratuityValueState) state).getId(), ((TerminalState.BaseState.EditingGratuityValueState) state).getTerminal(), ((TerminalState.BaseState.EditingGratuityValueState) state).getInfo(), action.getRequest());
        }
        return rejectAction(state, action);
    }

    /**
     * Marks the approved message as shown. Message and flags are copied from the showing state.
     * Unlike the other helpers, a mismatched id or an unrelated state returns the current state
     * unchanged rather than rejecting. A late or duplicate "shown" notice is therefore ignored.
     */
    private final ReaderState markDone(
            ReaderState state,
            Action.SetApprovedMessageShownAction action
    ) {
        // Two different state types can be showing the approved message. Both lead to the same
        // ApprovedMessageShownState.
        if (state instanceof TerminalState.BaseState.ShowingApprovedMessageState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.ShowingApprovedMessageState) state).getPayment().getId(), action.getId()))
                return new TerminalState.BaseState.ApprovedMessageShownState(((TerminalState.BaseState.ShowingApprovedMessageState) state).getId(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getTerminal(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getInfo(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getPayment(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getMessage(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getFlags());
        } else if (state instanceof PaymentState.ApprovedMessageState) {
            if (Intrinsics.areEqual(((PaymentState.ApprovedMessageState) state).getPayment().getId(), action.getId()))
                return new TerminalState.BaseState.ApprovedMessageShownState(((PaymentState.ApprovedMessageState) state).getId(), ((PaymentState.ApprovedMessageState) state).getTerminal(), ((PaymentState.ApprovedMessageState) state).getInfo(), ((PaymentState.ApprovedMessageState) state).getPayment(), ((PaymentState.ApprovedMessageState) state).getMessage(), ((PaymentState.ApprovedMessageState) state).getFlags());
        }
        // Same instance returned, so holders comparing by identity see no transition.
        return state;
    }

    /**
     * Leaving a failed configuration is the only supported way into NotConfiguredState here. Only
     * the id survives, and the rest of the failed state is dropped.
     */
    private final ReaderState applyCancel(
            ReaderState state,
            Action.SetNotConfiguredState action
    ) {
        if (state instanceof TerminalState.BaseState.ConfigurationFailedState) {
            return new TerminalState.BaseState.NotConfiguredState(((TerminalState.BaseState.ConfigurationFailedState) state).getId());
        }
        return rejectAction(state, action);
    }

    /**
     * Part of AccessibilityOptionsSource. It hands back the configured supplier itself.
     */
    @Override
    public Function0<List<AccessibilityMode>> getOptions() {
        return configs;
    }

    /**
     * Entry point for every reader, payment, configuration and update command. Each command is
     * logged first, and then mapped to exactly one Action by type. The result of applyAction is
     * returned to the caller.
     */
    @Override
    public boolean dispatch(Command c) {
        logger.debug(Intrinsics.stringPlus("Command: ", c));
        // The instanceof checks run top to bottom and the first match wins. A command that is an
        // instance of several listed types gets the earlier mapping, so reordering the chain
        // changes behaviour. Commands that carry no data map to shared singleton actions. A
        // command matching nothing leaves action null.
        Action action = c instanceof ResetCommand
                ? Action.Connect.INSTANCE
                : c instanceof CancelCommand
                ? Action.Disconnect.INSTANCE
                : c instanceof ConfigurationState.ConfigurationNotConfigured
                ? Action.SetNotConfiguredState.INSTANCE
                : c instanceof ConfigurationState.ConfigurationStart
                ? new Action.ConfigurationStart(((ConfigurationState.ConfigurationStart) c).getReaderId(), ((ConfigurationState.ConfigurationStart) c).getConfig())
                : c instanceof ConfigurationState.ConfigurationBatch
                ? new Action.ConfigurationBatch(((ConfigurationState.ConfigurationBatch) c).getCommands(), ((ConfigurationState.ConfigurationBatch) c).getReaderId())
                : c instanceof ConfigurationState.ConfigurationBatchResult
                ? new Action.ConfigurationBatchResult(((ConfigurationState.ConfigurationBatchResult) c).getResults(), ((ConfigurationState.ConfigurationBatchResult) c).getReaderId())
                : c instanceof ConfigurationState.ConfigurationFinish
                ? new Action.FinishConfiguration(((ConfigurationState.ConfigurationFinish) c).getReaders(), ((ConfigurationState.ConfigurationFinish) c).getSummary(), ((ConfigurationState.ConfigurationFinish) c).getResult())
                : c instanceof ConfigurationState.ConfigurationDone
                ? new Action.ConfigurationDone(((ConfigurationState.ConfigurationDone) c).getResult())
                : c instanceof ConfigurationState.ConfigurationFailed
                ? new Action.ConfigurationFailed(((ConfigurationState.ConfigurationFailed) c).getError(), ((ConfigurationState.ConfigurationFailed) c).getReaderId())
                : c instanceof UpdateResult.ResultWithPackets
                ? new Action.UpdateDescriptorsBatch(((UpdateResult.ResultWithPackets) c).getTag(), ((UpdateResult.ResultWithPackets) c).getPackets())
                : c instanceof UpdateResult.ResultWithStatus
                ? new Action.UpdateDescriptorsDone(((UpdateResult.ResultWithStatus) c).getStatus())
                : c instanceof UpdateResult.ResultWithDevice
                ? new Action.UpdateDescriptorsFailed(((UpdateResult.ResultWithDevice) c).getDevice(), ((UpdateResult.ResultWithDevice) c).getName())
                : c instanceof ReaderEvent.Ack
                ? new Action.AcknowledgeTransactionAction(((ReaderEvent.Ack) c).getRequestId())
                : c instanceof ReaderEvent.Header
                ? new Action.TransactionApproved(((ReaderEvent.Header) c).getTransactionId(), ((ReaderEvent.Header) c).getApproval())
                : c instanceof ReaderCommand.ChunksCommand
                ? new Action.SetHasDescriptors(((ReaderCommand.ChunksCommand) c).getChunks())
                : c instanceof ReaderCommand.DescriptorsCommand
                ? new Action.DescriptorFetcherBatch(((ReaderCommand.DescriptorsCommand) c).getDescriptors())
                : c instanceof ReaderCommand.ResponseCommand
                ? new Action.DescriptorFetcherFailed(((ReaderCommand.ResponseCommand) c).getResponse())
                : c instanceof GratuityEvent.RequestGratuity
                ? new Action.RequestGratuity(((GratuityEvent.RequestGratuity) c).getConfig(), ((GratuityEvent.RequestGratuity) c).getAmount(), ((GratuityEvent.RequestGratuity) c).getPercent(), ((GratuityEvent.RequestGratuity) c).getChoice(), ((GratuityEvent.RequestGratuity) c).getBaseAmount())
                : c instanceof GratuityEvent.RequestInAppGratuity
                ? new Action.RequestInAppGratuity(((GratuityEvent.RequestInAppGratuity) c).getConfig(), ((GratuityEvent.RequestInAppGratuity) c).getAmount(), ((GratuityEvent.RequestInAppGratuity) c).getPercent(), ((GratuityEvent.RequestInAppGratuity) c).isEnabled())
                : c instanceof GratuityEvent.SetGratuityValue
                ? new Action.SetGratuityValue(((GratuityEvent.SetGratuityValue) c).getConfig())
                : c instanceof GratuityEvent.ShowErrorMessage
                ? new Action.ShowGratuityErrorMessage(((GratuityEvent.ShowErrorMessage) c).getRequestId(), ((GratuityEvent.ShowErrorMessage) c).getMessage(), ((GratuityEvent.ShowErrorMessage) c).getError())
                : c instanceof GratuityEvent.CancelGratuity
                ? new Action.CancelGratuity(((GratuityEvent.CancelGratuity) c).getRequestId(), ((GratuityEvent.CancelGratuity) c).getReason())
                : c instanceof GratuityEvent.GratuityFailed
                ? new Action.FailGratuity(((GratuityEvent.GratuityFailed) c).getRequestId(), ((GratuityEvent.GratuityFailed) c).getReason())
                : c instanceof ReaderMessage.ReaderError
                ? new Action.WaitForInstallmentAction(((ReaderMessage.ReaderError) c).getRequestId(), ((ReaderMessage.ReaderError) c).getMessage(), ((ReaderMessage.ReaderError) c).getItems())
                : c instanceof ReaderMessage.SendRequest
                ? new Action.SelectInstallmentAction(((ReaderMessage.SendRequest) c).getRequestId(), ((ReaderMessage.SendRequest) c).getPayload())
                : c instanceof ReaderMessage.ReaderReply
                ? new Action.SetFinalAmountAction(((ReaderMessage.ReaderReply) c).getResponse())
                : c instanceof ReaderMessage.ReaderStart
                ? new Action.FailInstallmentAction(((ReaderMessage.ReaderStart) c).getOptions(), ((ReaderMessage.ReaderStart) c).getRequestId())
                : c instanceof TransactionFlow.FlowEvent.SendRequest
                ? new Action.InitTransactionAction(((TransactionFlow.FlowEvent.SendRequest) c).getBuilder(), ((TransactionFlow.FlowEvent.SendRequest) c).getLabel())
                : c instanceof TransactionFlow.FlowEvent.FinalizedEvent
                ? new Action.RequestAuthAction(((TransactionFlow.FlowEvent.FinalizedEvent) c).getUuid(), ((TransactionFlow.FlowEvent.FinalizedEvent) c).getResponse(), ((TransactionFlow.FlowEvent.FinalizedEvent) c).getData())
                : c instanceof TransactionFlow.FlowEvent.AbortedEvent
                ? new Action.RequestValidationAction(((TransactionFlow.FlowEvent.AbortedEvent) c).getUuid(), ((TransactionFlow.FlowEvent.AbortedEvent) c).getResponse(), ((TransactionFlow.FlowEvent.AbortedEvent) c).getData())
                : c instanceof ExtAppEvent.ReaderEventWithCode
                ? new Action.SelectExtAppAction(((ExtAppEvent.ReaderEventWithCode) c).getRequestId(), (ExtAppEvent.ReaderEventWithCode) c)
                : c instanceof TransactionFlow.FlowEvent.ErrorEvent
                ? new Action.InitTransactionFailedAction(((TransactionFlow.FlowEvent.ErrorEvent) c).getError())
                : c instanceof IdentifiedPayload
                ? new Action.TransactionAuthorizerFailedAction(((IdentifiedPayload) c).getSessionId(), ((IdentifiedPayload) c).getPayload())
                : c instanceof PaymentItems
                ? new Action.TransactionAuthorizerBatchAction(((PaymentItems) c).getUuid(), ((PaymentItems) c).getItems(), ((PaymentItems) c).getStatus())
                : c instanceof RequestId
                ? new Action.TransactionAuthorizerBatchDoneAction(((RequestId) c).getUuid())
                : c instanceof ReaderCommandEnvelope
                ? new Action.TransactionAuthorizerRunCommandAction(((ReaderCommandEnvelope) c).getRequestId(), ((ReaderCommandEnvelope) c).getCommand())
                : c instanceof PaymentSessionResult
                ? new Action.SetTransactionValidatedAction(((PaymentSessionResult) c).getUuid(), ((PaymentSessionResult) c).getDetails())
                : c instanceof ReaderSessionResult
                ? new Action.SetValidationFailedAction(((ReaderSessionResult) c).getSessionId(), ((ReaderSessionResult) c).getOutcome())
                : c instanceof TransactionAndSession
                ? new Action.ValidateTransactionAction(((TransactionAndSession) c).getSession(), ((TransactionAndSession) c).getTransaction())
                : c instanceof TransactionEvent.Started
                ? new Action.GetCardStatusAction(((TransactionEvent.Started) c).getTransactionId())
                : c instanceof TransactionEvent.Confirmed
                ? new Action.ShowRemoveCardMessageAction((TransactionEvent.Confirmed) c)
                : c instanceof TransactionEvent.Finished
                ? new Action.RemoveCardAction(((TransactionEvent.Finished) c).getTransactionId())
                : c instanceof ReaderEvent.Body
                ? new Action.TransactionRequireSignatureAction(((ReaderEvent.Body) c).getRequestId(), ((ReaderEvent.Body) c).getMessage(), ((ReaderEvent.Body) c).getValidation(), ((ReaderEvent.Body) c).getSignatures())
                : c instanceof ReaderEvent.Footer
                ? new Action.TransactionSignatureCollectedAction(((ReaderEvent.Footer) c).getRequestId(), ((ReaderEvent.Footer) c).getSignature())
                : c instanceof GratuityResult
                ? new Action.TransactionSignatureFailedAction(((GratuityResult) c).getRequestId(), ((GratuityResult) c).getReason())
                : c instanceof ApprovedMessageEvent.ReaderCommandWithText
                ? new Action.ShowApprovedMessageAction(((ApprovedMessageEvent.ReaderCommandWithText) c).getText(), ((ApprovedMessageEvent.ReaderCommandWithText) c).getSessionId())
                : c instanceof ApprovedMessageEvent.ReaderCommandBasic
                ? new Action.SetApprovedMessageShownAction(((ApprovedMessageEvent.ReaderCommandBasic) c).getSessionId())
                : c instanceof PaymentEvent.ReferencedEvent
                ? new Action.ShowPaymentCanceledMessageAction(((PaymentEvent.ReferencedEvent) c).getReferenceId(), ((PaymentEvent.ReferencedEvent) c).getLabel())
                : c instanceof ThankYouEvent.BannerAction
                ? new Action.ShowThankYouMessageAction(((ThankYouEvent.BannerAction) c).getId(), ((ThankYouEvent.BannerAction) c).getText())
                : c instanceof ReaderEvent.Ping
                ? new Action.CompleteTransactionAction(((ReaderEvent.Ping) c).getRequestId())
                : c instanceof ReaderEvent.Close
                ? new Action.CancelTransaction(((ReaderEvent.Close) c).getRequestId(), ((ReaderEvent.Close) c).getReason())
                : c instanceof ReaderEvent.SelectAccessibilityMode
                ? new Action.StartSelectingAccessibilityModeAction(((ReaderEvent.SelectAccessibilityMode) c).getRequestId(), ((ReaderEvent.SelectAccessibilityMode) c).getModes())
                : c instanceof ReaderEvent.Timeout
                ? new Action.ConfigureAccessibilityMode(((ReaderEvent.Timeout) c).getMode(), ((ReaderEvent.Timeout) c).getRequestId(), ((ReaderEvent.Timeout) c).getDescriptor())
                : c instanceof ReaderEvent.Error
                ? new Action.CancelAccessibilityModeConfigurationAction(((ReaderEvent.Error) c).getRequestId())
                : c instanceof ConnectDeviceCommand
                ? new Action.SetReady(((ConnectDeviceCommand) c).getValue())
                : c instanceof RequestCardCommand
                ? new Action.SetWaitingForAmount(((RequestCardCommand) c).getValue())
                : c instanceof NoopCommand
                ? Action.StopTransactionAction.INSTANCE
                : c instanceof ChargeCardCommand
                ? new Action.SetUpdatingAction(((ChargeCardCommand) c).getValue())
                : c instanceof UpdateAction.Failed
                ? new Action.UpdateSetFailedAction(((UpdateAction.Failed) c).getError())
                : c instanceof UpdateAction.Idle
                ? Action.UpdateSetBatchAction.INSTANCE
                : c instanceof UpdateAction.ShowUpdate
                ? new Action.UpdateSetInProgressAction(((UpdateAction.ShowUpdate) c).getPackets(), ((UpdateAction.ShowUpdate) c).getUpdate())
                : c instanceof UpdateAction.SendPacket
                ? new Action.UpdateRunCommandAction(((UpdateAction.SendPacket) c).getPacketBuilder())
                : c instanceof UpdateAction.BuildRequest
                ? new Action.UpdateSetRebootingAction(((UpdateAction.BuildRequest) c).getPacketBuilder())
                : c instanceof UpdateAction.Done
                ? Action.UpdateRestartAction.INSTANCE
                : c instanceof UpdateAction.Reboot
                ? Action.UpdateReconnectAction.INSTANCE
                : c instanceof UpdateAction.Retry
                ? Action.UpdateRebootTimeoutAction.INSTANCE
                : c instanceof SystemUiController.UiAction.ContinueTransaction
                ? new Action.UpdateTransactionAction(((SystemUiController.UiAction.ContinueTransaction) c).getTransaction())
                : null;
        // Any other command is wrapped in a generic request, and the result is inverted
        if (action == null) {
            // The wrapped command is passed on as is, so applyAction sees the original object.
            return !applyAction(new Action.Request(c));
        }
        return applyAction(action);
    }

    /**
     * Raised when a state cannot handle an action. It extends AssertionError because reaching it
     * means the state machine was driven out of order. The message names both the action and the
     * state, for diagnosis.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Raised when a reader reply arrives in a state that does not expect it. Like
     * UnsupportedActionError, it is an Error, so ordinary exception handlers let it propagate.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }
}
