/*
 * Shows the card reader screen while the payment flow waits for a reader, connects to it or wakes
 * it up. onViewCreated binds the views and observes the reader state of the activity-scoped
 * ReaderViewModel. Each of the three reader states goes to a show method, which fills in the
 * reader image and serial number and toggles the connecting and waking-up texts. The show method
 * also stores a pendingAction that starts a looping pulse. That action runs when the enter
 * transition ends, and onCreate postpones that transition until a show method releases it or one
 * second passes. Any other state, and onDestroyView, stop the pulse and drop the pending action.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.layoutspec.SpecFactory;

import app.payment.CardPrompt;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import app.payment.flow.PaymentFlowEvents;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;

import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import kotlin.Unit;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import resources.CardSchemeConstants;
import resources.Layouts;
import resources.Transitions;
import resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class PaymentReaderFragment extends BasePaymentFragment {

    private TextView titleView;

    private TextView subtitleText;

    private ImageView readerImage;

    private ImageView pulseAnimationImage;

    private TextView connectingDescription;

    private TextView wakingUpDescription;

    private ImageView readerPreviousBackground;

    private View presentCardAnimationHelper;

    private ViewGroup paymentRootView;

    /**
     * Non-null only while a pulse exists. startPulseAnimation returns early when it is set, and
     * stopPulseAnimation nulls it so the next start builds a fresh drawable.
     */
    private AnimatedVectorDrawableCompat pulseDrawable;

    /**
     * Run by the enter transition's end listener. The show methods set it to a bound
     * startPulseAnimation reference, and stopPulseAnimation clears it, so a transition ending
     * after a stop starts nothing.
     */
    private Function0<Unit> pendingAction;

    /**
     * True from onCreate until the first show method runs. That first state draws the previous
     * background and releases the postponed transition, while later states animate the root with a
     * delayed transition.
     */
    private boolean previousBackgroundPending;

    public static final Creator CREATOR = new Creator(null);

    /**
     * Built once in the constructor, so each onViewCreated passes the same observer instance to
     * observe.
     */
    private final Observer<PaymentFlowState> stateObserver2;

    /**
     * Static accessors through which the animation callbacks and the StartPulseFunction classes
     * reach a given fragment's private members.
     */
    public static final AnimatedVectorDrawableCompat getPulseDrawable(PaymentReaderFragment fragment) {
        return fragment.pulseDrawable;
    }

    public static final Function0 getPendingAction(PaymentReaderFragment fragment) {
        return fragment.pendingAction;
    }

    public static final ImageView getPulseAnimationImage(PaymentReaderFragment fragment) {
        return fragment.pulseAnimationImage;
    }

    public static final void invokeStartPulseAnimation(PaymentReaderFragment fragment) {
        fragment.startPulseAnimation();
    }

    /**
     * WaitingForReader and WakingUpReader go to the overridden show methods, and
     * ConnectingToReader goes to the private showPaymentState. Every other state only stops the
     * pulse.
     */
    private static final void onStateChanged(PaymentReaderFragment fragment, PaymentFlowState it) {
        if (it instanceof PaymentFlowState.WaitingForReaderState) {
            fragment.showReaderReadyState((PaymentFlowState.WaitingForReaderState) it);
        } else if (it instanceof PaymentFlowState.ConnectingToReaderState) {
            fragment.showPaymentState((PaymentFlowState.ConnectingToReaderState) it);
        } else if (it instanceof PaymentFlowState.WakingUpReaderState) {
            fragment.showPaymentWaitingState((PaymentFlowState.WakingUpReaderState) it);
        } else {
            fragment.stopPulseAnimation();
        }
    }

    /**
     * Reports cancel as a flow event through the inherited handleAction.
     */
    private static final void onCancelClicked(PaymentReaderFragment fragment, View button) {
        fragment.handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    public PaymentReaderFragment() {
        stateObserver2 = state -> onStateChanged(this, state);
    }

    @Override
    public int getBackgroundResource() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragmentPaymentReader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paymentRootView = view.findViewById(ViewIds.paymentRootView);
        readerImage = view.findViewById(ViewIds.readerImage);
        pulseAnimationImage = view.findViewById(ViewIds.pulseAnimationImage);
        titleView = view.findViewById(ViewIds.readerTitle);
        subtitleText = view.findViewById(ViewIds.readerSubtitle);
        connectingDescription = view.findViewById(ViewIds.connectingDescription);
        wakingUpDescription = view.findViewById(ViewIds.wakingUpDescription);
        readerPreviousBackground = view.findViewById(ViewIds.readerPreviousBackground);
        presentCardAnimationHelper = view.findViewById(ViewIds.presentCardAnimationHelper);
        view.findViewById(ViewIds.cancelButton).setOnClickListener(view2 -> onCancelClicked(this, view2));
        // The ViewModel is scoped to the activity, so the state outlives this fragment. Observing
        // with the view lifecycle owner removes the observer when the view is destroyed and
        // delivers the latest state once the view becomes active.
        new ViewModelProvider(requireActivity()).get(ReaderViewModel.class).getReaderState().observe(getViewLifecycleOwner(), stateObserver2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse drawable reposts its own restart, so it is stopped when the view goes away.
        // The view fields are not cleared, so stopPulseAnimation can still empty the image.
        stopPulseAnimation();
    }

    @Override
    public void showReaderReadyState(PaymentFlowState.WaitingForReaderState state) {
        ViewGroup viewGroup = null;
        bindReaderState(state.getStatus());
        // Stored before the transition setup, and runs when the fragment's enter transition ends.
        this.pendingAction = new StartPulseFunctionB(this);
        boolean isPreviousBackground = this.previousBackgroundPending;
        // First state after onCreate: draw the previous background and release the postponed enter
        // transition. Clearing the flag sends later states to the else branch.
        if (isPreviousBackground) {
            showPreviousBackground(state.getContext());
            startPostponedEnterTransition();
            this.previousBackgroundPending = false;
        } else {
            Transition transition = TransitionInflater.from(requireContext()).inflateTransition(Transitions.readerTransition);
            ViewGroup viewGroup2 = this.paymentRootView;
            if (viewGroup2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paymentRootView");
                viewGroup2 = null;
            }
            // Ends any transition still running on the root before starting a new one, so quick
            // state changes do not overlap. beginDelayedTransition then animates the visibility
            // changes made below.
            TransitionManager.endTransitions(viewGroup2);
            ViewGroup viewGroup3 = this.paymentRootView;
            if (viewGroup3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paymentRootView");
                viewGroup = null;
            } else {
                viewGroup = viewGroup3;
            }
            TransitionManager.beginDelayedTransition(viewGroup, transition);
        }
        // The ready state shows the connecting text and hides the waking-up text. INVISIBLE keeps
        // the hidden text's space, so the layout does not shift between states.
        View view = this.connectingDescription;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingDescription");
            view = null;
        }
        view.setVisibility(View.VISIBLE);
        View wakingUpView = this.wakingUpDescription;
        if (wakingUpView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakingUpDescription");
            wakingUpView = null;
        }
        wakingUpView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same flow as showReaderReadyState for a waking reader, but with the waking-up text shown and
     * the connecting text hidden. The pulse action is stored after the views change.
     */
    @Override
    public void showPaymentWaitingState(PaymentFlowState.WakingUpReaderState state) {
        bindReaderState(state.getStatus());
        ViewGroup viewGroup = null;
        boolean isPreviousBackground = this.previousBackgroundPending;
        if (isPreviousBackground) {
            showPreviousBackground(state.getContext());
            startPostponedEnterTransition();
            this.previousBackgroundPending = false;
        } else {
            Transition transition = TransitionInflater.from(requireContext()).inflateTransition(Transitions.readerTransition);
            ViewGroup viewGroup2 = this.paymentRootView;
            if (viewGroup2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paymentRootView");
                viewGroup2 = null;
            }
            TransitionManager.endTransitions(viewGroup2);
            ViewGroup viewGroup3 = this.paymentRootView;
            if (viewGroup3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paymentRootView");
                viewGroup = null;
            } else {
                viewGroup = viewGroup3;
            }
            TransitionManager.beginDelayedTransition(viewGroup, transition);
        }
        View view = this.connectingDescription;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingDescription");
            view = null;
        }
        view.setVisibility(View.INVISIBLE);
        View wakingUpView = this.wakingUpDescription;
        if (wakingUpView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakingUpDescription");
            wakingUpView = null;
        }
        wakingUpView.setVisibility(View.VISIBLE);
        this.pendingAction = new StartPulseFunctionE(this);
        // Called on both branches, so the enter transition is released even when the root animated
        // with a delayed transition.
        startPostponedEnterTransition();
    }

    /**
     * Handles ConnectingToReaderState with the same text visibility as the ready state and stores
     * its own pulse reference.
     */
    private final void showPaymentState(PaymentFlowState.ConnectingToReaderState state) {
        bindReaderState(state.getStatus());
        ViewGroup viewGroup = null;
        boolean isPreviousBackground = this.previousBackgroundPending;
        if (isPreviousBackground) {
            showPreviousBackground(state.getContext());
            startPostponedEnterTransition();
            this.previousBackgroundPending = false;
        } else {
            Transition transition = TransitionInflater.from(requireContext()).inflateTransition(Transitions.readerTransition);
            ViewGroup viewGroup2 = this.paymentRootView;
            if (viewGroup2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paymentRootView");
                viewGroup2 = null;
            }
            TransitionManager.endTransitions(viewGroup2);
            ViewGroup viewGroup3 = this.paymentRootView;
            if (viewGroup3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("paymentRootView");
                viewGroup = null;
            } else {
                viewGroup = viewGroup3;
            }
            TransitionManager.beginDelayedTransition(viewGroup, transition);
        }
        View view = this.connectingDescription;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingDescription");
            view = null;
        }
        view.setVisibility(View.VISIBLE);
        View wakingUpView = this.wakingUpDescription;
        if (wakingUpView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wakingUpDescription");
            wakingUpView = null;
        }
        wakingUpView.setVisibility(View.INVISIBLE);
        this.pendingAction = new StartPulseFunctionD(this);
        startPostponedEnterTransition();
    }

    /**
     * Fills the reader-specific views from ReaderInfo. The image comes from the spec chosen by
     * model and connection, and the subtitle shows the serial number.
     */
    private final void bindReaderState(ReaderInfo stepState) {
        ImageView imageView = this.readerImage;
        TextView textView = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            imageView = null;
        }
        // The spec that SpecFactory returns for this model and connection supplies the drawable
        // resource id through getHeight.
        imageView.setImageResource(SpecFactory.selectSpec(stepState.getModel(), stepState.getConnection()).getHeight());
        TextView it = this.titleView;
        if (it == null) {
            Intrinsics.throwUninitializedPropertyAccessException("title");
            it = null;
        }
        it.setVisibility(View.VISIBLE);
        TextView it2 = this.subtitleText;
        if (it2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subtitle");
            it2 = null;
        }
        it2.setText(stepState.getSerialNumber());
        // The content description is set apart from the text, so accessibility services read the
        // spaced-out serial and not the raw string.
        TextView subtitleView = this.subtitleText;
        if (subtitleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subtitle");
        } else {
            textView = subtitleView;
        }
        // Put a space between every character of the serial number
        textView.setContentDescription(StringsKt.replace(stepState.getSerialNumber(), "", " ", false));
    }

    /**
     * Chooses the image for readerPreviousBackground from getPreviousBackground(). Code 3 gives
     * the reader icon. Code 4 gives the SCA challenge icon when the prompt is ScaChallenge and the
     * card icon otherwise. Any other code leaves no drawable.
     */
    private final void showPreviousBackground(PaymentTransaction transaction) {
        VectorDrawableCompat previousBackgroundDrawable;
        switch (getPreviousBackground()) {
            case 3:
                previousBackgroundDrawable = VectorDrawableCompat.create(getResources(), CardSchemeConstants.readerIcon, null);
                break;
            case 4:
                previousBackgroundDrawable = VectorDrawableCompat.create(getResources(), transaction.getPrompt() == CardPrompt.ScaChallenge ? CardSchemeConstants.scaChallengeIcon : CardSchemeConstants.cardIcon, null);
                break;
            default:
                previousBackgroundDrawable = null;
                break;
        }
        ImageView imageView = this.readerPreviousBackground;
        ImageView imageView2 = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
            imageView = null;
        }
        imageView.setImageDrawable(previousBackgroundDrawable);
        ImageView it = this.readerPreviousBackground;
        if (it == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerPreviousBackground");
        } else {
            imageView2 = it;
        }
        // 0 is VISIBLE and 4 is INVISIBLE, so without a drawable the view keeps its space but
        // shows nothing.
        imageView2.setVisibility(previousBackgroundDrawable != null ? 0 : 4);
        if (transaction.getPrompt() != CardPrompt.ScaChallenge) {
            View view = this.presentCardAnimationHelper;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presentCardAnimationHelper");
                view = null;
            }
            // For any prompt except ScaChallenge, the helper view's id becomes -1 (View.NO_ID), so
            // lookups by its former id no longer find it.
            view.setId(-1);
        }
    }

    /**
     * Creates the pulse drawable once, shows it in pulseAnimationImage and loops it. Each end of
     * the animation posts a restart on the next animation frame.
     */
    private final void startPulseAnimation() {
        // Calls made while a pulse exists do nothing, so only one drawable and one loop callback
        // exist at a time.
        if (this.pulseDrawable != null) {
            return;
        }
        this.pulseDrawable = AnimatedVectorDrawableCompat.create(requireContext(), CardSchemeConstants.pulseAnimation);
        ImageView imageView = this.pulseAnimationImage;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pulseAnimationImage");
            imageView = null;
        }
        imageView.setImageDrawable(this.pulseDrawable);
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat = this.pulseDrawable;
        // create returns null when the resource cannot be loaded, so every later use is
        // null-checked.
        if (animatedVectorDrawableCompat != null) {
            animatedVectorDrawableCompat.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    View pulseView = PaymentReaderFragment.getPulseAnimationImage(PaymentReaderFragment.this);
                    if (pulseView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pulseAnimationImage");
                        pulseView = null;
                    }
                    final PaymentReaderFragment paymentReaderFragment = PaymentReaderFragment.this;
                    // Restart the same drawable so the pulse keeps looping
                    pulseView.postOnAnimation(() -> {
                        // The field is read when the restart runs, not captured earlier. A restart
                        // posted just before stopPulseAnimation therefore finds null and does
                        // nothing.
                        AnimatedVectorDrawableCompat drawableCompat = PaymentReaderFragment.getPulseDrawable(paymentReaderFragment);
                        if (drawableCompat != null) {
                            drawableCompat.start();
                        }
                    });
                }
            });
        }
        AnimatedVectorDrawableCompat drawableToStart = this.pulseDrawable;
        if (drawableToStart != null) {
            drawableToStart.start();
        }
    }

    /**
     * Callbacks are cleared before stop, so the end event caused by stopping does not post a
     * restart. Emptying the image and dropping pendingAction keep a later transition end from
     * starting the pulse again.
     */
    private final void stopPulseAnimation() {
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat = this.pulseDrawable;
        if (animatedVectorDrawableCompat != null) {
            animatedVectorDrawableCompat.clearAnimationCallbacks();
        }
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat2 = this.pulseDrawable;
        if (animatedVectorDrawableCompat2 != null) {
            animatedVectorDrawableCompat2.stop();
        }
        this.pulseDrawable = null;
        ImageView imageView = this.pulseAnimationImage;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pulseAnimationImage");
            imageView = null;
        }
        imageView.setImageDrawable(null);
        this.pendingAction = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits for a show method's startPostponedEnterTransition, or one
        // second at most.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
        // Without an enter transition no listener is added, and pendingAction is never run from
        // here.
        Transition enterTransition = (Transition) getEnterTransition();
        if (enterTransition != null) {
            enterTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The action is read when the transition ends, not when the listener is added,
                    // so the action stored by the latest show method runs.
                    Function0 action = PaymentReaderFragment.getPendingAction(PaymentReaderFragment.this);
                    if (action != null) {
                        action.invoke();
                    }
                }
            });
        }
        // Marks the next state as the first one for this fragment instance.
        this.previousBackgroundPending = true;
    }

    /**
     * Factory that returns a new PaymentReaderFragment on each invoke. The public constructor
     * ignores its marker and delegates to the private one.
     */
    public static final class Creator implements Function0<PaymentReaderFragment> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public PaymentReaderFragment invoke() {
            return new PaymentReaderFragment();
        }
    }
}
