/*
 * Zero-argument function reference to the component's private createScanner, reached through the
 * static scannerOf bridge; each invocation builds a new scanner on the shared transport.
 */
package app.card.session;

import app.barcode.scanner.ScannerState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ScannerFactoryRef extends FunctionReferenceImpl implements Function0 {
    public ScannerFactoryRef(Object bluepadReaderComponent) {
        super(0, bluepadReaderComponent, BluepadReaderComponent.class, "createScanner", "createScanner()Lcom/zalsavel/payments/android/peripherals/barcode/ScannerState;", 0);
    }

    @Override
    public final ScannerState invoke() {
        return BluepadReaderComponent.scannerOf((BluepadReaderComponent) receiver);
    }
}
