/*
 * Commands a reader can receive, each tied to a transaction by UUID. ReaderCommandBasic carries
 * only the UUID, and ReaderCommandWithText also carries display text. CompletedMessageHandler
 * sends the text form with a translated completion string for contactless or MirivoTouchV1 reads,
 * and the basic form otherwise or after its delay.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReaderCommand2 implements ReaderEvent {
    private ReaderCommand2() {
    }

    public ReaderCommand2(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class ReaderCommandBasic extends ReaderCommand2 {
        private final UUID sessionId;

        public ReaderCommandBasic(UUID uuid) {
            super(null);
            this.sessionId = uuid;
        }

        public final UUID getSessionId() {
            return this.sessionId;
        }
    }

    public static final class ReaderCommandWithText extends ReaderCommand2 {
        private final UUID sessionId;
        private final String text;

        public ReaderCommandWithText(UUID uuid, String str) {
            super(null);
            this.sessionId = uuid;
            this.text = str;
        }

        public final String getText() {
            return this.text;
        }

        public final UUID getSessionId() {
            return this.sessionId;
        }
    }
}
