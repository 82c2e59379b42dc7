/*
 * Shows the failure screen for a payment reader error. onCreate holds back the enter transition
 * for at most one second. onViewCreated binds the title, message, gradient and icon views and
 * makes the close button finish the host activity. showReaderFailedState then fills those views
 * from the state's error and releases the transition. The view fields stay null until
 * onViewCreated has run, so showReaderFailedState depends on it having run first. Factory, exposed
 * as Companion, creates new instances as a no-argument function.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.payment.PaymentError;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.ui.util.CurrencyFormatter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import resources.CardSchemeConstants;
import resources.LayoutIds;
import resources.ViewIds;

import java.util.concurrent.TimeUnit;

public final class ErrorFragment extends BasePaymentFragment {
    public static final Factory Companion = new Factory(null);
    private TextView errorTitle;
    private TextView errorMessage;
    private ImageView errorViewGradient;

    private ImageView errorIcon;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View var4 = inflater.inflate(LayoutIds.errorLayout, container, false);
        // The layout is inflated without attaching it to container; the returned view is what the
        // fragment manager adds.
        return var4;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.errorTitle = view.findViewById(ViewIds.errorTitle);
        this.errorMessage = view.findViewById(ViewIds.errorMessage);
        this.errorViewGradient = view.findViewById(ViewIds.errorViewGradient);
        this.errorIcon = view.findViewById(ViewIds.errorIcon);
        Button closeButton = view.findViewById(ViewIds.errorCloseButton);
        // Closing ends the whole host activity, not just this fragment.
        closeButton.setOnClickListener(v -> {
            this.requireActivity().finish();
        });
    }

    @Override
    public void showReaderFailedState(@NonNull PaymentFlowState.ReaderFailed state) {
        String msgText;
        // Only InitializationFailed shows the gradient and the failed icon. Every other error
        // hides the gradient and uses the default icon, and both branches set both properties.
        if (state.getTerminalInfo() instanceof PaymentError.InitializationFailed) {
            this.errorViewGradient.setVisibility(View.VISIBLE);
            this.errorIcon.setImageResource(CardSchemeConstants.errorIconFailed);
        } else {
            this.errorViewGradient.setVisibility(View.GONE);
            this.errorIcon.setImageResource(CardSchemeConstants.errorIconDefault);
        }

        if (state.getTerminalInfo() instanceof PaymentError.BelowMinimum) {
            PaymentError.BelowMinimum currErr = (PaymentError.BelowMinimum)state.getTerminalInfo();
            String formattedAmount = CurrencyFormatter.formatAmount(currErr.getCurrency(), currErr.getAmount()).toString();
            // Every "%@" in the message, matched case-sensitively, is replaced by the formatted
            // minimum amount. For example, "Minimum is %@" with an amount formatted as X becomes
            // "Minimum is X".
            msgText = StringsKt.replace(state.getTerminalInfo().getMessage(), "%@", formattedAmount, false);
        } else {
            msgText = state.getTerminalInfo().getMessage();
        }

        this.errorTitle.setText(state.getTerminalInfo().getTitle());
        this.errorMessage.setText(msgText);
        // The transition postponed in onCreate starts only here, once title, message and icon are
        // set.
        super.startPostponedEnterTransition();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits for startPostponedEnterTransition in showReaderFailedState,
        // or one second at most if that call never comes.
        this.postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    public static final class Factory implements Function0<ErrorFragment> {
        private Factory() {
            super();
        }

        /**
         * The marker is ignored; Companion is created through this constructor with null.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        @Override
        public ErrorFragment invoke() {
            // Each call returns a new fragment with no arguments set.
            return new ErrorFragment();
        }
    }


}
