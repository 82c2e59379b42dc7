/*
 * Scanner state update for a received response: it ignores the current state and returns
 * BarcodeScanned holding the response as formatted by CommandCodec. The stored event must be a
 * Received state, or invoke throws ClassCastException.
 */
package app.card.session;

import app.barcode.scanner.ScannerState.ScanState;
import emv.apdu.CommandCodec;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ToDetectedState extends Lambda<ScanState> implements Function1<ScanState, ScanState> {
    public final ConnectionChannel.ConnectionState event;

    public ToDetectedState(ConnectionChannel.ConnectionState connectionState) {
        super(1);
        this.event = connectionState;
    }

    @Override
    public final ScanState invoke(ScanState scanState) {
        return new ScanState.BarcodeScanned(CommandCodec.formatCommand(((ConnectionChannel.ConnectionState.Received) this.event).getResponse()));
    }
}
