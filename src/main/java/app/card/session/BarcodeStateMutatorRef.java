/*
 * Two-argument function reference that the scanner's mutable state calls on each transition.
 * invoke casts both arguments to ScanState and returns Unit. It reaches the private mutate method
 * through the static onStateChanged bridge, which passes the old and new state to the scanner
 * listener.
 */
package app.card.session;

import app.barcode.scanner.ScannerState.ScanState;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class BarcodeStateMutatorRef extends FunctionReferenceImpl implements Function2 {
    public BarcodeStateMutatorRef(Object barcodeScannerImpl) {
        super(2, barcodeScannerImpl, BarcodeScannerImpl.class, "mutate", "mutate(Lcom/zalsavel/payments/android/peripherals/barcode/ScannerState$State;Lcom/zalsavel/payments/android/peripherals/barcode/ScannerState$State;)V", 0);
    }

    @Override
    public Object invoke(Object scanState, Object scanState2) {
        mutateState((ScanState) scanState, (ScanState) scanState2);
        return Unit.INSTANCE;
    }

    public final void mutateState(ScanState scanState, ScanState scanState2) {
        BarcodeScannerImpl.onStateChanged((BarcodeScannerImpl) receiver, scanState, scanState2);
    }
}
