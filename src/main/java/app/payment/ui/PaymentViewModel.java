/*
 * Holds one payment session's data and serves it to the checkout base view model and the payment
 * fragments. Values given to the constructor are returned as-is. The five scoped dependencies are
 * resolved lazily from the global Registry, each under a Key of its type and the scope name.
 * PaymentView and InfoScreenListener are resolved with a parameter list holding the session UUID;
 * Transaction, ReadMoreSource and PaymentSettings are resolved with no parameter producer. The
 * nested factory creates the instance for the Venmo scope.
 */
package app.payment.ui;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.apm.events.InfoScreenListener;
import app.apm.events.PaymentView;
import app.checkout2.CachedBitmapProvider;
import app.help.ReadMoreSource;
import app.qrc.transaction.Transaction;
import app.venmo.qrc.VenmoQrcRegistry;

import di.Key;
import di.Registry;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import logging.Logger;

import payment.Order;
import payment.PaymentProvider;

import settings.PaymentSettings;

import threads.Scheduler;

import java.util.List;
import java.util.UUID;

public final class PaymentViewModel extends app.checkout2.PaymentViewModel {
    /**
     * Returned by getBitmapCache.
     */
    private final CachedBitmapProvider screenConfig;
    /**
     * Returned by getTransactionId and passed as the resolution parameter for the tracker and the
     * info-screen listener.
     */
    private final UUID sessionId;
    private final Order paymentConfig;
    private final String sessionTag;
    private final Scheduler options;
    /**
     * Returned unchanged by getLoggerFactory.
     */
    private final Logger settings;
    /**
     * Each lazy resolves its dependency on first read of its getter and returns that same object
     * afterward; Kotlin's default lazy is synchronized, so concurrent first reads resolve once.
     */
    private final Lazy viewTracker$delegate;
    private final Lazy repository$delegate;
    private final Lazy transactionData$delegate;
    private final Lazy sessionHandler$delegate;
    private final Lazy statusData$delegate;

    /**
     * scopeName chooses which registry scope all five lookups use; the factory below passes the
     * Venmo provider's string form.
     */
    public PaymentViewModel(final String scopeName,
                            CachedBitmapProvider screenConfig,
                            UUID sessionId,
                            Order paymentConfig,
                            String sessionTag,
                            Scheduler options,
                            Logger settings) {

        super();

        this.screenConfig = screenConfig;
        this.sessionId = sessionId;
        this.paymentConfig = paymentConfig;
        this.sessionTag = sessionTag;
        this.options = options;
        this.settings = settings;

        // Dependencies are resolved lazily from the service locator under the payment provider's scope.
        Registry registry = Registry.INSTANCE;

        // Captures the registry, scope and parameter producer so resolution can be delayed until
        // the lazy is first read.
        final class ViewTrackerProvider extends Lambda implements Function0 {

            final String scopeName;
            final Registry registry;
            final Function0 listProvider;

            ViewTrackerProvider( Registry registry,
                                 String scopeName,
                                 Function0 listProvider){
                super(0);
                this.registry = registry;
                this.scopeName = scopeName;
                this.listProvider = listProvider;
            }
            @Override  // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return registry.resolve(  new Key<>( PaymentView.class, scopeName), listProvider);
            }
        }


        // Builds the one-element parameter list when resolution runs; sessionId is assigned above,
        // so the list holds the session id even though it is read later.
        final class ViewTrackerIdProvider extends Lambda implements Function0 {

            public ViewTrackerIdProvider(){
                super(0);
            }
            @Override  // kotlin.jvm.functions.Function0
            public final List<Object> invoke() {
                return CollectionsKt.listOf(PaymentViewModel.this.getTransactionId());
            }
        }
        ViewTrackerIdProvider listProvider = new ViewTrackerIdProvider();
        final String scope = scopeName;
        // Backs getCacheStats.
        this.viewTracker$delegate = LazyKt.lazy(new ViewTrackerProvider( registry, scope, listProvider));



        final class RepositoryProvider extends Lambda implements Function0 {

            final String scopeName;
            final Registry registry;
            final Function0 listProvider;

            RepositoryProvider( Registry registry,
                                 String scopeName,
                                 Function0 listProvider){
                super(0);
                this.registry = registry;
                this.scopeName = scopeName;
                this.listProvider = listProvider;
            }
            @Override  // kotlin.jvm.functions.Function0
            public final Object invoke() {
                // Resolves the InfoScreenListener that getFeedback returns, with the session id as
                // its parameter.
                return registry.resolve(  new Key<>( InfoScreenListener.class, scopeName), listProvider);
            }
        }


        final class RepositoryIdProvider extends Lambda implements Function0 {

            public RepositoryIdProvider(){
                super(0);
            }
            @Override  // kotlin.jvm.functions.Function0
            public final List<Object> invoke() {
                return CollectionsKt.listOf(PaymentViewModel.this.getTransactionId());
            }
        }

