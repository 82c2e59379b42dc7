/*
 * Receives status strings, then a completion carrying an error string, a model and a stateful
 * reader.
 */
package app.cardreader;

public interface ReaderCallback {
    void onStatus(String status);
    void onCompleted(String error, MirivoModel model, StatefulReader stateful);
}
