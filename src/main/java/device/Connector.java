package device;

/**
 * The QR component's session handle for one payment provider, registered for the provider's
 * screens: the payment screen's info page shows its token as description and its id below.
 */
public interface Connector {

    /** Receiver of ConnectorFactory.create. */
    Companion DEFAULT = Companion.INSTANCE;

    /** The signed-in merchant's organisation id, or null when no one is signed in. */
    String getId();

    /** No token text is known for the providers: null, so the info page shows no description. */
    String getToken();

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
