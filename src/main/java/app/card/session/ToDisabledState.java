package app.card.session;

import app.barcode.scanner.BarcodeScanner.State;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps any state to Connected, ignoring the current one. It is applied when the channel becomes
 * ready.
 */
public final class ToDisabledState extends Lambda<State> implements Function1<State, State> {
    public static final ToDisabledState INSTANCE = new ToDisabledState();

    public ToDisabledState() {
        super(1);
    }

    @Override
    public final State invoke(State scanState) {
        return State.Connected.INSTANCE;
    }
}
