/*
 * Default state-store factory that QrcSocketImpl falls back to. Each call creates a MutableState
 * that starts at InitialState and passes on the given change callback.
 */
package app.qrc;

import app.state2.MutableState;

import kotlin.Unit;

public final class StateStoreFactory extends kotlin.jvm.internal.Lambda<MutableState<QrcSocket.SocketState>> implements kotlin.jvm.functions.Function1<kotlin.jvm.functions.Function2<? super QrcSocket.SocketState, ? super QrcSocket.SocketState, Unit>, MutableState<QrcSocket.SocketState>> {
    public static final StateStoreFactory INSTANCE = new StateStoreFactory();

    public StateStoreFactory() {
        super(1);
    }

    @Override
    public final MutableState<QrcSocket.SocketState> invoke(kotlin.jvm.functions.Function2<? super QrcSocket.SocketState, ? super QrcSocket.SocketState, Unit> onChange) {
        // INSTANCE is shared, but each invoke builds a separate store.
        return MutableState.Companion.create(QrcSocket.SocketState.InitialState.INSTANCE, onChange);
    }
}
