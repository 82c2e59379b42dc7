/*
 * Base view of a response frame in a byte array: byte 0 is expected to be 17, bytes 2 and 3 hold a
 * big-endian sequence number, and bytes 4 and 5 hold the payload length. The payload and a
 * checksum byte follow. Header fields are read in the constructor, and the validity test runs
 * lazily on the first isValid call.
 */
package emv.apdu;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import printer.link.Checksums;

public class ResponseContainer implements Response
{
    private final int length;
    private final int offset;
    private final byte[] buffer;
    private final int sequence;
    private final int payloadLength;
    private final Lazy validity;

    public ResponseContainer(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
        // Frames shorter than six bytes get sequence -1 and payload length 0.
        this.sequence = length >= 6 ? buffer[offset + 2] << 8 & '\uff00' | buffer[offset + 3] & 255 : -1;
        this.payloadLength = length >= 6 ? buffer[offset + 4] << 8 & '\uff00' | buffer[offset + 5] & 255 : 0;
        this.validity = LazyKt.lazy(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Reads getPayloadLength through the overridable method, so a subclass's own
                // length would change where the checksum is looked for.
                return ResponseContainer.this.getLength() >= 6 && ResponseContainer.this.getBuffer()[ResponseContainer.this.getOffset()] == 17 && Checksums.xor(ResponseContainer.this.getBuffer(), ResponseContainer.this.getOffset(), ResponseContainer.this.getPayloadLength() + 6) == ResponseContainer.this.getBuffer()[ResponseContainer.this.getOffset() + 6 + ResponseContainer.this.getPayloadLength()];
            }
        });
    }

    public int getSequence() {
        return this.sequence;
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    public final int getLength() {
        return this.length;
    }

    public int getPayloadLength() {
        return this.payloadLength;
    }

    public final int getOffset() {
        return this.offset;
    }

    public boolean isValid() {
        return ((Boolean)this.validity.getValue()).booleanValue();
    }
}
