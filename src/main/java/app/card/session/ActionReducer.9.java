package app.card.session;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptions;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.Command;
import app.cardreader.Command.CommandBuilder;
import app.cardreader.ReaderState;
import app.emv.ReaderConnection;
import app.error.DescriptorsResult;
import app.error.ErrorInfo;
import app.payment.CardRemoval.Confirmed;
import app.payment.InstallmentOption;
import app.payment.PaymentError;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderCommand;
import app.cardreader.ReaderEvent.ReaderEventWithCode;
import app.payment.SignatureRequest;
import app.state.TerminalState;
import emv.apdu.Container;
import gratuity.Gratuity;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Holds the accessibility mode sources for a reader session and defines the actions and errors its
 * reducer works with. Every nested type is static, so an action carries no reference to a reducer
 * and can be built and queued without one.
 */
public final class ActionReducer implements TerminalState, AccessibilityOptionsSource {

    /**
     * Called to get the available accessibility modes. Being a function rather than a stored list,
     * it can return a different list on each call.
     */
    private final Function0<List<AccessibilityMode>> configs;
    /**
     * Maps one accessibility mode to the options it offers, and is evaluated per mode on demand.
     */
    private final Function1<AccessibilityMode, List<AccessibilityOptions>> transitions;
    private final String name;

    /**
     * Base of every input the reducer accepts. Subclasses are final, hold only final fields and
     * never override equals or hashCode. Two separately built actions with the same id are
     * therefore never equal, and matching must go by type and getters, not by equality.
     */
    public static abstract class Action {

        /**
         * Pairs a command container with the reply it produced, so the reply can be checked
         * against the exact request that caused it.
         */
        public static final class Response extends Action {
            private final Container response;
            private final Container request;

            /**
             * The second argument is stored in the field named response and is read back only
             * through getReply.
             */
            public Response(Container request, Container reply) {
                this.request = request;
                this.response = reply;
            }

            public final Container getRequest() {
                return this.request;
            }

            public final Container getReply() {
                return this.response;
            }

            @Override
            public String toString() {
                // Only the label is printed, never the containers. Logging this action does not
                // write request or reply bytes.
                return "Response";
            }
        }

        /**
         * Carries no data, so one shared INSTANCE stands for every occurrence. The private
         * constructor keeps it the only instance, which makes an identity check on it reliable.
         */
        public static final class CommandNotSent extends Action {
            public static final CommandNotSent INSTANCE = new CommandNotSent();

            private CommandNotSent() {
            }

            @Override
            public String toString() {
                return "CommandNotSent";
            }
        }

        public static final class UpdateDescriptorsDone extends Action {
            private final DescriptorsResult descriptors;

            public UpdateDescriptorsDone(DescriptorsResult result) {
                this.descriptors = result;
            }

