/*
 * Waiting reader state exposing a reader id, its batched commands and their raw byte results.
 */
package app.reader.config;

import java.util.List;

import app.cardreader.Command;
import app.cardreader.ReaderState;

public interface BatchedConfigurationEvent extends ReaderState.Waiting {

    String getReaderId();

    List<Command> getCommands();

    List<byte[]> getResults();
}
