/*
 * Immutable flow state holding the transaction, reader info, an AccessibilityMode, its
 * AccessibilityConfig and the PaymentSession, all set once in the constructor and never changed.
 * Only the config and the session have getters, and toString yields a fixed label.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityMode;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class ConfiguringAccessibilityMode implements PaymentFlowState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final AccessibilityMode accessibilityMode;
    private final AccessibilityConfig accessibilityConfig;
    private final PaymentSession transaction;

    public ConfiguringAccessibilityMode(PaymentTransaction transaction, ReaderInfo readerInfo,
                                        AccessibilityMode accessibilityMode,
                                        AccessibilityConfig accessibilityConfig,
                                        PaymentSession paymentContext) {
        // The PaymentTransaction argument goes into context and the PaymentSession argument goes
        // into transaction, so field names do not match parameter names; keep this mapping when
        // adding getters.
        this.context = transaction;
        this.status = readerInfo;
        this.accessibilityMode = accessibilityMode;
        this.accessibilityConfig = accessibilityConfig;
        this.transaction = paymentContext;
    }

    public AccessibilityConfig getAccessibilityConfig() {
        return accessibilityConfig;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "ConfiguringAccessibilityMode";
    }
}
