/*
 * Shows one icon screen during the payment flow. onViewCreated looks up the icon view, and
 * showProcessingState starts a LazyAnimatable with the processing icon on it. The enter transition
 * is postponed in onCreate and released once that state is shown, so showProcessingState has to
 * run after onViewCreated.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;

import app.ui.util.LazyAnimatable;

import java.util.concurrent.TimeUnit;

import resources.CardSchemeConstants;
import resources.Layouts;
import resources.ViewIds;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IconFragment extends BasePaymentFragment {

    /**
     * Set in onViewCreated and read only by showProcessingState.
     */
    private ImageView iconView;

    public static final Creator CREATOR = new Creator(null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragmentIcon, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = view.findViewById(ViewIds.iconView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the enter transition until showProcessingState calls
        // startPostponedEnterTransition, or for one second at most.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    @Override
    public void showProcessingState(PaymentFlowState.UploadingSignature state) {
        ImageView imageView;
        ImageView imageView2 = iconView;
        if (imageView2 == null) {
            // Throws UninitializedPropertyAccessException if onViewCreated has not set the view
            // yet, so the null assignment after it never takes effect.
            Intrinsics.throwUninitializedPropertyAccessException("iconView");
            imageView = null;
        } else {
            imageView = imageView2;
        }
        new LazyAnimatable(imageView, CardSchemeConstants.processingIcon).start();
        startPostponedEnterTransition();
    }

    /**
     * Factory that returns a new IconFragment on each invoke. The public constructor ignores its
     * marker argument and delegates to the private one.
     */
    public static final class Creator implements Function0<IconFragment> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public IconFragment invoke() {
            return new IconFragment();
        }
    }
}
