/*
 * A subtype of CardMessage that declares no members of its own.
 */
package app.payment;

public interface ReaderTerminalEvent extends CardMessage {
}
