/*
 * Stateless ReaderEvent marker, used only through its single shared instance.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class ExtraProtocol implements ReaderEvent {
    public static final ExtraProtocol instance = new ExtraProtocol();

    private ExtraProtocol() {
    }
}
