/*
 * Zero-argument function bound to an RfcommConnection. Invoking it runs the connection's closed
 * handler, which records the disconnect time and drops the transport, then returns Unit.
 */
package app.bluetooth2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ConnectionClosedCallback extends FunctionReferenceImpl implements Function0 {
    public ConnectionClosedCallback(Object obj) {
        super(0, obj, RfcommConnection.class, "onConnectionClosed", "onConnectionClosed()V", 0);
    }

    @Override
    public Unit invoke() {
        notifyClosed();
        return Unit.INSTANCE;
    }

    public final void notifyClosed() {
        RfcommConnection.dispatchConnectionClosed((RfcommConnection) this.receiver);
    }
}
