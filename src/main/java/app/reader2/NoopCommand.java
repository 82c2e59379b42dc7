/*
 * Singleton event sent to the reader when a completed reader state is a PaymentState.Finished.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class NoopCommand implements ReaderEvent {
  public static final NoopCommand INSTANCE = new NoopCommand();

  private NoopCommand() {
  }
}
