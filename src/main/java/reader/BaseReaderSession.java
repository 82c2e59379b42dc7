package reader;

import app.qrc.transaction.CheckoutFlow;
import app.qrc.transaction.Transaction;
import app.state2.ValueListener;

import logging.Logger;

/**
 * Follows one QR payment for a screen: open() listens to the transaction manager's state, and
 * processTransaction follows the payment the manager is busy with. Each state is handed to the
 * subclass; close() stops listening to both.
 */
public abstract class BaseReaderSession {
    private final Transaction transaction;
    private final Logger logger;
    private CheckoutFlow flow;
    private final ValueListener<Transaction.State> managerListener = state -> onReaderRequest(BaseReaderSession.this.transaction, state);
    private final ValueListener<CheckoutFlow.CheckoutState> flowListener = state -> onTransactionUpdate(BaseReaderSession.this.flow, state);

    public BaseReaderSession(Transaction transaction, Logger logger) {
        this.transaction = transaction;
        this.logger = logger;
    }

    public abstract void onReaderRequest(Transaction transaction, Transaction.State state);

    public abstract void onTransactionUpdate(CheckoutFlow flow, CheckoutFlow.CheckoutState state);

    public final void open() {
        transaction.getState().addObserver(managerListener);
    }

    /** Follows the given payment from now on; a payment followed already is left. */
    public final void processTransaction(CheckoutFlow flow) {
        if (this.flow == flow) {
            return;
        }
        transaction.getState().removeObserver(managerListener);
        if (this.flow != null) {
            this.flow.getState().removeObserver(flowListener);
        }
        this.flow = flow;
        logger.debug("following payment " + flow.getInfo().getId());
        flow.getState().addObserver(flowListener);
    }

    public final void close() {
        transaction.getState().removeObserver(managerListener);
        if (flow != null) {
            flow.getState().removeObserver(flowListener);
        }
    }
}
