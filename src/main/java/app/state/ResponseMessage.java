/*
 * A reader event wrapping a byte array, stored and returned without a copy.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class ResponseMessage implements ReaderEvent {
    private final byte[] data;
    public ResponseMessage(byte[] data) { this.data = data; }
    public final byte[] getData() { return data; }
}
