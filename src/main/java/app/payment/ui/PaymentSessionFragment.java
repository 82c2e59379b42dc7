/*
 * Navigation host for the payment flow. It supplies a new child fragment for each stage and the
 * title ids from SessionConfigs. While a view exists, it observes the activity-shared
 * PaymentViewModel state and passes each value to the base class's handleState. After the success
 * state is shown, it opens the info screen when the view model's cancel flag check returns true.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.BaseInfoFragment;
import app.checkout2.BaseInfoScreenFragment;
import app.checkout2.CheckoutNavFragment;
import app.checkout2.PaymentState;
import app.checkout2.PaymentStatusFragment;
import app.checkout2.TotalAmountFragment;
import app.checkout2.ValueRange;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PaymentSessionFragment extends CheckoutNavFragment {
    /**
     * One ValueRange shared with every caller of SessionConfigs.getSessionConfig.
     */
    private final ValueRange sessionConfig;
    private final Lazy viewModel$delegate;
    /**
     * Created once in the constructor, so each new view registers the same observer instance.
     */
    private final Observer<PaymentState> stateObserver;

    public PaymentSessionFragment() {
        // The view model is shared with the hosting activity.
        final class OwnerProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            OwnerProvider() {
                super(0);
            }

            @Override // kotlin.jvm.functions.Function0
            public final ViewModelStoreOwner invoke() {
                return PaymentSessionFragment.this.requireActivity();
            }
        }
        OwnerProvider 
        ownerProvider = new OwnerProvider();


        PaymentSessionViewModelStoreProvider 
        paymentSessionViewModelStoreProvider = new PaymentSessionViewModelStoreProvider(ownerProvider);

        final PaymentSessionFragment paymentSessionFragment = this;
        // Activity-scoped like the other payment fragments, so state observed here is the same
        // state the child screens read.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(paymentSessionFragment, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),  paymentSessionViewModelStoreProvider, this::getDefaultViewModelCreationExtras, null);

        // Routes through the static forwardState with the captured fragment.
        this.stateObserver = state -> forwardState(paymentSessionFragment, state);
        this.sessionConfig = SessionConfigs.getSessionConfig();
    }

    private final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel$delegate.getValue();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the view lifecycle owner so the observer is removed when the view is destroyed and
        // added again for the next view; getViewLifecycleOwner is only valid while a view exists.
        getViewModel().getState().observe(getViewLifecycleOwner(), this.stateObserver);
    }

    @Override // app.checkout2.CheckoutNavFragment
    public ValueRange getTitleProvider() {
        return this.sessionConfig;
    }

    /**
     * Each of these getters builds a new fragment on every call.
     */
    @Override // app.checkout2.CheckoutNavFragment
    public BaseInfoFragment getInitialFragment() {
        return new QrCodeFragment();
    }

    @Override // app.checkout2.CheckoutNavFragment
    public BaseInfoScreenFragment getInfoFragment() {
        return new PaymentInfoFragment();
    }

    @Override // app.checkout2.CheckoutNavFragment
    public PaymentStatusFragment getDefaultFragment() {
        return new StatusFragment();
    }

    @Override // app.checkout2.CheckoutNavFragment
    public TotalAmountFragment getSuccessFragment() {
        return new QrCodeImageFragment();
    }

    @Override // app.checkout2.CheckoutNavFragment
    public void showSuccessState() {
        super.showSuccessState();
        // Runs only after the base success handling, and opens the info screen only when
        // consumeCancelFlag returns true.
        if (getViewModel().consumeCancelFlag()) {
            openInfo();
        }
    }

    private static final void forwardState(PaymentSessionFragment fragment, PaymentState state) {
        fragment.handleState(state);
    }

    /**
     * Re-invokes the owner producer on every call, so the activity's store is looked up lazily.
     */
    public static final class PaymentSessionViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 ownerProducer;

        public PaymentSessionViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override // kotlin.jvm.functions.Function0
        public final ViewModelStore invoke() {
            return ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        }
    }
}
