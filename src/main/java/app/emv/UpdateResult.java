/*
 * Closed family of reader events that carry an update result in one of four shapes: a tagged
 * packet list, a ReaderUpdateStatus, a ConfigurationError with a name, or a command builder. The
 * private constructor limits subclasses to the four nested ones, so code that branches on type
 * needs to handle only these. Each is an immutable holder exposed through getters.
 */
package app.emv;

import java.util.List;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import app.reader.config.ConfigurationError;
import update.ReaderUpdateStatus;

public abstract class UpdateResult implements ReaderEvent {
    private UpdateResult() {
    }

    /**
     * Packets together with the tag they belong to; the list is stored as passed, not copied.
     */
    public static final class ResultWithPackets extends UpdateResult {
        private final List<Command> packets;
        private final String tag;

        public ResultWithPackets(String tag, List<? extends Command> packets) {
            super();
            this.tag = tag;
            this.packets = (List<Command>) packets;
        }

        public final List<Command> getPackets() {
            return this.packets;
        }

        public final String getTag() {
            return this.tag;
        }
    }

    /**
     * Wraps a status, such as the Preparing and InProgress statuses declared in UpdateStatus.
     */
    public static final class ResultWithStatus extends UpdateResult {
        private final ReaderUpdateStatus status;

        public ResultWithStatus(ReaderUpdateStatus status) {
            super();
            this.status = status;
        }

        public final ReaderUpdateStatus getStatus() {
            return this.status;
        }
    }

    /**
     * Pairs a configuration error with a name.
     */
    public static final class ResultWithDevice extends UpdateResult {
        private final ConfigurationError device;
        private final String name;

        public ResultWithDevice(ConfigurationError device, String name) {
            super();
            this.device = device;
            this.name = name;
        }

        public final ConfigurationError getDevice() {
            return this.device;
        }

        public final String getName() {
            return this.name;
        }
    }

    /**
     * Holds a command builder rather than a built command.
     */
    public static final class ResultWithBuilder extends UpdateResult {
        private final Command.CommandBuilder packetBuilder;

        public ResultWithBuilder(Command.CommandBuilder packetBuilder
            ) {
            super();
            this.packetBuilder = packetBuilder;
        }

        public final Command.CommandBuilder getPacketBuilder() {
            return this.packetBuilder;
        }
    }
}
