/*
 * Info screen of the payment flow, sharing the activity-scoped PaymentViewModel with the other
 * payment fragments. Its seven texts are read from string resources the first time
 * getScreenContent is called. Each time a view is created, it resets the view model's cache stats,
 * and clears them after the view is destroyed. Footer link intents come from the view model.
 */
package app.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import activation.LinkType;
import app.checkout2.BaseInfoScreenFragment;
import app.checkout2.ScreenContent;
import app.resources.StringIds;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PaymentInfoFragment extends BaseInfoScreenFragment {
    /**
     * Lazy, so getString runs only on first use; Fragment.getString needs the fragment attached to
     * a context.
     */
    private final Lazy texts$delegate = LazyKt.lazy(new ScreenContentProvider());
    private final Lazy viewModel$delegate;

    public PaymentInfoFragment() {
        // The view model is shared with the hosting activity.
        final class OwnerProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            OwnerProvider() {
                super(0);
            }

            @Override // kotlin.jvm.functions.Function0
            public final ViewModelStoreOwner invoke() {
                return PaymentInfoFragment.this.requireActivity();
            }
        }
        OwnerProvider 
        ownerProvider = new OwnerProvider();
        final PaymentInfoFragment paymentInfoFragment = this;
        // The store is looked up through this producer only when the view model is first
        // requested, because requireActivity throws before the fragment is attached.
        PaymentInfoViewModelStoreProvider paymentInfoViewModelStoreProvider = new PaymentInfoViewModelStoreProvider(ownerProvider);

        // The view model comes from the activity's store, so every fragment here that asks for
        // PaymentViewModel gets the same instance. No factory producer is given.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(paymentInfoFragment, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),  paymentInfoViewModelStoreProvider, this::getDefaultViewModelCreationExtras, null);
    }

    private final class ScreenContentProvider extends Lambda<ScreenContent> implements Function0<ScreenContent> {
        ScreenContentProvider() {
            super(0);
        }

        @Override // kotlin.jvm.functions.Function0
        public final ScreenContent invoke() {
            // The seven ids are passed in ScreenContent's parameter order; swapping two would swap
            // the texts shown.
            return new ScreenContent(getString(StringIds.L), getString(StringIds.K), getString(StringIds.H),
                    getString(StringIds.I), getString(StringIds.J), getString(StringIds.G), getString(StringIds.F));
        }
    }

    private final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base class has torn the view down, pairing with the reset done in
        // onViewCreated.
        getViewModel().clearCacheStats();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset after the base setup, so each new view of this screen starts from fresh stats.
        getViewModel().resetCacheStats();
    }


    @Override
    public ScreenContent getScreenContent() {
        return (ScreenContent) this.texts$delegate.getValue();
    }


    @Override
    public Intent getFooterLinkIntent(LinkType id) {
        return getViewModel().createLinkIntent(id);
    }

    /**
     * Calls the owner producer on every invoke, so the store is resolved at access time rather
     * than at construction.
     */
    public static final class PaymentInfoViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 ownerProducer;

        public PaymentInfoViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override // kotlin.jvm.functions.Function0
        public final ViewModelStore invoke() {
            return ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        }
    }
}