            public final DescriptorsResult getDescriptors() {
                return this.descriptors;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        public static final class DescriptorFetcherBatch extends Action {
            private final List<Command> descriptors;

            /**
             * The list is stored as given, with no copy, so later changes by the caller show up
             * here.
             */
            public DescriptorFetcherBatch(List<? extends Command> descriptors) {
                // This cast is unchecked and only widens the static type. Reading yields Commands.
                // Adding through getDescriptors would write into the caller's list, which may be
                // typed to a narrower Command subtype, so treat the returned list as read-only.
                this.descriptors = (List<Command>)descriptors;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            @Override
            public String toString() {
                return "DescriptorFetcherBatch";
            }
        }

        /**
         * The getters, not the field names, define the meaning: index is returned by getAttempt,
         * flag by isEnabled and source by getMode.
         */
        public static final class RequestGratuity extends Action {
            private final PaymentTransaction transaction;
            private final Gratuity amount;
            private final int index;
            private final boolean flag;
            private final CommandBuilder source;

            /**
             * All five values are kept as passed, with no null checks and no range check on
             * attempt.
             */
            public RequestGratuity(PaymentTransaction request, Gratuity amountOption, int attempt, boolean gratuityFlag, CommandBuilder mode) {
                this.transaction = request;
                this.amount = amountOption;
                this.index = attempt;
                this.flag = gratuityFlag;
                this.source = mode;
            }

            public final boolean isEnabled() {
                return this.flag;
            }

            public final CommandBuilder getMode() {
                return this.source;
            }

            public final int getAttempt() {
                return this.index;
            }

            public final Gratuity getAmount() {
                return this.amount;
            }

            public final PaymentTransaction getRequest() {
                return this.transaction;
            }

            @Override
            public String toString() {
                // Dereferences the transaction, so an action built with a null transaction throws
                // NullPointerException as soon as it is logged or printed. Only the id is shown,
                // never the gratuity amount.
                return "RequestGratuity[" + this.transaction.getId() + "]";
            }
        }

        /**
         * The transaction is named by its UUID alone. A null id is printed as "null" in the label
         * rather than failing.
         */
        public static final class CancelGratuity extends Action {
            private final UUID id;
            private final PaymentError payment;

            public CancelGratuity(UUID transactionId, PaymentError failure) {
                this.id = transactionId;
                this.payment = failure;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getFailure() {
                return this.payment;
            }

            @Override
            public String toString() {
                return "CancelGratuity[" + this.id + "]";
            }
        }

        public static final class SetFinalAmountAction extends Action {
            private final PaymentTransaction transaction;

            public SetFinalAmountAction(PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                // Same rule as RequestGratuity: a null transaction makes toString throw, and
                // amounts never reach the log.
                return "SetFinalAmount[" + this.transaction.getId() + "]";
            }
        }

        public static final class SelectInstallmentAction extends Action {
            private final UUID id;
            private final InstallmentOption installment;

            public SelectInstallmentAction(UUID id, InstallmentOption installment) {
                this.id = id;
                this.installment = installment;
            }

            public final UUID getId() {
                return this.id;
            }

            public final InstallmentOption getInstallment() {
                return this.installment;
            }

            @Override
            public String toString() {
                return "SelectInstallment[" + this.id + "]";
            }
        }

        public static final class WaitForInstallmentAction extends Action {
            private final UUID id;
            private final List<InstallmentOption> installments;
            private final String message;

            /**
             * The installment list is held as passed, not copied, and may be empty or null as far
             * as this class checks.
             */
            public WaitForInstallmentAction(UUID id, List<InstallmentOption> installments, String message) {
                this.id = id;
                this.installments = installments;
                this.message = message;
            }

            public final UUID getId() {
                return this.id;
            }

            public final String getMessage() {
                return this.message;
            }

            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            @Override
            public String toString() {
                return "WaitForInstallment[" + this.id + "]";
            }
        }

        public static final class FailInstallmentAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public FailInstallmentAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "FailInstallment[" + this.id + "]";
            }
        }

        public static final class InitTransactionAction extends Action {
            private final CommandBuilder params;
            private final String currency;

            public InitTransactionAction(CommandBuilder params, String currency) {
                this.params = params;
                this.currency = currency;
            }

            public final CommandBuilder getParams() {
                return this.params;
            }

            public final String getCurrency() {
                return this.currency;
            }

            @Override
            public String toString() {
                return "InitTransaction";
            }
        }

        public static final class InitTransactionFailedAction extends Action {
            private final PaymentError error;

            public InitTransactionFailedAction(PaymentError error) {
                this.error = error;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "InitTransactionFailed";
            }
        }

        public static final class SelectExtAppAction extends Action {
            private final UUID id;
            /**
             * The selected application arrives as a reader event carrying a code, kept unchanged
             * for the reducer.
             */
            private final ReaderEventWithCode app;

            public SelectExtAppAction(UUID id, ReaderEventWithCode app) {
                this.id = id;
                this.app = app;
            }

            public final ReaderEventWithCode getApp() {
                return this.app;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "SelectExtApp";
            }
        }

        /**
         * Carries the command to authorise plus a list of raw byte arrays. Neither the list nor
         * the arrays are copied, so a caller that reuses a buffer changes what this action holds.
         */
        public static final class RequestAuthAction extends Action {
            private final UUID id;
            private final ReaderCommand request;
            private final List<byte[]> signatures;

            public RequestAuthAction(UUID id, ReaderCommand request, List<byte[]> signatures) {
                this.id = id;
                this.request = request;
                this.signatures = signatures;
            }

            public final ReaderCommand getRequest() {
                return this.request;
            }

            public final UUID getId() {
                return this.id;
            }

            public final List<byte[]> getSignatures() {
                return this.signatures;
            }

            @Override
            public String toString() {
                // Only the id is printed. The signature bytes and the command stay out of log
                // output.
                return "RequestAuth[" + this.id + "]";
            }
        }

        /**
         * Same shape as RequestAuthAction, with the same no-copy rule for the list and its byte
         * arrays.
         */
        public static final class RequestValidationAction extends Action {
            private final UUID id;
            private final ReaderCommand request;
            private final List<byte[]> signatures;

            public RequestValidationAction(UUID id, ReaderCommand request, List<byte[]> signatures) {
                this.id = id;
                this.request = request;
                this.signatures = signatures;
            }

            public final ReaderCommand getRequest() {
                return this.request;
            }

            public final UUID getId() {
                return this.id;
            }

            public final List<byte[]> getSignatures() {
                return this.signatures;
            }

            @Override
            public String toString() {
                return "RequestValidation[" + this.id + "]";
            }
        }

        public static final class UpdateTransactionAction extends Action {
            private final PaymentTransaction transaction;

            public UpdateTransactionAction(PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "UpdateTransaction";
            }
        }

        public static final class TransactionAuthorizerBatchAction extends Action {
            private final UUID id;
            private final List<Command> commands;
            private final ReaderCommand transaction;

            /**
             * The command list is kept by reference under an unchecked widening cast, like
             * DescriptorFetcherBatch, so it should be treated as read-only.
             */
            public TransactionAuthorizerBatchAction(UUID id, List<? extends Command> commands, ReaderCommand transaction) {
                this.id = id;
                this.commands = (List<Command>)commands;
                this.transaction = transaction;
            }

            public final List<Command> getCommands() {
                return this.commands;
            }

            public final UUID getId() {
                return this.id;
            }

            public final ReaderCommand getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerBatch[" + this.id + "]";
            }
        }

