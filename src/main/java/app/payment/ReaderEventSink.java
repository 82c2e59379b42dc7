/*
 * Notify card command that adds no members of its own.
 */
package app.payment;

public interface ReaderEventSink extends CardCommand.NotifyCommand {
}
