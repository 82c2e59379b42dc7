/*
 * A reader event that wraps a raw byte array, held by reference without copying.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class FrameMessage implements ReaderEvent {
    private final byte[] data;
    public FrameMessage(byte[] data) { this.data = data; }
    public final byte[] getData() { return data; }
}
