/*
 * Defines a reader message type that implements app.cardreader.ReaderEvent directly, apart from
 * this package's ReaderEvent classes. Its one subtype, BannerAction, is an immutable pair of a
 * UUID and a banner text.
 */
package app.payment;

import app.cardreader.ReaderEvent;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReaderMessage2 implements ReaderEvent {

    public static final class BannerAction extends ReaderMessage2 {
        private final UUID id;
        private final String text;

        public BannerAction(UUID uuid, String text) {
            super(null);
            this.id = uuid;
            this.text = text;
        }

        public final String getText() {
            return this.text;
        }

        public final UUID getId() {
            return this.id;
        }
    }

    private ReaderMessage2() {
    }

    public ReaderMessage2(DefaultConstructorMarker marker) {
        this();
    }
}
