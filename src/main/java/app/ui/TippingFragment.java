/*
 * Shows the tipping step of a payment: the reader image, the amount, a title and description
 * chosen by gratuity kind, and an error overlay for a rejected tip. onCreate postpones the enter
 * transition and marks it pending. The first state shown, normal or error, releases the
 * transition, and later states animate their changes with a delayed transition on the root
 * instead. showTippingState also sets a one-shot action that the enter transition's end listener
 * runs to start a looping progress animation. resetAnimation tears that animation down on view
 * destruction and on detach.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback;

import app.layoutspec.SpecFactory;
import app.payment.flow.PaymentFlowEvents;
import app.ui.util.CurrencyFormatter;

import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent;

import kotlin.Unit;

import gratuity.Gratuity;

import resources.CardSchemeConstants;
import resources.Layouts;
import resources.Strings;
import resources.Transitions;
import resources.ViewIds;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

public final class TippingFragment extends BasePaymentFragment {
    public static final TippingFragmentFactory FACTORY = new TippingFragmentFactory(null);
    /**
     * True from onCreate until the first state is shown. It decides whether a state releases the
     * postponed enter transition or starts its own delayed transition.
     */
    private boolean animatePending;
    /**
     * A one-shot action set by showTippingState. It is cleared once the enter transition ends, or
     * by resetAnimation.
     */
    private Function0<Unit> animationCallback;
    private TextView errorMessage;
    private TextView errorTitle;
    private ImageView readerForeground;
    private ImageView readerImage;
    private ImageView readerPreviousBackground;
    private View rootOverlay;
    private View rootTippingContainer;
    private View rootTippingError;
    private ViewGroup rootView;
    private TextView tippingDescription;
    /**
     * Replaced each time the animation starts. The loop callback restarts whichever drawable this
     * field holds at that moment.
     */
    private AnimatedVectorDrawableCompat tippingDrawable;
    private ImageView tippingProgress;
    private TextView tippingTitle;
    private OttoTotalAmountComponent viewAmount;

    private void onCloseClicked(View view) {
        handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    /**
     * Callbacks are removed before stop, so no loop callback is left to restart the drawable once
     * it has stopped. The image is then cleared. The tippingDrawable field itself keeps its last
     * value.
     */
    private final void resetAnimation() {
        this.animationCallback = null;
        AnimatedVectorDrawableCompat drawable = this.tippingDrawable;
        if (drawable != null) {
            drawable.clearAnimationCallbacks();
        }
        AnimatedVectorDrawableCompat drawable2 = this.tippingDrawable;
        if (drawable2 != null) {
            drawable2.stop();
        }
        ImageView imageView = this.tippingProgress;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tippingProgress");
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_tipping, container, false);
    }

    @Override
    public void onDestroyView() {
        // Tears down the progress loop while tippingProgress still refers to this view, before the
        // base class handles the view's destruction.
        resetAnimation();
        super.onDestroyView();
    }

    @Override
    public void showTippingState(PaymentFlowEvents.PaymentFlowState.WaitingForGratuityState state) {
        ImageView imageView = this.readerImage;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            throw null;
        }
        // The image resource is the getHeight value of the spec chosen from the reader's model and
        // connection.
        imageView.setImageResource(SpecFactory.selectSpec(state.getStatus().getModel(), state.getStatus().getConnection()).getHeight());
        ImageView imageView2 = this.readerPreviousBackground;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
            throw null;
        }
        imageView2.setVisibility(View.VISIBLE);
        OttoTotalAmountComponent amountComponent = this.viewAmount;
        if (amountComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewAmount");
            throw null;
        }
        amountComponent.setOttoAmount(CurrencyFormatter.toMoney(state.getContext().getCurrency(), state.getContext().getAmount()));
        TextView description;
        int descriptionRes;
        // A Gratuity.Total gratuity gets the total title and description; any other gratuity gets
        // the general pair.
        if (state.getGratuity() instanceof Gratuity.Total) {
            TextView title = this.tippingTitle;
            if (title == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tippingTitle");
                throw null;
            }
            title.setText(Strings.tipping_total_title);
            description = this.tippingDescription;
            if (description == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tippingDescription");
                throw null;
            }
            descriptionRes = Strings.tipping_total_description;
        } else {
            TextView title = this.tippingTitle;
            if (title == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tippingTitle");
                throw null;
            }
            title.setText(Strings.tipping_title);
            description = this.tippingDescription;
            if (description == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tippingDescription");
                throw null;
            }
            descriptionRes = Strings.tipping_description;
        }
        description.setText(descriptionRes);
        // Replaces any earlier pending action. It runs only from the enter transition's end
        // listener, at most once, and resetAnimation drops it.
        this.animationCallback = new TippingAnimationAction();
        // On the first state after onCreate, the postponed enter transition is released. Later
        // calls animate with tipping_transition on the root instead.
        if (this.animatePending) {
            startPostponedEnterTransition();
            this.animatePending = false;
        } else {
            Transition transition = TransitionInflater.from(requireContext()).inflateTransition(Transitions.tipping_transition);
            ViewGroup viewGroup = this.rootView;
            if (viewGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rootView");
                throw null;
            }
            TransitionManager.beginDelayedTransition(viewGroup, transition);
        }
        View view = this.rootTippingError;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootTippingError");
            throw null;
        }
        // These changes come after beginDelayedTransition, so hiding the error and overlay is
        // animated. Moving from the error state back to tipping therefore clears the overlay.
        view.setVisibility(View.INVISIBLE);
        View view2 = this.rootOverlay;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootOverlay");
            throw null;
        }
        view2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTippingErrorState(PaymentFlowEvents.PaymentFlowState.WrongGratuityValueState state) {
        TextView textView = this.errorTitle;
        if (textView != null) {
            textView.setText(state.getCardInfo().getAddress());
            TextView textView2 = this.errorMessage;
            if (textView2 != null) {
                textView2.setText(state.getCardInfo().getDisplayName());
                // Same first-state rule as showTippingState, but later changes use
                // tipping_error_transition.
                if (this.animatePending) {
                    startPostponedEnterTransition();
                    this.animatePending = false;
                } else {
                    Transition transition = TransitionInflater.from(requireContext()).inflateTransition(Transitions.tipping_error_transition);
                    ViewGroup viewGroup = this.rootView;
                    if (viewGroup != null) {
                        TransitionManager.beginDelayedTransition(viewGroup, transition);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rootView");
                        throw null;
                    }
                }
                View view = this.rootTippingError;
                if (view != null) {
                    // Shown after the delayed transition begins, so the error panel and overlay
                    // animate in rather than appearing at once.
                    view.setVisibility(View.VISIBLE);
                    View view2 = this.rootOverlay;
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rootOverlay");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rootTippingError");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("errorMessage");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("errorTitle");
            throw null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view.findViewById(ViewIds.root_tipping);
        this.rootTippingContainer = view.findViewById(ViewIds.root_tipping_container);
        this.rootTippingError = view.findViewById(ViewIds.root_tipping_error);
        this.rootOverlay = view.findViewById(ViewIds.root_tipping_overlay);
        this.readerImage = view.findViewById(ViewIds.tipping_reader);
        this.viewAmount = view.findViewById(ViewIds.tipping_amount);
        this.tippingProgress = view.findViewById(ViewIds.tipping_animation);
        this.tippingTitle = view.findViewById(ViewIds.tipping_title);
        this.tippingDescription = view.findViewById(ViewIds.tipping_description);
        this.errorTitle = view.findViewById(ViewIds.tipping_error_title);
        this.errorMessage = view.findViewById(ViewIds.tipping_error_message);
        this.readerForeground = view.findViewById(ViewIds.reader_background_foreground);
        this.readerPreviousBackground = view.findViewById(ViewIds.reader_previous_background);
        // A getPreviousBackground value of 1 selects the alternate reader background; any other
        // value selects the default one.
        int background = getPreviousBackground() == 1 ? CardSchemeConstants.reader_background_alternate : CardSchemeConstants.reader_background;
        ImageView imageView = this.readerPreviousBackground;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
            throw null;
        }
        imageView.setImageDrawable(VectorDrawableCompat.create(getResources(), background, null));
        view.findViewById(ViewIds.close_btn).setOnClickListener(this::onCloseClicked);
    }

    @Override
    public int getBackgroundResource() {
        return 3;
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Runs after the base class, so detaching stops the progress loop even while the view
        // still exists.
        resetAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is cast to an androidx Transition. If none is set, no listener is
        // added, and the pending action is not run from here.
        Transition transition = (Transition) getEnterTransition();
        if (transition != null) {
            // Starts the progress animation once the enter transition has run
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition finished) {
                    // Reads the field at end time, so the action from the latest showTippingState
                    // runs. It is then cleared so it runs at most once.
                    Function0<Unit> callback = TippingFragment.this.animationCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                    TippingFragment.this.animationCallback = null;
                }
            });
        }
        // The enter transition waits up to one second for the first state. animatePending tells
        // the show methods that they must release it.
        postponeEnterTransition(1, TimeUnit.SECONDS);
        this.animatePending = true;
    }

    public static final class TippingFragmentFactory implements Function0<TippingFragment> {
        private TippingFragmentFactory() {
        }

        public TippingFragmentFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public TippingFragment invoke() {
            return new TippingFragment();
        }
    }

    public final class TippingAnimationAction extends Lambda<Unit> implements Function0<Unit> {
        public TippingAnimationAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            startAnimation();
            return Unit.INSTANCE;
        }

        public final void startAnimation() {
            // A new drawable each time. Storing it in tippingDrawable lets resetAnimation and the
            // loop callback act on this instance.
            TippingFragment.this.tippingDrawable = AnimatedVectorDrawableCompat.create(requireContext(), CardSchemeConstants.tipping_progress);
            ImageView imageView = TippingFragment.this.tippingProgress;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tippingProgress");
                throw null;
            }
            imageView.setImageDrawable(TippingFragment.this.tippingDrawable);
            AnimatedVectorDrawableCompat drawable = TippingFragment.this.tippingDrawable;
            if (drawable != null) {
                // Registered before start, so the very first end already triggers a restart and
                // the animation loops from the outset.
                drawable.registerAnimationCallback(new TippingProgressCallback(TippingFragment.this));
            }
            AnimatedVectorDrawableCompat drawable2 = TippingFragment.this.tippingDrawable;
            if (drawable2 != null) {
                drawable2.start();
            }
        }
    }

    // Restarts the progress animation each time it ends, so it loops
    public static final class TippingProgressCallback extends AnimationCallback {
        /**
         * A static class with an explicit fragment reference. Each restart reads tippingDrawable
         * through it instead of holding the drawable.
         */
        private final TippingFragment fragment;

        public TippingProgressCallback(TippingFragment tippingFragment) {
            this.fragment = tippingFragment;
        }

        private static void startDrawable(TippingFragment tippingFragment) {
            AnimatedVectorDrawableCompat drawable = tippingFragment.tippingDrawable;
            if (drawable != null) {
                drawable.start();
            }
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            View progressView = this.fragment.tippingProgress;
            if (progressView != null) {
                // The restart is posted to the next animation frame rather than run inside the end
                // callback. It restarts the fragment's current drawable and is skipped if that
                // drawable is null.
                progressView.postOnAnimation(() -> startDrawable(this.fragment));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tippingProgress");
                throw null;
            }
        }
    }
}
