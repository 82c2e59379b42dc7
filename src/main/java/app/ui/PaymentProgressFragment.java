/*
 * Shows the amount, the reader image, an optional installments label and a spinning progress
 * indicator while a payment is being authorized. onCreate postpones the enter transition for up to
 * one second. onViewCreated looks up the views and attaches a newly built
 * CircularProgressDrawable, and showProgress fills them from an Authorizing state before it
 * releases the transition. The spinner runs from showProgress until onPause or onDetached stops
 * it. The view fields are assigned only in onViewCreated, so showProgress, onPause or onDetached
 * running before it fail with an UninitializedPropertyAccessException.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.layoutspec.SpecFactory;
import app.payment.flow.PaymentFlowEvents;
import resources.ColorIds;
import app.resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;
import app.settings2.AccessibilityHelper;
import app.ui.util.CurrencyFormatter;

import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public final class PaymentProgressFragment extends BasePaymentFragment {
    private OttoTotalAmountComponent amountView;
    private TextView installmentsView;
    /**
     * Created anew for each view in onViewCreated; showProgress, onPause and onDetached all start
     * or stop this same instance.
     */
    private androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable;
    private ImageView readerImage;
    /**
     * Supplier that builds a new fragment with no arguments on every invoke.
     */
    public static final PaymentProgressFragmentFactory FACTORY = new PaymentProgressFragmentFactory(null);

    public static final class PaymentProgressFragmentFactory implements Function0<PaymentProgressFragment> {
        private PaymentProgressFragmentFactory() {
        }

        public PaymentProgressFragmentFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public PaymentProgressFragment invoke() {
            return new PaymentProgressFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(LayoutIds.paymentProgressFragment, viewGroup, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation when the fragment leaves the foreground; if onViewCreated never ran,
        // this throws instead of skipping.
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable = this.progressDrawable;
        if (drawable == null) {
            // throwUninitializedPropertyAccessException always throws, so the null assignment
            // after it is never reached and stop below only runs on a real drawable.
            Intrinsics.throwUninitializedPropertyAccessException("progressDrawable");
            drawable = null;
        }
        drawable.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.readerImage = view.findViewById(ViewIds.readerImage);
        OttoTotalAmountComponent ottoTotalAmountComponent = view.findViewById(ViewIds.amountView);
        this.amountView = ottoTotalAmountComponent;
        // findViewById returns null when the layout lacks this id, which turns into an immediate
        // exception here, reported under the name viewAmount.
        if (ottoTotalAmountComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewAmount");
            ottoTotalAmountComponent = null;
        }
        // Labels the amount component for accessibility as soon as it is found, before any amount
        // is set.
        AccessibilityHelper.applyLabel(ottoTotalAmountComponent);
        this.installmentsView = view.findViewById(ViewIds.installmentsOption);
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(requireContext());
        // getDimension returns the stroke width in pixels for the resource referenced by
        // StringIds.progressStrokeWidth.
        drawable.setStrokeWidth(getResources().getDimension(StringIds.progressStrokeWidth));
        // Passing null as the theme resolves the color without theme attributes.
        drawable.setColorSchemeColors(ResourcesCompat.getColor(getResources(), ColorIds.progressColor, null));
        this.progressDrawable = drawable;
        ImageView imageView = view.findViewById(ViewIds.progressImage);
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable2 = this.progressDrawable;
        if (drawable2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressDrawable");
            drawable2 = null;
        }
        // The drawable only animates once showProgress calls start; until then it sits idle inside
        // the image view.
        imageView.setImageDrawable(drawable2);
    }

    @Override
    public int getBackgroundResource() {
        return 5;
    }

    @Override
    public void showProgress(PaymentFlowEvents.PaymentFlowState.Authorizing progress) {
        ImageView imageView = this.readerImage;
        OttoTotalAmountComponent ottoTotalAmountComponent = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            imageView = null;
        }
        // The reader image comes from the spec selected for the flow step's reader model and
        // connection; the spec's getHeight value is passed as the drawable resource id.
        imageView.setImageResource(SpecFactory.selectSpec(progress.getFlowStep().getModel(), progress.getFlowStep().getConnection()).getHeight());
        OttoTotalAmountComponent ottoTotalAmountComponent2 = this.amountView;
        if (ottoTotalAmountComponent2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewAmount");
        } else {
            ottoTotalAmountComponent = ottoTotalAmountComponent2;
        }
        // The session's currency and amount are combined into a money value for the total
        // component.
        ottoTotalAmountComponent.setOttoAmount(CurrencyFormatter.toMoney(progress.getSession().getCurrency(), progress.getSession().getAmount()));
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable = this.progressDrawable;
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressDrawable");
            drawable = null;
        }
        // Started on every Authorizing update; only onPause and onDetached stop it.
        drawable.start();
        // A null label hides the installments row and any non-null label is shown.
        String formatAmountLabel = formatAmountLabel(progress.getSession());
        if (formatAmountLabel != null) {
            TextView textView = this.installmentsView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("installmentsOptionView");
                textView = null;
            }
            textView.setText(formatAmountLabel);
            TextView textView2 = this.installmentsView;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("installmentsOptionView");
                textView2 = null;
            }
            // Visibility is set in both branches, so a row shown for an earlier session is hidden
            // again when a later one has no label.
            textView2.setVisibility(View.VISIBLE);
        } else {
            TextView textView3 = this.installmentsView;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("installmentsOptionView");
                textView3 = null;
            }
            textView3.setVisibility(View.GONE);
        }
        // Releases the enter transition postponed in onCreate once the views hold real content; if
        // this never runs, the one-second timeout releases it instead.
        startPostponedEnterTransition();
    }

    @Override
    public void onDetached() {
        // Stops the spinner on detach as well as on pause, so it does not keep animating once the
        // fragment leaves its host.
        super.onDetached();
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable = this.progressDrawable;
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressDrawable");
            drawable = null;
        }
        drawable.stop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Holds the enter animation until showProgress has filled the views, for at most one
        // second.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
    }
}
