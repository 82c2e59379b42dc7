/*
 * Reader event holding one translated prompt, dispatched when the reader reports nothing
 * presented.
 */
package app.reader2;

import app.cardreader.ReaderEvent;

public final class ConnectDeviceCommand implements ReaderEvent {
  private final String value;

  public ConnectDeviceCommand(String value) {
    this.value = value;
  }

  public final String getValue() {
    return this.value;
  }
}
