/*
 * Fragment for the PIN entry step of a payment. It shows the amount, an optional installments
 * label, a PIN bypass link and up to six PIN dots, and updates them each time onPinEntryState
 * receives a state. onCreate postpones the enter transition and sets a flag, so the first state
 * starts that transition and does not animate a dot. Later states animate the newest filled dot
 * and, past four dots, animate the change in the row's layout. Views and drawables are looked up
 * once in onViewCreated and reused by every state update.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.payment.flow.PaymentFlowEvents;
import app.ui.util.CurrencyFormatter;

import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent;

import kotlin.Triple;

import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import resources.CardSchemeConstants;
import resources.ViewIds;
import resources.integer;
import resources.layout;
import resources.string;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.text.StringsKt;

public final class PinEntryFragment extends BasePaymentFragment {
    private TextView installmentsOptionView;
    private TextView pinByPass;
    private ViewGroup pinBulletsContainer;
    private View paymentPinView;
    private ImageView[] pinDots;
    private OttoTotalAmountComponent viewAmount;
    private AnimatedVectorDrawableCompat pinAnimation;
    private AnimatedVectorDrawableCompat bulletAnimation;
    /**
     * Starts at -1 so the first state with any other amount fills the amount view and its
     * accessibility text; later states redo this only when the amount changes.
     */
    private long lastAmount = -1;
    /**
     * Set in onCreate and cleared by the first state update, which starts the postponed enter
     * transition.
     */
    private boolean startPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout.fragment_pin_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewAmount = view.findViewById(ViewIds.amount_view);
        installmentsOptionView = view.findViewById(ViewIds.installments_option);
        pinByPass = view.findViewById(ViewIds.pin_bypass);
        paymentPinView = view.findViewById(ViewIds.payment_pin);
        // The bypass text resource holds HTML markup, which is rendered into styled spans.
        final Spanned styledString = Html.fromHtml(getString(string.pin_bypass_text));
        pinByPass.setText(new SpannableStringBuilder(styledString),
                TextView.BufferType.SPANNABLE);
        pinBulletsContainer = view.findViewById(ViewIds.pin_bullets);
        pinDots = new ImageView[]{
                view.findViewById(ViewIds.pin_dot_1),
                view.findViewById(ViewIds.pin_dot_2),
                view.findViewById(ViewIds.pin_dot_3),
                view.findViewById(ViewIds.pin_dot_4),
                view.findViewById(ViewIds.pin_dot_5),
                view.findViewById(ViewIds.pin_dot_6),
        };
        pinAnimation = AnimatedVectorDrawableCompat.create(requireContext(),
                CardSchemeConstants.pin_dot_animation);
        bulletAnimation = AnimatedVectorDrawableCompat.create(requireContext(),
                CardSchemeConstants.pin_bullet_animation);
        ((ImageView) view.findViewById(ViewIds.cancel_button)).setOnClickListener(v -> {
            handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
        });
    }

    @Override
    public void onPinEntryState(PaymentFlowEvents.PaymentFlowState.PinEntranceState state) {
        if (lastAmount != state.getContext().getAmount()) {
            viewAmount.setOttoAmount(CurrencyFormatter.toMoney(state.getContext().getCurrency(), state.getContext().getAmount()));
            // Spoken amount from minor units, e.g. 1250 becomes "12.5" followed by a space and the
            // currency.
            final String amount = state.getContext().getAmount() / 100.0 + " " + state.getContext().getCurrency();
            final String installments = getString(resources.string.pin_entry_description);
            final String enterPin;
            if (state.isActive()) {
                // When bypass is offered, its displayed text is reused with that glyph character
                // replaced by the icon description resource; otherwise this part is empty.
                enterPin = StringsKt.replace(pinByPass.getText().toString(), "\uf041", getString(resources.string.pin_bypass_icon_description), false);
            } else {
                enterPin = "";
            }
            // The same description is set on the amount group and on the whole PIN view.
            final String amountContentDescription = amount + " , " + installments + " , " + enterPin;
            viewAmount.setAmountGroupContentDescription(amountContentDescription);
            paymentPinView.setContentDescription(amountContentDescription);
            lastAmount = state.getContext().getAmount();
        }
        // A null label from formatAmountLabel hides the installments line.
        final String text = formatAmountLabel(state.getContext());
        if (text != null) {
            installmentsOptionView.setText(text);
            installmentsOptionView.setVisibility(View.VISIBLE);
        } else {
            installmentsOptionView.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the link's space, so the layout does not shift.
        pinByPass.setVisibility(state.isActive() ? View.VISIBLE : View.INVISIBLE);
        ArrayList<Triple<ImageView, Integer, Boolean>> list = new ArrayList<>(pinDots.length);
        int idx = 0;
        // Builds (view, image, visible) for each dot. The first retryCount dots are filled and the
        // rest empty; four dots always show, and a fifth or sixth appears once retryCount reaches
        // it. Example: retryCount 5 fills and shows dots 0 to 4 and hides dot 5.
        for (ImageView view : pinDots) {
            final Integer image = idx < state.getRetryCount()
                    ? CardSchemeConstants.pin_dot_entered
                    : CardSchemeConstants.pin_dot_empty;
            final Boolean isVisible = idx < 4 || idx < state.getRetryCount();
            list.add(new Triple<>(view, image, isVisible));
            idx++;
        }
        for (Triple<ImageView, Integer, Boolean> triple : list) {
            final ImageView view = triple.getFirst();
            final Integer image = triple.getSecond();
            final int visibility = triple.getThird()
                    ? View.VISIBLE
                    : View.GONE;
            // A new static drawable resets every dot, including one that held the animated
            // drawable from the previous state.
            view.setImageDrawable(VectorDrawableCompat.create(getResources(), image, null));
            view.setVisibility(visibility);
        }
        // On the first state after onCreate, the postponed enter transition starts and no dot is
        // animated.
        if (startPending) {
            startPostponedEnterTransition();
            startPending = false;
        } else {
            // A count of 1 to 6 animates the newest dot, index retryCount-1, and replaces the
            // static image set above; other counts skip this so the array index stays in range.
            if (state.getRetryCount() > 0
                    && state.getRetryCount() <= pinDots.length) {
                final AnimatedVectorDrawableCompat animatedDrawable;
                // The first four dots use the dot animation, the fifth and sixth the bullet
                // animation.
                if (state.getRetryCount() < 5) {
                    animatedDrawable = pinAnimation;
                } else {
                    animatedDrawable = bulletAnimation;
                }
                pinDots[state.getRetryCount() - 1].setImageDrawable(animatedDrawable);
                // AnimatedVectorDrawableCompat.create can return null when the resource cannot be
                // loaded.
                if (animatedDrawable != null) {
                    animatedDrawable.start();
                }
            }
            // From five digits on, extra dots change visibility, so a delayed transition animates
            // image and bounds changes of the dots in the container over the duration from the
            // integer resource.
            if (state.getRetryCount() > 4) {
                TransitionSet transitionSet = new TransitionSet();
                transitionSet.addTransition(new androidx.transition.ChangeImageTransform());
                transitionSet.addTransition(new androidx.transition.ChangeBounds());
                transitionSet.setDuration(getResources().getInteger(integer.pin_transition_time));
                for (ImageView view : ArraysKt.asList(pinDots)) {
                    transitionSet.addTarget(view);
                }
                TransitionManager.beginDelayedTransition(pinBulletsContainer, transitionSet);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the enter transition until the first state arrives, or one second at most.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
        startPending = true;
    }

    /**
     * Function0 factory that returns a new fragment on each invoke; FACTORY is the shared
     * instance.
     */
    static public final class Creator implements Function0<PinEntryFragment> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public PinEntryFragment invoke() {
            return new PinEntryFragment();
        }
    }

    public static final Creator FACTORY = new Creator(null);
}
