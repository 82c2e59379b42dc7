/*
 * Immutable flow state implementing UpdateFailed, holding the transaction, reader info, an
 * UpdateReaderError and the session. getFlowStep satisfies the interface, getError returns the
 * error, and transaction() returns the session for PaymentViewModel.TransactionHolder.
 */
package app.payment.flow;

import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import update.UpdateReaderError;

public final class UpdateFailedState implements PaymentFlowEvents.PaymentFlowState.UpdateFailed, PaymentViewModel.TransactionHolder {


    private final PaymentTransaction session;
    private final ReaderInfo flowStep;
    private final UpdateReaderError error;
    private final PaymentSession terminalState;

    @Override
    public ReaderInfo getFlowStep() {
        return this.flowStep;
    }

    /**
     * UpdateFailed does not declare this, so callers need the concrete type to read the error.
     */
    public UpdateReaderError getError() {
        return this.error;
    }

    @Override
    public PaymentSession transaction() {
        return this.terminalState;
    }

    @Override
    public String toString() {
        // String concatenation turns a null error into the text null, giving UpdateFailed[null];
        // otherwise the error's own toString fills the brackets.
        return "UpdateFailed[" + this.getError() + "]";
    }

    public UpdateFailedState(
            PaymentTransaction session,
            ReaderInfo flowStep,
            UpdateReaderError error,
            PaymentSession terminalState) {
        super();
        this.session = session;
        this.flowStep = flowStep;
        this.error = error;
        this.terminalState = terminalState;
    }
}
