package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.Command;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderState;
import app.emv.ReaderConnection;
import app.error.ErrorInfo;
import app.payment.DeviceInfo;
import app.payment.InstallmentOption;
import app.payment.PaymentError;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.Reference2;
import app.payment.ReaderCommand;
import app.payment.TransactionEvent;
import app.reader.config.ConfigurationError;
import emv.apdu.Container;
import gratuity.Gratuity;
import java.util.List;
import java.util.UUID;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a terminal state type. The nested Action classes list what can be sent to it. The two
 * AssertionError types report an action or reader command that arrives in a state that does not
 * support it. The three fields are final and are set once per object.
 */
public final class Pedido implements TerminalState {
    private final ServiceLister context;
    private final String name;
    private final DeviceColor config;

    public abstract static class Action {
        public static final class Connected extends Action {
            /**
             * There is one shared instance because the class has no fields. The private
             * constructor keeps INSTANCE the only object, so comparing with == against INSTANCE is
             * a valid test.
             */
            public static final Connected INSTANCE = new Connected();

            private Connected() {
            }

            @NotNull
            @Override
            public String toString() {
                return "Connected";
            }
        }

        public static final class SendWakeupChain extends Action {
            @NotNull
            private final byte[] chain;

            public SendWakeupChain(@NotNull byte[] chain) {
                // The array is kept by reference and getChain returns that same array. Changes
                // either side makes after construction are visible through the action.
                this.chain = chain;
            }

            @NotNull
            public final byte[] getChain() {
                return this.chain;
            }

            @NotNull
            @Override
            public String toString() {
                return "SendWakeupChain";
            }
        }

        public static final class CheckSleep extends Action {
            /**
             * This is a single shared instance like Connected; the private constructor makes ==
             * against INSTANCE reliable.
             */
            public static final CheckSleep INSTANCE = new CheckSleep();

            private CheckSleep() {
            }

            @NotNull
            @Override
            public String toString() {
                return "CheckSleep";
            }
        }

        public static final class UpdateDescriptorsFailed extends Action {
            @NotNull
            private final ConfigurationError descriptors;
            @NotNull
            private final String error;

            /**
             * The first argument is the ConfigurationError and the second a String, despite the
             * names descriptors and error.
             */
            public UpdateDescriptorsFailed(@NotNull ConfigurationError descriptors, @NotNull String error) {
                this.descriptors = descriptors;
                this.error = error;
            }

            @NotNull
            public final ConfigurationError getDescriptors() {
                return this.descriptors;
            }

            @NotNull
            public final String getError() {
                return this.error;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateDescriptorsFailed";
            }
        }

        /**
         * Field names here do not follow their types: gratuity is the PaymentTransaction, account
         * is the Gratuity, and result is a Command.CommandBuilder. The getters return each field
         * under its own name.
         */
        public static final class RequestGratuity extends Action {
            @NotNull
            private final PaymentTransaction gratuity;
            @NotNull
            private final Gratuity account;
            private final int index;
            private final boolean confirmed;
            @NotNull
            private final Command.CommandBuilder result;

            public RequestGratuity(@NotNull PaymentTransaction gratuity,
                                   @NotNull Gratuity account,
                                   int index,
                                   boolean confirmed,
                                   @NotNull Command.CommandBuilder result) {
                this.gratuity = gratuity;
                this.account = account;
                this.index = index;
                this.confirmed = confirmed;
                this.result = result;
            }

            public final boolean isConfirmed() {
                return this.confirmed;
            }

            @NotNull
            public final Command.CommandBuilder getResult() {
                return this.result;
            }

            public final int getIndex() {
                return this.index;
            }

            @NotNull
            public final Gratuity getAccount() {
                return this.account;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RequestGratuity[";
                builder.append(prefix);

                // Only the transaction id is printed. Two RequestGratuity actions for the same
                // transaction give the same text even when index, confirmed, account or result
                // differ. A null gratuity throws NullPointerException here; a null id prints as
                // "null".
                UUID id = this.gratuity.getId();

                // A UUID's toString is always 36 characters, so this string is 16 + 36 + 1 = 53
                // characters long.
                return builder.append(id)
                        .append(']').toString();
            }
        }

        public static final class ShowGratuityErrorMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;
            /**
             * error may be null while transactionId and message may not, so check getError before
             * using it.
             */
            @Nullable
            private final DeviceInfo error;

