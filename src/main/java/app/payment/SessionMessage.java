package app.payment;

import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityMode;
import java.util.UUID;

/**
 * What a payment session tells its card reader: start the payment, cancel it, hand over the
 * buyer's signature, and the accessibility-mode steps. Each names the session by its id.
 */
public abstract class SessionMessage extends ReaderMessage {

    private SessionMessage() {
        super(null);
    }

    public static final class StartPayment extends SessionMessage {
        private final PaymentTransaction payment;

        public StartPayment(PaymentTransaction payment) {
            this.payment = payment;
        }

        public final PaymentTransaction getPayment() {
            return this.payment;
        }
    }

    public static final class Cancel extends SessionMessage {
        private final UUID id;
        private final PaymentError error;

        public Cancel(UUID id, PaymentError error) {
            this.id = id;
            this.error = error;
        }

        public final UUID getId() {
            return this.id;
        }

        public final PaymentError getError() {
            return this.error;
        }
    }

    public static final class SubmitSignature extends SessionMessage {
        private final UUID id;
        private final ProcessingTable signature;

        public SubmitSignature(UUID id, ProcessingTable signature) {
            this.id = id;
            this.signature = signature;
        }

        public final UUID getId() {
            return this.id;
        }

        public final ProcessingTable getSignature() {
            return this.signature;
        }
    }

    public static final class SelectAccessibilityMode extends SessionMessage {
        private final UUID id;
        private final AccessibilityMode mode;

        public SelectAccessibilityMode(UUID id, AccessibilityMode mode) {
            this.id = id;
            this.mode = mode;
        }

        public final UUID getId() {
            return this.id;
        }

        public final AccessibilityMode getMode() {
            return this.mode;
        }
    }

    public static final class ConfigureAccessibilityMode extends SessionMessage {
        private final UUID id;
        private final AccessibilityConfig config;
        private final AccessibilityMode mode;

        public ConfigureAccessibilityMode(UUID id, AccessibilityConfig config, AccessibilityMode mode) {
            this.id = id;
            this.config = config;
            this.mode = mode;
        }

        public final UUID getId() {
            return this.id;
        }

        public final AccessibilityConfig getConfig() {
            return this.config;
        }

        public final AccessibilityMode getMode() {
            return this.mode;
        }
    }

    public static final class CancelAccessibilityMode extends SessionMessage {
        private final UUID id;

        public CancelAccessibilityMode(UUID id) {
            this.id = id;
        }

        public final UUID getId() {
            return this.id;
        }
    }
}
