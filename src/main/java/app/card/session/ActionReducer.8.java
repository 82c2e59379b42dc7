package app.card.session;

import app.cardreader.AccessibilityDescriptor;
import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.payment.DeviceInfo;
import app.payment.PaymentError;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.reader.config.ConfigurationError;
import app.reader.config.TimedPayload;
import app.state.TerminalState;
import descriptors.DescriptorResult;
import emv.apdu.Container;
import gratuity.Gratuity;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;

public final class ActionReducer         implements TerminalState, AccessibilityOptionsSource {
    private final String name;
    private final kotlin.jvm.functions.Function1<AccessibilityMode, List<AccessibilityDescriptor>> descriptorsForMode;

    // Routes each action to the handler that computes the next reader state.
    public final ReaderState reduce(ReaderState state, Action action) {
        if (action instanceof Action.Response) { return applyCommand(state, (Action.Response) action); } else if (action instanceof Action.Request) { return checkCommandCondition(state, (Action.Request) action); } else if (action instanceof Action.Connect) { return applyDiscard(state, (Action.Connect) action); } else if (action instanceof Action.TransportReady) { return applyIdle(state, (Action.TransportReady) action); } else if (action instanceof Action.CommandTimeout) { return applyDismiss(state, (Action.CommandTimeout) action); } else if (action instanceof Action.CommandNotSent) { return applyCommandNotSent(state, (Action.CommandNotSent) action); } else if (action instanceof Action.TransportDisconnected) { return applyResume(state, (Action.TransportDisconnected) action); } else if (action instanceof Action.InvalidTransport) { return applyInvalidTransport(state, (Action.InvalidTransport) action); } else if (action instanceof Action.Disconnect) { return applySync(state, (Action.Disconnect) action); } else if (action instanceof Action.ConfigurationStart) { return applyUpdate(state, (Action.ConfigurationStart) action); } else if (action instanceof Action.ConfigurationBatch) { return applyStart(state, (Action.ConfigurationBatch) action); } else if (action instanceof Action.ConfigurationBatchResult) { return applyPause(state, (Action.ConfigurationBatchResult) action); } else if (action instanceof Action.FinishConfigurationCommand) { return applyFinishConfiguration(state, (Action.FinishConfigurationCommand) action); } else if (action instanceof Action.ConfigurationFailed) { return applyBlock(state, (Action.ConfigurationFailed) action); } else if (action instanceof Action.ConfigurationDone) { return applySelection(state, (Action.ConfigurationDone) action); } else if (action instanceof Action.SetNotConfiguredState) { return applyCancel(state, (Action.SetNotConfiguredState) action); } else if (action instanceof Action.UpdateDescriptorsBatch) { return applyLoad(state, (Action.UpdateDescriptorsBatch) action); } else if (action instanceof Action.UpdateDescriptorsDone) { return applyRefresh(state, (Action.UpdateDescriptorsDone) action); } else if (action instanceof Action.UpdateDescriptorsFailed) { return applyEnqueue(state, (Action.UpdateDescriptorsFailed) action); } else if (action instanceof Action.StartTransaction) { return applyResult(state, (Action.StartTransaction) action); } else if (action instanceof Action.TransactionApproved) { return applyCardAction(state, (Action.TransactionApproved) action); } else if (action instanceof Action.DescriptorFetcherBatch) { return applyPrefetch(state, (Action.DescriptorFetcherBatch) action); } else if (action instanceof Action.DescriptorFetcherFailed) { return applyExpire(state, (Action.DescriptorFetcherFailed) action); } else if (action instanceof Action.SetHasDescriptors) { return applyStop(state, (Action.SetHasDescriptors) action); } else if (action instanceof Action.RequestGratuity) { return applyPaymentAction(state, (Action.RequestGratuity) action); } else if (action instanceof Action.RequestInAppGratuity) { return applyRequestInAppGratuity(state, (Action.RequestInAppGratuity) action); } else if (action instanceof Action.CancelGratuity) { return applyRetry(state, (Action.CancelGratuity) action); } else if (action instanceof Action.FailGratuity) { return applyFailGratuity(state, (Action.FailGratuity) action); } else if (action instanceof Action.SetGratuityValue) { return applySetGratuityValue(state, (Action.SetGratuityValue) action); } else if (action instanceof Action.ShowGratuityErrorMessage) { return applyShowGratuityErrorMessage(state, (Action.ShowGratuityErrorMessage) action); } else if (action instanceof Action.FailInstallmentAction) { return applyFailInstallment(state, (Action.FailInstallmentAction) action); } else if (action instanceof Action.WaitForInstallmentAction) { return applyWaitForInstallment(state, (Action.WaitForInstallmentAction) action); } else if (action instanceof Action.SelectInstallmentAction) { return applyCardRemovedAction(state, (Action.SelectInstallmentAction) action); } else if (action instanceof Action.SetFinalAmountAction) { return applySelect(state, (Action.SetFinalAmountAction) action); } else if (action instanceof Action.InitTransactionAction) { return applyInitTransaction(state, (Action.InitTransactionAction) action); } else if (action instanceof Action.SelectExtAppAction) { return applyReadCardAction(state, (Action.SelectExtAppAction) action); } else if (action instanceof Action.RequestAuthAction) { return applyTransactionAction(state, (Action.RequestAuthAction) action); } else if (action instanceof Action.RequestValidationAction) { return applyRequestValidation(state, (Action.RequestValidationAction) action); } else if (action instanceof Action.InitTransactionFailedAction) { return applyInitTransactionFailed(state, (Action.InitTransactionFailedAction) action); } else if (action instanceof Action.TransactionAuthorizerFailedAction) { return applyReplace(state, (Action.TransactionAuthorizerFailedAction) action); } else if (action instanceof Action.TransactionAuthorizerBatchAction) { return applyPinEntry(state, (Action.TransactionAuthorizerBatchAction) action); } else if (action instanceof Action.TransactionAuthorizerBatchDoneAction) { return applyConfirm(state, (Action.TransactionAuthorizerBatchDoneAction) action); } else if (action instanceof Action.TransactionAuthorizerRunCommandAction) { return applyAuthorizerRunCommand(state, (Action.TransactionAuthorizerRunCommandAction) action); } else if (action instanceof Action.GetCardStatusAction) { return applyGetCardStatus(state, (Action.GetCardStatusAction) action); } else if (action instanceof Action.ShowRemoveCardMessageAction) { return applyShowRemoveCardMessage(state, (Action.ShowRemoveCardMessageAction) action); } else if (action instanceof Action.SetTransactionValidatedAction) { return applySetTransactionValidated(state, (Action.SetTransactionValidatedAction) action); } else if (action instanceof Action.TransactionValidationRestartAction) { return applyMerge(state, (Action.TransactionValidationRestartAction) action); } else if (action instanceof Action.SetValidationFailedAction) { return applySetValidationFailed(state, (Action.SetValidationFailedAction) action); } else if (action instanceof Action.TransactionRequireSignatureAction) { return applyDelivery(state, (Action.TransactionRequireSignatureAction) action); } else if (action instanceof Action.TransactionSignatureCollectedAction) { return applyAcknowledge(state, (Action.TransactionSignatureCollectedAction) action); } else if (action instanceof Action.TransactionSignatureFailedAction) { return applyReset(state, (Action.TransactionSignatureFailedAction) action); } else if (action instanceof Action.RemoveCardAction) { return applyRemoveCard(state, (Action.RemoveCardAction) action); } else if (action instanceof Action.ShowApprovedMessageAction) { return applyShowApprovedMessage(state, (Action.ShowApprovedMessageAction) action); } else if (action instanceof Action.SetApprovedMessageShownAction) { return markDone(state, (Action.SetApprovedMessageShownAction) action); } else if (action instanceof Action.ShowPaymentCanceledMessageAction) { return applyShowPaymentCanceledMessage(state, (Action.ShowPaymentCanceledMessageAction) action); } else if (action instanceof Action.ShowThankYouMessageAction) { return reduceSelection(state, (Action.ShowThankYouMessageAction) action); } else if (action instanceof Action.CompleteTransactionAction) { return applyRemoval(state, (Action.CompleteTransactionAction) action); } else if (action instanceof Action.CancelTransaction) { return applyCompletion(state, (Action.CancelTransaction) action); } else if (action instanceof Action.StartSelectingAccessibilityModeAction) { return applyRoutedAction(state, (Action.StartSelectingAccessibilityModeAction) action); } else if (action instanceof Action.ConfigureAccessibilityMode) { return applyRedirect(state, (Action.ConfigureAccessibilityMode) action); } else if (action instanceof Action.CancelAccessibilityModeConfigurationAction) { return applyCancelAccessibilityModeConfiguration(state, (Action.CancelAccessibilityModeConfigurationAction) action); } else if (action instanceof Action.SetReady) { return applySetReady(state, (Action.SetReady) action); } else if (action instanceof Action.SetWaitingForAmount) { return applySetWaitingForAmount(state, (Action.SetWaitingForAmount) action); } else if (action instanceof Action.StopTransactionAction) { return applyFinish(state, (Action.StopTransactionAction) action); } else if (action instanceof Action.SetUpdatingAction) { return applySetUpdating(state, (Action.SetUpdatingAction) action); } else if (action instanceof Action.UpdateSetInProgressAction) { return applyUpdateSetInProgress(state, (Action.UpdateSetInProgressAction) action); } else if (action instanceof Action.UpdateRunCommandAction) { return applyUpdateRunCommand(state, (Action.UpdateRunCommandAction) action); } else if (action instanceof Action.UpdateSetFailedAction) { return applyUpdateSetFailed(state, (Action.UpdateSetFailedAction) action); } else if (action instanceof Action.UpdateSetBatchAction) { return applyUpdateSetBatch(state, (Action.UpdateSetBatchAction) action); } else if (action instanceof Action.UpdateSetRebootingAction) { return applyUpdateSetRebooting(state, (Action.UpdateSetRebootingAction) action); } else if (action instanceof Action.UpdateRestartAction) { return applyTrim(state, (Action.UpdateRestartAction) action); } else if (action instanceof Action.UpdateReconnectAction) { return applyRollback(state, (Action.UpdateReconnectAction) action); } else if (action instanceof Action.UpdateRebootTimeoutAction) { return applyUpdateRebootTimeout(state, (Action.UpdateRebootTimeoutAction) action); } else if (action instanceof Action.BufferAction) { return applyBuffer(state, (Action.BufferAction) action); } else {
            throw new NoWhenBranchMatchedException();
        }
    }


