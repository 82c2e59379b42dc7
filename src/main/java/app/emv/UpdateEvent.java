package app.emv;

import java.util.List;

import app.cardreader.Command;
import app.cardreader.ReaderState;
import reader.config.ReaderConfig;

/**
 * Every update event is also a waiting reader state.
 */
public interface UpdateEvent extends ReaderState.Waiting {
    ReaderConfig getUpdateState();


    /**
     * Adds no members and only tags states by type.
     */
    interface Marker extends UpdateEvent {
    }

    interface UpdateInProgressEvent extends UpdateEvent {
        String getReaderTag();

        List<Command> getPackets();

        List<byte[]> getChunks();
    }

    /**
     * A batch of update-descriptor commands and the reader's results for them: the update in
     * progress, under the names the batch state gives it.
     */
    interface Batch extends UpdateInProgressEvent {
        String getReaderId();
        List<Command> getCommands();
        List<byte[]> getResults();

        default String getReaderTag() {
            return getReaderId();
        }

        default List<Command> getPackets() {
            return getCommands();
        }

        default List<byte[]> getChunks() {
            return getResults();
        }
    }
}
