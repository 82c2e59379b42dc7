/*
 * Immutable flow state implementing UploadingSignature, a step interface with no getters; it
 * stores the transaction, reader info and session, and returns the session from transaction().
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;

public final class UploadingSignatureState implements PaymentFlowEvents.PaymentFlowState.UploadingSignature, PaymentViewModel.TransactionHolder {

    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final PaymentSession terminalState;

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        // Differs from UploadSignatureState's UploadSignature label, so the two steps read apart
        // in logs.
        return "UploadingSignature";
    }

    public UploadingSignatureState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.terminalState = terminalState;
    }

}
