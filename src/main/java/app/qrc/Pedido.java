package app.qrc;

/**
 * A message the QR-payment server sends over the socket, as QrcJson parses it.
 */
public abstract class Pedido {

    private Pedido() {
    }

    public static final class Ping extends Pedido {
        public static final Ping INSTANCE = new Ping();

        private Ping() {
        }
    }

    public static final class Scanned extends Pedido {
        public static final Scanned INSTANCE = new Scanned();

        private Scanned() {
        }
    }

    public static final class Processed extends Pedido {
        public static final Processed INSTANCE = new Processed();

        private Processed() {
        }
    }

    public static final class Subscribed extends Pedido {
        private final String sessionUuid;

        public Subscribed(String sessionUuid) {
            this.sessionUuid = sessionUuid;
        }

        public final String getSessionUuid() {
            return sessionUuid;
        }
    }

    public static final class Completed extends Pedido {
        private final String ackUrl;

        public Completed(String ackUrl) {
            this.ackUrl = ackUrl;
        }

        public final String getAckUrl() {
            return ackUrl;
        }
    }

    public static final class Error extends Pedido {
        private final QrcSocket.FailureReason cause;
        private final String message;

        public Error(QrcSocket.FailureReason cause, String message) {
            this.cause = cause;
            this.message = message;
        }

        public final QrcSocket.FailureReason getCause() {
            return cause;
        }

        public final String getMessage() {
            return message;
        }
    }
}
