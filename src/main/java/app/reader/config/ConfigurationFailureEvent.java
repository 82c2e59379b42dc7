/*
 * Waiting reader state signalling a configuration failure; the reporter maps it to
 * ReaderStateFailed.
 */
package app.reader.config;

import app.cardreader.ReaderState;

public interface ConfigurationFailureEvent extends ReaderState.Waiting {

    ConfigurationError getError();
}
