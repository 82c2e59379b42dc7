/*
 * Provides the factory that wires a PaymentStateHandler, and the isTerminalState test that the
 * handler uses to decide whether a failure is reported.
 */
package app.apm.events;

import app.qrc.transaction.ScanFlow.ScanState;
import kotlin.NoWhenBranchMatchedException;

public final class PaymentStateListenerKt {
    public static final boolean isTerminalState(ScanState state) {
        return PaymentStateListenerKt.checkTerminalState(state);
    }

    /**
     * The companion argument is not read; the handler keeps the given view and reporter.
     */
    public static final PaymentStateListener createPaymentStateListener(PaymentStateListener.Companion companion, PaymentView view, PaymentReporter reporter) {
        return new PaymentStateHandler(view, reporter);
    }

    /**
     * Returns true for CompletedScanState, FetchingResultState, FetchingUrlState, ProcessedState
     * and ScannedSocketState. Returns false for FailedScanState, SubscribedState,
     * SubscribingState, ConnectingState and InitialScanState. Anything else, null included,
     * throws, so a new ScanState subclass must join one of these lists.
     */
    private static final boolean checkTerminalState(ScanState state) {
        boolean z;
        ScanState it = state;
        if (!(it instanceof ScanState.CompletedScanState) && !(it instanceof ScanState.FetchingResultState) && !(it instanceof ScanState.FetchingUrlState) && !(it instanceof ScanState.HasSocketState.ProcessedState) && !(it instanceof ScanState.HasSocketState.ScannedSocketState)) {
            if (!(it instanceof ScanState.FailedScanState) && !(it instanceof ScanState.HasSocketState.SubscribedState) && !(it instanceof ScanState.HasSocketState.SubscribingState) && !(it instanceof ScanState.HasSocketState.ConnectingState) && !(it instanceof ScanState.InitialScanState)) {
                throw new NoWhenBranchMatchedException();
            }
            z = false;
        } else {
            z = true;
        }
        return z;
    }
}
