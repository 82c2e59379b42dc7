/*
 * Turns one merchant payment record into a ScanFlow transaction. The installer passes an instance
 * into TransactionManagerKt.create, so the transaction manager calls invoke whenever it needs a
 * transaction. The constructor only captures the shared services built during installation. Each
 * invoke combines them with the record it receives into a fresh payment method, a state listener
 * and the transaction itself.
 */
package paypal.qrc.setup;

import analytics.EventTracker;

import app.core.AuthClient;

import okhttp3.OkHttpClient;

import app.diagnostics.AppInfo;
import app.diagnostics.Monitor;

import app.apm.events.PaymentReporter;
import app.apm.events.PaymentReporterKt;
import app.apm.events.PaymentStateListener;
import app.apm.events.PaymentStateListenerKt;
import app.apm.events.PaymentView;
import app.apm.events.ViewTrackerFactory;

import logging.Logger;

import payments.PaymentRepository;
import method.PaymentMethodFactory;

import app.auth.model.PaymentType;

import payment.PaymentProvider;

import kotlin.jvm.internal.Lambda;

import threads.Scheduler;

import app.qrc.transaction.MerchantPaymentInfo;
import app.qrc.transaction.ScanFlow;
import app.qrc.transaction.TransactionKt;

public final class AuthorizationFactory extends Lambda<ScanFlow> implements kotlin.jvm.functions.Function1<MerchantPaymentInfo, ScanFlow> {

    public final PaymentProvider.PayPal payPal;
    public final AuthClient authClient;
    /**
     * Held as given and passed unchanged to createTransaction as an OkHttpClient.
     */
    public final OkHttpClient cipherErrorLogger;
    public final Monitor monitor;
    public final AppInfo appInfo;
    public final EventTracker eventTracker;
    public final Scheduler scheduler;
    public final Logger logger;

    public AuthorizationFactory(
            PaymentProvider.PayPal payPal,
            AuthClient authClient,
            OkHttpClient cipherErrorLogger,
            Monitor monitor,
            AppInfo appInfo,
            EventTracker eventTracker,
            Scheduler scheduler,
            Logger logger) {
        // Kotlin's Lambda base takes the arity, here 1, to match the single MerchantPaymentInfo
        // parameter of Function1.
        super(1);

        this.payPal = payPal;
        this.authClient = authClient;
        this.cipherErrorLogger = cipherErrorLogger;
        this.monitor = monitor;
        this.appInfo = appInfo;
        this.eventTracker = eventTracker;
        this.scheduler = scheduler;
        this.logger = logger;
    }

    @Override
    public final ScanFlow invoke(MerchantPaymentInfo p) {
        // Every call builds new collaborators. The payment method comes from the default
        // repository for PaymentType.PAYPAL, and the state listener joins a view tracker keyed by
        // p.getId() with a QR payment reporter. Each transaction therefore gets its own instances
        // from these factory calls.
        return TransactionKt.createTransaction(
                ScanFlow.instance,
                payPal,
                p,
                PaymentMethodFactory.create(PaymentRepository.DEFAULT, PaymentType.PAYPAL, authClient),
                cipherErrorLogger,
                monitor,
                PaymentStateListenerKt.createPaymentStateListener(
                        PaymentStateListener.Companion,
                        ViewTrackerFactory.createViewTracker(
                                PaymentView.Companion,
                                p.getId(),
                                payPal,
                                appInfo,
                                eventTracker),
                        PaymentReporterKt.createQrPaymentReporter(
                                PaymentReporter.Companion,
                                payPal,
                                eventTracker)),
                scheduler,
                logger);
    }
}
