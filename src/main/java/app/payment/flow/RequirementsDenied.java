/*
 * Flow state that holds a list of CardOption values, a TransactionResult and the session; getItems
 * returns the list and transaction() returns the session.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.cardreader.CardOption;
import app.payment.PaymentSession;
import app.payment.TransactionResult;

import java.util.List;

public final class RequirementsDenied implements PaymentFlowState.RequirementsDeniedState, TransactionHolder {
    private final List<CardOption> requirements;
    private final TransactionResult requirementsDenial;
    private final PaymentSession transaction;

    public RequirementsDenied(List<? extends CardOption> requirements , TransactionResult requirementsDenial, PaymentSession paymentContext) {
        // This is an unchecked cast of the wildcard list. The same list object is kept, so
        // getItems reflects later changes made through the caller's reference.
        this.requirements = (List<CardOption>) requirements;
        this.requirementsDenial = requirementsDenial;
        this.transaction = paymentContext;
    }

    public List<CardOption> getItems() {
        return this.requirements;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "RequirementsDenied";
    }
}
