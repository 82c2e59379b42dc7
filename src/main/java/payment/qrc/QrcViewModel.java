/*
 * Refund view model for QR-code payments that gets its services from the shared Registry. It looks
 * up two services lazily under a fixed provider key: a TransactionService, with the payment UUID
 * as its parameter, and a RefundFlagStore. It also resolves a new refund listener for any provider
 * on request. QrcViewModelFactory builds the view model from saved state plus the payment UUID and
 * refund info.
 */
package payment.qrc;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import app.apm.events.RefundListener;

import app.payment.choice.GratuityChoice;
import app.payment.choice.TransactionService;

import app.refund.RefundFlagStore;
import app.refund.RefundInfo;
import app.refund.RefundViewModel;

import di.Registry;
import di.Key;


import java.util.List;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import payment.PaymentProvider;

public final class QrcViewModel extends RefundViewModel {

    /**
     * Holds the constructor arguments a ViewModelProvider cannot supply and bundles the choice,
     * merchant and reference into a RefundInfo.
     */
    public static final class QrcViewModelFactory extends AbstractSavedStateViewModelFactory {

        private final UUID uuid;
        private final GratuityChoice request;
        private final String merchant;
        private final String reference;

        @Override
        public <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle) {
            // The key and modelClass arguments are ignored, so this factory always builds a
            // QrcViewModel whatever class is requested.
            Object viewModel = new QrcViewModel(handle, this.uuid, new RefundInfo(this.request, this.merchant, this.reference));
            return (T) viewModel;
        }

        public QrcViewModelFactory(SavedStateRegistryOwner owner, UUID uuid, GratuityChoice gratuityChoice, String str, String str2) {
            // Passing null default arguments means the SavedStateHandle starts with no default
            // values.
            super(owner, null);
            this.uuid = uuid;
            this.request = gratuityChoice;
            this.merchant = str;
            this.reference = str2;
        }

    }

    /**
     * The provider's string form serves as the registry key for both lazy services.
     */
    private final String key = PaymentProvider.PayPal.INSTANCE.toString();

    private final Lazy statusSource;

    private final Lazy detailSource;

    public QrcViewModel(SavedStateHandle handle, UUID uuid, RefundInfo refundInfo) {
        super(handle, uuid, refundInfo, null, 8, null);
        // Both services are looked up lazily under the PayPal provider key
        Registry serviceRegistry = Registry.INSTANCE;
        // The parameter list holds only the payment UUID.
        UuidListProvider parameters = new UuidListProvider(uuid);
        this.statusSource = LazyKt.lazy(new ReplicaSourceProvider(serviceRegistry, this.key, parameters));
        // No parameters are passed to the registry for this store.
        this.detailSource = LazyKt.lazy(new PaymentSourceProvider(serviceRegistry, this.key, null));
    }

    @Override
    public RefundFlagStore getRefundTracker() {
        // The RefundFlagStore lookup runs on the first call and its result is then cached.
        return (RefundFlagStore) this.detailSource.getValue();
    }

    @Override
    public TransactionService getTransactionService() {
        // On first use this resolves the TransactionService with the UUID parameter.
        return (TransactionService) this.statusSource.getValue();
    }

    @Override
    public RefundListener createRefundHandler(PaymentProvider provider) {
        Registry serviceRegistry = Registry.INSTANCE;
        // The key comes from the provider argument, not the fixed key, so each call can target a
        // different provider.
        String key = provider.toString();
        final class RefundIdListProvider extends Lambda<List<? extends Object>> implements Function0<List<? extends Object>> {
            RefundIdListProvider() {
                super(0);
            }

            @Override
            public final List<Object> invoke() {
                // The refund ID is read when the registry invokes this, not when the handler is
                // requested.
                return CollectionsKt.listOf(QrcViewModel.this.getRefundId());
            }
        }
        RefundIdListProvider parameters = new RefundIdListProvider();
        // Each call resolves again and is not cached the way the two services above are.
        return serviceRegistry.resolve(new Key<>(RefundListener.class, key), parameters);
    }
}