            public ShowGratuityErrorMessage(@NotNull UUID transactionId,
                                            @NotNull String message,
                                            @Nullable DeviceInfo error) {
                this.transactionId = transactionId;
                this.message = message;
                this.error = error;
            }

            @Nullable
            public final DeviceInfo getError() {
                return this.error;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowGratuityErrorMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        /**
         * This has the same fields as FailGratuity; only the type separates cancelling from
         * failing.
         */
        public static final class CancelGratuity extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public CancelGratuity(@NotNull UUID transactionId, @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "CancelGratuity[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        /**
         * This has the same fields as CancelGratuity; only the type separates failing from
         * cancelling.
         */
        public static final class FailGratuity extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public FailGratuity(@NotNull UUID transactionId, @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "FailGratuity[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class SetGratuityValue extends Action {
            @NotNull
            private final PaymentTransaction gratuity;

            public SetGratuityValue(@NotNull PaymentTransaction gratuity) {
                this.gratuity = gratuity;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                // The id comes from the transaction, so a null gratuity throws
                // NullPointerException here.
                StringBuilder builder = new StringBuilder();
                String prefix = "SetGratuityValue[";
                builder.append(prefix)

                        .append(this.gratuity.getId())

                        .append(']');
                return builder.toString();
            }
        }

        public static final class SetFinalAmount extends Action {
            @NotNull
            private final PaymentTransaction gratuity;

            public SetFinalAmount(@NotNull PaymentTransaction gratuity) {
                this.gratuity = gratuity;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                // The id comes from the transaction, so a null gratuity throws
                // NullPointerException here.
                StringBuilder builder = new StringBuilder();
                String prefix = "SetFinalAmount[";
                builder.append(prefix)

                        .append(this.gratuity.getId())

                        .append(']');
                return builder.toString();
            }
        }

        public static final class SelectInstallment extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final InstallmentOption installment;

            public SelectInstallment(@NotNull UUID transactionId,
                                     @NotNull InstallmentOption installment) {
                this.transactionId = transactionId;
                this.installment = installment;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final InstallmentOption getInstallment() {
                return this.installment;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SelectInstallment[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class WaitForInstallment extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final List<InstallmentOption> installments;
            @NotNull
            private final String message;

            public WaitForInstallment(@NotNull UUID transactionId,
                                      @NotNull List<InstallmentOption> installments,
                                      @NotNull String message) {
                this.transactionId = transactionId;
                this.installments = installments;
                this.message = message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "WaitForInstallment[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class FailInstallment extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public FailInstallment(@NotNull UUID transactionId, @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "FailInstallment[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class InitTransaction extends Action {
            @NotNull
            private final Command.CommandBuilder initialData;
            /**
             * label may be null; initialData is required.
             */
            @Nullable
            private final String label;

            public InitTransaction(@NotNull Command.CommandBuilder initialData, @Nullable String label) {
                this.initialData = initialData;
                this.label = label;
            }

            @NotNull
            public final Command.CommandBuilder getInitialData() {
                return this.initialData;
            }

            @Nullable
            public final String getLabel() {
                return this.label;
            }

            @NotNull
            @Override
            public String toString() {
                return "InitTransaction";
            }
        }

        public static final class InitTransactionFailed extends Action {
            @NotNull
            private final PaymentError failure;

            public InitTransactionFailed(@NotNull PaymentError failure) {
                this.failure = failure;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                return "InitTransactionFailed";
            }
        }

        public static final class RequestAuth extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final ReaderCommand authorizer;
            @NotNull
            private final List<byte[]> payloads;

            /**
             * This has the same three fields as RequestValidation. Only the type and the toString
             * prefix tell the two apart.
             */
            public RequestAuth(@NotNull UUID transactionId,
                               @NotNull ReaderCommand authorizer,
                               @NotNull List<byte[]> payloads) {
                this.transactionId = transactionId;
                this.authorizer = authorizer;
                // The list and its byte arrays are stored without copying, so the caller and this
                // action share them.
                this.payloads = payloads;
            }

            @NotNull
            public final ReaderCommand getAuthorizer() {
                return this.authorizer;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final List<byte[]> getPayloads() {
                return this.payloads;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RequestAuth[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class RequestValidation extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final ReaderCommand authorizer;
            @NotNull
            private final List<byte[]> payloads;

            /**
             * This has the same shape as RequestAuth; only the type tells which request it is.
             */
            public RequestValidation(@NotNull UUID transactionId,
                                     @NotNull ReaderCommand authorizer,
                                     @NotNull List<byte[]> payloads) {
                this.transactionId = transactionId;
                this.authorizer = authorizer;
                // The list and its byte arrays are stored without copying, so the caller and this
                // action share them.
                this.payloads = payloads;
            }

            @NotNull
            public final ReaderCommand getAuthorizer() {
                return this.authorizer;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final List<byte[]> getPayloads() {
                return this.payloads;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "RequestValidation[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class UpdateTransaction extends Action {
            @NotNull
            private final PaymentTransaction gratuity;

            public UpdateTransaction(@NotNull PaymentTransaction gratuity) {
                this.gratuity = gratuity;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                // Unlike SetGratuityValue and SetFinalAmount, this prints no id, so log lines for
                // different transactions read the same.
                return "UpdateTransaction";
            }
        }

        public static final class TransactionAuthorizerBatch extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final List<Command> commands;
            @NotNull
            private final ReaderCommand authorizer;

            /**
             * The list parameter accepts any Command subtype; see the cast below.
             */
            public TransactionAuthorizerBatch(@NotNull UUID transactionId,
                                              @NotNull List<? extends Command> commands,
                                              @NotNull ReaderCommand authorizer) {
                this.transactionId = transactionId;
                // This unchecked cast keeps the caller's list without copying it and views it as
                // List<Command>. Reading works for any Command subtype. Only read the list
                // returned by getCommands: adding to it could put an element of the wrong subtype
                // into a list the caller declared with a narrower type. Later changes the caller
                // makes to the list also show up here.
                this.commands = (List<Command>) commands;
                this.authorizer = authorizer;
            }

            @NotNull
            public final List<Command> getCommands() {
                return this.commands;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final ReaderCommand getAuthorizer() {
                return this.authorizer;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerBatch[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class TransactionAuthorizerBatchDone extends Action {
            @NotNull
            private final UUID transactionId;

            public TransactionAuthorizerBatchDone(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerBatchDone[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        /**
         * Only the id and the command builder are held, and toString shows only the id.
         */
        public static final class TransactionAuthorizerRunCommand extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final Command.CommandBuilder command;

            public TransactionAuthorizerRunCommand(@NotNull UUID transactionId,
                                                   @NotNull Command.CommandBuilder command) {
                this.transactionId = transactionId;
                this.command = command;
            }

            @NotNull
            public final Command.CommandBuilder getCommand() {
                return this.command;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerRunCommand[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class TransactionAuthorizerFailed extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public TransactionAuthorizerFailed(@NotNull UUID transactionId,
                                               @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionAuthorizerFailed[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        /**
         * validation is required; toString shows only the id.
         */
        public static final class SetTransactionValidated extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentSessionDetails validation;

            public SetTransactionValidated(@NotNull UUID transactionId,
                                           @NotNull PaymentSessionDetails validation) {
                this.transactionId = transactionId;
                this.validation = validation;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetTransactionValidated[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class SetValidationFailed extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public SetValidationFailed(@NotNull UUID transactionId,
                                       @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetValidationFailed[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class TransactionValidationRestart extends Action {
            @NotNull
            private final PaymentTransaction gratuity;
            @NotNull
            private final PaymentError failure;

            public TransactionValidationRestart(@NotNull PaymentTransaction gratuity,
                                                @NotNull PaymentError failure) {
                this.gratuity = gratuity;
                this.failure = failure;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            public final PaymentTransaction getGratuity() {
                return this.gratuity;
            }

            @NotNull
            @Override
            public String toString() {
                // Only the transaction id is printed, not the failure that caused the restart. A
                // null gratuity throws NullPointerException here.
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionValidationRestart[";
                builder.append(prefix)
                        .append(this.gratuity.getId())

                        .append(']');
                return builder.toString();
            }
        }

        public static final class TransactionRequireSignature extends Action {
            @NotNull
            private final UUID transactionId;
            /**
             * message may be null, while signatureRequest and validation are required.
             */
            @Nullable
            private final String message;
            @NotNull
            private final Reference2 signatureRequest;
            @NotNull
            private final PaymentSessionDetails validation;

            public TransactionRequireSignature(@NotNull UUID transactionId,
                                               @Nullable String message,
                                               @NotNull Reference2 signatureRequest,
                                               @NotNull PaymentSessionDetails validation) {
                this.transactionId = transactionId;
                this.message = message;
                this.signatureRequest = signatureRequest;
                this.validation = validation;
            }

            @NotNull
            public final Reference2 getSignatureRequest() {
                return this.signatureRequest;
            }

            @Nullable
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionRequireSignature[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        /**
         * The ProcessingTable is held whole, and toString shows only the id.
         */
        public static final class TransactionSignatureCollected extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final ProcessingTable signature;

            public TransactionSignatureCollected(@NotNull UUID transactionId,
                                                 @NotNull ProcessingTable signature) {
                this.transactionId = transactionId;
                this.signature = signature;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final ProcessingTable getSignature() {
                return this.signature;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionSignatureCollected[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        /**
         * The failure is required, and toString shows only the id.
         */
        public static final class TransactionSignatureFailed extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final PaymentError failure;

            public TransactionSignatureFailed(@NotNull UUID transactionId,
                                              @NotNull PaymentError failure) {
                this.transactionId = transactionId;
                this.failure = failure;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "TransactionSignatureFailed[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class GetCardStatus extends Action {
            @NotNull
            private final UUID transactionId;

            public GetCardStatus(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "GetCardStatus[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class ShowRemoveCardMessage extends Action {
            @NotNull
            private final TransactionEvent.Confirmed request;

            /**
             * The Confirmed event is kept whole, and toString prints only the class name, so
             * nothing from the event reaches the logs.
             */
            public ShowRemoveCardMessage(@NotNull TransactionEvent.Confirmed request) {
                this.request = request;
            }

            @NotNull
            public final TransactionEvent.Confirmed getRequest() {
                return this.request;
            }

            @NotNull
            @Override
            public String toString() {
                return "ShowRemoveCardMessage";
            }
        }

        public static final class RemoveCard extends Action {
            @NotNull
            private final UUID transactionId;

            public RemoveCard(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                // This appends the id as an object, so a null id gives "RemoveCard[null]" instead
                // of throwing. A real id makes the text 11 + 36 + 1 = 48 characters.
                String prefix = "RemoveCard[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class ShowApprovedMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;

            public ShowApprovedMessage(@NotNull UUID transactionId, @NotNull String message) {
                this.transactionId = transactionId;
                this.message = message;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowApprovedMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class SetApprovedMessageShown extends Action {
            @NotNull
            private final UUID transactionId;

            public SetApprovedMessageShown(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "SetApprovedMessageShown[";
                builder.append(prefix).append(this.transactionId).append(']');
                return builder.toString();
            }
        }

        public static final class ShowThankYouMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;

            public ShowThankYouMessage(@NotNull UUID transactionId, @NotNull String message) {
                this.transactionId = transactionId;
                this.message = message;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowThankYouMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class ShowPaymentCanceledMessage extends Action {
            @NotNull
            private final UUID transactionId;
            @NotNull
            private final String message;

            public ShowPaymentCanceledMessage(@NotNull UUID transactionId, @NotNull String message) {
                this.transactionId = transactionId;
                this.message = message;
            }

            @NotNull
            public final String getMessage() {
                return this.message;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "ShowPaymentCanceledMessage[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        /**
         * Only the id is carried, so completing needs nothing else from this action.
         */
        public static final class CompleteTransaction extends Action {
            @NotNull
            private final UUID transactionId;

            public CompleteTransaction(@NotNull UUID transactionId) {
                this.transactionId = transactionId;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "CompleteTransaction[";
                builder.append(prefix)
                        .append(this.transactionId)
                        .append(']');
                return builder.toString();
            }
        }

        public static final class CancelTransaction extends Action {
            /**
             * The field names do not match their types. The field named failure holds the
             * transaction UUID, and the field named transaction holds the PaymentError. The
             * getters pair them correctly, so read them through getTransactionId and getFailure,
             * and keep the constructor order: id first, error second.
             */
            @NotNull
            private final UUID failure;
            @NotNull
            private final PaymentError transaction;

            public CancelTransaction(@NotNull UUID failure, @NotNull PaymentError transaction) {
                this.failure = failure;
                this.transaction = transaction;
            }

            @NotNull
            public final PaymentError getFailure() {
                return this.transaction;
            }

            @NotNull
            public final UUID getTransactionId() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                String prefix = "CancelTransaction[";
                builder.append(prefix)
                        .append(this.failure).append(']');
                return builder.toString();
            }
        }

        public static final class StopTransaction extends Action {
            @NotNull
            public static final StopTransaction INSTANCE = new StopTransaction();

            private StopTransaction() {
            }

            @NotNull
            @Override
            public String toString() {
                return "StopTransaction";
            }
        }

        /**
         * value is required and stored as is.
         */
        public static final class SetUpdating extends Action {
            @NotNull
            private final String value;

            public SetUpdating(@NotNull String value) {
                this.value = value;
            }

            @NotNull
            public final String getValue() {
                return this.value;
            }

            @NotNull
            @Override
            public String toString() {
                // The value string is not printed, so every SetUpdating logs the same.
                return "SetUpdating";
            }
        }

        public static final class UpdateRunCommand extends Action {
            @NotNull
            private final Command.CommandBuilder command;

            public UpdateRunCommand(@NotNull Command.CommandBuilder command) {
                this.command = command;
            }

            @NotNull
            public final Command.CommandBuilder getCommand() {
                return this.command;
            }

            @NotNull
            @Override
            public String toString() {
                // The command is not printed, so every UpdateRunCommand logs the same.
                return "UpdateRunCommand";
            }
        }

        public static final class UpdateSetInProgress extends Action {
            @NotNull
            private final List<Command> commands;
            @NotNull
            private final ReaderConnection progress;

            /**
             * The list parameter accepts any Command subtype; see the cast below.
             */
            public UpdateSetInProgress(@NotNull List<? extends Command> commands,
                                       @NotNull ReaderConnection progress) {
                // This uses the same unchecked cast as TransactionAuthorizerBatch. The caller's
                // list is stored as is, not copied, so only read the list returned by getCommands.
                this.commands = (List<Command>) commands;
                this.progress = progress;
            }

            @NotNull
            public final List<Command> getCommands() {
                return this.commands;
            }

            @NotNull
            public final ReaderConnection getProgress() {
                return this.progress;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetInProgress";
            }
        }

        public static final class UpdateSetFailed extends Action {
            /**
             * failure may be null, so this action can report an update failure that has no
             * ErrorInfo; check it before use.
             */
            @Nullable
            private final ErrorInfo failure;

            public UpdateSetFailed(@Nullable ErrorInfo failure) {
                this.failure = failure;
            }

            @Nullable
            public final ErrorInfo getFailure() {
                return this.failure;
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetFailed";
            }
        }

        public static final class UpdateSetBatch extends Action {
            /**
             * This is a singleton; the private constructor makes == against INSTANCE reliable.
             */
            @NotNull
            public static final UpdateSetBatch INSTANCE = new UpdateSetBatch();

            private UpdateSetBatch() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateSetBatch";
            }
        }

        public static final class UpdateRestart extends Action {
            /**
             * This is a singleton; the private constructor makes == against INSTANCE reliable.
             */
            @NotNull
            public static final UpdateRestart INSTANCE = new UpdateRestart();

            private UpdateRestart() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateRestart";
            }
        }

        public static final class UpdateSetRebooting extends Action {
            @NotNull
            private final Command.CommandBuilder command;

            public UpdateSetRebooting(@NotNull Command.CommandBuilder command) {
                this.command = command;
            }

            @NotNull
            public final Command.CommandBuilder getCommand() {
                return this.command;
            }

            @NotNull
            @Override
            public String toString() {
                // The command is not printed, so every UpdateSetRebooting logs the same.
                return "UpdateSetRebooting";
            }
        }

        public static final class UpdateReconnect extends Action {
            /**
             * This is a singleton; the private constructor makes == against INSTANCE reliable.
             */
            @NotNull
            public static final UpdateReconnect INSTANCE = new UpdateReconnect();

            private UpdateReconnect() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateReconnect";
            }
        }

        public static final class UpdateRebootTimeout extends Action {
            /**
             * This is a singleton; the private constructor makes == against INSTANCE reliable.
             */
            @NotNull
            public static final UpdateRebootTimeout INSTANCE = new UpdateRebootTimeout();

            private UpdateRebootTimeout() {
            }

            @NotNull
            @Override
            public String toString() {
                return "UpdateRebootTimeout";
            }
        }
    }

    /**
     * This is an AssertionError, so it is an Error and a catch of Exception will not stop it. The
     * message uses the action's toString. For example, a RemoveCard action in state S gives
     * "Action RemoveCard[<id>] is not supported in state S", and a singleton such as CheckSleep
     * gives "Action CheckSleep is not supported in state S".
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(@NotNull ReaderState state, @NotNull Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * This is an Error like UnsupportedActionError, so a catch of Exception will not stop it. The
     * text comes from the Container's own toString and the state's toString.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(@NotNull ReaderState state, @NotNull Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }
}
