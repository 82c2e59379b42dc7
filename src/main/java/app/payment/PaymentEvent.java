/*
 * Groups reader events raised by payment handling under one closed base type. Its only subclass
 * here, ReferencedEvent, pairs a transaction reference id with a text label.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;

public abstract class PaymentEvent implements ReaderEvent {

    /**
     * Private constructor, so only classes nested here can extend it.
     */
    private PaymentEvent() { }

    public static final class ReferencedEvent extends PaymentEvent {
        private final UUID referenceId;
        private final String label;

        /**
         * The second argument becomes the label. ReaderTimeoutRegistry passes a translated
         * card-read message here.
         */
        public ReferencedEvent(UUID referenceId, String time) {
            super();
            this.referenceId = referenceId;
            this.label = time;
        }

        public final UUID getReferenceId() {
            return this.referenceId;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
