/*
 * A reader event carrying a Crypter. The registry dispatches it when the key vault returns one for
 * a reader's tag.
 */
package app.state;

import app.cardreader.ReaderEvent;
import keystore.Crypter;

public final class DeviceKeyMessage implements ReaderEvent {
    private final Crypter key;
    public DeviceKeyMessage(Crypter key) { this.key = key; }
    public final Crypter getKey() { return key; }
}
