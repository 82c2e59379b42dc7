/*
 * Shows the signature step of a payment: the cardholder draws on a SignatureView, and clicks
 * become flow events passed to handleAction. onCreate postpones the enter transition for up to one
 * second. onViewCreated binds the views, wires the clear, close and submit controls, and tiles a
 * vector background behind the pad. showSignatureState then fills in the amount, the masked card
 * number and the merchant text, and releases the transition. The pad's content-changed callback
 * enables or disables submit and clear, and clearing also sends a tracking event to the SDK event
 * sink.
 */
package app.ui;

import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zalsavel.payments.android.models.view.SignatureView;

import app.login.SdkContext;
import app.payment.flow.PaymentFlowEvents;
import app.settings2.AccessibilityHelper;
import app.ui.util.CardSchemeMapper;
import app.ui.util.CurrencyFormatter;

import payment.tracking.Tracker;

import resources.CardSchemeConstants;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.payment.ProcessingTable;

import util.CopyPasteHelper;

import java.util.concurrent.TimeUnit;

public final class SignatureFragment extends BasePaymentFragment {
    /**
     * Supplies new instances to code that takes a Function0 factory instead of calling the
     * constructor.
     */
    public static final SignatureFragmentFactory FACTORY = new SignatureFragmentFactory(null);
    private TextView cardLastDigitsTextView;
    /**
     * Runs after each clear. It tracks signatureData, which stays null until showSignatureState
     * has run, so a clear before any state is shown tracks nothing.
     */
    private Function0<Unit> onConfirm = new SubmitSignatureAction();
    private TextView signatureAmountTextView;
    /**
     * Built in showSignatureState from the state's context and status. SubmitSignatureAction reads
     * it when it is invoked, not when it is created.
     */
    private Tracker.Event.CardErased signatureData;
    private TextView signatureMerchantNameTextView;
    private SignatureView signatureView;

    /**
     * Clears the strokes first and then runs onConfirm. If onViewCreated has not bound the pad
     * yet, this throws instead of doing nothing.
     */
    private void onClearClicked(View view) {
        SignatureView signatureView2 = this.signatureView;
        if (signatureView2 != null) {
            signatureView2.clear();
            this.onConfirm.invoke();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("signatureView");
            throw null;
        }
    }

