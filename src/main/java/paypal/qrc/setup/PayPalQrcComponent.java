/*
 * Wires the services for QR-code payments through the PaymentProvider.PayPal provider into a
 * registry binder, then hands the same binder to VenmoQrcModule. install fetches the shared
 * Scheduler and Logger from ComponentRegistry, starts an activation service and a transaction
 * manager, and builds settings, legal text and a connector. It binds each of these under a key
 * namespaced by the provider's string form. Single bindings wrap objects built here, while factory
 * bindings build a new tracker or service per resolution from a UUID argument; storing a
 * ComponentHolder at the end marks installation as done.
 */
package paypal.qrc.setup;

import activation2.ActivationPresenter;
import activation2.ActivationService;
import activation2.FundingFactory;

import analytics.EventTracker;

import android.content.Context;

import app.core.AuthClient;

import app.payment.choice.TransactionService;

import okhttp3.OkHttpClient;

import device.Connector;
import device.ConnectorFactory;
import device.Encryptor;
import device.EncryptorFactory;

import app.diagnostics.AppInfo;
import app.diagnostics.Monitor;

import app.apm.events.ActivationListener;
import app.apm.events.InfoScreenListener;
import app.apm.events.PaymentView;
import app.apm.events.RefundListener;

import di.Key;
import di.Registry;

import app.legal.LegalText;
import app.legal.LegalTextFactory;

import app.common.Flags;
import logging.Logger;

import payment.PaymentProvider;

import app.refund.RefundFlagStore;

import settings.PaymentSettings;
import settings.QrcSettingsFactory;

import threads.Scheduler;

import app.qrc.transaction.Transaction;
import app.qrc.transaction.QrcTransactionManagerInternal;
import app.qrc.transaction.TransactionManagerKt;

import app.venmo.qrc.VenmoQrcModule;

public interface PayPalQrcComponent {
    /**
     * Shortcut to the single Installer instance.
     */
    PayPalQrcComponent.Installer installer = PayPalQrcComponent.Installer.INSTANCE;

    /**
     * Configures dependencies for the PayPal QRC SDK that can be accessed by a scoped registry
     */
    public static final class Installer implements PayPalQrcComponent {

        public static final PayPalQrcComponent.Installer INSTANCE = new PayPalQrcComponent.Installer();

        private static final String VERSION_NAME = "1.32.0";

        private static final int VERSION_CODE = 13200;

        private Installer() {
        }

