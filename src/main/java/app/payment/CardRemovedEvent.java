/*
 * Marker card state with no members; ReaderRegistry2 reacts to it.
 */
package app.payment;

public interface CardRemovedEvent extends ReaderStates.CardState {
}
