/*
 * Immutable flow state for one AccessibilityMode, held with the transaction, reader info and
 * session, with a getter for each. It implements only the base PaymentFlowState, not
 * SelectingAccessibilityMode, so an instanceof check for that step interface does not match it.
 * SelectingAccessibilityModeState holds a list of modes instead.
 */
package app.payment.flow;

import app.cardreader.AccessibilityMode;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class SelectingAccessibilityModeEventState implements PaymentFlowEvents.PaymentFlowState, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final AccessibilityMode mode;
    private final PaymentSession terminalState;

    public PaymentTransaction getSession() {
        return session;
    }

    public ReaderInfo getFlowStep() {
        return flowStep;
    }

    /**
     * Returns the single mode given at construction, not a list.
     */
    public AccessibilityMode getMode() {
        return mode;
    }

    @Override
    public PaymentSession transaction() {
        return terminalState;
    }

    @Override
    public String toString() {
        // This label differs from SelectingAccessibilityModeState's SelectAccessibilityMode, so
        // the two classes are told apart in logs.
        return "SelectingAccessibilityMode";
    }

    public SelectingAccessibilityModeEventState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            AccessibilityMode mode,
            PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.mode = mode;
        this.terminalState = terminalState;
    }
}
