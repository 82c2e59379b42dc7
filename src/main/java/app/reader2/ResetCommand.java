/*
 * Singleton event sent to the reader when a Reset action finds the session Disconnected.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class ResetCommand implements ReaderEvent {
  public static final ResetCommand INSTANCE = new ResetCommand();

  private ResetCommand() {
  }
}
