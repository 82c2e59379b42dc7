/*
 * Adapts a two-argument function call into ReaderTouchV1Transport.onTransition for the transport
 * given as receiver. The transport hands it to its MutableState, so a reported (previous, next)
 * pair of ConnectionStates is routed into handleTransition. invoke casts both arguments to
 * ConnectionState and returns Unit.
 */
package app.card.session;

import app.card.session.ConnectionChannel.ConnectionState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MutateFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    public MutateFunction(Object receiver) {
        super(2, receiver, ReaderTouchV1Transport.class, "mutate",
                "mutate(Lcom/zalsavel/payments/android/readers/vendors/mirivo/touchv1/ReaderTouchV1Transport$State;Lcom/zalsavel/payments/android/readers/vendors/mirivo/touchv1/ReaderTouchV1Transport$State;)V",
                0);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        mutate((ConnectionState) obj, (ConnectionState) obj2);
        return Unit.INSTANCE;
    }

    public final void mutate(ConnectionState previous, ConnectionState next) {
        ReaderTouchV1Transport.onTransition((ReaderTouchV1Transport) receiver, previous, next);
    }
}
