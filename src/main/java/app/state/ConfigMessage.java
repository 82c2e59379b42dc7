/*
 * An immutable reader event that carries a boolean flag and a byte payload. The array is stored
 * and returned exactly as passed, without a copy.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class ConfigMessage implements ReaderEvent {
    private final boolean flag;
    private final byte[] payload;
    public ConfigMessage(boolean flag, byte[] payload) {
        this.flag = flag;
        this.payload = payload;
    }
    public final byte[] getPayload() { return payload; }
    public final boolean isFlag() { return flag; }
}
