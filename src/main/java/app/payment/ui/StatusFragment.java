/*
 * Status screen of the payment flow, using the fixed texts from StatusScreenConfigs. It shares the
 * activity-scoped PaymentViewModel and observes its state while a view exists, passing each value
 * to the base class's showState. The observer is created once in the constructor and bound to each
 * view's lifecycle, so it is removed when the view is destroyed.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.PaymentState;
import app.checkout2.PaymentStatusFragment;
import app.checkout2.StatusTexts;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class StatusFragment extends PaymentStatusFragment {
    /**
     * Shared StatusTexts instance, the same one for every status screen.
     */
    private final StatusTexts screenConfig;
    private final Lazy viewModel$delegate;
    private final Observer<PaymentState> stateObserver;

    public StatusFragment() {
        // The view model is shared with the hosting activity.
        final class OwnerProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            OwnerProvider() {
                super(0);
            }

            @Override // kotlin.jvm.functions.Function0
            public final ViewModelStoreOwner invoke() {
                return StatusFragment.this.requireActivity();
            }
        }
        OwnerProvider 
        ownerProvider = new OwnerProvider();


        StatusViewModelStoreProvider 
        statusViewModelStoreProvider = new StatusViewModelStoreProvider(ownerProvider);

        final StatusFragment statusFragment = this;
        // Activity-scoped, so state shown here matches what the other payment fragments see.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(statusFragment, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),  statusViewModelStoreProvider, this::getDefaultViewModelCreationExtras, null);

        this.screenConfig = StatusScreenConfigs.getStatusConfig();
        // Routes through the static forwardState with the captured fragment.
        this.stateObserver = state -> forwardState(statusFragment, state);
    }


    private final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after the base setup and tied to the view lifecycle owner, which is valid
        // only while a view exists.
        getViewModel().getState().observe(getViewLifecycleOwner(), this.stateObserver);
    }


    @Override
    public StatusTexts getViewState() {
        return this.screenConfig;
    }

    private static final void forwardState(StatusFragment fragment, PaymentState state) {
        // Display of each state is left entirely to the base class.
        fragment.showState(state);
    }

    /**
     * The activity's store is resolved only on first view model access.
     */
    public static final class StatusViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 ownerProducer;

        public StatusViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override // kotlin.jvm.functions.Function0
        public final ViewModelStore invoke() {
            return ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        }
    }
}
