/*
 * Immutable flow state implementing UploadSignature, holding the captured ProcessingTable
 * signature, the transaction, the reader info, a SignatureRequest, a Reference2 and the session.
 * The interface getters return the transaction, reader info, card status and card data.
 * getSignature is an extra method of this class, and transaction() returns the session.
 */
package app.payment.flow;

import app.payment.SignatureRequest;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderInfo;
import app.payment.Reference2;

public final class UploadSignatureState implements PaymentFlowEvents.PaymentFlowState.UploadSignature, PaymentViewModel.TransactionHolder {


    private final ProcessingTable signature;
    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final SignatureRequest cardStatus;
    private final Reference2 cardData;
    private final PaymentSession terminalState;

    @Override
    public PaymentTransaction getSession() {
        return this.session;
    }

    @Override
    public ReaderInfo getFlowStep() {
        return this.flowStep;
    }

    /**
     * UploadSignature does not declare this getter, so code holding only the interface type cannot
     * reach the signature.
     */
    public final ProcessingTable getSignature() {
        return this.signature;
    }

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public Reference2 getCardData() {
        return this.cardData;
    }

    /**
     * Returns the SignatureRequest passed fourth to the constructor, not the Reference2, which
     * getCardData returns.
     */
    @Override
    public SignatureRequest getCardStatus() {
        return this.cardStatus;
    }

    @Override
    public String toString() {
        return "UploadSignature";
    }

    /**
     * cardStatus (a SignatureRequest) comes before cardData (a Reference2). The types differ, so swapped
     * arguments fail to compile.
     */
    public UploadSignatureState(
            ProcessingTable signature,
            PaymentTransaction session,
            ReaderInfo flowStep,
            SignatureRequest cardStatus,
            Reference2 cardData,
            PaymentSession terminalState) {
        super();
        this.signature = signature;
        this.session = session;
        this.flowStep = flowStep;
        this.cardStatus = cardStatus;
        this.cardData = cardData;
        this.terminalState = terminalState;
    }
}
