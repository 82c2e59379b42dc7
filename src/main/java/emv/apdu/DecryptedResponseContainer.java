/*
 * Reads the body of a response after decryption: a two-byte request id, a four-byte nonce, a
 * two-byte inner payload length, then the inner payload, with a SHA-256 digest just before the
 * checksum byte. This mirrors the layout Request.Factory.encrypt writes. Validity rests on
 * recomputing that digest, which happens lazily on the first isValid call.
 */
package emv.apdu;

import app.diagnostics.HexKt;
import java.security.MessageDigest;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;

/**
 * Represents a decrypted response container based on provided buffer, offset, and length.
 */

public final class DecryptedResponseContainer extends ResponseContainer implements DecryptedResponse
{
    private final int requestId;
    private final int nonce;
    private final int payloadLength2;
    private final Lazy digestValid;

    public DecryptedResponseContainer(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
        // Body fields are read only when length exceeds 14, the six header bytes plus eight body
        // field bytes; shorter frames get -1 for id and nonce and 0 for the inner length.
        this.requestId = 14 < length + 0 ?
                buffer[offset + 6] << 8 & 65280 |
                        buffer[offset + 6 + 1] & 255
                :
                -1;

        this.nonce = 14 < length + 0 ?
                buffer[offset + 6 + 2] << 24 & -16777216 |
                        buffer[offset + 6 + 3] << 16 & 16711680 |
                        buffer[offset + 6 + 4] << 8 & 65280 |
                        buffer[offset + 6 + 5] & 255
                :
                -1;

        this.payloadLength2 = 14 < length + 0 ? buffer[offset + 6 + 6] << 8 & '\uff00' | buffer[offset + 6 + 7] & 255 : 0;

        this.digestValid = LazyKt.lazy(new Function0<Boolean>()
        {
            @Override
            public Boolean invoke()
            {
                // A zero inner length, which includes frames too short to carry one, counts as
                // invalid without hashing.
                if (DecryptedResponseContainer.this.getPayloadLength() == 0)
                {
                    return false;
                }
                else
                {
                    final MessageDigest digest = DecryptedResponseContainer.this.obtainDigest();
                    // Hashes the header and body up to the digest, as the sender did before
                    // encrypting; for a 71-byte frame that is bytes 0 to 37, and the stored digest
                    // is bytes 38 to 69.
                    digest.update(buffer, offset, length - 1 - 32);

                    // The SHA-256 digest sits right before the trailing checksum byte
                    for (final IndexedValue<Byte> entry : ArraysKt.withIndex(digest.digest()))
                    {
                        if (buffer[offset + length - 1 - 32 + entry.getIndex()] != entry.getValue())
                        {
                            return false;
                        }
                    }
                    return true;
                }
            }
        });
    }

    private MessageDigest obtainDigest()
    {
        try
        {
            // Reuses this thread's cached SHA-256 instance, creating and storing one on first use;
            // digest() resets it for the next call.
            MessageDigest digest = (MessageDigest)CryptoState.getDigestHolder().get();
            if (digest == null)
            {
                digest = MessageDigest.getInstance("SHA-256");
                CryptoState.getDigestHolder().set(digest);
            }

            return digest;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public final Container getContainer()
    {
        if (this.getPayloadLength() == 0)
        {
            throw new IllegalStateException("Payload is empty. Always check if container is valid before calling this method");
        }
        else
        {
            // The inner container starts 14 bytes in and spans exactly the inner payload length,
            // so padding and digest are left out.
            return CommandCodec.fixSignedData(Container.FACTORY.create(this.getBuffer(), this.getOffset() + 6 + 8, this.getPayloadLength()));
        }
    }

    public int getPayloadLength()
    {
        return payloadLength2;
    }

    public boolean isValid()
    {
        return ((Boolean)digestValid.getValue()).booleanValue();
    }

    public String toString()
    {
        return "DecryptedResponseContainer(0x" + HexKt.toHex(this.getBuffer(), this.getOffset(), this.getLength()) + ")";
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
