package app.bluetooth2;

import java.io.IOException;

import app.bluetooth.Session;
import app.diagnostics.ByteSource;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Handed to the output buffer to write each chunk to the socket. The arguments are sink, data,
 * start and length.
 */
public final class WriteChunkCallback extends FunctionReferenceImpl implements Function4 {
    public WriteChunkCallback(Object obj) {
        super(4, obj, RfcommTransport.class, "onWriteData",
                "onWriteData(Lcom/zalsavel/payments/android/bluetooth/Session;Lcom/zalsavel/payments/android/core/ByteSource;II)Z",
                0);
    }

    /**
     * Function4 cannot declare IOException, so the original IOException reaches the caller without
     * being wrapped.
     */
    @Override
    public Boolean invoke(Object p0, Object p1, Object p2, Object p3) {
        try {
            return write((Session) p0, (ByteSource) p1, (Integer) p2, (Integer) p3);
        } catch (IOException e) {
            // Write failures are rethrown unchecked
            throw sneakyThrow(e);
        }
    }

    public final Boolean write(Session p0, ByteSource p1, int p2, int p3) throws IOException {
        return Boolean.valueOf(RfcommTransport.writeData((RfcommTransport) this.receiver, p0, p1, p2, p3));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
