package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.PaymentViewModel.TransactionHolder;
import app.payment.SignatureRequest;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import app.payment.Reference2;

/**
 * State when a signature is required. It carries an SignatureRequest and a Reference2 alongside the
 * transaction, reader info and session.
 */
public final class RequireSignature implements PaymentFlowState.RequireSignatureState, TransactionHolder {
    private final PaymentTransaction context;
    private final ReaderInfo status;
    private final SignatureRequest signatureRequirement;
    private final Reference2 signatureData;
    private final PaymentSession transaction;

    public RequireSignature(PaymentTransaction transaction,
                            ReaderInfo readerInfo,
                            SignatureRequest signatureState,
                            Reference2 signature,
                            PaymentSession paymentContext) {
        this.context = transaction;
        this.status = readerInfo;
        // The SignatureRequest argument, named signatureState, is returned by getCardStatus. The Reference2
        // signature is returned by getCardData.
        this.signatureRequirement = signatureState;
        this.signatureData = signature;
        this.transaction = paymentContext;
    }

    /**
     * getContext returns the PaymentTransaction, while transaction() returns the PaymentSession.
     */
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
        return "RequireSignature";
    }

    public Reference2 getCardData() {
        return this.signatureData;
    }

    public SignatureRequest getCardStatus() {
        return this.signatureRequirement;
    }
}
