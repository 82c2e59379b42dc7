/*
 * A data-free singleton event. The registry dispatches it when no Crypter exists for a tag.
 */
package app.state;

import app.cardreader.ReaderEvent;

public final class EmptyMessage implements ReaderEvent {
    public static final EmptyMessage INSTANCE = new EmptyMessage();
    private EmptyMessage() { }
}
