/*
 * Kotlin function reference bound to one ReaderV1Transport that serves as its state-change
 * callback. The two-argument invoke receives the previous and next ConnectionState, casts both,
 * and forwards them through the static onStateChanged bridge to the transport's private mutate,
 * then returns Unit.
 */
package app.state;

import app.state.ConnectionStateHolder.ConnectionState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MutateFunction extends FunctionReferenceImpl implements Function2 {
    public MutateFunction(ReaderV1Transport transport) {
        super(2, transport, ReaderV1Transport.class, "mutate",
                "mutate(Lcom/zalsavel/payments/android/readers/vendors/mirivo/ReaderV1Transport$State;Lcom/zalsavel/payments/android/readers/vendors/mirivo/ReaderV1Transport$State;)V",
                0);
    }

    @Override
    public Object invoke(Object o, Object o2) {
        invoke((ConnectionState) o, (ConnectionState) o2);
        return Unit.INSTANCE;
    }

    public final void invoke(ConnectionState previous, ConnectionState next) {
        ReaderV1Transport.onStateChanged((ReaderV1Transport) receiver, previous, next);
    }
}
