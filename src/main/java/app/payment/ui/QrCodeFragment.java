/*
 * First screen of the payment flow, shown with the fixed text ids from QrScreenConfigs. It shares
 * the activity-scoped PaymentViewModel, hands the state current at view creation to the base class
 * once, and passes dismissal to the view model.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.BaseInfoFragment;
import app.checkout2.PaymentState;
import app.checkout2.UiConfig;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class QrCodeFragment extends BaseInfoFragment {
    private final Lazy viewModel$delegate;
    /**
     * The single UiConfig shared by every instance.
     */
    private final UiConfig screenConfig = QrScreenConfigs.getQrConfig();

    public QrCodeFragment() {
        // The view model is shared with the hosting activity.
        final class OwnerProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            OwnerProvider() {
                super(0);
            }

            @Override // kotlin.jvm.functions.Function0
            public final ViewModelStoreOwner invoke() {
                return QrCodeFragment.this.requireActivity();
            }
        }
        OwnerProvider ownerProvider = new OwnerProvider();
        // Activity-scoped, so this reads the same state the session fragment observes.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new QrCodeViewModelStoreProvider(ownerProvider), this::getDefaultViewModelCreationExtras, null);
    }

    private final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel$delegate.getValue();
    }

    @Override // app.checkout2.BaseInfoFragment, androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the state once instead of observing it, so later changes do not rebind this
        // screen; if no value has been set yet, null is passed.
        bindState((PaymentState) getViewModel().getState().getValue());
    }

    @Override // app.checkout2.BaseInfoFragment
    public UiConfig getUiConfig() {
        return this.screenConfig;
    }

    @Override // app.checkout2.BaseInfoFragment
    public void onDismiss() {
        // Dismissal is handled by the shared view model, not by this fragment.
        getViewModel().dismiss();
    }

    /**
     * The activity's store is looked up only when the view model is first requested.
     */
    public static final class QrCodeViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 ownerProducer;

        public QrCodeViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override // kotlin.jvm.functions.Function0
        public final ViewModelStore invoke() {
            return ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
        }
    }
}
