package app.modelpicker;

public final class ScanLoopReference extends sb.n_2 implements rb.a_2<gb.w_2> {
    public ScanLoopReference(Object receiver) {
        // Body of the scanner thread. The receiver must be a ReaderScanner, and its scan loop is
        // run.
        super(0, receiver, ReaderScanner.class, "doScan", "doScan()V", 0);
    }

    @Override
    public gb.w_2 a() {
        runScanLoop();
        return gb.w_2.a;
    }

    public final void runScanLoop() {
        ReaderScanner.runScan((ReaderScanner) this.b);
    }
}