        /**
         * Holds only an id, and the only place the shown code reads it is toString.
         */
        public static final class TransactionAuthorizerBatchDoneAction extends Action {
            private final UUID id;

            public TransactionAuthorizerBatchDoneAction(UUID id) {
                this.id = id;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerBatchDone[" + this.id + "]";
            }
        }

        /**
         * Holds an id and a command builder. The id has no getter and is read only by toString.
         */
        public static final class TransactionAuthorizerRunCommandAction extends Action {
            private final UUID id;
            private final CommandBuilder command;

            public TransactionAuthorizerRunCommandAction(UUID id, CommandBuilder command) {
                this.id = id;
                this.command = command;
            }

            public final CommandBuilder getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerRunCommand[" + this.id + "]";
            }
        }

        public static final class TransactionAuthorizerFailedAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public TransactionAuthorizerFailedAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerFailed[" + this.id + "]";
            }
        }

        public static final class SetTransactionValidatedAction extends Action {
            private final UUID id;
            private final PaymentSessionDetails validation;

            public SetTransactionValidatedAction(UUID id, PaymentSessionDetails validation) {
                this.id = id;
                this.validation = validation;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @Override
            public String toString() {
                return "SetTransactionValidated[" + this.id + "]";
            }
        }

        public static final class SetValidationFailedAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public SetValidationFailedAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "SetValidationFailed[" + this.id + "]";
            }
        }

        public static final class TransactionValidationRestartAction extends Action {
            private final PaymentTransaction transaction;
            private final PaymentError error;

            /**
             * Keeps both the transaction to restart and the error that caused the restart, so the
             * reducer can act on the cause while it still has the full transaction.
             */
            public TransactionValidationRestartAction(PaymentTransaction transaction, PaymentError error) {
                this.transaction = transaction;
                this.error = error;
            }

            public final PaymentError getError() {
                return this.error;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                // Dereferences the transaction for its id, so a null transaction throws here when
                // the action is logged.
                return "TransactionValidationRestart[" + this.transaction.getId() + "]";
            }
        }

        /**
         * Has no getId, so the reducer can reach the transaction id of this action only through
         * its label, not through a getter.
         */
        public static final class TransactionRequireSignatureAction extends Action {
            private final UUID id;
            private final String message;
            private final SignatureRequest request;
            private final PaymentSessionDetails validation;

            public TransactionRequireSignatureAction(UUID id, String message, SignatureRequest request, PaymentSessionDetails validation) {
                this.id = id;
                this.message = message;
                this.request = request;
                this.validation = validation;
            }

            public final SignatureRequest getRequest() {
                return this.request;
            }

            public final String getMessage() {
                return this.message;
            }

            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @Override
            public String toString() {
                return "TransactionRequireSignature[" + this.id + "]";
            }
        }

        public static final class TransactionSignatureCollectedAction extends Action {
            private final UUID id;
            /**
             * The collected signature is held as a ProcessingTable and is left out of toString.
             */
            private final ProcessingTable signature;

            public TransactionSignatureCollectedAction(UUID id, ProcessingTable signature) {
                this.id = id;
                this.signature = signature;
            }

            public final UUID getId() {
                return this.id;
            }

            public final ProcessingTable getSignature() {
                return this.signature;
            }

            @Override
            public String toString() {
                return "TransactionSignatureCollected[" + this.id + "]";
            }
        }

        public static final class TransactionSignatureFailedAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public TransactionSignatureFailedAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "TransactionSignatureFailed[" + this.id + "]";
            }
        }

        public static final class GetCardStatusAction extends Action {
            private final UUID id;

            public GetCardStatusAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "GetCardStatus[" + this.id + "]";
            }
        }

        public static final class ShowRemoveCardMessageAction extends Action {
            /**
             * Wraps the removal confirmation unchanged. The label carries no transaction id
             * because this action holds none.
             */
            private final Confirmed message;

            public ShowRemoveCardMessageAction(Confirmed message) {
                this.message = message;
            }

            public final Confirmed getMessage() {
                return this.message;
            }

            @Override
            public String toString() {
                return "ShowRemoveCardMessage";
            }
        }

        public static final class RemoveCardAction extends Action {
            private final UUID id;

            public RemoveCardAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "RemoveCard[" + this.id + "]";
            }
        }

        public static final class ShowApprovedMessageAction extends Action {
            private final UUID id;
            private final String text;

            public ShowApprovedMessageAction(UUID id, String text) {
                this.id = id;
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ShowApprovedMessage[" + this.id + "]";
            }
        }

        public static final class SetApprovedMessageShownAction extends Action {
            private final UUID id;

            public SetApprovedMessageShownAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "SetApprovedMessageShown[" + this.id + "]";
            }
        }

        public static final class ShowThankYouMessageAction extends Action {
            private final UUID id;
            private final String text;

            public ShowThankYouMessageAction(UUID id, String text) {
                this.id = id;
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ShowThankYouMessage[" + this.id + "]";
            }
        }

        public static final class ShowPaymentCanceledMessageAction extends Action {
            private final UUID id;
            private final String text;

            public ShowPaymentCanceledMessageAction(UUID id, String text) {
                this.id = id;
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ShowPaymentCanceledMessage[" + this.id + "]";
            }
        }

        public static final class CompleteTransactionAction extends Action {
            private final UUID id;

            public CompleteTransactionAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "CompleteTransaction[" + this.id + "]";
            }
        }

        public static final class CancelTransaction extends Action {
            private final UUID id;
            private final PaymentError payment;

            public CancelTransaction(UUID id, PaymentError payment) {
                this.id = id;
                this.payment = payment;
            }

            public final PaymentError getFailure() {
                return this.payment;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "CancelTransaction[" + this.id + "]";
            }
        }

        /**
         * Begins choosing a mode for the transaction with this id. The chosen options follow later
         * in ConfigureAccessibilityMode.
         */
        public static final class StartSelectingAccessibilityModeAction extends Action {
            private final UUID id;
            private final AccessibilityMode mode;

            public StartSelectingAccessibilityModeAction(UUID id, AccessibilityMode mode) {
                this.id = id;
                this.mode = mode;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "StartSelectingAccessibilityMode[" + this.id + "]";
            }
        }

        /**
         * Carries the mode together with the options picked for it, so both are applied as one
         * step.
         */
        public static final class ConfigureAccessibilityMode extends Action {
            private final UUID id;
            private final AccessibilityMode mode;
            private final AccessibilityOptions settings;

            public ConfigureAccessibilityMode(UUID id, AccessibilityMode mode, AccessibilityOptions settings) {
                this.id = id;
                this.mode = mode;
                this.settings = settings;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final AccessibilityOptions getSettings() {
                return this.settings;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ConfigureAccessibilityMode[" + this.id + "]";
            }
        }

        public static final class CancelAccessibilityModeConfigurationAction extends Action {
            private final UUID id;

            public CancelAccessibilityModeConfigurationAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "CancelAccessibilityModeConfiguration[" + this.id + "]";
            }
        }

        /**
         * Like CommandNotSent, it has no data and is used through the single INSTANCE.
         */
        public static final class StopTransactionAction extends Action {
            public static final StopTransactionAction INSTANCE = new StopTransactionAction();

            private StopTransactionAction() {
            }

            @Override
            public String toString() {
                return "StopTransaction";
            }
        }

        public static final class SetUpdatingAction extends Action {
            private final String text;

            public SetUpdatingAction(String text) {
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            @Override
            public String toString() {
                return "SetUpdating";
            }
        }

        public static final class UpdateRunCommandAction extends Action {
            private final CommandBuilder command;

            public UpdateRunCommandAction(CommandBuilder command) {
                this.command = command;
            }

            public final CommandBuilder getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "UpdateRunCommand";
            }
        }

        public static final class UpdateSetInProgressAction extends Action {
            private final List<Command> descriptors;
            private final ReaderConnection progress;

            /**
             * Takes any list of Command subtypes but shares it rather than copying it. The
             * connection object is kept by reference as well.
             */
            public UpdateSetInProgressAction(List<? extends Command> descriptors, ReaderConnection progress) {
                // Unchecked widening cast, same read-only rule as the other batch actions.
                this.descriptors = (List<Command>)descriptors;
                this.progress = progress;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final ReaderConnection getProgress() {
                return this.progress;
            }

            @Override
            public String toString() {
                return "UpdateSetInProgress";
            }
        }

        public static final class UpdateSetFailedAction extends Action {
            private final ErrorInfo error;

            public UpdateSetFailedAction(ErrorInfo error) {
                this.error = error;
            }

            public final ErrorInfo getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "UpdateSetFailed";
            }
        }

        /**
         * The singletons UpdateSetBatch, UpdateRestart, UpdateReconnect and UpdateRebootTimeout
         * carry no data. Each is matched by type or identity through its INSTANCE.
         */
        public static final class UpdateSetBatchAction extends Action {
            public static final UpdateSetBatchAction INSTANCE = new UpdateSetBatchAction();

            private UpdateSetBatchAction() {
            }

            @Override
            public String toString() {
                return "UpdateSetBatch";
            }
        }

        public static final class UpdateRestartAction extends Action {
            public static final UpdateRestartAction INSTANCE = new UpdateRestartAction();

            private UpdateRestartAction() {
            }

            @Override
            public String toString() {
                return "UpdateRestart";
            }
        }

        /**
         * Unlike the other reboot-related actions, this one carries the command builder to use, so
         * it cannot be a singleton.
         */
        public static final class UpdateSetRebootingAction extends Action {
            private final CommandBuilder command;

            public UpdateSetRebootingAction(CommandBuilder command) {
                this.command = command;
            }

            public final CommandBuilder getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "UpdateSetRebooting";
            }
        }

        public static final class UpdateReconnectAction extends Action {
            public static final UpdateReconnectAction INSTANCE = new UpdateReconnectAction();

            private UpdateReconnectAction() {
            }

            @Override
            public String toString() {
                return "UpdateReconnect";
            }
        }

        public static final class UpdateRebootTimeoutAction extends Action {
            public static final UpdateRebootTimeoutAction INSTANCE = new UpdateRebootTimeoutAction();

            private UpdateRebootTimeoutAction() {
            }

            @Override
            public String toString() {
                return "UpdateRebootTimeout";
            }
        }
    }

    /**
     * Extends AssertionError, not Exception. A catch of Exception does not stop it, so an action
     * that reaches a state that does not accept it ends the current flow unless Error or Throwable
     * is caught.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            // The message is built from the toString of the action and of the state. For actions
            // this means a label and at most an id, never their payload.
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an AssertionError, raised when a command container turns up in a state that does not
     * expect one. The message includes the container's own toString.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }
}
