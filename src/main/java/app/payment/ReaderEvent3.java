/*
 * A reader event family whose one nested variant carries a request UUID and an int code; the
 * variant reaches the private constructor through the marker constructor.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReaderEvent3 implements ReaderEvent {
    private ReaderEvent3() {
    }

    public ReaderEvent3(DefaultConstructorMarker marker) {
        this();
    }

    public static final class ReaderEventWithCode extends ReaderEvent3 {
        private final UUID requestId;
        private final int code;

        public ReaderEventWithCode(UUID requestId, int code) {
            super((DefaultConstructorMarker) null);
            this.requestId = requestId;
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        public final UUID getRequestId() {
            return this.requestId;
        }
    }
}
