package app.card.session;

import app.barcode.scanner.ScannerState.ScanState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps any state to Connected, ignoring the current one. It is applied when the channel becomes
 * ready.
 */
public final class ToDisabledState extends Lambda<ScanState> implements Function1<ScanState, ScanState> {
    public static final ToDisabledState INSTANCE = new ToDisabledState();

    public ToDisabledState() {
        super(1);
    }

    @Override
    public final ScanState invoke(ScanState scanState) {
        return ScanState.Connected.INSTANCE;
    }
}
