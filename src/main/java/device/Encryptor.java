package device;

/**
 * Remembers, per activation token, whether QR payments are switched on. The token itself is never
 * stored in the clear.
 */
public interface Encryptor {

    /** Receiver of EncryptorFactory.create. */
    Companion DEFAULT = Companion.INSTANCE;

    /** Whether QR payments are on for this token; on unless switched off. */
    boolean isActive(String token);

    /** Switches QR payments on or off for this token and returns the new value. */
    boolean setActive(String token, boolean enabled);

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
