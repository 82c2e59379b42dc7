/*
 * A reader event wrapping bytes. The registry sends one carrying the key data from a
 * VerifyKeyState.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class PacketMessage implements ReaderEvent {
    private final byte[] data;
    public PacketMessage(byte[] data) { this.data = data; }
    public final byte[] getData() { return data; }
}
