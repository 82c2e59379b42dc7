/*
 * Declares a sequence number and a validity check for responses, plus a factory that picks the
 * encrypted or plain container class from the frame's flag byte.
 */
package emv.apdu;

/**
 * A response frame; either encrypted or plain.
 */

public interface Response
{
    int getSequence();

    boolean isValid();

    final class Factory
    {
        /**
         * Mask 4 makes length the rest of the array after offset; ResponseAccumulator passes 6,
         * which covers the whole array.
         */
        public static Response create$default(Factory factory, byte[] buffer, int offset, int length, int mask, Object unused)
        {
            if ((mask & 2) != 0)
            {
                offset = 0;
            }

            return factory.create(buffer, offset, (mask & 4) != 0 ? buffer.length - offset : length);
        }

        public final Response create(byte[] buffer, int offset, int length)
        {
            // The high bit of the second byte marks an encrypted frame
            return buffer.length > 2 && (buffer[offset + 1] & 128) == 128 ? (Response)(new EncryptedResponseContainer(buffer, offset, length)) : (Response)(new PlainResponseContainer(buffer, offset, length));
        }

        public static final Factory INSTANCE = new Factory();

        private Factory()
        {
        }
    }

    Factory FACTORY = Factory.INSTANCE;
}
