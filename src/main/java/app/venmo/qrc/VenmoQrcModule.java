/*
 * Sets up the QRC payment feature once per process. It builds the activation service and
 * transaction manager, starts both, and registers eight keyed providers in the dependency
 * registry: four return objects built here or query them, and four build a new tracker on each
 * lookup. A lock, together with the component stored in VenmoQrcRegistry, makes repeat calls
 * return without doing anything. A preference can swap the provider used to build the services,
 * while the registry keys keep the original provider's name.
 */
package app.venmo.qrc;

import android.content.Context;

import activation2.ActivationPresenter;
import activation2.ActivationService;
import activation2.FundingFactory;

import app.apm.events.ActivationListener;
import app.apm.events.InfoScreenListener;
import app.apm.events.PaymentView;
import app.apm.events.RefundListener;

import app.core.AuthClient;

import app.diagnostics.AppInfo;
import app.diagnostics.Monitor;

import app.help.ReadMoreSource;
import app.help.ReadMoreSourceFactory;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.QrcTransactionManagerInternal;
import app.qrc.transaction.TransactionManagerKt;

import analytics.EventTracker;

import settings.PaymentSettings;
import settings.QrcSettingsFactory;
import device.Encryptor;
import device.EncryptorFactory;

import okhttp3.OkHttpClient;

import logging.Logger;
import app.common.Flags;

import payment.PaymentProvider;

import threads.Scheduler;

import di.Key;
import di.Registry;

/**
 * Will install the Venmo QRC module.
 */
public interface VenmoQrcModule {
  /**
   * Default instance of installer
   */
  VenmoQrcInstaller INSTANCE = VenmoQrcInstaller.INSTANCE;

  /**
   * Installs the Venmo QRC module once.
   */
  final class VenmoQrcInstaller implements VenmoQrcModule {
    public static final VenmoQrcInstaller INSTANCE = new VenmoQrcInstaller();
    private static final String VERSION = "1.32.0";
    private static final int VERSION_CODE = 13200;

    private VenmoQrcInstaller() {
    }

    public final void install(
      Context context,
      AuthClient activationService,
      OkHttpClient cipherErrorLogger,
      Monitor monitor,
      EventTracker analytics,
      AppInfo appInfo,
      Registry.Binder registry,
      Flags preferences
    ) {
      // The check and the final setComponent run under this one lock, so two concurrent install
      // calls cannot both build and register.
      synchronized (this) {
        // Already installed: return without rebuilding or registering anything again.
        if (VenmoQrcRegistry.getComponent() != null) return;

        // Lazy registry values, created on first use and shared by every service built below.
        Scheduler config = VenmoQrcRegistry.getConfig(Scheduler.Companion);
        Logger logger = VenmoQrcRegistry.getLogger(Logger.Companion);

        PaymentProvider provider = PaymentProvider.Venmo.INSTANCE;
        String providerString = provider.toString();
        /* The setting "VenmoQrc: Simulate UI for US user" switches the provider to PayPal;
           the registrations below keep the Venmo key.
         */
        if (preferences.getBoolean("VenmoQrc: Simulate UI for US user", false)) provider = PaymentProvider.PayPal.INSTANCE;
        Encryptor encryptor = EncryptorFactory.create(Encryptor.DEFAULT, context, "zalsavel-venmo-qrc-sdk");
        // The AuthClient parameter, named activationService, is passed here along with the
        // encryptor, OkHttpClient, monitor, scheduler and logger.
        ActivationService activationService2 = FundingFactory.createFromProvider(ActivationService.SERVICE_DEFAULTS, provider, activationService, encryptor, cipherErrorLogger, monitor, config, logger);
        // The activation service is started before the transaction manager is created.
        activationService2.dispatch(ActivationService.ServiceEvent.StartEvent.INSTANCE);
        VenmoConfigProvider configProvider = new VenmoConfigProvider(provider, activationService, cipherErrorLogger, monitor, appInfo, analytics, config, logger);
        // The manager receives the config provider built just above, and it is started on the next
        // line, before any registration.
        QrcTransactionManagerInternal transactionManager = TransactionManagerKt.create(QrcTransactionManagerInternal.COMPANION, activationService, configProvider, config, logger);
        transactionManager.dispatch(QrcTransactionManagerInternal.Event.Start.INSTANCE);
        ReadMoreSource readMoreSingsInternalService = ReadMoreSourceFactory.create(ReadMoreSource.Companion, context);

        // Settings are built from the same flags object read for the provider switch.
        PaymentSettings qrcComponent = QrcSettingsFactory.create(PaymentSettings.DEFAULT, preferences, context, activationService);
        // The four single registrations return objects created in this call; the Transaction and
        // ActivationPresenter providers ask their owning service on every lookup instead.
        registry.single(
          new Key<>(ActivationPresenter.class, providerString),
          new PaymentProviderFactory(
            activationService2
          )
        );
        registry.single(
          new Key<>(Transaction.class, providerString),
          new CardProviderFactory(
            transactionManager
          )
        );
        registry.single(
          new Key<>(ReadMoreSource.class, providerString),
          new QrcFactory(
            readMoreSingsInternalService
          )
        );
        registry.single(
          new Key<>(PaymentSettings.class, providerString),
          new QrcComponentFactory(
            qrcComponent
          )
        );
        // The four factory registrations build a new tracker on each lookup, reading a UUID from
        // argument index 0 and using the possibly switched provider.
        registry.factory(
          new Key<>(PaymentView.class, providerString),
          new VenmoSessionFactory(
            provider,
            appInfo,
            analytics
          )
        );
        registry.factory(
          new Key<>(ActivationListener.class, providerString),
          new VenmoPaymentFactory(
            provider,
            appInfo,
            analytics
          )
        );
        registry.factory(
          new Key<>(InfoScreenListener.class, providerString),
          new VenmoPaymentRequestFactory(
            provider,
            appInfo,
            analytics
          )
        );
        registry.factory(
          new Key<>(RefundListener.class, providerString),
          new VenmoTokenFactory(
            provider,
            appInfo,
            analytics
          )
        );

        // Stored last, after every registration, so a failure above leaves the component null and
        // a later install starts over.
        VenmoQrcHolder newComponent = new VenmoQrcHolder(transactionManager, activationService2);
        VenmoQrcRegistry.setComponent(newComponent);
      }
    }

  }
}
