package app.card.session;

import app.barcode.scanner.BarcodeScanner.State;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps any state back to Connected once a scan has been published.
 */
public final class ToAvailableState extends Lambda<State> implements Function1<State, State> {
    public static final ToAvailableState INSTANCE = new ToAvailableState();

    public ToAvailableState() {
        super(1);
    }

    @Override
    public final State invoke(State scanState) {
        return State.Connected.INSTANCE;
    }
}