    public static abstract class Action {
        private Action() {
        }

        public /* synthetic */ Action(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public static final class CancelTransaction extends Action {
            private final PaymentError failure;
            private final UUID transactionId;

            public CancelTransaction(UUID transactionId2, PaymentError failure2) {
                super(null);
                this.transactionId = transactionId2;
                this.failure = failure2;
            }

            public final PaymentError getFailure() {
                return this.failure;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("CancelTransaction[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class ConfigureAccessibilityMode extends Action {
            private final AccessibilityDescriptor descriptor;
            private final UUID id;
            private final AccessibilityMode mode;

            public ConfigureAccessibilityMode(UUID id2, AccessibilityMode mode2, AccessibilityDescriptor descriptor2) {
                super(null);
                this.id = id2;
                this.mode = mode2;
                this.descriptor = descriptor2;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final AccessibilityDescriptor getDescriptor() {
                return this.descriptor;
            }

            public final UUID getId() {
                return this.id;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ConfigureAccessibilityMode[");
                sb.append(this.id);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class Connect extends Action {
            public static final Connect INSTANCE = new Connect();

            private Connect() {
                super(null);
            }

            public String toString() {
                return "Connect";
            }
        }

        public static final class TransportReady extends Action {
            public static final TransportReady INSTANCE = new TransportReady();

            private TransportReady() {
                super(null);
            }

            public String toString() {
                return "TransportReady";
            }
        }

        public static final class Response extends Action {
            private final Container reply;
            private final Container request;

            public Response(Container request2, Container reply2) {
                super(null);
                this.request = request2;
                this.reply = reply2;
            }

            public final Container getRequest() {
                return this.request;
            }

            public final Container getReply() {
                return this.reply;
            }

            public String toString() {
                return "Response";
            }
        }

        public static final class Request extends Action {
            private final ReaderEvent message;

            public Request(ReaderEvent message2) {
                super(null);
                this.message = message2;
            }

            public final ReaderEvent getMessage() {
                return this.message;
            }

            public String toString() {
                return "Request";
            }
        }

        public static final class CommandTimeout extends Action {
            public static final CommandTimeout INSTANCE = new CommandTimeout();

            private CommandTimeout() {
                super(null);
            }

            public String toString() {
                return "CommandTimeout";
            }
        }

        public static final class CommandNotSent extends Action {
            public static final CommandNotSent INSTANCE = new CommandNotSent();

            private CommandNotSent() {
                super(null);
            }

            public String toString() {
                return "CommandNotSent";
            }
        }

        public static final class TransportDisconnected extends Action {
            public static final TransportDisconnected INSTANCE = new TransportDisconnected();

            private TransportDisconnected() {
                super(null);
            }

            public String toString() {
                return "TransportDisconnected";
            }
        }

        public static final class InvalidTransport extends Action {
            public static final InvalidTransport INSTANCE = new InvalidTransport();

            private InvalidTransport() {
                super(null);
            }

            public String toString() {
                return "InvalidTransport";
            }
        }

        public static final class Disconnect extends Action {
            public static final Disconnect INSTANCE = new Disconnect();

            private Disconnect() {
                super(null);
            }

            public String toString() {
                return "Disconnect";
            }
        }

        public static final class ConfigurationStart extends Action {
            private final String name;
            private final TimedPayload settings;

            public ConfigurationStart(String name2, TimedPayload settings2) {
                super(null);
                this.name = name2;
                this.settings = settings2;
            }

            public final TimedPayload getSettings() {
                return this.settings;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "ConfigurationStart";
            }
        }

        public static final class ConfigurationBatch extends Action {
            private final List<Command> items;
            private final String name;

            public ConfigurationBatch(List<? extends Command> items2, String name2) {
                super(null);
                this.items = (List<Command>) items2;
                this.name = name2;
            }

            public final List<Command> getItems() {
                return this.items;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "ConfigurationBatch";
            }
        }

        public static final class ConfigurationBatchResult extends Action {
            private final String name;
            private final List<byte[]> results;

            public ConfigurationBatchResult(List<byte[]> results2, String name2) {
                super(null);
                this.results = results2;
                this.name = name2;
            }

            public final String getName() {
                return this.name;
            }

            public final List<byte[]> getResults() {
                return this.results;
            }

            public String toString() {
                return "ConfigurationBatchResult";
            }
        }

        public static final class FinishConfigurationCommand extends Action {
            private final Map<String, SerializableRecord> items;
            private final PinBypassSupport result;
            private final UpdateStatus status;

            public FinishConfigurationCommand(Map<String, ? extends SerializableRecord> items2, UpdateStatus status2, PinBypassSupport result2) {
                super(null);
                this.items = (Map<String, SerializableRecord>) items2;
                this.status = status2;
                this.result = result2;
            }

            public final Map<String, SerializableRecord> getItems() {
                return this.items;
            }

            public final PinBypassSupport getResult() {
                return this.result;
            }

            public final UpdateStatus getStatus() {
                return this.status;
            }

            public String toString() {
                return "FinishConfigurationCommand";
            }
        }

        public static final class ConfigurationFailed extends Action {
            private final ConfigurationError error;
            private final String name;

            public ConfigurationFailed(ConfigurationError error2, String name2) {
                super(null);
                this.error = error2;
                this.name = name2;
            }

            public final ConfigurationError getError() {
                return this.error;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "ConfigurationFailed";
            }
        }

        public static final class ConfigurationDone extends Action {
            private final ReaderConfig result;

            public ConfigurationDone(ReaderConfig result2) {
                super(null);
                this.result = result2;
            }

            public final ReaderConfig getResult() {
                return this.result;
            }

            public String toString() {
                return "ConfigurationDone";
            }
        }

        public static final class SetNotConfiguredState extends Action {
            public static final SetNotConfiguredState INSTANCE = new SetNotConfiguredState();

            private SetNotConfiguredState() {
                super(null);
            }

            public String toString() {
                return "SetNotConfiguredState";
            }
        }

        public static final class UpdateDescriptorsBatch extends Action {
            private final List<Command> descriptors;
            private final String name;

            public UpdateDescriptorsBatch(String name2, List<? extends Command> descriptors2) {
                super(null);
                this.name = name2;
                this.descriptors = (List<Command>) descriptors2;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "UpdateDescriptorsBatch";
            }
        }

        public static final class UpdateDescriptorsDone extends Action {
            private final DescriptorResult descriptors;

            public UpdateDescriptorsDone(DescriptorResult descriptors2) {
                super(null);
                this.descriptors = descriptors2;
            }

            public final DescriptorResult getDescriptors() {
                return this.descriptors;
            }

            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        public static final class UpdateDescriptorsFailed extends Action {
            private final ConfigurationError error;
            private final String name;

            public UpdateDescriptorsFailed(ConfigurationError error2, String name2) {
                super(null);
                this.error = error2;
                this.name = name2;
            }

            public final ConfigurationError getError() {
                return this.error;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("UpdateDescriptorsFailed [");
                sb.append(this.error);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class SetReady extends Action {
            private final String name;

            public SetReady(String name2) {
                super(null);
                this.name = name2;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "SetReady";
            }
        }

        public static final class SetWaitingForAmount extends Action {
            private final String name;

            public SetWaitingForAmount(String name2) {
                super(null);
                this.name = name2;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "SetWaitingForAmount";
            }
        }

        public static final class StartTransaction extends Action {
            private final PaymentTransaction request;

            public StartTransaction(PaymentTransaction request2) {
                super(null);
                this.request = request2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("StartTransaction[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class TransactionApproved extends Action {
            private final PaymentSessionDetails approval;
            private final UUID transactionId;

            public TransactionApproved(UUID transactionId2, PaymentSessionDetails approval2) {
                super(null);
                this.transactionId = transactionId2;
                this.approval = approval2;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            public final PaymentSessionDetails getApproval() {
                return this.approval;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("TransactionApproved[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class DescriptorFetcherBatch extends Action {
            private final List<Command> descriptors;

            public DescriptorFetcherBatch(List<? extends Command> descriptors2) {
                super(null);
                this.descriptors = (List<Command>) descriptors2;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public String toString() {
                return "DescriptorFetcherBatch";
            }
        }

        public static final class SetHasDescriptors extends Action {
            private final List<byte[]> hashes;

            public SetHasDescriptors(List<byte[]> hashes2) {
                super(null);
                this.hashes = hashes2;
            }

            public final List<byte[]> getHashes() {
                return this.hashes;
            }

            public String toString() {
                return "SetHasDescriptors";
            }
        }

        public static final class DescriptorFetcherFailed extends Action {
            private final PaymentError failure;

            public DescriptorFetcherFailed(PaymentError failure2) {
                super(null);
                this.failure = failure2;
            }

            public final PaymentError getFailure() {
                return this.failure;
            }

            public String toString() {
                return "DescriptorFetcherFailed";
            }
        }

        public static final class RequestGratuity extends Action {
            private final int attempt;
            private final Gratuity amount;
            private final boolean gratuityFlag;
            private final Command.CommandBuilder mode;
            private final PaymentTransaction request;

            public RequestGratuity(PaymentTransaction request2, Gratuity amountOption, int attempt2, boolean gratuityFlag2, Command.CommandBuilder mode2) {
                super(null);
                this.request = request2;
                this.amount = amountOption;
                this.attempt = attempt2;
                this.gratuityFlag = gratuityFlag2;
                this.mode = mode2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public final Gratuity getAmount() {
                return this.amount;
            }

            public final int getAttempt() {
                return this.attempt;
            }

            public final boolean isEnabled() {
                return this.gratuityFlag;
            }

            public final Command.CommandBuilder getMode() {
                return this.mode;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("RequestGratuity[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class RequestInAppGratuity extends Action {
            private final Gratuity amountOption;
            private final int attempt;
            private final boolean gratuityFlag;
            private final PaymentTransaction request;

            public RequestInAppGratuity(PaymentTransaction request2, Gratuity amountOption2, int attempt2, boolean gratuityFlag2) {
                super(null);
                this.request = request2;
                this.amountOption = amountOption2;
                this.attempt = attempt2;
                this.gratuityFlag = gratuityFlag2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public final Gratuity getAmountOption() {
                return this.amountOption;
            }

            public final int getAttempt() {
                return this.attempt;
            }

            public final boolean isGratuityFlag() {
                return this.gratuityFlag;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("RequestInAppGratuity[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class ShowGratuityErrorMessage extends Action {
            private final DeviceInfo error;
            private final String title;
            private final UUID transactionId;

            public ShowGratuityErrorMessage(UUID transactionId2, String title2, DeviceInfo error2) {
                super(null);
                this.transactionId = transactionId2;
                this.title = title2;
                this.error = error2;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            public final String getTitle() {
                return this.title;
            }

            public final DeviceInfo getError() {
                return this.error;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ShowGratuityErrorMessage[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class CancelGratuity extends Action {
            private final PaymentError failure;
            private final UUID id;

            public CancelGratuity(UUID id2, PaymentError failure2) {
                super(null);
                this.id = id2;
                this.failure = failure2;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getFailure() {
                return this.failure;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("CancelGratuity[");
                sb.append(this.id);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class FailGratuity extends Action {
            private final PaymentError failure;
            private final UUID transactionId;

            public FailGratuity(UUID transactionId2, PaymentError failure2) {
                super(null);
                this.transactionId = transactionId2;
                this.failure = failure2;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            public final PaymentError getFailure() {
                return this.failure;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("FailGratuity[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        public static final class SetGratuityValue extends Action {
            private final PaymentTransaction request;

            public SetGratuityValue(PaymentTransaction request2) {
                super(null);
                this.request = request2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("SetGratuityValue[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }
    }

    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState rs, Action action) {
            super("Action " + action + " is not supported in state " + rs);
        }
    }

    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState rs, Container apdu) {
            super("Command " + apdu + " is not expected in state " + rs);
        }
    }
}
