/*
 * Fragment for the payment step that asks the user to switch the card reader on. Each
 * onPowerOnState picks a reader image and a power-on animation for the reported reader model,
 * stops and replaces any previous animation, shows the new one in the top view and releases the
 * enter transition that onCreate postponed. The animation is started only from the enter
 * transition's end listener. That listener reads the field when the transition ends, so it plays
 * whichever drawable the latest state installed.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.layoutspec.SpecFactory;
import app.payment.flow.PaymentFlowEvents;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import kotlin.NoWhenBranchMatchedException;

import resources.ViewIds;
import resources.layout;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.TimeUnit;

public final class PowerOnFragment extends BasePaymentFragment {
    private ImageView readerImage;
    private ImageView powerOnAnimationSide;
    private ImageView powerOnAnimationTop;
    private View powerOnLayout;
    private AnimatedVectorDrawableCompat powerOnAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout.fragment_power_on, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readerImage = view.findViewById(ViewIds.reader_image);
        powerOnLayout = view.findViewById(ViewIds.power_on_layout);
        powerOnAnimationTop = view.findViewById(ViewIds.power_on_animation_top);
        powerOnAnimationSide = view.findViewById(ViewIds.power_on_animation_side);
        view.findViewById(ViewIds.cancel_button).setOnClickListener(v -> {
            handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
        });
    }

    @Override
    public int getBackgroundResource() {
        return 2;
    }

    @Override
    public void onPowerOnState(final PaymentFlowEvents.PaymentFlowState.ReaderIsSwitchedOffState state) {
        // The image resource is the getHeight value of the spec chosen for the reader's model and
        // connection.
        readerImage.setImageResource(SpecFactory.selectSpec(state.getStatus().getModel(), state.getStatus().getConnection()).getHeight());
        final int animation;
        // Only the two external models have an animation; the touch model throws
        // IllegalStateException, and any other model throws NoWhenBranchMatchedException.
        switch (state.getStatus().getModel()) {
            case MirivoV1:
                animation = resources.CardSchemeConstants.power_on_v1_animation;
                break;
            case MirivoV2:
                animation = resources.CardSchemeConstants.power_on_v2_animation;
                break;
            case MirivoTouchV1:
                throw new IllegalStateException(("Internal reader should not be navigated to power on flow").toString());
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Stops the previous state's drawable before it is replaced, so two animations do not run
        // at once.
        if (powerOnAnimation != null) {
            powerOnAnimation.stop();
        }
        powerOnAnimation = AnimatedVectorDrawableCompat.create(requireContext(), animation);
        // The side view is hidden and the top view carries the animation.
        powerOnAnimationSide.setVisibility(View.INVISIBLE);
        powerOnAnimationTop.setVisibility(View.VISIBLE);
        powerOnAnimationTop.setImageDrawable(powerOnAnimation);
        // Releases the transition postponed in onCreate once the views hold their content.
        startPostponedEnterTransition();
    }

    /**
     * Function0 factory that returns a new fragment on each invoke; FACTORY holds one shared
     * instance.
     */
    static final public class Creator implements Function0<PowerOnFragment> {

        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public PowerOnFragment invoke() {
            return new PowerOnFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getEnterTransition returns Object, and only a Transition can take the listener; with
        // anything else, this method sets up nothing to start the animation.
        final Object activity = getEnterTransition();
        final Transition activityTransition = activity instanceof Transition ? (Transition) activity : null;
        if (activityTransition != null) {
            activityTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Reads the field at transition end, so nothing starts if no state has arrived
                    // yet.
                    final AnimatedVectorDrawableCompat animation = powerOnAnimation;
                    if (animation != null) {
                        animation.start();
                    }
                }
            });
        }
        // Waits up to one second for onPowerOnState before running the enter transition.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    public static final Creator FACTORY = new Creator(null);
}
