/*
 * Waiting reader state that starts configuration; the reporter maps it to ReaderStateStarted.
 */
package app.reader.config;

import app.cardreader.ReaderState;

public interface ConfigurationStartEvent extends ReaderState.Waiting {

    TimedPayload getConfig();
}
