package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.Command;
import app.cardreader.ReaderState;
import app.emv.ReaderConnection;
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
import app.update.ErrorInfo;
import emv.apdu.Container;
import gratuity.Gratuity;
import threads.Scheduler;
import java.util.List;
import java.util.UUID;

public final class StateReducer implements TerminalState {

	private final Scheduler scheduler;
	private final String name;
	private final ServiceLister serviceLister;

	/**
	 * Every field of an action is final and set once in its constructor. Lists passed in remain
	 * shared with the caller, though.
	 */
	public static abstract class Action {

		/**
		 * The private constructor closes the hierarchy. Only the classes nested here can extend
		 * Action, so code that dispatches on the action type has a fixed set of cases to cover.
		 */
		private Action() { /* empty */ }

		public final static class TransportReady extends Action {
			/**
			 * Actions without a payload are singletons. The private constructor allows no other
			 * instance, so INSTANCE can be compared by identity.
			 */
			public final static TransportReady INSTANCE = new TransportReady();

			private TransportReady() { /* empty */ }

			@Override
			public String toString() {
				return "TransportReady";
			}
		}

		public final static class CommandTimeout extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static CommandTimeout INSTANCE = new CommandTimeout();

			private CommandTimeout() { /* empty */ }

			@Override
			public String toString() {
				return "CommandTimeout";
			}
		}

		public final static class CommandNotSent extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static CommandNotSent INSTANCE = new CommandNotSent();

			private CommandNotSent() { /* empty */ }

