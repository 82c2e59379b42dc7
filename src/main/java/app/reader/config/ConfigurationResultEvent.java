/*
 * Waiting reader state pairing a reader id and raw byte results with the timed configuration.
 */
package app.reader.config;

import java.util.List;

import app.cardreader.ReaderState;

public interface ConfigurationResultEvent extends ReaderState.Waiting {

    String getReaderId();

    List<byte[]> getResults();

    TimedPayload getConfig();
}