    private void onCloseClicked(View view) {
        // Closing is reported as the flow's CancelEvent singleton; this fragment only forwards it
        // to handleAction.
        handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    /**
     * Reads the signature at the moment of the click and sends it in an UploadSignatureEvent. The
     * fragment keeps no reference to it.
     */
    private void onSubmitClicked(View view) {
        SignatureView signatureView2 = this.signatureView;
        if (signatureView2 != null) {
            ProcessingTable signature = signatureView2.getSignature();
            handleAction(new PaymentFlowEvents.FlowEvent.UploadSignatureEvent(signature));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("signatureView");
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.fragment_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.signatureView = (SignatureView) view.findViewById(ViewIds.signature_view);
        this.cardLastDigitsTextView = (TextView) view.findViewById(ViewIds.signature_last_digits);
        this.signatureAmountTextView = (TextView) view.findViewById(ViewIds.signature_amount);
        this.signatureMerchantNameTextView = (TextView) view.findViewById(ViewIds.signature_merchant_name);
        // The service is looked up by name and type-checked. If it is missing or of another type,
        // the spoken hint is simply skipped.
        Object systemService = requireContext().getSystemService("accessibility");
        if (!(systemService instanceof AccessibilityManager)) {
            systemService = null;
        }
        AccessibilityManager accessibilityManager = (AccessibilityManager) systemService;
        if (accessibilityManager != null) {
            // Announces the signing hint to screen-reader users as soon as the view exists, before
            // any payment state arrives.
            AccessibilityHelper.announce(accessibilityManager, getString(Strings.signature_accessibility_hint));
        }
        TextView textView = (TextView) view.findViewById(ViewIds.clear_txt);
        textView.setOnClickListener(this::onClearClicked);
        CopyPasteHelper.install(textView);
        ((ImageView) view.findViewById(ViewIds.close_img)).setOnClickListener(this::onCloseClicked);
        Button button = (Button) view.findViewById(ViewIds.submit_btn);
        button.setOnClickListener(this::onSubmitClicked);
        SignatureView signatureView2 = this.signatureView;
        if (signatureView2 != null) {
            // When the listener passes true, submit and clear are disabled and the clear text is
            // hidden; false enables both again.
            signatureView2.setOnContentChangedListener(new ContentChangedListener(button, textView));
            // The vector is wrapped with REPEAT tile mode so the pattern repeats across the pad at
            // any size. checkNotNull fails at once if the resource cannot be created.
            VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), CardSchemeConstants.signature_background, null);
            SignatureView signatureView3 = this.signatureView;
            if (signatureView3 != null) {
                Intrinsics.checkNotNull(d);
                signatureView3.setBackground(new TileDrawable(d, Shader.TileMode.REPEAT));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("signatureView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("signatureView");
            throw null;
        }
    }

    @Override
    public void showSignatureState(PaymentFlowEvents.PaymentFlowState.RequireSignatureState state) {
        TextView textView = this.signatureAmountTextView;
        if (textView != null) {
            // The visible text comes from CurrencyFormatter. The content description below is
            // built separately, so screen readers get a plain number and currency code.
            textView.setText(CurrencyFormatter.formatAmount(state.getContext().getCurrency(), state.getContext().getAmount()));
            TextView textView2 = this.signatureAmountTextView;
            if (textView2 != null) {
                StringBuilder sb = new StringBuilder();
                // Scales the raw value by the currency's minor units: 1250 EUR becomes "12.5" and
                // 1250 JPY "1250.0", followed by a space and the currency.
                sb.append(((double) state.getContext().getAmount()) / Math.pow(10, state.getContext().getCurrency().getDefaultFractionDigits()));
                sb.append(' ');
                sb.append(state.getContext().getCurrency());
                textView2.setContentDescription(sb.toString());
                TextView textView3 = this.cardLastDigitsTextView;
                if (textView3 != null) {
                    textView3.setText(state.getCardStatus().getMaskedPan());
                    TextView textView4 = this.cardLastDigitsTextView;
                    if (textView4 != null) {
                        // Puts the card-scheme icon at the start edge of the masked number (left
                        // in left-to-right layouts); the zeros mean no top, end or bottom
                        // drawable.
                        textView4.setCompoundDrawablesRelativeWithIntrinsicBounds(CardSchemeMapper.toCardScheme(state.getCardStatus().getCardBrand()), 0, 0, 0);
                        TextView textView5 = this.cardLastDigitsTextView;
                        if (textView5 != null) {
                            // Read aloud as the brand, a comma, then the masked number, so the
                            // brand is announced before the digits.
                            textView5.setContentDescription(state.getCardStatus().getCardBrand() + ", " + state.getCardStatus().getMaskedPan());
                            TextView textView6 = this.signatureMerchantNameTextView;
                            if (textView6 != null) {
                                textView6.setText(state.getCardData().getValue());
                                // Kept for onConfirm; a later state replaces it, so tracking
                                // always uses the most recent state shown.
                                this.signatureData = new Tracker.Event.CardErased(state.getContext(), state.getStatus());
                                // Releases the enter transition postponed in onCreate only after
                                // all texts are set, so the screen animates in already filled. If
                                // no state arrives within one second, the transition starts
                                // anyway.
                                startPostponedEnterTransition();
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("signatureMerchantNameTextView");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("cardLastDigitsTextView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("cardLastDigitsTextView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("cardLastDigitsTextView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("signatureAmountTextView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("signatureAmountTextView");
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the enter animation until showSignatureState has filled the views, waiting at most
        // one second.
        postponeEnterTransition(1, TimeUnit.SECONDS);
    }

    public static final class SignatureFragmentFactory implements Function0<SignatureFragment> {
        private SignatureFragmentFactory() {
        }

        public SignatureFragmentFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public SignatureFragment invoke() {
            return new SignatureFragment();
        }
    }

    /**
     * Holds the two controls it toggles, so the pad's callback needs no reference back to the
     * fragment.
     */
    public static final class ContentChangedListener extends Lambda<Unit> implements Function1<Boolean, Unit> {
        private final Button button;
        private final TextView textView;

        public ContentChangedListener(Button button2, TextView textView2) {
            super(1);
            this.button = button2;
            this.textView = textView2;
        }

        public final void setButtonsEnabled(boolean empty) {
            this.button.setEnabled(!empty);
            this.textView.setEnabled(!empty);
            // 4 and 0 are View.INVISIBLE and View.VISIBLE. Hiding the text this way keeps its
            // space, so the layout does not shift when it reappears.
            this.textView.setVisibility(empty ? 4 : 0);
        }

        @Override
        public Unit invoke(Boolean obj) {
            setButtonsEnabled(obj);
            return Unit.INSTANCE;
        }
    }

    /**
     * An inner class, so submit reads the fragment's signatureData at the time it runs rather than
     * when the action was created.
     */
    public final class SubmitSignatureAction extends Lambda<Unit> implements Function0<Unit> {
        public SubmitSignatureAction() {
            super(0);
        }

        public final void submit() {
            Tracker.Event.CardErased cardErased = SignatureFragment.this.signatureData;
            if (cardErased != null) {
                SdkContext.Companion.getSdk().getEventSink().track(cardErased);
            }
        }

        @Override
        public Unit invoke() {
            submit();
            return Unit.INSTANCE;
        }
    }
}
