/*
 * Abstract reader command carrying a tag, a list of byte arrays, payment parameters and the
 * transport that posts it to the backend. withTag returns a command with the given tag. The shared
 * FACTORY is the way to build one.
 */
package app.payment;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import net.ixrino.PaymentService;

public abstract class ReaderCommand {
    public static final ReaderCommandFactory FACTORY = new ReaderCommandFactory(null);

    public abstract String getTag();

    public abstract List<byte[]> getItems();

    public abstract PaymentMethod getParams();

    public abstract PaymentService getTransport();

    public abstract ReaderCommand withTag(String str);

    public static final class ReaderCommandFactory {
        public ReaderCommandFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Every command from this factory is a ReaderResponse built from the four arguments
         * unchanged.
         */
        public final ReaderCommand create(String tag, List<byte[]> data, PaymentMethod params, PaymentService transport) {
            return new ReaderResponse(tag, data, params, transport);
        }

        private ReaderCommandFactory() {
        }
    }
}
