/*
 * Turns connection-channel events into scanner states. The constructor creates the mutable state
 * with a mutator that forwards each old and new state pair to the scanner listener. It then
 * subscribes to the channel state on the given scheduler. Disconnected becomes Disconnected and
 * Ready becomes Connected. A received response with status 1285 records BarcodeScanned with the
 * formatted response, then returns to Connected; other events change nothing.
 */
package app.card.session;

import app.barcode.scanner.ScannerState;
import app.barcode.scanner.ScannerState.ScanState;
import app.barcode.scanner.ScannerListener;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

public final class BarcodeScannerImpl implements ScannerState, ValueListener<ConnectionChannel.ConnectionState> {
    private final String id;
    private final ScannerListener scanner;
    private final MutableState<ScanState> state;

    public BarcodeScannerImpl(String str, ScannerListener scannerListener, ConnectionChannel connectionChannel, Scheduler scheduler, ScanState scanState) {
        this.id = str;
        this.scanner = scannerListener;
        // The state is assigned before the subscription below because onChanged updates it once
        // events arrive.
        this.state = MutableState.Companion.create(scanState, new BarcodeStateMutatorRef(this));
        connectionChannel.getState().subscribe(this, scheduler);
    }

    private final void mutate(ScanState scanState, ScanState scanState2) {
        this.scanner.onStateChanged(scanState, scanState2);
    }

    @Override
    public MutableState<ScanState> getState() {
        return this.state;
    }

    @Override
    public void onChanged(ConnectionChannel.ConnectionState connectionState) {
        if (connectionState instanceof ConnectionChannel.ConnectionState.Disconnected) {
            this.state.update(ToIdleState.INSTANCE);
        } else if (connectionState instanceof ConnectionChannel.ConnectionState.Ready) {
            this.state.update(ToConnectedState.INSTANCE);
        } else if ((connectionState instanceof ConnectionChannel.ConnectionState.Received) && ((ConnectionChannel.ConnectionState.Received) connectionState).getResponse().getStatus() == 1285) {
            // Two updates in a row, so the listener sees the BarcodeScanned transition and then
            // the move back to Connected; the scan does not stay the current state.
            this.state.update(new ToDetectedState(connectionState));
            this.state.update(ToAvailableState.INSTANCE);
        }
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Default-argument overload: bit 16 in the mask marks the state argument as omitted, and
     * Disconnected is used in its place.
     */
    public BarcodeScannerImpl(String str, ScannerListener scannerListener, ConnectionChannel connectionChannel, Scheduler scheduler, ScanState scanState, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(str, scannerListener, connectionChannel, scheduler, (i & 16) != 0 ? ScanState.Disconnected.INSTANCE : scanState);
    }

    public static final void onStateChanged(BarcodeScannerImpl barcodeScannerImpl, ScanState scanState, ScanState scanState2) {
        barcodeScannerImpl.mutate(scanState, scanState2);
    }
}
