/*
 * Singleton event sent to the reader when the session sees an Unknown reader state or gets an Idle
 * action.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class CancelCommand implements ReaderEvent {
  public static final CancelCommand INSTANCE = new CancelCommand();

  private CancelCommand() {
  }
}
