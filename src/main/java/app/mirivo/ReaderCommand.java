/*
 * Commands that a reader session sends back to a StatefulReader while fetching descriptor data: an
 * error response, the full set of fetched chunks, a builder for the next chunk request, or the
 * descriptor list itself. Each subtype carries one payload and is a ReaderEvent through the common
 * base.
 */
package app.mirivo;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import app.payment.PaymentError;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public abstract class ReaderCommand implements ReaderEvent {
    private ReaderCommand() {
    }

    public ReaderCommand(DefaultConstructorMarker marker) {
        this();
    }

    public static final class ResponseCommand extends ReaderCommand {
        /**
         * Sent when a completed response has no descriptors record; it then carries
         * CantFetchDescriptors.
         */
        private final PaymentError response;

        public ResponseCommand(PaymentError response) {
            super(null);
            this.response = response;
        }

        public final PaymentError getResponse() {
            return this.response;
        }
    }
    public static final class ChunksCommand extends ReaderCommand {
        /**
         * Dispatched once the number of chunks has reached the number of descriptors.
         */
        private final List<byte[]> chunks;

        public ChunksCommand(List<byte[]> chunks) {
            super(null);
            this.chunks = chunks;
        }

        public final List<byte[]> getChunks() {
            return this.chunks;
        }
    }

    public static final class BuilderCommand extends ReaderCommand {
        private final Command.CommandBuilder builder;

        public BuilderCommand(Command.CommandBuilder builder) {
            super(null);
            this.builder = builder;
        }

        public final Command.CommandBuilder getBuilder() {
            return this.builder;
        }
    }

    public static final class DescriptorsCommand extends ReaderCommand {
        private final List<Command> descriptors;

        public DescriptorsCommand(List<? extends Command> descriptors) {
            super(null);
            // Unchecked cast of the wildcard list; the list passed in is stored without copying.
            this.descriptors = (List<Command>) descriptors;
        }

        public final List<Command> getDescriptors() {
            return this.descriptors;
        }
    }


}
