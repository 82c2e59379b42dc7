package app.qrc;

import app.state2.MutableState;

import gb.w_2;

/**
 * Default store factory: each store starts in InitialState and reports changes to the callback
 * passed to g.
 */
public final class StateStoreFactory extends sb.p_2 implements rb.l_2<rb.p_2<? super QrcSocket.SocketState, ? super QrcSocket.SocketState, w_2>, MutableState<QrcSocket.SocketState>> {
    public static final StateStoreFactory INSTANCE = new StateStoreFactory();

    public StateStoreFactory() {
        super(1);
    }

    @Override
    public final MutableState<QrcSocket.SocketState> g(rb.p_2<? super QrcSocket.SocketState, ? super QrcSocket.SocketState, w_2> onChange) {
        return MutableState.Companion.create(QrcSocket.SocketState.InitialState.INSTANCE, onChange);
    }
}
