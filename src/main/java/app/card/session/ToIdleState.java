/*
 * Scanner state update for a disconnected channel: it returns the shared Disconnected instance
 * regardless of the current state.
 */
package app.card.session;

import app.barcode.scanner.ScannerState.ScanState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ToIdleState extends Lambda<ScanState> implements Function1<ScanState, ScanState> {
    public static final ToIdleState INSTANCE = new ToIdleState();

    public ToIdleState() {
        super(1);
    }

    @Override
    public final ScanState invoke(ScanState scanState) {
        return ScanState.Disconnected.INSTANCE;
    }
}
