/*
 * Defines the payment-side events a card reader emits, each an immutable holder implementing
 * app.cardreader.ReaderEvent. Every subtype except Ack is keyed by a UUID, and Error and Ping
 * carry nothing else. The others add session details, a text with a reference, a processing table,
 * an error, an accessibility mode, or a mode with a colour scheme. Several classes expose a field
 * twice, through a plain getter and through the pinpad driver's alias, and both return the same
 * field.
 */
package app.payment;

import app.cardreader.AccessibilityMode;
import reader.config.ReaderConfig;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReaderEvent implements app.cardreader.ReaderEvent {

    /**
     * The only event without an id; it carries the whole transaction instead.
     */
    public static final class Ack extends ReaderEvent {
        private final PaymentTransaction transaction;

        public Ack(PaymentTransaction paymentTransaction) {
            super(null);
            this.transaction = paymentTransaction;
        }

        public final PaymentTransaction getTransaction() {
            return this.transaction;
        }
    }

    /**
     * Delivers session details tied to a transaction id.
     */
    public static final class DetailsReceived extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getTransactionId() {
            return id;
        }

        /** The pinpad driver's name for details. */
        public PaymentSessionDetails getApproval() {
            return details;
        }

        private final UUID id;
        private final PaymentSessionDetails details;

        public DetailsReceived(UUID uuid, PaymentSessionDetails paymentSessionDetails) {
            super(null);
            this.id = uuid;
            this.details = paymentSessionDetails;
        }

        public final UUID getId() {
            return this.id;
        }

        public final PaymentSessionDetails getDetails() {
            return this.details;
        }
    }

    /**
     * Carries a text message, a payment reference and session details, all tied to the request id.
     */
    public static final class Body extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        /** The pinpad driver's name for text. */
        public String getMessage() {
            return text;
        }

        /** The pinpad driver's name for details. */
        public PaymentSessionDetails getSignatures() {
            return details;
        }

        private final UUID id;
        private final PaymentSessionDetails details;
        private final PaymentReference reference;
        private final String text;

        /**
         * The argument order is id, text, reference, details, which differs from the field
         * declaration order, so positional callers must follow the constructor.
         */
        public Body(UUID uuid, String text, PaymentReference paymentReference, PaymentSessionDetails paymentSessionDetails) {
            super(null);
            this.id = uuid;
            this.text = text;
            this.reference = paymentReference;
            this.details = paymentSessionDetails;
        }

        public final UUID getId() {
            return this.id;
        }

        public final PaymentReference getReference() {
            return this.reference;
        }

        public final String getText() {
            return this.text;
        }

        public final PaymentSessionDetails getDetails() {
            return this.details;
        }
    }

    /**
     * Carries the processing table for the request id.
     */
    public static final class Footer extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        /** The pinpad driver's name for table. */
        public ProcessingTable getSignature() {
            return table;
        }

        private final UUID id;
        private final ProcessingTable table;

        public Footer(UUID uuid, ProcessingTable processingTable) {
            super(null);
            this.id = uuid;
            this.table = processingTable;
        }

        public final UUID getId() {
            return this.id;
        }

        public final ProcessingTable getTable() {
            return this.table;
        }
    }

    /**
     * The only event that carries a PaymentError; Error below holds just an id.
     */
    public static final class Close extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        /** The pinpad driver's name for error. */
        public PaymentError getReason() {
            return error;
        }

        private final UUID id;
        private final PaymentError error;

        public Close(UUID uuid, PaymentError paymentError) {
            super(null);
            this.id = uuid;
            this.error = paymentError;
        }

        public final UUID getId() {
            return this.id;
        }

        public final PaymentError getError() {
            return this.error;
        }
    }

    /**
     * Reports a switch to the given accessibility mode for the request id.
     */
    public static final class ModeChange extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        /** The pinpad driver's name for mode. */
        public AccessibilityMode getModes() {
            return mode;
        }

        private final UUID id;
        private final AccessibilityMode mode;

        public ModeChange(UUID uuid, AccessibilityMode accessibilityMode) {
            super(null);
            this.id = uuid;
            this.mode = accessibilityMode;
        }

        public final UUID getId() {
            return this.id;
        }

        public final AccessibilityMode getMode() {
            return this.mode;
        }
    }

    /**
     * Pairs an accessibility mode with a colour scheme; getConfig and getDescriptor return the
     * same scheme.
     */
    public static final class Timeout extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        /** The pinpad driver's name for config. */
        public app.cardreader.ColorScheme getDescriptor() {
            return config;
        }

        private final app.cardreader.ColorScheme config;
        private final UUID id;
        private final AccessibilityMode mode;

        /**
         * The third parameter is named readerConfig but is typed ColorScheme and is stored in
         * config.
         */
        public Timeout(UUID uuid, AccessibilityMode accessibilityMode, app.cardreader.ColorScheme readerConfig) {
            super(null);
            this.id = uuid;
            this.mode = accessibilityMode;
            this.config = readerConfig;
        }

        public final app.cardreader.ColorScheme getConfig() {
            return this.config;
        }

        public final UUID getId() {
            return this.id;
        }

        public final AccessibilityMode getMode() {
            return this.mode;
        }
    }

    /**
     * Holds no error detail, only the request id.
     */
    public static final class Error extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        private final UUID id;

        public Error(UUID uuid) {
            super(null);
            this.id = uuid;
        }

        public final UUID getId() {
            return this.id;
        }
    }

    /**
     * Carries only the request id.
     */
    public static final class Ping extends ReaderEvent {
        /** The pinpad driver's name for id. */
        public UUID getRequestId() {
            return id;
        }

        private final UUID id;

        public Ping(UUID uuid) {
            super(null);
            this.id = uuid;
        }

        public final UUID getId() {
            return this.id;
        }
    }

    /**
     * Subclasses reach this through the marker constructor, passing null.
     */
    private ReaderEvent() {
    }

    public ReaderEvent(DefaultConstructorMarker marker) {
        this();
    }
}
