/*
 * Turns a merchant payment into a ScanFlow. For each MerchantPaymentInfo it creates a payment
 * repository for the provider's type and a state listener that feeds both a view tracker tied to
 * the payment's id and a QR payment reporter. It then passes these, together with its captured
 * dependencies, to TransactionKt.createTransaction. Install hands it to the transaction manager,
 * and the eight captured values are fixed from that point, so one provider and one set of services
 * serve every flow it builds.
 */
package app.venmo.qrc;

import analytics.EventTracker;

import app.apm.events.PaymentReporter;
import app.apm.events.PaymentReporterKt;
import app.apm.events.PaymentStateListener;
import app.apm.events.PaymentStateListenerKt;
import app.apm.events.PaymentView;
import app.apm.events.ViewTrackerFactory;

import app.core.AuthClient;

import app.diagnostics.AppInfo;
import app.diagnostics.Monitor;

import app.qrc.transaction.MerchantPaymentInfo;
import app.qrc.transaction.ScanFlow;
import app.qrc.transaction.TransactionKt;

import okhttp3.OkHttpClient;

import logging.Logger;

import payment.PaymentProvider;
import payment.ProviderMapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import threads.Scheduler;

import method.PaymentMethodFactory;
import payments.PaymentRepository;

public final class VenmoConfigProvider extends Lambda<ScanFlow> implements Function1<MerchantPaymentInfo, ScanFlow> {
  /**
   * This can be the alternate provider when the install preference switches it; it sets the
   * repository type, both trackers and the transaction.
   */
  public final PaymentProvider $provider;
  public final AuthClient $authClient;
  public final OkHttpClient $cipherErrorLogger;
  public final Monitor $monitor;
  public final AppInfo $appInfo;
  public final EventTracker $eventTracker;
  public final Scheduler $scheduler;
  public final Logger $logger;

  public VenmoConfigProvider(
    PaymentProvider paymentProvider,
    AuthClient authClient,
    OkHttpClient cipherErrorLogger,
    Monitor monitor,
    AppInfo appInfo,
    EventTracker eventTracker,
    Scheduler scheduler,
    Logger logger
  ) {
    super(1);
    this.$provider = paymentProvider;
    this.$authClient = authClient;
    this.$cipherErrorLogger = cipherErrorLogger;
    this.$monitor = monitor;
    this.$appInfo = appInfo;
    this.$eventTracker = eventTracker;
    this.$scheduler = scheduler;
    this.$logger = logger;
  }

  @Override
  public final ScanFlow invoke(MerchantPaymentInfo data) {
    ScanFlow.ScanFlowInstance companion = ScanFlow.instance;
    PaymentProvider paymentProvider = this.$provider;
    // The provider is mapped to a provider type here, so the repository follows the possibly
    // switched provider, authenticated through the captured AuthClient.
    PaymentRepository createPaymentService = PaymentMethodFactory.create(PaymentRepository.DEFAULT, ProviderMapper.toProviderType(paymentProvider), this.$authClient);
    OkHttpClient createMetricsApm = this.$cipherErrorLogger;
    Monitor monitor = this.$monitor;
    // Each call builds a new listener, view tracker and reporter, with the tracker bound to this
    // payment's id.
    PaymentStateListener createPaymentStateListener = PaymentStateListenerKt.createPaymentStateListener(
      PaymentStateListener.Companion,
      ViewTrackerFactory.createViewTracker(
        PaymentView.Companion,
        data.getId(),
        paymentProvider,
        this.$appInfo,
        this.$eventTracker
      ),
      PaymentReporterKt.createQrPaymentReporter(PaymentReporter.Companion, paymentProvider, this.$eventTracker)
    );
    // The shared OkHttpClient, Monitor, scheduler and logger go into every transaction, while the
    // repository and listener are new for each one.
    return TransactionKt.createTransaction(companion, paymentProvider, data, createPaymentService, createMetricsApm, monitor, createPaymentStateListener, this.$scheduler, this.$logger);
  }
}
