/*
 * Helpers for QR payment transactions. createTransaction assembles a QrcTransactionImpl from
 * merchant payment info, wiring in an HTTP client, an authenticated payment API and a factory that
 * builds the socket on demand. toStatus folds the socket's failure reasons into three PaymentError
 * outcomes: Timeout, CancelledByBuyer and TechnicalError.
 */
package app.qrc.transaction;

import app.diagnostics.AppState;
import payments.PaymentRepository;
import app.apm.events.PaymentStateListener;
import okhttp3.OkHttpClient;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import logging.Logger;
import payment.PaymentProvider;
import qrc.MerchantNameOption;
import app.qrc.MessageMapper;
import app.qrc.PaymentApi;
import app.qrc.PaymentResponseMapper;
import app.qrc.QrcSocket;
import threads.Scheduler;

public final class TransactionKt {

    public static final PaymentError toStatus(QrcSocket.FailureReason failureReason) {
        return mapStatus(failureReason);
    }

    public static final ScanFlow createTransaction(ScanFlow.ScanFlowInstance scanFlowInstance,
            PaymentProvider paymentProvider, MerchantPaymentInfo merchantPaymentInfo,
            PaymentRepository dispatcher, OkHttpClient cipherErrorLogger, AppState appState,
            PaymentStateListener paymentStateListener, Scheduler scheduler, Logger logger) {
        String merchantName = merchantPaymentInfo.getMerchantName();
        // With a merchant name, a derived client carrying a MerchantNameOption interceptor is
        // built; the chosen client then serves both the API and the socket. Without one,
        // cipherErrorLogger is used as given.
        OkHttpClient client = merchantName != null ?
                cipherErrorLogger.newBuilder().addInterceptor(new MerchantNameOption(merchantName)).build() :
                        cipherErrorLogger;
        return new QrcTransactionImpl(merchantPaymentInfo, dispatcher,
                PaymentResponseMapper.createAuthenticatedApi(
                        PaymentApi.DEFAULT, paymentProvider,
                        merchantPaymentInfo.getId(),
                        client, logger),
                new Function0<QrcSocket>() {
                    @Override
                    public QrcSocket invoke() {
                        // This runs each time QrcTransactionImpl invokes the factory, not while
                        // createTransaction runs, and every socket gets the same merchant id,
                        // client, scheduler and logger.
                        return MessageMapper.createQrcSocket(QrcSocket.COMPANION, merchantPaymentInfo.getId(),
                                client,
                                scheduler, logger);
                    }
                }, appState, paymentStateListener, scheduler, logger,
                null, 256, null);
    }

    /**
     * UnknownFailure, CaptureIssue, IllegalStateFailure, FailedToHandleFailure and GenericFailure
     * all give TechnicalError. TimeoutFailure passes the first test and returns Timeout,
     * CancelledFailure returns CancelledByBuyer, and any other subtype throws
     * NoWhenBranchMatchedException.
     */
    private static final PaymentError mapStatus(QrcSocket.FailureReason failureReason) {
        if (!(failureReason instanceof QrcSocket.FailureReason.UnknownFailure) && !(failureReason instanceof QrcSocket.FailureReason.CaptureIssue)
                && !(failureReason instanceof QrcSocket.FailureReason.IllegalStateFailure) && !(failureReason instanceof QrcSocket.FailureReason.FailedToHandleFailure)) {
            if (failureReason instanceof QrcSocket.FailureReason.TimeoutFailure) {
                return PaymentError.Timeout.INSTANCE;
            }
            if (failureReason instanceof QrcSocket.FailureReason.CancelledFailure) {
                return PaymentError.CancelledByBuyer.INSTANCE;
            }
            if (!(failureReason instanceof QrcSocket.FailureReason.GenericFailure)) {
                throw new NoWhenBranchMatchedException();
            }
        }
        return PaymentError.TechnicalError.INSTANCE;
    }
}
