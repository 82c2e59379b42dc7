/*
 * Immutable flow state holding a list of installment options together with a PaymentTransaction
 * and a PaymentSession. The ApprovedInstallment getters return the list and the transaction, and
 * transaction() from PaymentViewModel.TransactionHolder returns the session.
 */
package app.payment.flow;

import app.payment.InstallmentOption;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;

import java.util.List;

public final class ApprovedInstallmentState
        implements PaymentFlowEvents.PaymentFlowState.ApprovedInstallment, PaymentViewModel.TransactionHolder {

    private final List<InstallmentOption> installments;

    private final PaymentTransaction session;

    private final PaymentSession terminalState;

    @Override
    public PaymentTransaction getSession() {
        return session;
    }

    @Override
    public PaymentSession transaction() {
        return terminalState;
    }

    @Override
    public String toString() {
        // A fixed label that does not depend on the fields, so log output shows no installment
        // details.
        return "SelectInstallment";
    }

    public ApprovedInstallmentState(
            List<InstallmentOption> installments,
            PaymentTransaction session,
            PaymentSession terminalState) {

        super();

        // Stored as passed rather than copied, so later changes the caller makes to the list show
        // through getInstallments.
        this.installments = installments;
        this.session = session;
        this.terminalState = terminalState;

    }


    @Override
    public List<InstallmentOption> getInstallments() {
        return this.installments;
    }

}
