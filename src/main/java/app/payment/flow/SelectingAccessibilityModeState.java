/*
 * Immutable flow state implementing SelectingAccessibilityMode. It holds the transaction, reader
 * info, a list of AccessibilityMode values and the session, with a getter for each.
 * SelectingAccessibilityMode declares no getters, so only transaction() overrides an interface
 * method, the one from PaymentViewModel.TransactionHolder.
 */
package app.payment.flow;

import app.cardreader.AccessibilityMode;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

import java.util.List;

public final class SelectingAccessibilityModeState implements PaymentFlowEvents.PaymentFlowState.SelectingAccessibilityMode, PaymentViewModel.TransactionHolder {
    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final List<AccessibilityMode> modes;
    private final PaymentSession terminalState;

    public SelectingAccessibilityModeState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            List<? extends AccessibilityMode> modes,
            PaymentSession terminalState) {
        this.session = session;
        this.flowStep = flowStep;
        // The unchecked cast only widens the static type; the state keeps the caller's list
        // object, so later changes to it show through getModes.
        this.modes = (List<AccessibilityMode>) modes;
        this.terminalState = terminalState;
    }

    public PaymentTransaction getSession() {
        return session;
    }

    public ReaderInfo getFlowStep() {
        return flowStep;
    }

    public List<AccessibilityMode> getModes() {
        return modes;
    }

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        // A fixed label, distinct from SelectingAccessibilityModeEventState's
        // SelectingAccessibilityMode.
        return "SelectAccessibilityMode";
    }
}
