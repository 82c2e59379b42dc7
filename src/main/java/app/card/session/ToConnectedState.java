/*
 * Scanner state update applied when the channel is ready: whatever the current state, it yields
 * Connected, the same result as ToAvailableState.
 */
package app.card.session;

import app.barcode.scanner.ScannerState.ScanState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ToConnectedState extends Lambda<ScanState> implements Function1<ScanState, ScanState> {
    public static final ToConnectedState INSTANCE = new ToConnectedState();

    public ToConnectedState() {
        super(1);
    }

    @Override
    public final ScanState invoke(ScanState scanState) {
        return ScanState.Connected.INSTANCE;
    }
}
