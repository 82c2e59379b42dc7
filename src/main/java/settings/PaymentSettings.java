package settings;

/**
 * Settings of the QR payment screens: whether a cancel asked for while a payment was being set up
 * is still to be carried out.
 */
public interface PaymentSettings {

    /** Receiver of QrcSettingsFactory.create. */
    Companion DEFAULT = Companion.INSTANCE;

    boolean isCancelPending();

    void setCancelPending(boolean pending);

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
