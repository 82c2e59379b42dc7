/*
 * Unencrypted response whose payload, after the six-byte header, is exposed as a Container passed
 * through CommandCodec.fixSignedData.
 */
package emv.apdu;

public final class PlainResponseContainer extends ResponseContainer implements PlainResponse
{
    public PlainResponseContainer(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public final Container getContainer() {
        return CommandCodec.fixSignedData(Container.FACTORY.create(this.getBuffer(),
                this.getOffset() + 6, this.getPayloadLength()));
    }
}
