/*
 * Reader event holding one translated prompt, dispatched when the active reader reports an update
 * in progress.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class ChargeCardCommand implements ReaderEvent {
  private final String value;

  public ChargeCardCommand(String value) {
    this.value = value;
  }

  public final String getValue() {
    return this.value;
  }
}
