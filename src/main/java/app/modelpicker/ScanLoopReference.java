/*
 * Wraps a ReaderScanner as a no-argument function; mutate uses it as the body of the scan thread,
 * which calls the scanner's scan loop.
 */
package app.modelpicker;

public final class ScanLoopReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public ScanLoopReference(Object receiver) {
        super(0, receiver, ReaderScanner.class, "doScan", "doScan()V", 0);
    }

    @Override
    public kotlin.Unit invoke() {
        runScanLoop();
        return kotlin.Unit.INSTANCE;
    }

    public final void runScanLoop() {
        // Casts the bound receiver, so it must be a ReaderScanner.
        ReaderScanner.runScan((ReaderScanner) this.receiver);
    }
}
