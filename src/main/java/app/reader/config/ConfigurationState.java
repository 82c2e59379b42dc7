/*
 * Immutable reader events marking the steps of a reader configuration run: a start with a timed
 * payload, command batches and their byte results, a single batch command, a finish with reader
 * records, a done result and a failure with its error. Each step is its own nested subclass whose
 * fields are set once in the constructor, so consumers tell steps apart with instanceof checks.
 * Each toString returns a fixed label without the fields; only the failure label adds its error.
 * ConfigurationNotConfigured is a singleton ReaderEvent that sits outside this hierarchy.
 */
package app.reader.config;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import app.cardreader.SerializableRecord;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;

/**
 * Represents a reader configuration state
 */
public abstract class ConfigurationState implements ReaderEvent {

    /**
     * Private, so only classes nested in ConfigurationState can extend it; the seven subclasses
     * below are the whole set of configuration steps.
     */
    private ConfigurationState() {
    }

    /**
     * First step of a run for one reader, carrying the timestamped payload.
     */
    public static final class ConfigurationStart extends ConfigurationState {

        private final String readerId;
        private final TimedPayload config;

        public ConfigurationStart(@NotNull String readerId, @NotNull TimedPayload config) {
            this.readerId = readerId;
            this.config = config;
        }

        public final TimedPayload getConfig() {
            return config;
        }

        @NotNull
        public final String getReaderId() {
            return readerId;
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.Start";
        }
    }

    public static final class ConfigurationBatch extends ConfigurationState {

        private final List<Command> commands;
        private final String readerId;

        @SuppressWarnings("unchecked")
        public ConfigurationBatch(@NotNull List<? extends Command> commands, @NotNull String readerId) {
            // The wildcard list is cast, not copied, so getCommands returns the caller's own list
            // and later changes to it show through.
            this.commands = (List<Command>) commands;
            this.readerId = readerId;
        }

        @NotNull
        public final List<Command> getCommands() {
            return commands;
        }

        @NotNull
        public final String getReaderId() {
            return readerId;
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.Batch";
        }
    }

    /**
     * Pairs raw byte responses with a reader id; the list and its arrays are kept exactly as
     * passed.
     */
    public static final class ConfigurationBatchResult extends ConfigurationState {

        private final List<byte[]> results;
        private final String readerId;

        public ConfigurationBatchResult(@NotNull List<byte[]> results, @NotNull String readerId) {
            this.results = results;
            this.readerId = readerId;
        }

        @NotNull
        public final String getReaderId() {
            return readerId;
        }

        @NotNull
        public final List<byte[]> getResults() {
            return results;
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.BatchResult";
        }
    }

    /**
     * Carries an unbuilt Command.CommandBuilder, unlike ConfigurationBatch, which holds built
     * Command objects.
     */
    public static final class ConfigurationBatchCommand extends ConfigurationState {

        private final Command.CommandBuilder command;

        public ConfigurationBatchCommand(@NotNull Command.CommandBuilder command) {
            this.command = command;
        }

        @NotNull
        public final Command.CommandBuilder getCommand() {
            return command;
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.BatchCommand";
        }
    }

    public static final class ConfigurationFinish extends ConfigurationState {

        private final Map<String, SerializableRecord> readers;
        private final UpdateStatus result;
        private final PinBypassSupport summary;

        @SuppressWarnings("unchecked")
        public ConfigurationFinish(@NotNull Map<String, ? extends SerializableRecord> readers, @NotNull UpdateStatus result, @Nullable PinBypassSupport summary) {
            // Same unchecked cast as in ConfigurationBatch: the map is shared with the caller, not
            // copied.
            this.readers = (Map<String, SerializableRecord>) readers;
            this.result = result;
            // summary is the only argument marked as allowed to be null, so callers of getSummary
            // must handle null.
            this.summary = summary;
        }

        @NotNull
        public final Map<String, SerializableRecord> getReaders() {
            return readers;
        }

        public final PinBypassSupport getSummary() {
            return summary;
        }

        @Nullable
        public final UpdateStatus getResult() {
            return result;
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.Finish";
        }
    }

    /**
     * Carries a ReaderConfig as its only data.
     */
    public static final class ConfigurationDone extends ConfigurationState {

        private final ReaderConfig result;

        public ConfigurationDone(@NotNull ReaderConfig result) {
            this.result = result;
        }

        public final ReaderConfig getResult() {
            return result;
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.Done";
        }
    }

    public static final class ConfigurationFailed extends ConfigurationState {

        private final ConfigurationError error;
        private final String readerId;

        public ConfigurationFailed(@NotNull ConfigurationError error, @NotNull String readerId) {
            this.error = error;
            this.readerId = readerId;
        }

        public final ConfigurationError getError() {
            return error;
        }

        public String getReaderId() {
            return readerId;
        }

        @NotNull
        @Override
        public String toString() {
            // Example: error NetworkError gives Configuration.Failed[NetworkError], because an
            // enum's toString returns the constant's name.
            return "Configuration.Failed[" + error + "]";
        }
    }

    /**
     * Implements ReaderEvent directly rather than extending ConfigurationState, so instanceof
     * ConfigurationState checks do not match it; the private constructor makes INSTANCE the only
     * object.
     */
    public static final class ConfigurationNotConfigured implements ReaderEvent {

        public static final ConfigurationNotConfigured INSTANCE = new ConfigurationNotConfigured();

        private ConfigurationNotConfigured() {
        }

        @NotNull
        @Override
        public String toString() {
            return "Configuration.NotConfigured";
        }
    }

}
