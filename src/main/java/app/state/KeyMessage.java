/*
 * A reader event that wraps a byte array, kept and returned as passed.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class KeyMessage implements ReaderEvent {
    private final byte[] data;
    public KeyMessage(byte[] data) { this.data = data; }
    public final byte[] getData() { return data; }
}
