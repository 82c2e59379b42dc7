/*
 * Authorize card command that adds no members of its own.
 */
package app.payment;

public interface ReaderStepListener extends CardCommand.AuthorizeCommand {
}
