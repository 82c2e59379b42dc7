/*
 * Starts a scan once a suitable reader becomes active. On each ReaderState change it checks for
 * Active with a reader whose capabilities report bluetooth. It then dispatches a ScanAction to the
 * scanner store carrying a ScannerState taken from the provider at that moment; other states are
 * ignored.
 */
package app.card.session;

import kotlin.jvm.functions.Function0;
import app.state2.ValueListener;
import app.cardreader.ReaderState;
import app.barcode.scanner.ScannerState;
import app.barcode.scanner.ScannerStore;

public final class ReaderReadyListener implements ValueListener<ReaderState> {
    private final ScannerStore dispatcher;
    private final Function0<ScannerState> sessionProvider;

    public ReaderReadyListener(ScannerStore dispatcher, Function0<? extends ScannerState> sessionProvider) {
        this.dispatcher = dispatcher;
        this.sessionProvider = (Function0<ScannerState>) sessionProvider;
    }

    @Override
    public void onChanged(ReaderState state) {
        if (state instanceof ReaderState.Active && ((ReaderState.Active) state).getReader().getCapabilities().getBluetooth()) {
            dispatcher.dispatch(new ScannerStore.ScannerAction.ScanAction(sessionProvider.invoke()));
        }
    }
}
