/*
 * Zero-argument function bound to an RfcommConnection. Invoking it runs the connection's
 * established handler, which clears the disconnect time so the next attempt is not delayed, then
 * returns Unit.
 */
package app.bluetooth2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ConnectionEstablishedCallback extends FunctionReferenceImpl implements Function0 {
    public ConnectionEstablishedCallback(Object obj) {
        super(0, obj, RfcommConnection.class, "onConnectionEstablished", "onConnectionEstablished()V", 0);
    }

    @Override
    public Unit invoke() {
        notifyEstablished();
        return Unit.INSTANCE;
    }

    public final void notifyEstablished() {
        RfcommConnection.dispatchConnectionEstablished((RfcommConnection) this.receiver);
    }
}
