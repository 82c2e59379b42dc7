/*
 * Immutable flow state for one chosen InstallmentOption, with its transaction and session. It
 * implements the base PaymentFlowState and ApprovedAction directly, not the SelectingInstallment
 * step interface. So an instanceof check for SelectingInstallment does not match it, while one for
 * ApprovedAction does.
 */
package app.payment.flow;

import app.payment.InstallmentOption;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;

public final class SelectingInstallmentState
        implements PaymentFlowEvents.PaymentFlowState, PaymentFlowEvents.ApprovedAction, PaymentViewModel.TransactionHolder {

    private final InstallmentOption installment;
    private final PaymentTransaction session;
    private final PaymentSession terminalState;

    public InstallmentOption getInstallment() {
        return installment;
    }

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        // Builds a label from the option; for an option whose getType() gives T and getCount()
        // gives 3, this is SelectingInstallment[T, 3]. A null installment makes this throw
        // NullPointerException.
        return "SelectingInstallment[" + this.getInstallment().getType() + ", " + this.getInstallment().getCount() + "]";
    }

    public SelectingInstallmentState(
            InstallmentOption installment,
            PaymentTransaction session,
            PaymentSession terminalState) {

        super();
        this.installment = installment;
        this.session = session;
        this.terminalState = terminalState;

    }
}
