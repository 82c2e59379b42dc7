package app.payment;

/**
 * Marker subtype of CardSignal with no members of its own.
 */
public interface ReaderSignalEvent extends CardSignal {
}
