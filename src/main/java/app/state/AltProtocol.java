/*
 * Stateless ReaderEvent marker, used only through its single shared instance.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class AltProtocol implements ReaderEvent {
    public static final AltProtocol instance = new AltProtocol();

    private AltProtocol() {
    }
}
