/*
 * Immutable flow state holding the transaction, reader info, a list of AccessibilityMode values
 * and the session; getCards returns the stored list itself.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.cardreader.AccessibilityMode;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

import java.util.List;

public final class PresentCard implements PaymentFlowState.PresentCardState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final List<AccessibilityMode> cards;
    private final PaymentSession transaction;
    private final boolean hasCards;

    public PresentCard(PaymentTransaction transaction, ReaderInfo readerInfo, List<? extends AccessibilityMode> cards, PaymentSession paymentContext) {
        this.context = transaction;
        this.status = readerInfo;
        // This is an unchecked cast: the wildcard list is reused as List<AccessibilityMode>
        // without copying, so getCards exposes the caller's list object.
        this.cards = (List<AccessibilityMode>) cards;
        this.transaction = paymentContext;
        // Derived once here: an empty list gives false and one or more entries give true, and
        // later changes to the list do not update it. A null list throws NullPointerException at
        // this call.
        this.hasCards = !cards.isEmpty();
    }

    public PaymentTransaction getContext() {
        return this.context;
    }

    public ReaderInfo getStatus() {
        return this.status;
    }

    public final List<AccessibilityMode> getCards() {
        return this.cards;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "PresentCard";
    }
}
