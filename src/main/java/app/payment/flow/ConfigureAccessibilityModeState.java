/*
 * Immutable flow state for the ConfigureAccessibilityMode step. It holds the transaction, reader
 * info, the AccessibilityMode, a list of AccessibilityConfig entries and the session.
 * ConfigureAccessibilityMode declares no getters, so getSession and getFlowStep are plain public
 * methods without @Override. transaction() serves PaymentViewModel.TransactionHolder.
 */
package app.payment.flow;

import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityMode;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

import java.util.List;

public final class ConfigureAccessibilityModeState implements PaymentFlowEvents.PaymentFlowState.ConfigureAccessibilityMode, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final AccessibilityMode accessibilityMode;
    private final List<AccessibilityConfig> accessibilityConfigs;
    private final PaymentSession terminalState;

    public PaymentTransaction getSession() {
        return this.session;
    }

    public ReaderInfo getFlowStep() {
        return this.flowStep;
    }

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        return "ConfigureAccessibilityMode";
    }

    /**
     * The session comes fourth and the configuration list last, which differs from the field
     * order; the types differ, so a swap fails to compile.
     */
    public ConfigureAccessibilityModeState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            AccessibilityMode accessibilityMode,
            PaymentSession terminalState,
            List<? extends AccessibilityConfig> accessibilityConfigs) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.accessibilityMode = accessibilityMode;
        this.terminalState = terminalState;
        // The unchecked cast only widens the static type from List<? extends AccessibilityConfig>
        // and copies nothing, so the state shares the caller's list object.
        this.accessibilityConfigs = (List<AccessibilityConfig>) accessibilityConfigs;
    }
}
