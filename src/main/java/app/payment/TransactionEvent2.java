/*
 * Marker type: a reader transaction state with no members of its own.
 */
package app.payment;

public interface TransactionEvent2 extends ReaderStates.TransactionState {

    // Tag interface
}
