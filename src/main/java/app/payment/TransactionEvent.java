/*
 * Sealed family of transaction events delivered as reader events, each carrying the transaction's
 * UUID. Started, Finished and Declined carry only that id. Confirmed adds a reason string, and
 * SignatureRequired adds a message, a signature request and validation details. All fields are
 * final and set once in the constructors.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

public sealed abstract class TransactionEvent implements ReaderEvent {

    /**
     * Carries only the id; no equals is defined, so two instances compare by reference.
     */
    public static final class Started extends TransactionEvent {
        private final UUID transactionId;

        public final UUID getTransactionId() {
            return transactionId;
        }

        public Started(UUID transactionId) {
            this.transactionId = transactionId;
        }
    }

    public static final class Finished extends TransactionEvent {
        private final UUID transactionId;

        public final UUID getTransactionId() {
            return transactionId;
        }

        public Finished(UUID transactionId) {
            this.transactionId = transactionId;
        }
    }

    public static final class Confirmed extends TransactionEvent {
        /** The pinpad driver's name for transactionId. */
        public UUID getName() {
            return transactionId;
        }

        private final UUID transactionId;
        /**
         * Stored as given, null included.
         */
        private final String reason;

        public final UUID getTransactionId() {
            return transactionId;
        }

        public final String getReason() {
            return reason;
        }

        public Confirmed(UUID transactionId, String reason) {
            this.transactionId = transactionId;
            this.reason = reason;
        }
    }

    /** The reader asks for the cardholder's signature for this transaction. */
    public static final class SignatureRequired extends TransactionEvent {
        private final UUID transactionId;
        private final String message;
        /**
         * The reference and validation details are stored as passed, not copied.
         */
        private final Reference2 signatureRequest;
        private final PaymentSessionDetails validation;

        public SignatureRequired(UUID transactionId, String message, Reference2 signatureRequest, PaymentSessionDetails validation) {
            this.transactionId = transactionId;
            this.message = message;
            this.signatureRequest = signatureRequest;
            this.validation = validation;
        }

        public final UUID getTransactionId() {
            return transactionId;
        }

        public final String getMessage() {
            return message;
        }

        public final Reference2 getSignatureRequest() {
            return signatureRequest;
        }

        public final PaymentSessionDetails getValidation() {
            return validation;
        }
    }

    /**
     * Same shape as Started and Finished: the id alone.
     */
    public static final class Declined extends TransactionEvent {
        private final UUID transactionId;

        public final UUID getTransactionId() {
            return transactionId;
        }

        public Declined(UUID transactionId) {
            this.transactionId = transactionId;
        }
    }
}
