/*
 * A subtype of CardCommand that declares no members of its own.
 */
package app.payment;

public interface ReaderEventGroup extends CardCommand {
}
