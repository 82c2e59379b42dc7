package app.payment;

/**
 * Account type of an installment option. The order is read by the backend request builder: the
 * first constant is sent as DEBIT, the second as CREDIT, Any sends none.
 */
public enum ApplicationKey {
    Debit,
    Credit,
    Any
}
