/*
 * Reader events for a payment request: a start with an installment option, a reply carrying a
 * transaction, an error with a message and installment options, a request carrying a payment
 * error, and a stateless Configure. Every nested variant reaches the private constructor through
 * the public one, passing null as the marker, which is ignored.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.List;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * ReaderStart, ReaderError and SendRequest carry the request UUID. ReaderReply and Configure do
 * not, so a receiver has to match a reply by its transaction instead.
 */
public abstract class ReaderMessage implements ReaderEvent {
    private ReaderMessage() {
    }

    public ReaderMessage(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class ReaderStart extends ReaderMessage {
        private final InstallmentOption options;
        private final UUID requestId;

        public ReaderStart(UUID requestId, InstallmentOption options) {
            super(null);
            this.requestId = requestId;
            this.options = options;
        }

        public final UUID getRequestId() {
            return this.requestId;
        }

        public final InstallmentOption getOptions() {
            return this.options;
        }
    }

    public static final class ReaderReply extends ReaderMessage {
        private final PaymentTransaction response;

        public ReaderReply(PaymentTransaction response) {
            super(null);
            this.response = response;
        }

        public final PaymentTransaction getResponse() {
            return this.response;
        }
    }

    public static final class ReaderError extends ReaderMessage {
        /**
         * The installment options are stored as passed, with no copy and no null check.
         */
        private final List<InstallmentOption> items;
        private final String message;
        private final UUID requestId;

        public ReaderError(UUID requestId, List<InstallmentOption> items, String message) {
            super(null);
            this.requestId = requestId;
            this.items = items;
            this.message = message;
        }

        public final UUID getRequestId() {
            return this.requestId;
        }

        public final String getMessage() {
            return this.message;
        }

        public final List<InstallmentOption> getItems() {
            return this.items;
        }
    }

    public static final class SendRequest extends ReaderMessage {
        private final PaymentError payload;
        private final UUID requestId;

        public SendRequest(UUID requestId, PaymentError payload) {
            super(null);
            this.requestId = requestId;
            this.payload = payload;
        }

        public final PaymentError getPayload() {
            return this.payload;
        }

        public final UUID getRequestId() {
            return this.requestId;
        }
    }

    /**
     * Asks a newly connected reader to configure itself before a payment.
     */
    public static final class Configure extends ReaderMessage {
        /**
         * The single shared instance. Equality is not overridden, so comparisons by identity and
         * by equals agree.
         */
        public static final Configure INSTANCE = new Configure();

        private Configure() {
            super(null);
        }

        @Override
        public String toString() {
            // A fixed name, because there are no fields to print.
            return "Configure";
        }
    }
}
