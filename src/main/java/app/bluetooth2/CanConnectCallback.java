/*
 * Function object bound to an RfcommConnection; invoke returns that connection's canTryConnect
 * answer, boxed, which the transport checks before connecting.
 */
package app.bluetooth2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CanConnectCallback extends FunctionReferenceImpl implements Function0 {
    public CanConnectCallback(Object obj) {
        super(0, obj, RfcommConnection.class, "canTryConnect", "canTryConnect()Z", 0);
    }

    @Override
    public final Boolean invoke() {
        return Boolean.valueOf(RfcommConnection.checkCanTryConnect((RfcommConnection) this.receiver));
    }
}
