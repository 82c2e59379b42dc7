/*
 * Drives a PaymentView and a PaymentReporter from scan state transitions. Each check fires only
 * when next enters a state class that previous was not in, so a repeat notification for the same
 * kind of state does nothing. The checks are independent ifs, so one transition can trigger
 * several. Leaving the initial state calls markStarted, which the reporter needs before any later
 * report is sent.
 */
package app.apm.events;

import app.qrc.QrcSocket;
import app.qrc.transaction.PaymentError;
import app.qrc.transaction.ScanFlow.ScanAction;
import app.qrc.transaction.ScanFlow.ScanState;

public final class PaymentStateHandler implements PaymentStateListener {
    private final PaymentReporter reporter;
    private final PaymentView view;

    @Override
    public void onPaymentStateChanged(ScanState previous, ScanState next, ScanAction action) {
        ScanState previous2 = previous;
        // Going from InitialScanState straight to a FailedScanState runs this block as well as the
        // failure block below.
        if ((previous2 instanceof ScanState.InitialScanState) && !(next instanceof ScanState.InitialScanState)) {
            view.hidePaymentInProgress();
            reporter.markStarted();
        }
        if (!(previous2 instanceof ScanState.HasSocketState.ScannedSocketState) && (next instanceof ScanState.HasSocketState.ScannedSocketState)) {
            view.showProcessing();
        }
        if (!(previous2 instanceof ScanState.HasSocketState.ProcessedState) && (next instanceof ScanState.HasSocketState.ProcessedState)) {
            view.showAwaitingConfirmation();
        }
        boolean socketWasOpen = previous2 instanceof ScanState.HasSocketState;
        // This check tests previous only against the broad HasSocketState type, so any
        // socket-phase state moving to FetchingResultState shows completion.
        if (socketWasOpen && (next instanceof ScanState.FetchingResultState)) {
            view.showCompleted();
        }
        if (!(previous2 instanceof ScanState.CompletedScanState) && (next instanceof ScanState.CompletedScanState)) {
            view.showPaymentMethodType(((ScanState.CompletedScanState) next).getResult().getType());
            reporter.reportCompleted();
        }
        if (!(previous2 instanceof ScanState.FailedScanState) && (next instanceof ScanState.FailedScanState)) {
            // Becomes true only when a websocket Error message went to the reporter, which keeps
            // the generic reportPaymentError below from reporting the same failure a second time.
            boolean errorWasReported = false;
            PaymentError error = ((ScanState.FailedScanState) next).getError();
            // Errors with a dedicated screen stop here, but they still reach reportPaymentError
            // below when isTerminalState accepts previous.
            if (error instanceof PaymentError.Timeout) {
                view.showTimeout();
            } else if (error instanceof PaymentError.CancelledByBuyer) {
                view.showPaymentCancelledByBuyer();
            } else if (error instanceof PaymentError.CancelledByMerchant) {
                view.showPaymentCancelledByMerchant();
            } else if (error instanceof PaymentError.LocationFetchFailed) {
                view.showLocationFailed();
            } else if (error instanceof PaymentError.BelowMinimum) {
                view.showBelowMinimum();
            } else if (error instanceof PaymentError.AboveMaximum) {
                view.showAboveMaximum();
            } else {
                // For other errors, a socket-phase previous state lets the action explain the
                // failure. A server Error message goes to both reporter and view. A closed socket
                // only tells the view, with a null message, and leaves reporting to the generic
                // path.
                if (socketWasOpen) {
                    if (action instanceof ScanAction.SocketStateChanged.SocketEvent) {
                        QrcSocket.ServerMessage socketEvent = ((ScanAction.SocketStateChanged.SocketEvent) action).getEvent();
                        if (socketEvent instanceof QrcSocket.ServerMessage.Error) {
                            PaymentReporter paymentReporter = reporter;
                            paymentReporter.reportWebsocketError(((QrcSocket.ServerMessage.Error) ((ScanAction.SocketStateChanged.SocketEvent) action).getEvent()).getMessage());
                            PaymentView paymentView = view;
                            paymentView.reportWebSocketError(((QrcSocket.ServerMessage.Error) ((ScanAction.SocketStateChanged.SocketEvent) action).getEvent()).getMessage());
                            errorWasReported = true;
                        }
                    }
                    if (action instanceof ScanAction.SocketStateChanged.SocketClosed) {
                        PaymentView paymentView2 = view;
                        paymentView2.reportWebSocketError(null);
                    }
                }
                // The phase that failed picks the view call: a failure while fetching the result
                // shows a status error, and a failure while fetching the URL shows a network
                // error.
                if (previous2 instanceof ScanState.FetchingResultState) {
                    PaymentView paymentView3 = view;
                    paymentView3.showStatusError(((ScanState.FailedScanState) next).getError());
                }
                if (previous2 instanceof ScanState.FetchingUrlState) {
                    PaymentView paymentView4 = view;
                    paymentView4.showNetworkError(((ScanState.FailedScanState) next).getError());
                }
            }
            // Example: previous FetchingResultState, next FailedScanState with BackendError and a
            // non-socket action. showStatusError runs, and errorWasReported stays false.
            // isTerminalState(FetchingResultState) is true, so the reporter sends backendError. A
            // failure straight from InitialScanState is never reported, because that state is not
            // terminal.
            if (!errorWasReported && PaymentStateListenerKt.isTerminalState(previous2)) {
                PaymentReporter paymentReporter2 = reporter;
                paymentReporter2.reportPaymentError(((ScanState.FailedScanState) next).getError());
            }
        }
    }

    public PaymentStateHandler(PaymentView view2, PaymentReporter reporter2) {
        view = view2;
        reporter = reporter2;
    }
}
