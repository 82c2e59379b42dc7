package app.payment;

/**
 * Which amount limit a transaction was checked against; Unknown until it is checked.
 */
public enum LimitKind {
    Unknown
}
