package device;

/**
 * The QR component's connection handle for one payment provider, registered for the provider's
 * screens. Nothing reads members of it yet.
 */
public interface Connector {

    /** Receiver of ConnectorFactory.create. */
    Companion DEFAULT = Companion.INSTANCE;

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
