package app.mirivo;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import app.payment.PaymentError;
import app.payment.ReaderCommand;
import java.util.List;
import java.util.UUID;

/**
 * The card transaction's flow between the payment session and the reader. Below are the events
 * it hands the reader drivers.
 */
public interface TransactionFlow {

    abstract class FlowEvent implements ReaderEvent {
        private FlowEvent() {
        }

        /** Start the transaction on the reader with this command; the label names it. */
        public static final class SendRequest extends FlowEvent {
            private final Command.CommandBuilder builder;
            private final String label;

            public SendRequest(Command.CommandBuilder builder, String label) {
                this.builder = builder;
                this.label = label;
            }

            public final Command.CommandBuilder getBuilder() {
                return builder;
            }

            public final String getLabel() {
                return label;
            }
        }

        /** The transaction is to be authorized with this reader command and data. */
        public static final class FinalizedEvent extends FlowEvent {
            private final UUID uuid;
            private final ReaderCommand response;
            private final List<byte[]> data;

            public FinalizedEvent(UUID uuid, ReaderCommand response, List<byte[]> data) {
                this.uuid = uuid;
                this.response = response;
                this.data = data;
            }

            public final UUID getUuid() {
                return uuid;
            }

            public final ReaderCommand getResponse() {
                return response;
            }

            public final List<byte[]> getData() {
                return data;
            }
        }

        /** The transaction is to be validated again with this reader command and data. */
        public static final class AbortedEvent extends FlowEvent {
            private final UUID uuid;
            private final ReaderCommand response;
            private final List<byte[]> data;

            public AbortedEvent(UUID uuid, ReaderCommand response, List<byte[]> data) {
                this.uuid = uuid;
                this.response = response;
                this.data = data;
            }

            public final UUID getUuid() {
                return uuid;
            }

            public final ReaderCommand getResponse() {
                return response;
            }

            public final List<byte[]> getData() {
                return data;
            }
        }

        /** The transaction could not be started. */
        public static final class ErrorEvent extends FlowEvent {
            private final PaymentError error;

            public ErrorEvent(PaymentError error) {
                this.error = error;
            }

            public final PaymentError getError() {
                return error;
            }
        }
    }
}
