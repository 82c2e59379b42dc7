/*
 * Immutable flow state that carries the transaction, reader info and session plus a Gratuity, an
 * int and a boolean. Getters expose the transaction, reader info, session and Gratuity.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import gratuity.Gratuity;

public final class WaitingForGratuity implements PaymentFlowState.WaitingForGratuityState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;
    private final Gratuity gratuityConfig;
    private final int gratuityPercent;
    private final boolean gratuityApplied;

    /**
     * The argument order differs from most states here: the session comes third, before the
     * Gratuity, the int and the flag.
     */
    public WaitingForGratuity(PaymentTransaction transaction,
                              ReaderInfo readerInfo,
                              PaymentSession paymentContext,
                              Gratuity gratuity,
                              int amount,
                              boolean isApplied) {
        this.context = transaction;
        this.status = readerInfo;
        this.transaction = paymentContext;
        this.gratuityConfig = gratuity;
        // The int parameter named amount is stored in gratuityPercent and the flag is stored in
        // gratuityApplied, with no range check on the int.
        this.gratuityPercent = amount;
        this.gratuityApplied = isApplied;
    }

    public PaymentTransaction getContext() {
        return this.context;
    }

    public ReaderInfo getStatus() {
        return this.status;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "WaitingForGratuity";
    }

    public Gratuity getGratuity() {
        return this.gratuityConfig;
    }
}