			@Override
			public String toString() {
				return "CommandNotSent";
			}
		}

		public final static class Scroll extends Action {
			private final ConfigurationError error;
			private final String message;

			public Scroll(ConfigurationError error, String message) {
				this.error = error;
				this.message = message;
			}

			public final ConfigurationError getError() {
				return error;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				// The error is joined by concatenation, so a null error prints as "null". The
				// message field does not appear in this text.
				return "UpdateDescriptorsFailed [" + error + ']';
			}
		}


		public final static class Hover extends Action {
			private final String value;

			public Hover(final String value) {
				this.value = value;
			}

			public final String getValue() {
				return value;
			}

			@Override
			public String toString() {
				return "SetReady";
			}
		}

		public final static class Focus extends Action {
			private final String value;

			public Focus(final String value) {
				this.value = value;
			}

			public final String getValue() {
				return value;
			}

			@Override
			public String toString() {
				return "SetWaitingForAmount";
			}
		}


		public final static class Blur extends Action {
			private final PaymentTransaction transaction;

			public Blur(final PaymentTransaction transaction) {
				this.transaction = transaction;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				// toString dereferences the transaction, so the transaction must be non-null.
				// Otherwise logging this action, or building an UnsupportedActionError for it,
				// throws NullPointerException.
				return "StartTransaction[" + transaction.getId() + ']';
			}
		}

		public final static class TransactionApproved extends Action {
			private final UUID transactionId;
			private final PaymentSessionDetails transactionData;

			public TransactionApproved(final UUID transactionId, final PaymentSessionDetails transactionData) {
				this.transactionId = transactionId;
				this.transactionData = transactionData;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentSessionDetails getTransactionData() {
				return transactionData;
			}

			@Override
			public String toString() {
				// Only the id goes into the text; transactionData is left out of log and error
				// messages. A null id prints as "null" without throwing.
				return "TransactionApproved[" + transactionId + ']';
			}
		}

		public final static class DescriptorFetcherBatch extends Action {
			private final List<Command> descriptors;

			public DescriptorFetcherBatch(final List<? extends Command> descriptors) {
				// The unchecked cast keeps the caller's list object instead of copying it, so
				// later changes by the caller show through here. Use getDescriptors for reading
				// only. The caller's list may hold a narrower element type than Command, and an
				// add through this reference is not checked at this point.
				this.descriptors = (List<Command>) descriptors;
			}

			public final List<Command> getDescriptors() {
				return descriptors;
			}

			@Override
			public String toString() {
				return "DescriptorFetcherBatch";
			}
		}

		public final static class SetHasDescriptors extends Action {
			private final List<byte[]> descriptors;

			public SetHasDescriptors(final List<byte[]> descriptors) {
				// The list and its byte arrays are stored as given, not copied. Changes the caller
				// makes after construction are seen by whoever reads getDescriptors.
				this.descriptors = descriptors;
			}

			public final List<byte[]> getDescriptors() {
				return descriptors;
			}

			@Override
			public String toString() {
				return "SetHasDescriptors";
			}
		}

		public final static class DescriptorFetcherFailed extends Action {
			private final PaymentError failure;

			public DescriptorFetcherFailed(final PaymentError failure) {
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "DescriptorFetcherFailed";
			}
		}

		public final static class TransactionAuthorizerBatchDone extends Action {
			private final UUID transactionId;

			public TransactionAuthorizerBatchDone(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerBatchDone[" + transactionId + ']';
			}
		}

		public final static class Escape extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static Escape INSTANCE = new Escape();

			private Escape() { /* empty */}

			@Override
			public String toString() {
				return "UpdateReconnect";
			}
		}

		public final static class Ignore extends Action {
			private final Command.CommandBuilder runCommand;

			public Ignore(Command.CommandBuilder runCommand) {
				this.runCommand = runCommand;
			}

			public final Command.CommandBuilder getRunCommand() {
				return runCommand;
			}

			@Override
			public String toString() {
				return "UpdateSetRebooting";
			}
		}

		public final static class Dismiss extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static Dismiss INSTANCE = new Dismiss();

			private Dismiss() { /* empty */ }

			@Override
			public String toString() {
				return "UpdateRestart";
			}
		}

		public final static class Abort extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static Abort INSTANCE = new Abort();

			private Abort() { /* empty */ }

			@Override
			public String toString() {
				return "UpdateRebootTimeout";
			}
		}

		public final static class Hold extends Action {
			private final ErrorInfo setFailure;

			public Hold(ErrorInfo failure) {
				this.setFailure = failure;
			}

			public final ErrorInfo getSetFailure() {
				return setFailure;
			}

			@Override
			public String toString() {
				return "UpdateSetFailed";
			}
		}

		public final static class Cut extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static Cut INSTANCE = new Cut();

			private Cut() { /* empty */ }

			@Override
			public String toString() {
				return "UpdateSetBatch";
			}
		}


		public final static class Release extends Action {
			private final List<Command> descriptors;
			private final ReaderConnection setInProgress;

			public Release(final List<? extends Command> descriptors, final ReaderConnection setInProgress) {
				// The descriptor list is the caller's own object, cast without copying. Read it
				// only, as with DescriptorFetcherBatch.
				this.descriptors = (List<Command>) descriptors;
				this.setInProgress = setInProgress;
			}

			public final List<Command> getDescriptors() {
				return descriptors;
			}

			public final ReaderConnection getSetInProgress() {
				return setInProgress;
			}

			@Override
			public String toString() {
				return "UpdateSetInProgress";
			}
		}

		public final static class Navigate extends Action {
			private final String message;

			public Navigate(final String message) {
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "SetUpdating";
			}
		}

		public final static class Grab extends Action {
			private final Command.CommandBuilder runCommand;

			public Grab(final Command.CommandBuilder runCommand) {
				this.runCommand = runCommand;
			}

			public final Command.CommandBuilder getRunCommand() {
				return runCommand;
			}

			@Override
			public String toString() {
				return "UpdateRunCommand";
			}
		}


		public final static class Exit extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static Exit INSTANCE = new Exit();

			private Exit() { /* empty */ }

			@Override
			public String toString() {
				return "StopTransaction";
			}
		}

		public final static class CancelTransaction extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public CancelTransaction(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "CancelTransaction[" + transactionId + ']';
			}
		}

		public final static class CompleteTransaction extends Action {
			private final UUID transactionId;

			public CompleteTransaction(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "CompleteTransaction[" + transactionId + ']';
			}
		}

		public final static class ShowPaymentCanceledMessage extends Action {
			private final UUID transactionId;
			private final String message;

			public ShowPaymentCanceledMessage(final UUID transactionId, final String message) {
				this.transactionId = transactionId;
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "ShowPaymentCanceledMessage[" + transactionId + ']';
			}
		}

		public final static class Lock2 extends Action {
			private final UUID transactionId;
			private final String message;

			public Lock2(final UUID transactionId, final String message) {
				this.transactionId = transactionId;
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "ShowThankYouMessage[" + transactionId + ']';
			}
		}

		public final static class SetApprovedMessageShown extends Action {
			private final UUID transactionId;

			public SetApprovedMessageShown(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "SetApprovedMessageShown[" + transactionId + ']';
			}
		}

		public final static class Mute extends Action {
			private final UUID transactionId;
			private final String message;

			public Mute(final UUID transactionId, final String message) {
				this.transactionId = transactionId;
				this.message = message;
			}

			public final String getMessage() {
				return message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "ShowApprovedMessage[" + transactionId + ']';
			}
		}

		public final static class Redo extends Action {
			private final UUID transactionId;

			public Redo(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "RemoveCard[" + transactionId + ']';
			}
		}

		public final static class ShowRemoveCardMessage extends Action {
			private final TransactionEvent.Confirmed cardRemoval;

			public ShowRemoveCardMessage(final TransactionEvent.Confirmed cardRemoval) {
				this.cardRemoval = cardRemoval;
			}

			public final TransactionEvent.Confirmed getCardRemoval() {
				return cardRemoval;
			}

			@Override
			public String toString() {
				return "ShowRemoveCardMessage";
			}
		}

		public final static class GetCardStatus extends Action {
			private final UUID transactionId;

			public GetCardStatus(final UUID transactionId) {
				this.transactionId = transactionId;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			@Override
			public String toString() {
				return "GetCardStatus[" + transactionId + ']';
			}
		}

		public final static class Halt extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public Halt(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "TransactionSignatureFailed[" + transactionId + ']';
			}
		}

		public final static class Play extends Action {
			private final UUID transactionId;
			private final ProcessingTable signature;

			public Play(final UUID transactionId, final ProcessingTable signature) {
				this.transactionId = transactionId;
				this.signature = signature;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final ProcessingTable getSignature() {
				return signature;
			}

			@Override
			public String toString() {
				return "TransactionSignatureCollected[" + transactionId + ']';
			}
		}

		public final static class Record extends Action {
			private final UUID transactionId;
			private final String message;
			private final Reference2 signature;
			private final PaymentSessionDetails validation;

			public Record(final UUID transactionId, final String message, final Reference2 signature, final PaymentSessionDetails validation) {
				this.transactionId = transactionId;
				this.message = message;
				this.signature = signature;
				this.validation = validation;
			}

			public final Reference2 getSignature() {
				return signature;
			}

			public final String getMessage() {
				return message;
			}

			public final PaymentSessionDetails getValidation() {
				return validation;
			}

			@Override
			public String toString() {
				return "TransactionRequireSignature[" + transactionId + ']';
			}
		}

		public final static class Restart extends Action {
			private final PaymentTransaction transaction;
			private final PaymentError failure;

			public Restart(final PaymentTransaction transaction, final PaymentError failure) {
				this.transaction = transaction;
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				// The transaction must be non-null here too, because toString calls getId on it.
				return "TransactionValidationRestart[" + transaction.getId() + ']';
			}
		}

		public final static class SetValidationFailed extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public SetValidationFailed(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "SetValidationFailed[" + transactionId + ']';
			}
		}

		public final static class Seek extends Action {
			private final UUID transactionId;
			private final PaymentSessionDetails validation;

			public Seek(final UUID transactionId, final PaymentSessionDetails validation) {
				this.transactionId = transactionId;
				this.validation = validation;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentSessionDetails getValidation() {
				return validation;
			}

			@Override
			public String toString() {
				return "SetTransactionValidated[" + transactionId + ']';
			}
		}


		public final static class Acknowledge extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public Acknowledge(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerFailed[" + transactionId + ']';
			}
		}


		public final static class Ping extends Action {
			private final UUID transactionId;
			private final Command.CommandBuilder command;

			public Ping(final UUID transactionId, final Command.CommandBuilder command) {
				this.transactionId = transactionId;
				this.command = command;
			}

			public final Command.CommandBuilder getCommand() {
				return command;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerRunCommand[" + transactionId + ']';
			}
		}

		public final static class Send extends Action {
			private final UUID transactionId;
			private final List<Command> descriptors;
			private final ReaderCommand certificate;

			public Send(final UUID transactionId, final List<? extends Command> descriptors, final ReaderCommand certificate) {
				this.transactionId = transactionId;
				// The descriptor list is the caller's own object, cast without copying. Read it
				// only.
				this.descriptors = (List<Command>) descriptors;
				this.certificate = certificate;
			}

			public final List<Command> getDescriptors() {
				return descriptors;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final ReaderCommand getCertificate() {
				return certificate;
			}

			@Override
			public String toString() {
				return "TransactionAuthorizerBatch[" + transactionId + ']';
			}
		}

		public final static class Tap extends Action {
			private final PaymentTransaction result;

			public Tap(PaymentTransaction result) {
				this.result = result;
			}

			public final PaymentTransaction getResult() {
				return result;
			}

			@Override
			public String toString() {
				return "UpdateTransaction";
			}
		}

		public final static class Fetch2 extends Action {
			private final UUID transactionId;
			private final ReaderCommand certificate;
			private final List<byte[]> data;

			public Fetch2(final UUID transactionId, final ReaderCommand certificate, final List<byte[]> data) {
				this.transactionId = transactionId;
				this.certificate = certificate;
				// The data list is kept by reference, so the byte arrays stay shared with the
				// caller.
				this.data = data;
			}

			public final ReaderCommand getCertificate() {
				return certificate;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final List<byte[]> getData() {
				return data;
			}

			@Override
			public String toString() {
				return "RequestValidation[" + transactionId + ']';
			}
		}

		public final static class RequestAuth extends Action {
			private final UUID transactionId;
			private final ReaderCommand certificate;
			private final List<byte[]> data;

			public RequestAuth(final UUID transactionId, final ReaderCommand certificate, final List<byte[]> data) {
				this.transactionId = transactionId;
				this.certificate = certificate;
				// The data list is kept by reference, so the byte arrays stay shared with the
				// caller.
				this.data = data;
			}

			public final ReaderCommand getCertificate() {
				return certificate;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final List<byte[]> getData() {
				return data;
			}

			@Override
			public String toString() {
				return "RequestAuth[" + transactionId + ']';
			}
		}

		public final static class Connect2 extends Action {
			private final Command.CommandBuilder cardholder;
			private final String message;

			public Connect2(final Command.CommandBuilder cardholder, final String message) {
				this.cardholder = cardholder;
				this.message = message;
			}

			public final Command.CommandBuilder getCardholder() {
				return cardholder;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "InitTransaction";
			}
		}


		public final static class Disconnect2 extends Action {
			private final PaymentError failure;

			public Disconnect2(final PaymentError failure) {
				this.failure = failure;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "InitTransactionFailed";
			}
		}

		public final static class Disconnect extends Action {
			/**
			 * This is a singleton; use INSTANCE, and compare by identity or instanceof.
			 */
			public final static Disconnect INSTANCE = new Disconnect();

			private Disconnect() { /* empty */ }

			@Override
			public String toString() {
				return "Disconnect";
			}
		}


		public final static class Rename extends Action {
			private final PaymentTransaction transaction;
			private final Gratuity amount;
			private final int amountIndex;
			private final boolean enabled;
			private final Command.CommandBuilder cardholderMethod;

			public Rename(final PaymentTransaction transaction, final Gratuity amount, final int amountIndex, final boolean enabled, final Command.CommandBuilder cardholderMethod) {
				this.transaction = transaction;
				this.amount = amount;
				this.amountIndex = amountIndex;
				this.enabled = enabled;
				this.cardholderMethod = cardholderMethod;
			}

			public final boolean isEnabled() {
				return enabled;
			}

			public final Command.CommandBuilder getCardholderMethod() {
				return cardholderMethod;
			}

			public final int getAmountIndex() {
				return amountIndex;
			}

			public final Gratuity getAmount() {
				return amount;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				// The transaction must be non-null, because toString calls getId on it.
				return "RequestGratuity[" + transaction.getId() + ']';
			}
		}

		public final static class Flip extends Action {
			private final UUID transactionId;
			private final List<InstallmentOption> installments;
			private final String message;

			public Flip(final UUID transactionId, final List<InstallmentOption> installments, final String message) {
				this.transactionId = transactionId;
				this.installments = installments;
				this.message = message;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final String getMessage() {
				return message;
			}

			public final List<InstallmentOption> getInstallments() {
				return installments;
			}

			@Override
			public String toString() {
				return "WaitForInstallment[" + transactionId + ']';
			}
		}

		public final static class Drop extends Action {
			private final UUID transactionId;
			private final InstallmentOption installment;

			public Drop(final UUID transactionId, final InstallmentOption installment) {
				this.transactionId = transactionId;
				this.installment = installment;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final InstallmentOption getInstallment() {
				return installment;
			}

			@Override
			public String toString() {
				return "SelectInstallment[" + transactionId + ']';
			}
		}

		public final static class Rotate extends Action {
			private final PaymentTransaction transaction;

			public Rotate(final PaymentTransaction transaction) {
				this.transaction = transaction;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				// The transaction must be non-null, because toString calls getId on it.
				return "SetFinalAmount[" + transaction.getId() + ']';
			}
		}

		public final static class SetGratuityValue extends Action {
			private final PaymentTransaction transaction;

			public SetGratuityValue(final PaymentTransaction transaction) {
				this.transaction = transaction;
			}

			public final PaymentTransaction getTransaction() {
				return transaction;
			}

			@Override
			public String toString() {
				// The transaction must be non-null, because toString calls getId on it.
				return "SetGratuityValue[" + transaction.getId() + ']';
			}
		}

		public final static class FailInstallment extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public FailInstallment(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "FailInstallment[" + transactionId + ']';
			}
		}

		public final static class FailGratuity extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public FailGratuity(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "FailGratuity[" + transactionId + ']';
			}
		}

		public final static class CancelGratuity extends Action {
			private final UUID transactionId;
			private final PaymentError failure;

			public CancelGratuity(final UUID transactionId, final PaymentError failure) {
				this.transactionId = transactionId;
				this.failure = failure;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final PaymentError getFailure() {
				return failure;
			}

			@Override
			public String toString() {
				return "CancelGratuity[" + transactionId + ']';
			}
		}

		public final static class ShowGratuityErrorMessage extends Action {
			private final UUID transactionId;
			private final String message;
			private final DeviceInfo error;

			public ShowGratuityErrorMessage(final UUID transactionId, final String message, final DeviceInfo error) {
				this.transactionId = transactionId;
				this.message = message;
				this.error = error;
			}

			public final DeviceInfo getError() {
				return error;
			}

			public final UUID getTransactionId() {
				return transactionId;
			}

			public final String getMessage() {
				return message;
			}

			@Override
			public String toString() {
				return "ShowGratuityErrorMessage[" + transactionId + ']';
			}
		}


	}

	/**
	 * This extends AssertionError, so it is an unchecked Error. It passes through catch
	 * (Exception) blocks and needs no throws clause. The message is built from the action's
	 * toString, so an action whose toString throws raises that exception here instead.
	 */
	public static final class UnsupportedActionError extends AssertionError {
		public UnsupportedActionError(final ReaderState state, final Action action) {
			// String concatenation prints a null state or action as "null" rather than throwing.
			super("Action " + action + " is not supported in state " + state);
		}
	}

	/**
	 * This is also an unchecked Error, so catch (Exception) does not stop it. The command goes
	 * into the message through its toString, and null prints as "null".
	 */
	public static final class UnsupportedCommandError extends AssertionError {
		public UnsupportedCommandError(final ReaderState state, final Container command) {
			super("Command " + command + " is not expected in state " + state);
		}
	}

}
