package app.payment;

import app.cardreader.AccessibilityMode;
import app.cardreader.ReaderSettings;
import app.tipping.PaymentConfig;
import java.util.Currency;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PaymentTransaction extends CardSession {

    /**
     * Shared instance. Builder holds no state.
     */
    public static final Builder builder = new Builder(null);

    public PaymentTransaction() {
    }

    /**
     * Subclasses supply copy and every with* variant; this class declares no state of its own.
     */
    public abstract PaymentTransaction copy();

    public abstract PaymentTransaction withCard(CardDetails card);

    public abstract PaymentTransaction withReaderSettings(AccessibilityMode accessibilityMode, ReaderSettings readerSettings);

    public abstract PaymentTransaction withTip(long tip, TransactionOutcome status);

    public abstract PaymentTransaction withPrompt(CardPrompt prompt);

    public abstract PaymentTransaction withInstallment(InstallmentOption response);

    public abstract PaymentTransaction withConfig(PaymentConfig result);

    public abstract Currency getCurrency();

    public abstract CardDetails getCard();

    public abstract PaymentConfig getConfig();

    public abstract boolean isFlagSet();

    public abstract CardPrompt getPrompt();

    public abstract InstallmentOption getInstallment();

    public static final class Builder {

        private Builder() {
        }

        /**
         * The marker is ignored and is passed as null; this constructor only gives callers a way
         * to reach the private one.
         */
        public Builder(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
