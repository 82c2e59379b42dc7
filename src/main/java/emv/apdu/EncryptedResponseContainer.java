/*
 * Encrypted response frame that produces its decrypted form on request without altering its own
 * bytes.
 */
package emv.apdu;

import keystore.Crypter;

public final class EncryptedResponseContainer extends ResponseContainer implements EncryptedResponse
{
    public EncryptedResponseContainer(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public final DecryptedResponse decrypt(Crypter crypter) {
        try {
            // Fewer than six bytes means there is no header to take the payload length from.
            if (this.getLength() < 6) {
                throw new IllegalStateException("Buffer is smaller than container header size");
            } else {
                // Decrypts a copy of the whole array so this object's ciphertext stays intact;
                // only the payload-length bytes after the header are decrypted, in place in the
                // copy.
                byte[] copy = this.getBuffer().clone();
                crypter.decrypt(copy, this.getOffset() + 6, this.getPayloadLength(), copy, this.getOffset() + 6);
                return new DecryptedResponseContainer(copy, this.getOffset(), this.getLength());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
