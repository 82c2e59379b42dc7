package app.qrc;

/**
 * A message the app sends to the QR-payment server over the socket, as QrcJson encodes it.
 */
public abstract class GattEventListener {

    private GattEventListener() {
    }

    public static final class Subscribe extends GattEventListener {
        private final String sessionUuid;

        public Subscribe(String sessionUuid) {
            this.sessionUuid = sessionUuid;
        }

        public final String getSessionUuid() {
            return sessionUuid;
        }
    }

    public static final class Pong extends GattEventListener {
        public static final Pong INSTANCE = new Pong();

        private Pong() {
        }
    }
}
