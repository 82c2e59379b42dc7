/*
 * Assertion error whose message names the rejected action and the state in which it arrived.
 */
package app.reader2;

public final class InvalidActionError extends AssertionError {
  public InvalidActionError(ReaderSession2.ReaderState state, ReaderSession2.ReaderAction action) {
    super("Invalid action " + action + " in state " + state);
  }
}
