/*
 * Stateless ReaderEvent marker, used only through its single shared instance.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class DefaultProtocol implements ReaderEvent {
    public static final DefaultProtocol instance = new DefaultProtocol();

    private DefaultProtocol() {
    }
}