        RepositoryIdProvider repositoryIdProvider = new RepositoryIdProvider();
        // Backs getFeedback.
        this.repository$delegate = LazyKt.lazy(new RepositoryProvider( registry, scopeName, repositoryIdProvider));



        final class TransactionDataProvider extends Lambda implements Function0 {

            final String scopeName;
            final Registry registry;
            final Function0 listProvider;

            TransactionDataProvider( Registry registry,
                                     String scopeName,
                                     Function0 listProvider){
                super(0);
                this.registry = registry;
                this.scopeName = scopeName;
                this.listProvider = listProvider;
            }
            @Override  // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return registry.resolve(  new Key<>( Transaction.class, scopeName), listProvider);
            }
        }
        // No parameter producer, so the Transaction is resolved by type and scope alone.
        TransactionDataProvider provider = new TransactionDataProvider( registry, scopeName, null);
        this.transactionData$delegate = LazyKt.lazy(provider);



        final class SessionHandlerProvider extends Lambda implements Function0 {

            final String scopeName;
            final Registry registry;
            final Function0 listProvider;

            SessionHandlerProvider( Registry registry,
                                    String scopeName,
                                    Function0 listProvider){
                super(0);
                this.registry = registry;
                this.scopeName = scopeName;
                this.listProvider = listProvider;
            }
            @Override  // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return registry.resolve(new Key<>(ReadMoreSource.class, scopeName), listProvider);
            }
        }
        // Backs getHelpLinks, resolved by type and scope alone.
        SessionHandlerProvider provider2 = new SessionHandlerProvider( registry, scopeName, null);
        this.sessionHandler$delegate = LazyKt.lazy(provider2);




        final class StatusDataProvider extends Lambda implements Function0 {

            final String scopeName;
            final Registry registry;
            final Function0 listProvider;

            StatusDataProvider( Registry registry,
                                String scopeName,
                                Function0 listProvider){
                super(0);
                this.registry = registry;
                this.scopeName = scopeName;
                this.listProvider = listProvider;
            }
            @Override  // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return registry.resolve(new Key<>( PaymentSettings.class, scopeName), listProvider);
            }
        }
        // Backs getPaymentSettings, resolved by type and scope alone.
        StatusDataProvider provider3 = new StatusDataProvider( registry, scopeName, null);
        this.statusData$delegate = LazyKt.lazy(provider3);
    }


    @Override
    public ReadMoreSource getHelpLinks() {
        return (ReadMoreSource) this.sessionHandler$delegate.getValue();
    }

    @Override
    public Logger getLoggerFactory() {
        return this.settings;
    }


    @Override
    public Order getEventLogger() {
        return this.paymentConfig;
    }

    @Override
    public Transaction getTransactionRouter() {
        // The first call triggers the registry lookup; later calls return the cached Transaction.
        return (Transaction) this.transactionData$delegate.getValue();
    }

    @Override
    public InfoScreenListener getFeedback() {
        return (InfoScreenListener) this.repository$delegate.getValue();
    }

    @Override
    public CachedBitmapProvider getBitmapCache() {
        return this.screenConfig;
    }

    @Override
    public String getSessionTag() {
        return this.sessionTag;
    }

    @Override
    public PaymentSettings getPaymentSettings() {
        return (PaymentSettings) this.statusData$delegate.getValue();
    }

    @Override
    public PaymentView getCacheStats() {
        // Returns the PaymentView resolved for this session; its first call triggers the registry
        // lookup.
        return (PaymentView) this.viewTracker$delegate.getValue();
    }

    @Override
    public UUID getTransactionId() {
        return this.sessionId;
    }

    /**
     * Carries the per-session values needed to build the view model; the scheduler and logger come
     * from VenmoQrcRegistry when create runs.
     */
    public static final class PaymentViewModelFactory implements ViewModelProvider.Factory {
        private final Context context;
        private final String merchantName;
        private final Order paymentConfig;
        private final UUID sessionId;

        public PaymentViewModelFactory(Context context2, UUID sessionId2, Order paymentConfig2, String merchantName2) {
            this.context = context2;
            this.sessionId = sessionId2;
            this.paymentConfig = paymentConfig2;
            this.merchantName = merchantName2;
        }

        @Override // androidx.lifecycle.ViewModelProvider.Factory
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not consulted; each call builds a new PaymentViewModel in the Venmo
            // scope.
            return (T) new PaymentViewModel(PaymentProvider.Venmo.INSTANCE.toString(), new PaymentScreenConfig(this.context), this.sessionId, this.paymentConfig, this.merchantName, VenmoQrcRegistry.getConfig(Scheduler.INSTANCE), VenmoQrcRegistry.getLogger(Logger.Companion));
        }
    }
}
