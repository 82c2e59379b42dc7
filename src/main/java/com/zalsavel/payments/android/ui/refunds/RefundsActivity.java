/*
 * Shows a refund confirmation screen for a card payment passed in the launching Intent, and
 * reports the outcome back as an activity result. onCreate reads three extras: the RefundRequest,
 * an optional tax amount and a receipt number. It binds the amount texts and detail rows, then
 * subscribes resultObserver to the RefundsStore state. onStart and onStop send Start and Stop
 * actions to the store. Each state drives the confirm button and the backPressEnabled flag, and a
 * failed or completed state stores a result payload and finishes the activity.
 */
package com.zalsavel.payments.android.ui.refunds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import kotlin.Lazy;

import presentation.RefundResult;
import presentation.RefundsStore;

import app.refunds.RefundsViewModel.Action;
import app.refunds.RefundsViewModel.State;

import resources.ActivityLayouts;
import resources.CardSchemeConstants;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import java.text.DateFormat;
import java.util.Currency;
import java.util.Date;

import payment.transaction.RefundRequest;

import app.ui.util.CardSchemeMapper;
import app.ui.util.CurrencyFormatter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlin.text.StringsKt;

public final class RefundsActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Built in the constructor and first read by getViewModel in onCreate; later reads return the
     * same RefundsStore.
     */
    private final Lazy viewModel$delegate;
    /**
     * Registered in onCreate with this activity as the lifecycle owner, and passes each State to
     * handleState.
     */
    private final Observer<State> resultObserver;
    /**
     * Starts false, so back presses are ignored until the first state arrives; after that
     * handleState keeps it false only while a refund is running.
     */
    private boolean backPressEnabled;
    /**
     * These views are looked up in onCreate after setContentView. The null check before each use
     * throws if a field is read before that.
     */
    private Button confirmRefundButton;
    private Toolbar toolbar;
    private TextView amountTextView;
    private TextView amountDescTextView;
    private TextView taxAmountTextView;
    private TextView taxDescTextView;
    private View dateInfoContainer;
    private View cardInfoContainer;
    private View receiptInfoContainer;

    @Override
    public void onBackPressed() {
        // When false the press is swallowed; the toolbar arrow also calls this method, so it
        // follows the same rule.
        if (this.backPressEnabled) {
            super.onBackPressed();
        }

    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A boolean resource decides, per configuration, whether the screen requests a fixed
        // orientation.
        boolean lockPortrait = this.getResources().getBoolean(LayoutIds.lockPortrait);
        if (lockPortrait) {
            this.setRequestedOrientation(1);
        }

        // Set before any binding or state handling, so closing the screen before a terminal state
        // still returns a RefundResult.Pending payload to the caller.
        this.setResultPayload(new RefundResult.Pending());
        this.setContentView(ActivityLayouts.refundsLayout);
        this.taxDescTextView = (TextView)this.findViewById(ViewIds.taxDesc);
        this.taxAmountTextView = (TextView)this.findViewById(ViewIds.taxAmount);
        this.amountTextView = (TextView)this.findViewById(ViewIds.amount);
        this.amountDescTextView = (TextView)this.findViewById(ViewIds.amountDesc);
        this.confirmRefundButton = (Button)this.findViewById(ViewIds.confirmRefundButton);
        this.dateInfoContainer = this.findViewById(ViewIds.dateInfoContainer);
        this.cardInfoContainer = this.findViewById(ViewIds.cardInfoContainer);
        this.receiptInfoContainer = this.findViewById(ViewIds.receiptInfoContainer);
        this.toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
        // readCardPayment throws IllegalArgumentException when the CardPayment extra is missing,
        // so the screen cannot open without it. The refund amount is shown against the original
        // payment amount taken from its reference.
        RefundRequest cardPayment = this.readCardPayment();
        this.bindAmounts(cardPayment.getReference().getCurrency(), cardPayment.getAmount(), cardPayment.getReference().getAmount(), this.readTaxAmount());
        cardPayment = this.readCardPayment();
        // Each detail row hides itself when its value (timestamp, last digits or receipt number)
        // is null.
        this.bindDetails(cardPayment.getReference().getTimestamp(), cardPayment.getReference().getCardLastDigits(), cardPayment.getReference().getCardBrand(), this.readReceiptNumber());
        Button button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        }

        // Kept disabled until the store reports AwaitingConfirmationState, so a tap cannot confirm
        // before the refund flow has started.
        button.setEnabled(false);
        button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        }

        button.setOnClickListener(v -> {
            onConfirmClicked(this, v);
        });
        Toolbar toolbarView = this.toolbar;
        if (toolbarView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        toolbarView.setNavigationOnClickListener(v -> {
            onNavigationClicked(this, v);
        });
        // The activity is the lifecycle owner here, so the observation ends with the activity.
        this.getViewModel().getState().observe(this, this.resultObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every onStart, including a return from the background, with the card payment
        // read again from the Intent.
        this.getViewModel().handle(new Action.Start(this.readCardPayment()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with Start, so the store hears about each time the activity stops.
        this.getViewModel().handle(Action.Stop.INSTANCE);
    }

    /**
     * Fills one detail row and makes it visible. With a null smallIcon, the small image and its
     * description are cleared and the view is set to GONE, as for the date and receipt rows. The
     * card row passes the brand icon with the brand name as its description.
     */
    private final void bindInfoRow(View $this$bindInfoRow, Drawable bigIcon, DrawableWithDescription smallIcon, String label, String value) {
        View iconSmallView = $this$bindInfoRow.findViewById(ViewIds.iconSmall);
        View iconBigView = $this$bindInfoRow.findViewById(ViewIds.iconBig);
        View labelView = $this$bindInfoRow.findViewById(ViewIds.label);
        View valueView = $this$bindInfoRow.findViewById(ViewIds.value);
        $this$bindInfoRow.setVisibility(View.VISIBLE);
        ((TextView)labelView).setText(label);
        ((TextView)valueView).setText(value);
        ((ImageView)iconBigView).setImageDrawable(bigIcon);
        ((ImageView)iconSmallView).setImageDrawable(smallIcon == null ? null : smallIcon.getIcon());
        ((ImageView)iconSmallView).setContentDescription(smallIcon == null ? null : smallIcon.getContentDescription());
        ((ImageView)iconSmallView).setVisibility(smallIcon == null ? View.GONE : View.VISIBLE);
    }

    private final String readReceiptNumber() {
        // Returns null when the extra is absent or was stored as a non-String value;
        // readReceiptNumberInt relies on that to fall back to the int form.
        return this.getIntent().getStringExtra("RefundsActivity::Request::ReceiptNumber");
    }

    private final RefundRequest readCardPayment() {
        RefundRequest cardPayment = (RefundRequest)this.getIntent().getParcelableExtra("RefundsActivity::Request::CardPayment");
        if (cardPayment == null) {
            throw new IllegalArgumentException("Card payment must be specified");
        } else {
            return cardPayment;
        }
    }

    private final Long readTaxAmount() {
        // -1 marks a missing extra, so every other value, 0 included, produces a visible tax line.
        Long tax = this.getIntent().getLongExtra("RefundsActivity::Request::TaxAmount", -1L);
        return tax != -1 ? tax : null;
    }

    /**
     * Prefers the String form of the extra: "42" gives 42, while "A-12" gives null without trying
     * the int form. Only when no String is stored under the key is it read as an int, with
     * Integer.MIN_VALUE as the absent marker.
     */
    private final Integer readReceiptNumberInt() {
        String receiptText = this.readReceiptNumber();
        if (receiptText != null) {
            return StringsKt.toIntOrNull(receiptText);
        }
        Integer receiptId = this.getIntent().getIntExtra("RefundsActivity::Request::ReceiptNumber", Integer.MIN_VALUE);
        return receiptId != Integer.MIN_VALUE ? receiptId : null;
    }

    private final RefundsStore getViewModel() {
        return (RefundsStore)this.viewModel$delegate.getValue();
    }

    /**
     * Maps each state to one UI step; any other State type changes only the back-press flag.
     */
    private static final void handleState(RefundsActivity activity, State state) {
        if (state instanceof State.AwaitingConfirmationState) {
            activity.enableConfirm();
        } else if (state instanceof State.RefundingState) {
            activity.disableConfirm();
        } else if (state instanceof State.FailedState) {
            activity.onRefundFailed((State.FailedState)state);
        } else if (state instanceof State.CompletedState) {
            activity.onRefundSucceeded((State.CompletedState)state);
        }

        // Back navigation is blocked while a refund is in progress
        activity.backPressEnabled = !(state instanceof State.RefundingState);
    }

    private final void onRefundSucceeded(State.CompletedState state) {
        // Replaces the Pending payload set in onCreate before finishing, so the caller receives
        // the completed result.
        this.setResultPayload(new RefundResult.Succeeded(state.getResult()));
        this.finish();
    }

    /**
     * Only reachable while enableConfirm has left the button enabled, that is, in
     * AwaitingConfirmationState.
     */
    private static final void onConfirmClicked(RefundsActivity activity, View it) {
        // The receipt number is converted to an int here and is null when the extra is absent or
        // not a number.
        activity.getViewModel().handle(new Action.Confirm(activity, activity.readReceiptNumberInt()));
    }

    private static final void onNavigationClicked(RefundsActivity activity, View it) {
        activity.onBackPressed();
    }

    private final void onRefundFailed(State.FailedState state) {
        // The error from the state is wrapped as the payload, replacing Pending, before the
        // activity closes.
        this.setResultPayload(new RefundResult.Failed(state.getError()));
        this.finish();
    }

    /**
     * Changes the label as well as disabling the button, so the in-progress text shows while
     * RefundingState holds.
     */
    private final void disableConfirm() {
        TextView button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        }

        button.setText(StringIds.confirmDisabledText);
        button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        }

        button.setEnabled(false);
    }

    /**
     * Restores the confirm label and re-enables the button when the store is waiting for
     * confirmation.
     */
    private final void enableConfirm() {
        TextView button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        }

        button.setText(StringIds.confirmEnabledText);
        button = this.confirmRefundButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmRefundButton");
        }

        button.setEnabled(true);
    }

    /**
     * Each of the three rows is shown only when its source value is non-null and is otherwise set
     * to GONE; an empty string still counts as present.
     */
    private final void bindDetails(Date sourceTimestamp, String sourceCardA4, String sourceBrand, String sourceReceiptId) {
        View container;
        Drawable icon;
        DateFormat dateFormat;
        String label;
        if (sourceTimestamp != null) {
            dateFormat = DateFormat.getDateTimeInstance(1, 3);
            icon = VectorDrawableCompat.create(this.getResources(), CardSchemeConstants.dateIcon, this.getTheme());
            label = this.getString(StringIds.dateLabel);
            String formattedDate = dateFormat.format(sourceTimestamp);

            container = this.dateInfoContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dateInfoContainer");
            }

            this.bindInfoRow(container, icon, null, label, formattedDate);
        } else {
            container = this.dateInfoContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dateInfoContainer");
            }
            container.setVisibility(View.GONE);
        }

        if (sourceCardA4 != null) {
            Drawable drawable = VectorDrawableCompat.create(this.getResources(), CardSchemeConstants.cardIcon, this.getTheme());
            // The brand string serves twice: as the small icon's content description and as the
            // key CardSchemeMapper uses to pick the scheme drawable. The row itself depends only
            // on the last digits being present.
            DrawableWithDescription brandIcon = new DrawableWithDescription(sourceBrand, VectorDrawableCompat.create(this.getResources(), CardSchemeMapper.toCardScheme(sourceBrand), this.getTheme()));
            label = this.getString(StringIds.cardLabel);
            // For example, last digits "4242" display as "•••• 4242".
            String cardLabel = Intrinsics.stringPlus("•••• ", sourceCardA4);

            container = this.cardInfoContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardInfoContainer");
            }

            this.bindInfoRow(container, drawable, brandIcon, label, cardLabel);
        } else {
            container = this.cardInfoContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardInfoContainer");
            }
            container.setVisibility(View.GONE);
        }

        if (sourceReceiptId != null) {
            icon = VectorDrawableCompat.create(this.getResources(), CardSchemeConstants.receiptIcon, this.getTheme());
            label = this.getString(StringIds.receiptLabel);

            container = this.receiptInfoContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("receiptInfoContainer");
            }
            // The receipt text is shown exactly as passed, whereas readReceiptNumberInt parses it
            // for the Confirm action.
            this.bindInfoRow(container, icon, null, label, sourceReceiptId);
        } else {
            container = this.receiptInfoContainer;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("receiptInfoContainer");
            }
            container.setVisibility(View.GONE);
        }

    }

    private final void bindAmounts(Currency sourceCurrency, long sourceAmount, long sourceCardPaymentAmount, Long sourceTax) {
        // Both amounts use the refund's reference currency, so the refund and the full payment
        // always render in the same currency.
        CharSequence amountText = CurrencyFormatter.formatAmount(sourceCurrency, sourceAmount);
        CharSequence fullAmountText = CurrencyFormatter.formatAmount(sourceCurrency, sourceCardPaymentAmount);
        TextView textView = this.amountTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("amountTextView");
        }

        textView.setText(amountText);
        textView = this.amountDescTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("amountDescTextView");
        }

        // The two %@ placeholders are replaced in order, first with the refund amount and then
        // with the full payment amount. Each value is wrapped in <b> so fromHtml renders it bold.
        // A placeholder missing from the string leaves the text unchanged for that value.
        textView.setText(HtmlCompat.fromHtml(StringsKt.replaceFirst(StringsKt.replaceFirst(this.getString(StringIds.amountDescFormat), "%@", "<b>" +
                amountText + "</b>", false), "%@", "<b>" + fullAmountText + "</b>", false
                ), 63));
        // The tax amount and its description share one visibility. Both branches leave
        // taxDescTextView in textView, so the final setVisibility applies to it.
        int taxVisibility;
        if (sourceTax != null) {
            textView = this.taxAmountTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxAmountTextView");
            }

            textView.setText(CurrencyFormatter.formatAmount(sourceCurrency, sourceTax.longValue()));
            textView = this.taxAmountTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxAmountTextView");
            }

            textView.setVisibility(View.VISIBLE);
            textView = this.taxDescTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxDescTextView");
            }
            taxVisibility = View.VISIBLE;
        } else {
            textView = this.taxAmountTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxAmountTextView");
            }

            textView.setVisibility(View.GONE);
            textView = this.taxDescTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("taxDescTextView");
            }
            taxVisibility = View.GONE;
        }
        textView.setVisibility(taxVisibility);
    }

    private final void setResultPayload(RefundResult payload) {
        Intent resultIntent = new Intent();
        // Echoes all original request extras, so the caller can match the result to the request
        // that produced it.
        resultIntent.putExtra("RefundsActivity::Result::Request", this.getIntent().getExtras());
        resultIntent.putExtra("RefundsActivity::Result::Payload", payload);
        // RESULT_OK for every outcome; success, failure or pending is carried in the payload.
        this.setResult(RESULT_OK, resultIntent);
    }

    /**
     * Only wires the store and factory providers; ViewModelLazy calls them when getViewModel first
     * reads the delegate, not during construction.
     */
    public RefundsActivity() {
        viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(RefundsStore.class),
                new ViewModelStoreProvider(this),
                new ViewModelFactoryProvider(this));
        // Created once per activity instance, so onCreate registers this same observer reference.
        this.resultObserver = (state) -> {
            handleState(this, state);
        };
    }

    /**
     * Pairs a drawable with the text read out for it; equality and the hash combine both fields,
     * and either may be null.
     */
    public static final class DrawableWithDescription {

        private final String contentDescription;
        private final Drawable getIcon;

        public DrawableWithDescription(String contentDescription, Drawable getIcon) {
            this.contentDescription = contentDescription;
            this.getIcon = getIcon;
        }

        public final String getContentDescription() {
            return this.contentDescription;
        }

        public final Drawable getIcon() {
            return this.getIcon;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof DrawableWithDescription)) {
                return false;
            } else {
                DrawableWithDescription that = (DrawableWithDescription)other;

                if (!Intrinsics.areEqual(this.contentDescription, that.contentDescription)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getIcon, that.getIcon)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            int iconHash = 0;
            String description = this.contentDescription;
            // With a description hash h and an icon hash i the result is 31*h + i; a null field
            // contributes 0.
            int descriptionHash = (description == null ? 0 : description.hashCode()) * 31;
            Drawable icon = this.getIcon;

            if (icon != null) {
                iconHash = icon.hashCode();
            }

            return descriptionHash + iconHash;
        }

        @Override
        public String toString() {
            return "DrawableWithDescription(contentDescription=" + this.contentDescription + ", icon=" + this.getIcon + ")";
        }
    }

    /**
     * Has no members; the public constructor taking a marker only delegates to the private one and
     * is used to create the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
