/*
 * Singleton event sent to the reader when the session sees a ConnectionLost state.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class ReconnectCommand implements ReaderEvent {
  public static final ReconnectCommand INSTANCE = new ReconnectCommand();

  private ReconnectCommand() {
  }
}
