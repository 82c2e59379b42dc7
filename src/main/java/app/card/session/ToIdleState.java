package app.card.session;

import app.barcode.scanner.BarcodeScanner.State;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps any state to Disconnected. It is applied when the connection channel reports a disconnect.
 */
public final class ToIdleState extends Lambda<State> implements Function1<State, State> {
    public static final ToIdleState INSTANCE = new ToIdleState();

    public ToIdleState() {
        super(1);
    }

    @Override
    public final State invoke(State scanState) {
        return State.Disconnected.INSTANCE;
    }
}
