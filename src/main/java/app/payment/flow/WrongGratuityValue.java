/*
 * Immutable flow state holding the transaction, reader info, session, a Gratuity and a DeviceInfo.
 * getCardInfo returns the DeviceInfo and transaction() returns the session.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.DeviceInfo;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import gratuity.Gratuity;

public final class WrongGratuityValue implements PaymentFlowState.WrongGratuityValueState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final PaymentSession transaction;
    private final Gratuity gratuityConfig;
    private final DeviceInfo gratuity;

    /**
     * As in WaitingForGratuity, the session is the third argument, ahead of the Gratuity and the
     * DeviceInfo.
     */
    public WrongGratuityValue(PaymentTransaction transaction,
                              ReaderInfo readerInfo,
                              PaymentSession paymentContext,
                              Gratuity gratuity,
                              DeviceInfo cardInfo) {
        this.context = transaction;
        this.status = readerInfo;
        this.transaction = paymentContext;
        this.gratuityConfig = gratuity;
        // The DeviceInfo argument cardInfo goes into the field named gratuity, while the Gratuity
        // argument goes into gratuityConfig; keep this mapping in mind when adding accessors.
        this.gratuity = cardInfo;
    }

    public DeviceInfo getCardInfo() {
        return this.gratuity;
    }

    public PaymentSession transaction() {
        return this.transaction;
    }

    public String toString() {
        return "WrongGratuityValue";
    }
}
