package session;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import java.util.List;

/** Descriptor traffic for the V2 driver: chunks to send, descriptors read back, commands that fetch them. */
public abstract class DescriptorCommand implements ReaderEvent {

    private DescriptorCommand() {
    }

    public static final class Chunks extends DescriptorCommand {
        private final Command.CommandBuilder chunks;

        public Chunks(Command.CommandBuilder chunks) {
            this.chunks = chunks;
        }

        public final Command.CommandBuilder getChunks() {
            return chunks;
        }
    }

    public static final class Response extends DescriptorCommand {
        private final List<byte[]> response;

        public Response(List<byte[]> response) {
            this.response = response;
        }

        public final List<byte[]> getResponse() {
            return response;
        }
    }

    public static final class Descriptors extends DescriptorCommand {
        private final List<Command> descriptors;

        public Descriptors(List<Command> descriptors) {
            this.descriptors = descriptors;
        }

        public final List<Command> getDescriptors() {
            return descriptors;
        }
    }
}
