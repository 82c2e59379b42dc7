/*
 * Shows a payment result screen whose text comes from the subclass's UiConfig. onCreateView
 * inflates the layout and onViewCreated looks up the title, subtitle and dismiss button and labels
 * the button. After that, bindState maps a failed state's PaymentError to a title and an optional
 * subtitle, attaches the dismiss handler and queues a delayed title fade. The fade runs at most
 * once per InfoViewModel, which lives in the activity's store, so the flag outlives this
 * fragment's view. Subclasses supply getUiConfig and onDismiss.
 */
package app.checkout2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStoreOwner;

import app.qrc.transaction.PaymentError;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.settings2.ViewUtils;

public abstract class BaseInfoFragment extends Fragment {

    /**
     * These views are set in onViewCreated. Until then they are null and each access below throws
     * UninitializedPropertyAccessException, so bindState must not run before onViewCreated.
     */
    private TextView titleText;
    private TextView subTitleText;
    private Button dismissBtn;
    /**
     * This is resolved on the first getValue, and every later call returns the same InfoViewModel
     * instance.
     */
    private final kotlin.Lazy viewModelLazy;

    /**
     * The view model is created lazily on the first getViewModel call and comes from the
     * ViewModelStore of the owner that requireActivity() returns.
     */
    public BaseInfoFragment() {

        final class OwnerProducer extends kotlin.jvm.internal.Lambda<ViewModelStoreOwner> implements kotlin.jvm.functions.Function0<ViewModelStoreOwner> {
            public OwnerProducer() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                return BaseInfoFragment.this.requireActivity();
            }
        }
        OwnerProducer ownerProducer = new OwnerProducer();
        // The store supplier asks the producer for its owner when the store is needed. Passing
        // null as the factory producer leaves the choice of factory to createViewModelLazy, and
        // the creation extras come from this fragment's defaults.
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(InfoViewModel.class), new ViewModelStoreSupplier(ownerProducer), this::getDefaultViewModelCreationExtras, null);
    }

    /**
     * The first call needs the fragment to be attached, because the store supplier ends up calling
     * requireActivity.
     */
    private final InfoViewModel getViewModel() {
        return (InfoViewModel) this.viewModelLazy.getValue();
    }

    /**
     * This schedules fadeInTitle on the title view's queue 100 ms later, so it runs after
     * bindState has set the texts. The result is the one postDelayed returns, which is false when
     * the message could not be queued.
     */
    private final boolean postTitleFadeIn() {
        TextView textView = this.titleText;
        if (textView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("titleText");
            textView = null;
        }
        BaseInfoFragment fragment = this;
        return textView.postDelayed(() -> fadeInTitle(fragment), 100L);
    }

    /**
     * The animationStarted flag is set before fading. Later bindState calls, and new views of
     * fragments that share the same activity view model, therefore skip the fade.
     */
    private static final void fadeInTitle(BaseInfoFragment baseInfoFragment) {
        if (!baseInfoFragment.getViewModel().getAnimationStarted()) {
            baseInfoFragment.getViewModel().setAnimationStarted(true);
            TextView textView = baseInfoFragment.titleText;
            if (textView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("titleText");
                textView = null;
            }
            ViewUtils.fadeIn(textView);
        }
    }

    private static final void onDismissClick(BaseInfoFragment baseInfoFragment, View view) {
        baseInfoFragment.onDismiss();
    }

    public abstract UiConfig getUiConfig();

    public abstract void onDismiss();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(Layouts.fragmentResult, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleText = view.findViewById(Ids.titleText);
        this.subTitleText = view.findViewById(Ids.subTitleText);
        this.dismissBtn = view.findViewById(Ids.dismissBtn);
        Button button = this.dismissBtn;
        Button button2 = null;
        if (button == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dismissBtn");
            button = null;
        }
        // The same string resource feeds the button label and, resolved through getString, the
        // content description that accessibility services read.
        button.setText(getUiConfig().getDismissButtonText());
        Button button3 = this.dismissBtn;
        if (button3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dismissBtn");
        } else {
            button2 = button3;
        }
        button2.setContentDescription(getString(getUiConfig().getDismissButtonText()));
    }

    /**
     * Only PaymentState.Failed is handled; any other state leaves the views unchanged. For
     * example, a Timeout failure sets the timeout title and subtitle, shows both and queues the
     * title fade.
     */
    public final void bindState(PaymentState paymentState) {
        if (paymentState instanceof PaymentState.Failed) {
            Button button = this.dismissBtn;
            if (button == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dismissBtn");
                button = null;
            }
            BaseInfoFragment fragment = this;
            // The dismiss listener is attached only here, so the button does nothing until a
            // failed state has been bound.
            button.setOnClickListener(clicked -> onDismissClick(fragment, clicked));
            PaymentError failure = ((PaymentState.Failed) paymentState).getFailure();
            int titleRes;
            // Both cancellation kinds share one title. A failure that matches none of the listed
            // types falls back to the generic title.
            if ((failure instanceof PaymentError.CancelledByMerchant) || (failure instanceof PaymentError.CancelledByBuyer)) {
                titleRes = getUiConfig().getCancelledTitle();
            } else {
                if (failure instanceof PaymentError.NetworkError) {
                    titleRes = getUiConfig().getNetworkErrorTitle();
                } else {
                    if (failure instanceof PaymentError.ProductWithoutDescription) {
                        titleRes = getUiConfig().getProductTitle();
                    } else {
                        if (failure instanceof PaymentError.Timeout) {
                            titleRes = getUiConfig().getTimeoutTitle();
                        } else {
                            if (failure instanceof PaymentError.LocationFetchFailed) {
                                titleRes = getUiConfig().getLocationErrorTitle();
                            } else {
                                titleRes = failure instanceof PaymentError.ActivationNotCompleted ? getUiConfig().getActivationTitle() : getUiConfig().getGenericErrorTitle();
                            }
                        }
                    }
                }
            }
            TextView textView = null;
            TextView textView2 = null;
            // CancelledByMerchant and LocationFetchFailed get no subtitle. CancelledByBuyer gets
            // its own subtitle even though it shares the cancelled title.
            PaymentError subtitleFailure = ((PaymentState.Failed) paymentState).getFailure();
            Integer subtitleRes;
            if (subtitleFailure instanceof PaymentError.CancelledByMerchant) {
                subtitleRes = null;
            } else if (subtitleFailure instanceof PaymentError.CancelledByBuyer) {
                subtitleRes = getUiConfig().getCancelledByBuyerSubtitle();
            } else if (subtitleFailure instanceof PaymentError.NetworkError) {
                subtitleRes = getUiConfig().getNetworkErrorSubtitle();
            } else if (subtitleFailure instanceof PaymentError.ProductWithoutDescription) {
                subtitleRes = getUiConfig().getProductSubtitle();
            } else if (subtitleFailure instanceof PaymentError.Timeout) {
                subtitleRes = getUiConfig().getTimeoutSubtitle();
            } else if (subtitleFailure instanceof PaymentError.LocationFetchFailed) {
                subtitleRes = null;
            } else {
                subtitleRes = subtitleFailure instanceof PaymentError.ActivationNotCompleted ? getUiConfig().getActivationSubtitle() : getUiConfig().getGenericErrorSubtitle();
            }
            TextView textView5 = this.titleText;
            if (textView5 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("titleText");
                textView5 = null;
            }
            textView5.setVisibility(View.VISIBLE);
            TextView textView6 = this.titleText;
            if (textView6 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("titleText");
                textView6 = null;
            }
            textView6.setText(titleRes);
            // When there is a subtitle, it is shown and read by accessibility. Without one, the
            // view becomes INVISIBLE, which keeps its layout space, and is hidden from
            // accessibility, because it still holds whatever text it had before.
            if (subtitleRes != null) {
                TextView textView7 = this.subTitleText;
                if (textView7 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitleText");
                    textView7 = null;
                }
                textView7.setText(subtitleRes.intValue());
                TextView textView8 = this.subTitleText;
                if (textView8 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitleText");
                    textView8 = null;
                }
                textView8.setVisibility(View.VISIBLE);
                TextView textView9 = this.subTitleText;
                if (textView9 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitleText");
                } else {
                    textView2 = textView9;
                }
                textView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                TextView textView10 = this.subTitleText;
                if (textView10 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitleText");
                    textView10 = null;
                }
                textView10.setVisibility(View.INVISIBLE);
                TextView textView11 = this.subTitleText;
                if (textView11 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("subTitleText");
                } else {
                    textView = textView11;
                }
                textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            // This runs after both texts are set, so the fade shows the final title.
            postTitleFadeIn();
        }
    }
}
