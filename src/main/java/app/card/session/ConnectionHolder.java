/*
 * Marks connection states that own an open reader session, which is closed on disconnect.
 */
package app.card.session;

public interface ConnectionHolder {
    ReaderSession getConnection();
}
