/*
 * Reader event holding one translated prompt, dispatched when the reader reports something
 * presented.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class RequestCardCommand implements ReaderEvent {
  private final String value;

  public RequestCardCommand(String value) {
    this.value = value;
  }

  public final String getValue() {
    return this.value;
  }
}
