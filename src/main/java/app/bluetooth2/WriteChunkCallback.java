/*
 * Four-argument function bound to an RfcommTransport and handed to its output buffer. Each call
 * casts the session, data, start and length and forwards them to the transport's socket write,
 * returning that result boxed.
 */
package app.bluetooth2;

import java.io.IOException;

import app.bluetooth.Session;
import app.diagnostics.ByteSource;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WriteChunkCallback extends FunctionReferenceImpl implements Function4 {
    public WriteChunkCallback(Object obj) {
        super(4, obj, RfcommTransport.class, "onWriteData",
                "onWriteData(Lcom/zalsavel/payments/android/bluetooth/Session;Lcom/zalsavel/payments/android/core/ByteSource;II)Z",
                0);
    }

    @Override
    public Boolean invoke(Object sink, Object data, Object start, Object length) {
        try {
            // The Integer casts unbox start and length; an argument of any other type fails with
            // ClassCastException.
            return write((Session) sink, (ByteSource) data, (Integer) start, (Integer) length);
        } catch (IOException e) {
            // Write failures are rethrown unchecked
            throw sneakyThrow(e);
        }
    }

    public final Boolean write(Session sink, ByteSource data, int start, int length) throws IOException {
        return Boolean.valueOf(RfcommTransport.writeData((RfcommTransport) this.receiver, sink, data, start, length));
    }

    /**
     * Lets the checked IOException escape undeclared; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
