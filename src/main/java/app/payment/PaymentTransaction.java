package app.payment;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityConfig;
import java.util.UUID;
import app.tipping.PaymentConfig;
import java.util.Currency;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PaymentTransaction extends TransactionResult implements CardTransactionId {

    /**
     * Shared instance. Builder holds no state.
     */
    public static final Builder builder = new Builder(null);

    private CvmMethod cvmMethod;

    public PaymentTransaction() {
    }

    /**
     * Subclasses supply copy and every with* variant; this class keeps only the CVM method the reader reported.
     */
    public abstract PaymentTransaction copy();

    public abstract PaymentTransaction withCard(PaymentExtras card);

    public abstract PaymentTransaction withReaderSettings(AccessibilityMode accessibilityMode, AccessibilityConfig readerSettings);

    public abstract PaymentTransaction withTip(long tip, TransactionOutcome status);

    public abstract PaymentTransaction withPrompt(CardPrompt prompt);

    public abstract PaymentTransaction withInstallment(InstallmentOption response);

    public abstract PaymentTransaction withConfig(PaymentConfig result);

    public abstract Currency getCurrency();

    public abstract PaymentExtras getCard();

    public abstract PaymentConfig getCardProfile();

    public abstract boolean isFlagSet();

    public abstract CardPrompt getPrompt();

    public abstract InstallmentOption getInstallment();

    public abstract LimitKind getLimitKind();

    public abstract boolean isMarkedOffline();

    public abstract PaymentTransaction withOnline();

    public abstract PaymentTransaction withLimit(LimitKind kind);

    public abstract PaymentTransaction withMode(AccessibilityMode mode, AccessibilityConfig config);

    public abstract PaymentTransaction withAmountAndTerminal(long amount, TransactionOutcome terminal);

    public abstract PaymentTransaction withConfig(InstallmentOption config);

    public abstract PaymentTransaction withCardProfile(PaymentConfig cardProfile);

    /** What the card asks of the cardholder (the card event reporter's cvm). */
    public final CardPrompt getCvm() {
        return getPrompt();
    }

    /** The accessibility manager's name for the prompt. */
    public final CardPrompt getCardPrompt() {
        return getPrompt();
    }

    /** Whether the transaction is already through (the accessibility manager's name for the approved flag). A guess. */
    public final boolean isCompleted() {
        return isFlagSet();
    }

    /** The payment configuration the payment runs under (its card profile). */
    public final PaymentConfig getConfiguration() {
        return getCardProfile();
    }

    public final PaymentTransaction withConfiguration(PaymentConfig configuration) {
        return withCardProfile(configuration);
    }

    /**
     * The transaction's id, as the reader states and the backend requests name it.
     */
    public final UUID getId() {
        return getUuid();
    }

    /** The transaction as the pinpad driver hands it on to a canceled state: its details are the transaction itself. */
    public final PaymentTransaction getDetails() {
        return this;
    }

    /** The CVM method the reader reported (the pinpad driver's confirmation), on a copy of the transaction. */
    public final PaymentTransaction withCvmMethod(CvmMethod cvmMethod) {
        PaymentTransaction copy = copy();
        copy.cvmMethod = cvmMethod;
        return copy;
    }

    /** The transaction's id under the name the pinpad driver compares it by. */
    public final UUID getName() {
        return getId();
    }

    /** The transaction's id under the V2 driver's name. */
    public final UUID getTransactionId() {
        return getUuid();
    }

    /**
     * The amount in minor units (held as the limit).
     */
    public final long getAmount() {
        return getLimit();
    }

    /** The verification the card asks for (ScaAnalyticsReporter's name for the prompt). */
    public final CardPrompt getVerificationProof() {
        return getPrompt();
    }

    /** The payment configuration (card profile) as the installments step reads it. */
    public final PaymentConfig getPaymentConfig() {
        return getCardProfile();
    }

    /** The transaction with the session's installment option, as the installments step replies it. */
    public final PaymentTransaction toTransaction(InstallmentOption option) {
        return withInstallment(option);
    }

    /** The signature and session registries' name for the transaction's id. */
    public final UUID getRequestId() {
        return getUuid();
    }

    /** ReaderSessionManager's name for the transaction's id. */
    public final UUID getLocalId() {
        return getUuid();
    }

    /** Whether the buyer cancelled (the outcome is Cancelled), as CardResponse reads it. */
    public final boolean isCancelled() {
        return getOutcome() instanceof TransactionOutcome.CancelledOutcome;
    }

    /** Whether a timed-out authorisation may be sent again: not yet moved to online (withOnline marks it). A guess. */
    public final boolean isRetryAllowed() {
        return !isMarkedOffline();
    }

    /** ReaderSessionManager's names for the installment option and the tip (the outcome). */
    public final InstallmentOption getInstallmentOption() {
        return getInstallment();
    }

    public final TransactionOutcome getTip() {
        return getOutcome();
    }

    /** The references a backend request carries: the card extras. */
    public final CardInfo getReferences() {
        return getCard();
    }

    /** The analytics reporters' name for the transaction's id. */
    @Override
    public final UUID getPaymentSessionId() {
        return getUuid();
    }

    /** The caller's reference of the payment (its card extras' reference). */
    @Override
    public final PaymentReference getReference() {
        return new PaymentReference(getCard() == null ? null : getCard().getReference());
    }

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
