package app.state;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reducer for the card reader: transition maps a current ReaderState and one Action to the next
 * ReaderState. Each Action type has exactly one handler.
 */
public final class StateMachine implements TerminalState {
    private final app.bluetooth.ServiceLister context;
    private final app.cardreader.DeviceColor config;

    // Routes the action to the reducer that handles it for the current state.
    public final app.cardreader.ReaderState transition(app.cardreader.ReaderState state, Action action) {
        // Every Action subclass is final and extends Action directly. So at most one instanceof
        // test below can match, and the order of these branches does not change which handler
        // runs.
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
        if (action instanceof Action.SetNotConfiguredState) return applySetNotConfigured(state, (Action.SetNotConfiguredState) action);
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
        if (action instanceof Action.ShowGratuityErrorMessage) return applyShowGratuityError(state, (Action.ShowGratuityErrorMessage) action);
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
        if (action instanceof Action.TransactionAuthorizerBatchDone) return applyAuthorizerBatchDone(state, (Action.TransactionAuthorizerBatchDone) action);
        if (action instanceof Action.TransactionAuthorizerRunCommand) return reduceAttachResult(state, (Action.TransactionAuthorizerRunCommand) action);
        if (action instanceof Action.GetCardStatus) return handleCancelAction(state, (Action.GetCardStatus) action);
        if (action instanceof Action.ShowRemoveCardMessage) return applyCardMatch(state, (Action.ShowRemoveCardMessage) action);
        if (action instanceof Action.SetTransactionValidated) return applyTransactionValidated(state, (Action.SetTransactionValidated) action);
        if (action instanceof Action.TransactionValidationRestart) return reduceCompleteOrFail(state, (Action.TransactionValidationRestart) action);
        if (action instanceof Action.SetValidationFailed) return applyValidationFailed(state, (Action.SetValidationFailed) action);
        if (action instanceof Action.RemoveCard) return handleDisableAction(state, (Action.RemoveCard) action);
        if (action instanceof Action.TransactionRequireSignature) return reduceMarkSent(state, (Action.TransactionRequireSignature) action);
        if (action instanceof Action.TransactionSignatureCollected) return reducePendingUpdate(state, (Action.TransactionSignatureCollected) action);
        if (action instanceof Action.TransactionSignatureFailed) return reduceStartTimer(state, (Action.TransactionSignatureFailed) action);
        if (action instanceof Action.ShowApprovedMessage) return applyShowApprovedMessage(state, (Action.ShowApprovedMessage) action);
        if (action instanceof Action.SetApprovedMessageShown) return applyAuthRequest(state, (Action.SetApprovedMessageShown) action);
        if (action instanceof Action.ShowPaymentCanceledMessage) return applyShowPaymentCanceled(state, (Action.ShowPaymentCanceledMessage) action);
        if (action instanceof Action.ShowThankYouMessage) return applyCardCheck(state, (Action.ShowThankYouMessage) action);
        if (action instanceof Action.CompleteTransaction) return reduceAcknowledged(state, (Action.CompleteTransaction) action);
        if (action instanceof Action.CancelTransaction) return applyRetry(state, (Action.CancelTransaction) action);
        if (action instanceof Action.ErrorNotice) return applyErrorNotice(state, (Action.ErrorNotice) action);
        if (action instanceof Action.StatusNotice) return applyStatusNotice(state, (Action.StatusNotice) action);
        if (action instanceof Action.StopTransaction) return applyToggle(state, (Action.StopTransaction) action);
        if (action instanceof Action.CheckSleep) return reduceCheckSleep(state, (Action.CheckSleep) action);
        if (action instanceof Action.SetUpdating) return applySetUpdating(state, (Action.SetUpdating) action);
        if (action instanceof Action.UpdateReconnect) return reduceMarkPending(state, (Action.UpdateReconnect) action);
        if (action instanceof Action.UpdateRestart) return reduceFinishRetry(state, (Action.UpdateRestart) action);
        if (action instanceof Action.UpdateRunCommand) return reduceHold(state, (Action.UpdateRunCommand) action);
        if (action instanceof Action.UpdateSetBatch) return reducePause(state, (Action.UpdateSetBatch) action);
        if (action instanceof Action.UpdateSetFailed) return reduceResumeSend(state, (Action.UpdateSetFailed) action);
        if (action instanceof Action.UpdateSetInProgress) return reduceDeliver(state, (Action.UpdateSetInProgress) action);
        if (action instanceof Action.UpdateSetRebooting) return handleResultAction(state, (Action.UpdateSetRebooting) action);
        if (action instanceof Action.UpdateRebootTimeout) return reduceReset(state, (Action.UpdateRebootTimeout) action);
        if (action instanceof Action.UpdateTransaction) return handleCompletionAction(state, (Action.UpdateTransaction) action);
        // Reached when action is null, because instanceof is false for null, or when a type nested
        // in Action has no branch above. A new Action subclass without its own line here makes
        // transition throw at run time rather than fail to compile.
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Extends AssertionError, so it is an Error and not an Exception. A catch block for Exception
     * will not stop it.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(app.cardreader.ReaderState state, Action action) {
            // The text comes from the toString of the action and the state. For most actions that
            // is only the type name, so the payloads are not part of the message.
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an Error rather than an Exception. The message embeds the command's toString next to
     * the state.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(app.cardreader.ReaderState state, emv.apdu.Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * The private constructor means only classes nested inside Action can extend it. That fixes
     * the set of actions to those declared below, which transition must cover one by one.
     */
    public static abstract class Action {
        private Action() {}

        /**
         * Carries bytes received from the reader. The array is stored and returned as given, with
         * no copy, so later writes by either side are visible to both.
         */
        public static final class AwaitingRx extends Action {
            private final byte[] data;

            public AwaitingRx(byte[] data) {
                this.data = data;
            }

            public byte[] getData() {
                return data;
            }

            /**
             * Prints only the type name. The received bytes never appear in logs or error messages
             * built from this action.
             */
            @Override
            public String toString() {
                return "AwaitingRx";
            }
        }

        /**
         * Holds both the transaction id and the failure behind the cancel. Only the id is printed
         * by toString.
         */
        public static final class CancelTransaction extends Action {
            private final UUID transactionId;
            private final app.payment.PaymentError failure;

            public CancelTransaction(UUID transactionId, app.payment.PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            public app.payment.PaymentError getFailure() {
                return failure;
            }

            public UUID getTransactionId() {
                return transactionId;
            }

            @Override
            public String toString() {
                // String concatenation prints a null transactionId as "null" instead of throwing.
                return "CancelTransaction[" + transactionId + "]";
            }
        }

        /**
         * Same shape as CancelTransaction, but handled by a separate branch in transition.
         */
        public static final class CancelGratuity extends Action {
            private final UUID transactionId;
            private final app.payment.PaymentError failure;

            public CancelGratuity(UUID transactionId, app.payment.PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            public UUID getTransactionId() {
                return transactionId;
            }

            public app.payment.PaymentError getFailure() {
                return failure;
            }

            @Override
            public String toString() {
                return "CancelGratuity[" + transactionId + "]";
            }
        }

        /**
         * Carries a CommandBuilder and a label. toString prints neither, only the type name.
         */
        public static final class InitTransaction extends Action {
            private final app.cardreader.Command.CommandBuilder initialData;
            private final String label;

            public InitTransaction(app.cardreader.Command.CommandBuilder initialData, String label) {
                this.initialData = initialData;
                this.label = label;
            }

            public app.cardreader.Command.CommandBuilder getInitialData() {
                return initialData;
            }

            public String getLabel() {
                return label;
            }

            @Override
            public String toString() {
                return "InitTransaction";
            }
        }

        /**
         * Stateless action. The constructor is private, so INSTANCE is the only object of this
         * type, and a reference comparison with INSTANCE is enough to recognise it. The same holds
         * for every other action below that exposes an INSTANCE field.
         */
        public static final class Connect extends Action {
            public static final Connect INSTANCE = new Connect();

            private Connect() {}

            @Override
            public String toString() {
                return "Connect";
            }
        }

        public static final class Connected extends Action {
            public static final Connected INSTANCE = new Connected();

            private Connected() {}

            @Override
            public String toString() {
                return "Connected";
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

        public static final class CheckSleep extends Action {
            public static final CheckSleep INSTANCE = new CheckSleep();

            private CheckSleep() {}

            @Override
            public String toString() {
                return "CheckSleep";
            }
        }

        public static final class DisconnectTransport extends Action {
            public static final DisconnectTransport INSTANCE = new DisconnectTransport();

            private DisconnectTransport() {}

            @Override
            public String toString() {
                return "DisconnectTransport";
            }
        }

        public static final class WakeUp extends Action {
            public static final WakeUp INSTANCE = new WakeUp();

            private WakeUp() {}

            @Override
            public String toString() {
                return "WakeUp";
            }
        }

        /**
         * The wakeup chain array is kept and returned without a copy. toString leaves its bytes
         * out.
         */
        public static final class SendWakeupChain extends Action {
            private final byte[] chain;

            public SendWakeupChain(byte[] chain) {
                this.chain = chain;
            }

            public byte[] getChain() {
                return chain;
            }

            @Override
            public String toString() {
                return "SendWakeupChain";
            }
        }

        /**
         * Stateless like Connect. It goes through a different branch from CommandNotSent, although
         * neither carries data.
         */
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

        /**
         * The name is carried next to the payload. Later configuration actions (batch, result,
         * failure) also carry a name.
         */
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

            /**
             * Accepts a list of any Command subtype. The unchecked cast below only widens the
             * static element type; the caller's list object itself is kept, and no element is
             * checked or copied.
             */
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
        }

        public static final class ConfigurationBatchResult extends Action {
            /**
             * One byte array per entry. The list and the arrays in it are stored as given.
             */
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

        public static final class FinishConfigurationCommand extends Action {
            /**
             * Keyed by name. As in ConfigurationBatch, the cast keeps the caller's map object and
             * only widens the value type.
             */
            private final Map<String, app.cardreader.SerializableRecord> descriptorsByName;
            private final reader.config.UpdateStatus status;
            private final reader.config.PinBypassSupport summary;

            /**
             * The unchecked cast on the map does not inspect its contents. A wrongly typed value
             * would surface only where it is read.
             */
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

        /**
         * Pairs a ConfigurationError with the name it belongs to. UpdateDescriptorsFailed has the
         * same fields but takes its own branch in transition.
         */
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
        }

        /**
         * Stateless action with its own single instance, like Connect.
         */
        public static final class SetNotConfiguredState extends Action {
            public static final SetNotConfiguredState INSTANCE = new SetNotConfiguredState();

            private SetNotConfiguredState() {}

            @Override
            public String toString() {
                return "SetNotConfiguredState";
            }
        }

        /**
         * Same fields as ConfigurationBatch in the opposite constructor order (name first). Both
         * keep the caller's list through an unchecked cast.
         */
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
        }

        public static final class UpdateDescriptorsDone extends Action {
            private final descriptor.DescriptorResult result;

            public UpdateDescriptorsDone(descriptor.DescriptorResult result) {
                this.result = result;
            }

            public descriptor.DescriptorResult getResult() {
                return result;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        public static final class UpdateDescriptorsFailed extends Action {
            private final app.reader.config.ConfigurationError error;
            private final String name;

            public UpdateDescriptorsFailed(app.reader.config.ConfigurationError error, String name) {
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
                return "UpdateDescriptorsFailed";
            }
        }

        /**
         * Wraps a ReaderEvent. Only the type name is printed.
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
         * Pairs the command that was sent with the response that came back. Both are needed, since
         * a handler may reject the command with UnexpectedCommandError.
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
         * Holds a Crypter. toString prints only the type name, so nothing from the Crypter enters
         * logs through this action.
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
         * Does not override toString, so Object's form is used, e.g.
         * "app.state.StateMachine$Action$ErrorNotice@" followed by a hex hash. The message text
         * does not appear in UnsupportedActionError.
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
         * Like ErrorNotice, there is no toString override here, so the default Object form is
         * printed instead of the message.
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

        /**
         * Carries the whole PaymentTransaction. Other transaction actions carry only its UUID.
         */
        public static final class StartTransaction extends Action {
            private final app.payment.PaymentTransaction transaction;

            public StartTransaction(app.payment.PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public app.payment.PaymentTransaction getTransaction() {
                return transaction;
            }

            /**
             * toString dereferences transaction. A null transaction therefore makes toString throw
             * NullPointerException, including while an UnsupportedActionError message is being
             * built.
             */
            @Override
            public String toString() {
                return "StartTransaction[" + transaction.getId() + "]";
            }
        }

        /**
         * Links the approval to a transaction by UUID. toString prints the id but not the approval
         * details.
         */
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

        /**
         * Commands for fetching descriptors. SetHasDescriptors, in contrast, carries the raw byte
         * results.
         */
        public static final class DescriptorFetcherBatch extends Action {
            private final List<app.cardreader.Command> descriptors;

            /**
             * Same unchecked widening cast as the other batch actions. The list passed in is the
             * list kept.
             */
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

        /**
         * Raw descriptor bytes, one array per entry, stored without copying.
         */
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

        /**
         * Failure for the descriptor fetch, expressed as a PaymentError, unlike the
         * ConfigurationError used by the update and configuration failures.
         */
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
    }
}
