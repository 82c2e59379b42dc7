/*
 * Scanner state update that ignores the current state and returns Connected. The scanner applies
 * it right after a scan so the listener sees the return to Connected.
 */
package app.card.session;

import app.barcode.scanner.ScannerState.ScanState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ToAvailableState extends Lambda<ScanState> implements Function1<ScanState, ScanState> {
    public static final ToAvailableState INSTANCE = new ToAvailableState();

    public ToAvailableState() {
        super(1);
    }

    @Override
    public final ScanState invoke(ScanState scanState) {
        return ScanState.Connected.INSTANCE;
    }
}
