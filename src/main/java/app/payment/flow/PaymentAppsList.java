/*
 * Immutable flow state carrying the transaction, reader info, a selected CardType, a list of app
 * names and the session. Its getters return the stored references directly, so callers see the
 * same list object that was passed in.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.CardType;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

import java.util.List;

public final class PaymentAppsList implements PaymentFlowState.PaymentAppsListState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final CardType paymentApp;
    private final List<String> appNames;
    private final PaymentSession transaction;

    public PaymentAppsList(PaymentTransaction transaction, ReaderInfo readerInfo, CardType selectedCard, List<String> appNames, PaymentSession paymentContext) {
        this.context = transaction;
        this.status = readerInfo;
        this.paymentApp = selectedCard;
        // The list is kept by reference, not copied, and getWarnings returns this same app-name
        // list, so later changes made through the caller's reference show through.
        this.appNames = appNames;
        this.transaction = paymentContext;
    }

    public PaymentTransaction getContext() {
        return this.context;
    }

    public ReaderInfo getStatus() {
        return this.status;
    }

    public CardType getPaymentApp() {
        return this.paymentApp;
    }

    public List<String> getWarnings() {
        return this.appNames;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "PaymentAppsList";
    }
}
