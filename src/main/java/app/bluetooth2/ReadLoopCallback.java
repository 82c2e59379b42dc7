/*
 * Zero-argument function bound to an RfcommTransport and used as the read thread's body; invoking
 * it runs the transport's whole read loop on the calling thread.
 */
package app.bluetooth2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ReadLoopCallback extends FunctionReferenceImpl implements Function0 {
    public ReadLoopCallback(Object obj) {
        super(0, obj, RfcommTransport.class, "doRead", "doRead()V", 0);
    }

    @Override
    public Unit invoke() {
        readLoop();
        return Unit.INSTANCE;
    }

    public final void readLoop() {
        RfcommTransport.runReadLoop((RfcommTransport) this.receiver);
    }
}
