/*
 * Success screen that draws the payment QR code. While a view exists, it observes the
 * activity-shared PaymentViewModel state: Starting triggers refresh, InProgress is handed to
 * postAmountUpdate, and any other state is ignored. The base class calls bindAmount to place the
 * bitmap that the view model builds from the reader id and amount.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.IdHolder;
import app.checkout2.PaymentState;
import app.checkout2.TotalAmountFragment;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class QrCodeImageFragment extends TotalAmountFragment {
    private final Lazy viewModel$delegate;
    /**
     * One observer instance per fragment, registered again for each new view.
     */
    private final Observer<PaymentState> stateObserver;
    private final IdHolder viewConfig;

    public QrCodeImageFragment() {
        // The view model is shared with the hosting activity.
        final class OwnerProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            OwnerProvider() {
                super(0);
            }

            @Override // kotlin.jvm.functions.Function0
            public final ViewModelStoreOwner invoke() {
                return QrCodeImageFragment.this.requireActivity();
            }
        }
        OwnerProvider 
        ownerProvider = new OwnerProvider();


        QrCodeImageViewModelStoreProvider 
        qrCodeImageViewModelStoreProvider = new QrCodeImageViewModelStoreProvider(ownerProvider);

        final QrCodeImageFragment qrCodeImageFragment = this;
        // Activity-scoped, so the bitmap and state come from the same instance as the other
        // payment fragments.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(qrCodeImageFragment, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),  qrCodeImageViewModelStoreProvider, this::getDefaultViewModelCreationExtras, null);

        this.stateObserver = state -> dispatchState(qrCodeImageFragment, state);
        // The single IdHolder shared through ViewConfigs.
        this.viewConfig = ViewConfigs.getViewConfig();
    }


    private final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        getViewModel().getState().observe(getViewLifecycleOwner(), this.stateObserver);
    }


    @Override
    public IdHolder getViewState() {
        return this.viewConfig;
    }


    @Override
    public void bindAmount(PaymentState.InProgress success, int amount) {
        // The reader id comes from the in-progress state and the amount from the caller; the view
        // model builds the bitmap from both.
        getQrCodeView().setImageBitmap(getViewModel().loadBitmap(success.getReaderId(), amount));
    }

    /**
     * Only Starting and InProgress have effects; every other state, including null, does nothing.
     */
    private static final void dispatchState(QrCodeImageFragment fragment, PaymentState state) {
        if (state instanceof PaymentState.Starting) {
            fragment.refresh();
        } else if (state instanceof PaymentState.InProgress) {
            fragment.postAmountUpdate((PaymentState.InProgress) state);
        }
    }

    /**
     * Looks up the activity's store on each invoke, deferring requireActivity until first use.
     */
    public static final class QrCodeImageViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 ownerProducer;

        public QrCodeImageViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override // kotlin.jvm.functions.Function0
        public final ViewModelStore invoke() {
            return ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        }
    }
}
