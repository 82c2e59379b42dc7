/*
 * Closed family of reader events for the gratuity flow, each an immutable holder whose fields are
 * set once in its constructor. Failure and cancel events name a request by UUID and carry a
 * PaymentError. Request events carry the PaymentTransaction with a Gratuity amount and a percent,
 * and ShowErrorMessage carries a message with a DeviceInfo. toString returns a fixed
 * GratuityManager label and adds the amount or error only for the request and error-message
 * events.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import app.cardreader.Command;
import java.util.UUID;
import gratuity.Gratuity;

public abstract class GratuityEvent implements ReaderEvent {
    /**
     * The private constructor means only the nested classes below can extend this type, so a check
     * over these subclasses covers every GratuityEvent.
     */
    private GratuityEvent() {}

    /**
     * Same shape as CancelGratuity, a request id plus a PaymentError, but a distinct type, so
     * handlers tell the two apart by class and not by content.
     */
    public static final class GratuityFailed extends GratuityEvent {
        private final UUID requestId;
        private final PaymentError reason;

        public GratuityFailed(UUID requestId, PaymentError reason) {
            this.requestId = requestId;
            this.reason = reason;
        }

        public final PaymentError getReason() {
            return reason;
        }

        public final UUID getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            // The label leaves out the request id and reason, so logs show only that a failure
            // happened.
            return "GratuityManager.Failed";
        }
    }

    /**
     * Carries only the transaction config, with no request id, amount or percent.
     */
    public static final class SetGratuityValue extends GratuityEvent {
        private final PaymentTransaction config;

        public SetGratuityValue(PaymentTransaction config) {
            this.config = config;
        }

        public final PaymentTransaction getConfig() {
            return config;
        }

        @Override
        public String toString() {
            return "GratuityManager.SetGratuityValue";
        }
    }

    public static final class CancelGratuity extends GratuityEvent {
        private final UUID requestId;
        private final PaymentError reason;

        public CancelGratuity(UUID requestId, PaymentError reason) {
            this.requestId = requestId;
            this.reason = reason;
        }

        public final PaymentError getReason() {
            return reason;
        }

        public final UUID getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "GratuityManager.CancelGratuity";
        }
    }

    /**
     * Besides the transaction and amount, this carries a Command.CommandBuilder and a boolean
     * choice, neither of which is read inside this file.
     */
    public static final class RequestGratuity extends GratuityEvent {
        private final PaymentTransaction config;
        private final Gratuity amount;
        private final int percent;
        private final boolean choice;
        private final Command.CommandBuilder builder;

        public RequestGratuity(
                PaymentTransaction config,
                Gratuity amount,
                int percent,
                boolean choice,
                Command.CommandBuilder builder
        ) {
            this.config = config;
            this.amount = amount;
            this.percent = percent;
            this.choice = choice;
            this.builder = builder;
        }

        public final boolean getChoice() {
            return choice;
        }

        public final Command.CommandBuilder getBuilder() {
            return builder;
        }

        public final int getPercent() {
            return percent;
        }

        public final Gratuity getAmount() {
            return amount;
        }

        public final PaymentTransaction getConfig() {
            return config;
        }

        @Override
        public String toString() {
            // Only the amount is printed; percent, choice and builder stay out of the log text.
            return "GratuityManager.RequestGratuity(" + amount + ")";
        }
    }

    /**
     * Same data as RequestGratuity minus the command builder, with an enabled flag in place of
     * choice.
     */
    public static final class RequestInAppGratuity extends GratuityEvent {
        private final PaymentTransaction config;
        private final Gratuity amount;
        private final int percent;
        private final boolean enabled;

        public RequestInAppGratuity(
                PaymentTransaction config,
                Gratuity amount,
                int percent,
                boolean enabled
        ) {
            this.config = config;
            this.amount = amount;
            this.percent = percent;
            this.enabled = enabled;
        }

        public final boolean getEnabled() {
            return enabled;
        }

        public final int getPercent() {
            return percent;
        }

        public final Gratuity getAmount() {
            return amount;
        }

        public final PaymentTransaction getConfig() {
            return config;
        }

        @Override
        public String toString() {
            return "GratuityManager.RequestInAppGratuity(" + amount + ")";
        }
    }

    /**
     * Carries a free-text message and a DeviceInfo; only the DeviceInfo appears in toString.
     */
    public static final class ShowErrorMessage extends GratuityEvent {
        private final UUID requestId;
        private final String message;
        private final DeviceInfo error;

        public ShowErrorMessage(
                UUID requestId,
                String message,
                DeviceInfo error
        ) {
            this.requestId = requestId;
            this.message = message;
            this.error = error;
        }

        public final DeviceInfo getError() {
            return error;
        }

        public final String getMessage() {
            return message;
        }

        public final UUID getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "GratuityManager.ShowErrorMessage(" + error + ")";
        }
    }
}
