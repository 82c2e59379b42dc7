package app.payment;

/**
 * Marker type with no members, placing these events under CardCommand events.
 */
public interface TransactionEvent3 extends CardCommand.Events.Event {
}
