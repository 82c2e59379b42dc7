package app.mirivo;

import app.payment.PaymentSession;
import java.util.List;

/**
 * What SystemUiLocker reduces: the manager's session list changed, or one session's state changed.
 */
public abstract class TransactionChange {
    private TransactionChange() {
    }

    public static final class TransactionsChanged extends TransactionChange {
        private final List<PaymentSession> items;
        private final List<PaymentSession> completed;

        public TransactionsChanged(List<? extends PaymentSession> items, List<? extends PaymentSession> completed) {
            this.items = (List<PaymentSession>) items;
            this.completed = (List<PaymentSession>) completed;
        }

        /** The active sessions. */
        public final List<PaymentSession> getItems() {
            return this.items;
        }

        @Override
        public String toString() {
            return "TransactionsChanged(" + this.items.size() + ", " + this.completed.size() + ")";
        }
    }

    public static final class TransactionChanged extends TransactionChange {
        private final PaymentSession.State change;

        public TransactionChanged(PaymentSession.State change) {
            this.change = change;
        }

        public final PaymentSession.State getChange() {
            return this.change;
        }

        @Override
        public String toString() {
            return "TransactionChanged(" + this.change + ")";
        }
    }
}