        /**
         * @param context          application context
         * @param client           authorization client
         * @param logger           cipher logger
         * @param monitor          internal diagnostics implementation
         * @param tracking         event tracking implementation
         * @param metadata         app metadata implementation
         * @param registry         service registry
         * @param env              the application environment
         */
        public final synchronized void install(
                Context context,
                AuthClient client,
                OkHttpClient logger,
                Monitor monitor,
                EventTracker tracking,
                AppInfo metadata,
                Registry.Binder registry,
                Flags env) {
            // After a successful install the holder is set, so later calls return here without
            // re-registering or re-running the Venmo module. Because the method is synchronized, a
            // second thread waits and then sees the holder set. If an earlier call threw before
            // the final line, the holder is still null and every step runs again.
            if (ComponentRegistry.getComponent() != null) {
                return;
            }

            // Both come from ComponentRegistry's lazies, so every caller of these getters shares
            // the same Scheduler and Logger.
            Scheduler scheduler = ComponentRegistry.getConfig(Scheduler.INSTANCE);
            Logger loggerClient = ComponentRegistry.getClient(Logger.Companion);

            PaymentProvider.PayPal paymentProvider = PaymentProvider.PayPal.INSTANCE;

            // Every key registered below carries this string as its namespace, so lookups must use
            // the same provider string.
            String namespace = paymentProvider.toString();
            // Encryptor for the activation service, created with the application context and a
            // fixed name.
            Encryptor cryptoClient = EncryptorFactory.create(Encryptor.DEFAULT, context, "zalsavel-paypal-qrc-sdk");
            ActivationService activate = FundingFactory.createFromProvider(
                    ActivationService.SERVICE_DEFAULTS,
                    paymentProvider,
                    client,
                    cryptoClient,
                    logger,
                    monitor,
                    scheduler,
                    loggerClient);
            // The activation service receives StartEvent right after creation, before the
            // presenter binding below exists.
            activate.dispatch(ActivationService.ServiceEvent.StartEvent.INSTANCE);

            // Captures the shared services so the transaction manager can later turn each
            // MerchantPaymentInfo into a ScanFlow.
            AuthorizationFactory authorizer = new AuthorizationFactory(
                    paymentProvider,
                    client,
                    logger,
                    monitor,
                    metadata,
                    tracking,
                    scheduler,
                    loggerClient);


            // The transaction manager receives the authorizer lambda and is started immediately,
            // like the activation service.
            QrcTransactionManagerInternal clientFactory = TransactionManagerKt.create(QrcTransactionManagerInternal.COMPANION,
                    client,
                    authorizer,
                    scheduler,
                    loggerClient);
            clientFactory.dispatch(QrcTransactionManagerInternal.Event.Start.INSTANCE);

            // Settings and legal text are built once from the flags, context and auth client, and
            // the same instances are served for every resolution.
            PaymentSettings settings = QrcSettingsFactory.create(PaymentSettings.DEFAULT, env, context, client);
            LegalText legalText = LegalTextFactory.createLegalText(LegalText.instance, env, client, context);

            // creates the connection handler of the sdk
            Connector connector = ConnectorFactory.create(Connector.DEFAULT, paymentProvider, client, context);

            // registers the services for the paypal payment flows
            // under the provider's namespace
            ServiceFactory factory = ServiceFactory.INSTANCE;
            // Single bindings: ServiceFactory makes a new RefundFlagStore per invoke, while the
            // other providers hand back the objects built above.
            registry.single(new Key<>(RefundFlagStore.class, namespace), factory);
            ClientProvider provider = new ClientProvider(activate);
            registry.single(new Key<>(ActivationPresenter.class, namespace), provider);
            ChannelProvider provider1 = new ChannelProvider(clientFactory);
            registry.single(new Key<>(Transaction.class, namespace), provider1);
            ConfigProvider provider2 = new ConfigProvider(settings);
            registry.single(new Key<>(PaymentSettings.class, namespace), provider2);
            StoreProvider provider3 = new StoreProvider(legalText);
            registry.single(new Key<>(LegalText.class, namespace), provider3);
            HandlerProvider provider4 = new HandlerProvider(connector);
            registry.single(new Key<>(Connector.class, namespace), provider4);

            RequestFactory requestFactory = new RequestFactory(paymentProvider, metadata, tracking);
            // Factory bindings: each resolution must pass a UUID as argument 0, which these
            // lambdas read to build their tracker or service.
            registry.factory(new Key<>(PaymentView.class, namespace), requestFactory);
            ModelFactory modelFactory = new ModelFactory(paymentProvider, metadata, tracking);
            registry.factory(new Key<>(ActivationListener.class, namespace), modelFactory);
            SessionFactory sessionFactory = new SessionFactory(paymentProvider, metadata, tracking);
            registry.factory(new Key<>(InfoScreenListener.class, namespace), sessionFactory);
            // ProfileFactory gets the OkHttpClient passed in as logger plus the shared Logger, and
            // it also resolves LoginHandler from the scope at call time.
            ProfileFactory profileFactory = new ProfileFactory(paymentProvider, logger, loggerClient);
            registry.factory(new Key<>(TransactionService.class, namespace), profileFactory);
            ChallengeFactory verificationFactory = new ChallengeFactory(paymentProvider, metadata, tracking);
            registry.factory(new Key<>(RefundListener.class, namespace), verificationFactory);

            // creates services for Venmo
            VenmoQrcModule.INSTANCE.install(context, client, logger, monitor, tracking, metadata, registry, env);
            // Runs after the Venmo module, so the holder is set only once every registration call
            // has returned. Setting it earlier would make a retry after a failure skip the
            // remaining steps.
            ComponentHolder component = new ComponentHolder(clientFactory, activate);

            ComponentRegistry.setComponent(component);
        }

    }
}
