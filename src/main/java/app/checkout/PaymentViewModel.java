/*
 * Supplies the base checkout view model with its collaborators. Constructor values are kept in
 * fields and most are returned directly. Six vendor-scoped services are resolved from
 * Registry.INSTANCE on first access through Kotlin lazy delegates keyed by class and vendor id.
 * The PaymentView and InfoScreenListener lookups also give the registry a supplier of a
 * one-element list holding the transaction id; the other lookups pass null. ViewModelFactory
 * builds an instance for the PayPal vendor with a QrcBaseView as bitmap cache and leaves the
 * scheduler and logger to the default-argument constructor.
 */
package app.checkout;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.apm.events.InfoScreenListener;
import app.apm.events.PaymentView;
import app.checkout2.CachedBitmapProvider;
import di.Registry;
import di.Key;
import app.legal.LegalText;
import logging.Logger;
import app.qrc.transaction.Transaction;
import device.Connector;
import settings.PaymentSettings;
import paypal.qrc.setup.ComponentRegistry;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import payment.Order;
import payment.PaymentProvider;

import threads.Scheduler;

import java.util.UUID;

public final class PaymentViewModel extends app.checkout2.PaymentViewModel {
    private final CachedBitmapProvider bitmapCache;
    private final Lazy cacheStats$delegate;
    private final Scheduler client;
    private final Logger eventLogger;
    private final Lazy feedback$delegate;
    private final Lazy helpLinks$delegate;
    private final Lazy options$delegate;
    private final Order order;
    private final Lazy paymentSettings$delegate;
    private final String sessionTag;
    private final Lazy transactionRouter$delegate;
    private final UUID transactionId;

    /**
     * vendorId is not kept in a field; each lazy initializer captures it to build its registry
     * Key. Nothing is resolved here: each lookup runs on the first getValue() of its delegate, and
     * the result is reused after that.
     */
    public PaymentViewModel(final String vendorId, CachedBitmapProvider bitmapCache, UUID transactionId, Order order, String sessionTag, Scheduler client, Logger eventLogger) {
        this.bitmapCache = bitmapCache;
        this.transactionId = transactionId;
        this.order = order;
        this.sessionTag = sessionTag;
        this.client = client;
        this.eventLogger = eventLogger;
        // Registry lookup for the vendor's PaymentView, which getCacheStats() returns.
        this.cacheStats$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                Registry registry = Registry.INSTANCE;
                String str = vendorId;
                return registry.resolve(new Key<>(PaymentView.class, str), new Function0() {
                    @Override
                    public final Object invoke() {
                        // transactionId is a final field assigned before the delegates, so the
                        // list holds the constructor's UUID whenever this supplier runs.
                        return CollectionsKt.listOf(PaymentViewModel.this.getTransactionId());
                    }
                });
            }
        });
        // Same pattern as above, for the InfoScreenListener that getFeedback() returns.
        this.feedback$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                Registry registry = Registry.INSTANCE;
                String str = vendorId;
                return registry.resolve(new Key<>(InfoScreenListener.class, str), new Function0() {
                    @Override
                    public final Object invoke() {
                        return CollectionsKt.listOf(PaymentViewModel.this.getTransactionId());
                    }
                });
            }
        });
        this.transactionRouter$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                // This lookup and the three below pass null instead of a supplier.
                return Registry.INSTANCE.resolve(new Key<>(Transaction.class, vendorId), null);
            }
        });
        this.helpLinks$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return Registry.INSTANCE.resolve(new Key<>(LegalText.class, vendorId), null);
            }
        });
        this.paymentSettings$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return Registry.INSTANCE.resolve(new Key<>(PaymentSettings.class, vendorId), null);
            }
        });
        this.options$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return Registry.INSTANCE.resolve(new Key<>(Connector.class, vendorId), null);
            }
        });
    }

    /**
     * Default-argument constructor. Bit 32 of i replaces the scheduler with
     * ComponentRegistry.getConfig(Scheduler.INSTANCE), and bit 64 replaces the logger with
     * ComponentRegistry.getClient(Logger.Companion). For example, i = 96 sets both bits, so the
     * passed scheduler and logger are ignored.
     */
    public PaymentViewModel(String vendorId, CachedBitmapProvider cachedBitmapProvider, UUID uuid, Order order, String sessionTag, Scheduler scheduler, Logger logger, int i, DefaultConstructorMarker marker) {
        this(vendorId, cachedBitmapProvider, uuid, order, sessionTag, (i & 32) != 0 ? ComponentRegistry.getConfig(Scheduler.INSTANCE) : scheduler, (i & 64) != 0 ? ComponentRegistry.getClient(Logger.Companion) : logger);
    }

    /**
     * Connector lookup shared by getSessionId() and getSessionToken(); whichever of them runs
     * first triggers the registry resolution.
     */
    private final Connector getOptions() {
        return (Connector) this.options$delegate.getValue();
    }

    @Override
    public LegalText getHelpLinks() {
        return (LegalText) this.helpLinks$delegate.getValue();
    }

    public final String getSessionId() {
        return getOptions().getId();
    }

    public final String getSessionToken() {
        return getOptions().getToken();
    }

    /**
     * Returns the Logger chosen at construction; on the ViewModelFactory path that is
     * ComponentRegistry.getClient(Logger.Companion).
     */
    @Override
    public Logger getLoggerFactory() {
        return this.eventLogger;
    }

    /**
     * Returns the Order passed to the constructor.
     */
    @Override
    public Order getEventLogger() {
        return this.order;
    }

    @Override
    public Transaction getTransactionRouter() {
        return (Transaction) this.transactionRouter$delegate.getValue();
    }

    @Override
    public InfoScreenListener getFeedback() {
        return (InfoScreenListener) this.feedback$delegate.getValue();
    }

    @Override
    public CachedBitmapProvider getBitmapCache() {
        return this.bitmapCache;
    }

    @Override
    public String getSessionTag() {
        return this.sessionTag;
    }

    @Override
    public PaymentSettings getPaymentSettings() {
        return (PaymentSettings) this.paymentSettings$delegate.getValue();
    }

    @Override
    public PaymentView getCacheStats() {
        return (PaymentView) this.cacheStats$delegate.getValue();
    }

    @Override
    public UUID getTransactionId() {
        return this.transactionId;
    }

    /**
     * Each create call builds a new PaymentViewModel from the stored context, transaction id,
     * order and session tag. modelClass is not checked, and the result is cast to T without a
     * check.
     */
    public static final class ViewModelFactory implements ViewModelProvider.Factory {
        private final Context context;
        /**
         * Holds the Order that is passed to the view model.
         */
        private final Order eventLogger;
        private final String sessionTag;
        private final UUID transactionId;

        public ViewModelFactory(Context context, UUID transactionId, Order eventLogger, String sessionTag) {
            this.context = context;
            this.transactionId = transactionId;
            this.eventLogger = eventLogger;
            this.sessionTag = sessionTag;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The vendor id is the string form of the PayPal provider singleton, so every registry
            // lookup uses the PayPal key.
            String vendor = PaymentProvider.PayPal.INSTANCE.toString();
            // Each model gets a new QrcBaseView, built from the stored context, as its bitmap
            // cache.
            QrcBaseView qrcBaseView = new QrcBaseView(this.context);
            UUID uuid = this.transactionId;
            Order order = this.eventLogger;
            // Mask 96 is 32 | 64, so the null scheduler and logger are replaced before the main
            // constructor sees them.
            return (T) new PaymentViewModel(vendor, qrcBaseView, uuid, order, this.sessionTag, null, null, 96, null);
        }
    }
}
