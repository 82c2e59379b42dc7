/*
 * Shows a card reader's update screen: a reader image, a progress bar with its text, a status line
 * and optional alternate-payment controls. It is driven by reader states from the activity-scoped
 * ReaderViewModel it shares with its base class. onViewCreated binds the views, reads from the
 * activity's intent whether alternate payments are offered, and registers an observer beside the
 * base one. handleState sends updating, rebooting and failed-update states to methods that rewrite
 * the same views: the first updating state after each view creation gets a full setup, and later
 * ones change mainly the progress. Both buttons send a cancel event through the base handleAction.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.layoutspec.SpecFactory;
import app.payment.flow.PaymentFlowEvents;
import app.settings2.AccessibilityHelper;

import kotlin.Lazy;

import resources.Colors;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class CardReaderFragment2 extends BasePaymentFragment {
    public static final Creator Companion = new Creator(null);
    /**
     * View references stay null until onViewCreated assigns them; each use checks first and throws
     * UninitializedPropertyAccessException naming the field, so no state method may run before the
     * view exists.
     */
    private ImageView readerImage;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView titleText;
    private TextView statusText;
    private View alternatePaymentsButton;
    private View alternatePaymentsLabel;
    /**
     * Last count at which updateProgress refreshed the whole view; it starts at 0 and is not reset
     * when the view is recreated.
     */
    private int lastReportedProgress;
    /**
     * Read from the activity intent in onViewCreated, defaulting to false; decides whether the
     * state methods make the alternate-payment button and label VISIBLE or GONE.
     */
    private boolean hasAlternatePaymentMethods;
    /**
     * A separate delegate from the base class's, but it looks up the same ReaderViewModel class in
     * the activity's store, so both resolve to one instance.
     */
    private final Lazy viewModelDelegate;
    /**
     * True until the first Progress state arrives for the current view. It is set again in
     * onViewCreated, and Indeterminate or Pending states never clear it.
     */
    private boolean firstEmission;
    /**
     * Registered in onViewCreated in addition to the base class's observer, so each reader state
     * reaches both; this one acts only on the three update-related state types.
     */
    private final Observer<PaymentFlowEvents.PaymentFlowState> stateObserver;

    public CardReaderFragment2() {
        final class ActivityProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            public ActivityProvider() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                return CardReaderFragment2.this.requireActivity();
            }
        }

        // Supplies the hosting activity to ViewModelStoreProvider, so the view model lookup
        // happens in the activity's store.
        ActivityProvider activityProvider = new ActivityProvider();
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ReaderViewModel.class), new CardReaderFragment2.ViewModelStoreProvider(activityProvider), this::getDefaultViewModelCreationExtras, null);
        // Starting value for the first view; onViewCreated sets it again for every view it binds.
        this.firstEmission = true;
        CardReaderFragment2 fragment = this;
        this.stateObserver = (state) -> {
            handleState(fragment, state);
        };
    }

    /**
     * Shows a rebooting reader: the image comes from the spec selected by the status's model and
     * connection, the bar spins at 0 with the indeterminate tint, the progress text is hidden but
     * keeps its space (4 is INVISIBLE), and the status line shows the indeterminate text and
     * colour.
     */
    private final void showIndeterminateState(PaymentFlowEvents.PaymentFlowState.ReaderRebootingState state) {
        ImageView readerImage = this.readerImage;
        View view;
        if(readerImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            readerImage = null;
        }

        // The value getHeight returns on the selected spec is used as the drawable resource id.
        readerImage.setImageResource(SpecFactory.selectSpec(state.getStatus().getModel(), state.getStatus().getConnection()).getHeight());
        ProgressBar progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setIndeterminate(true);
        progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setProgress(0);
        progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        // The indeterminate tint sets this display apart from the progress tint that every other
        // state in this class uses.
        this.tintProgressBar(progressBar, resources.Colors.indeterminateTint);
        TextView progressText = this.progressText;
        if(progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            progressText = null;
        }

        progressText.setVisibility(4);
        TextView statusText = this.statusText;
        if(statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            statusText = null;
        }

        statusText.setText(resources.Strings.indeterminateStatus);
        statusText = this.statusText;
        if(statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            statusText = null;
        }

        statusText.setTextColor(ContextCompat.getColor(this.requireContext(), resources.Colors.indeterminateStatusText));
        int visibility;
        View alternatePaymentsLabel;
        // 0 is VISIBLE and 8 is GONE; both branches give the button and the label the same
        // visibility.
        if(this.hasAlternatePaymentMethods) {
            alternatePaymentsLabel = this.alternatePaymentsButton;
            if(alternatePaymentsLabel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                alternatePaymentsLabel = null;
            }

            alternatePaymentsLabel.setVisibility(0);
            view = this.alternatePaymentsLabel;
            if(view != null) {
                alternatePaymentsLabel = view;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                alternatePaymentsLabel = view;
            }

            visibility = 0;
            alternatePaymentsLabel.setVisibility(visibility);
        } else {
            alternatePaymentsLabel = this.alternatePaymentsButton;
            if(alternatePaymentsLabel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                alternatePaymentsLabel = null;
            }

            visibility = 8;
            alternatePaymentsLabel.setVisibility(8);
            view = this.alternatePaymentsLabel;
            if(view != null) {
                alternatePaymentsLabel = view;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                alternatePaymentsLabel = view;
            }

            alternatePaymentsLabel.setVisibility(8);
        }

    }

    /**
     * Called for each updating state after the first one of a view. The bar and its text follow
     * every count, while the image, tint, status, alternate controls and announcement are
     * refreshed only through the check below.
     */
    private final void updateProgress(PaymentFlowEvents.PaymentFlowState.ReaderUpdatingState progress) {
        ProgressBar progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setProgress(progress.getCount());
        TextView progressText = this.progressText;
        if(progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            progressText = null;
        }

        // getString fills the count into the progress format resource.
        progressText.setText(getString(Strings.progressFormat, progress.getCount()));
        // The rest of the view and the announcement are refreshed only on each new multiple of five
        if(progress.getCount() % 5 == 0 && progress.getCount() != this.lastReportedProgress && progress.getCount() != 0) {
            // Example: counts 3, 5, 5, 7, 10 cause a full refresh at 5 and at 10 only; 3 and 7 are
            // not multiples of five and the second 5 equals lastReportedProgress.
            this.lastReportedProgress = progress.getCount();
            ImageView readerImage = this.readerImage;
            if(readerImage == null) {
                Intrinsics.throwUninitializedPropertyAccessException("readerImage");
                readerImage = null;
            }

            readerImage.setImageResource(SpecFactory.selectSpec(progress.getStatus().getModel(), progress.getStatus().getConnection()).getHeight());
            progressBar = this.progressBar;
            if(progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                progressBar = null;
            }

            // Clears the spinning mode that a rebooting or failed-update state may have left on
            // the bar.
            progressBar.setIndeterminate(false);
            progressBar = this.progressBar;
            if(progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                progressBar = null;
            }

            this.tintProgressBar(progressBar, Colors.progressTint);
            progressText = this.progressText;
            if(progressText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressText");
                progressText = null;
            }

            progressText.setVisibility(0);
            TextView statusText = this.statusText;
            if(statusText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                statusText = null;
            }

            statusText.setText(Strings.progressStatus);
            statusText = this.statusText;
            if(statusText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                statusText = null;
            }

            statusText.setTextColor(ContextCompat.getColor(this.requireContext(), Colors.statusText));
            View view;
            if(this.hasAlternatePaymentMethods) {
                view = this.alternatePaymentsButton;
                if(view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                    view = null;
                }

                view.setVisibility(0);
                view = this.alternatePaymentsLabel;
                if(view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                    view = null;
                }

                view.setVisibility(0);
            } else {
                view = this.alternatePaymentsButton;
                if(view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                    view = null;
                }

                view.setVisibility(8);
                view = this.alternatePaymentsLabel;
                if(view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                    view = null;
                }

                view.setVisibility(8);
            }

            // Announces the same formatted progress text through the accessibility manager, so
            // spoken updates come only at these refresh steps.
            AccessibilityHelper.announce(AccessibilityHelper.getAccessibilityManager(this.requireContext()), getString(Strings.progressFormat, progress.getCount()));
        }

    }

    /**
     * Shown for a failed-update state. It matches the rebooting display except that the model and
     * connection come from getFlowStep, the bar keeps the progress tint, and the status shows the
     * pending text in the normal status colour.
     */
    private final void showPendingState(PaymentFlowEvents.PaymentFlowState.UpdateFailed pending) {
        ImageView readerImage = this.readerImage;
        View view;
        if(readerImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            readerImage = null;
        }

        readerImage.setImageResource(SpecFactory.selectSpec(pending.getFlowStep().getModel(), pending.getFlowStep().getConnection()).getHeight());
        ProgressBar progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setIndeterminate(true);
        progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setProgress(0);
        progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        this.tintProgressBar(progressBar, Colors.progressTint);
        TextView progressText = this.progressText;
        if(progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            progressText = null;
        }

        progressText.setVisibility(4);
        TextView statusText = this.statusText;
        if(statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            statusText = null;
        }

        statusText.setText(Strings.pendingStatus);
        statusText = this.statusText;
        if(statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            statusText = null;
        }

        statusText.setTextColor(ContextCompat.getColor(this.requireContext(), Colors.statusText));
        int visibility;
        View alternatePaymentsLabel;
        if(this.hasAlternatePaymentMethods) {
            view = this.alternatePaymentsButton;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                view = null;
            }

            view.setVisibility(0);
            alternatePaymentsLabel = this.alternatePaymentsLabel;
            if(alternatePaymentsLabel != null) {
                view = alternatePaymentsLabel;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                view = alternatePaymentsLabel;
            }

            visibility = 0;
            view.setVisibility(visibility);
        } else {
            view = this.alternatePaymentsButton;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                view = null;
            }

            visibility = 8;
            view.setVisibility(8);
            alternatePaymentsLabel = this.alternatePaymentsLabel;
            if(alternatePaymentsLabel != null) {
                view = alternatePaymentsLabel;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                view = alternatePaymentsLabel;
            }

            view.setVisibility(8);
        }

    }

    /**
     * Full setup for the first updating state of a view: bar, text, image, determinate mode, tint,
     * status and alternate controls are all set whatever the count, and then accessibility focus
     * moves to the title. lastReportedProgress is left as it is, so if the next count is the same
     * nonzero multiple of five, updateProgress still does a full refresh for it.
     */
    private final void showInitialProgress(PaymentFlowEvents.PaymentFlowState.ReaderUpdatingState progress) {
        ProgressBar progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setProgress(progress.getCount());
        TextView progressText = this.progressText;
        if(progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            progressText = null;
        }

        progressText.setText(getString(Strings.progressFormat, progress.getCount()));
        ImageView readerImage = this.readerImage;
        if(readerImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            readerImage = null;
        }

        readerImage.setImageResource(SpecFactory.selectSpec(progress.getStatus().getModel(), progress.getStatus().getConnection()).getHeight());
        progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        progressBar.setIndeterminate(false);
        progressBar = this.progressBar;
        if(progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }

        this.tintProgressBar(progressBar, Colors.progressTint);
        progressText = this.progressText;
        if(progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            progressText = null;
        }

        progressText.setVisibility(0);
        TextView statusText = this.statusText;
        if(statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            statusText = null;
        }

        statusText.setText(Strings.progressStatus);
        statusText = this.statusText;
        if(statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            statusText = null;
        }

        statusText.setTextColor(ContextCompat.getColor(this.requireContext(), Colors.statusText));
        View view;
        if(this.hasAlternatePaymentMethods) {
            view = this.alternatePaymentsButton;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                view = null;
            }

            view.setVisibility(0);
            view = this.alternatePaymentsLabel;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                view = null;
            }

            view.setVisibility(0);
        } else {
            view = this.alternatePaymentsButton;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsButton");
                view = null;
            }

            view.setVisibility(8);
            view = this.alternatePaymentsLabel;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alternatePaymentsLabel");
                view = null;
            }

            view.setVisibility(8);
        }

        view = this.titleText;
        if(view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
            view = null;
        }

        // 64 is the platform's ACTION_ACCESSIBILITY_FOCUS, which moves a screen reader's focus to
        // the title; the event type 4 sent next is TYPE_VIEW_SELECTED.
        view.performAccessibilityAction(64, null);
        view = this.titleText;
        if(view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
            view = null;
        }

        view.sendAccessibilityEvent(4);
    }

    /**
     * Sends a cancel event, which the base handleAction turns into the view model's OpenAction
     * rather than dispatching it.
     */
    private static final void onAlternatePaymentClick(CardReaderFragment2 fragment, View view) {
        fragment.handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    /**
     * The retry button takes the same path as the alternate-payment button.
     */
    private static final void onRetryClick(CardReaderFragment2 fragment, View view) {
        fragment.handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    /**
     * Tints both the determinate and the indeterminate drawable, since the same bar switches
     * between the two modes from one state to the next.
     */
    private final void tintProgressBar(ProgressBar bar, int colorRes) {
        // The applied colour is remembered in a view tag so the drawables are only tinted when it changes
        if(!Intrinsics.areEqual(bar.getTag(ViewIds.progressTintTag), colorRes)) {
            int color = ContextCompat.getColor(bar.getContext(), colorRes);
            Drawable progressDrawable = DrawableCompat.wrap(bar.getProgressDrawable());
            Drawable indeterminateDrawable = DrawableCompat.wrap(bar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, color);
            DrawableCompat.setTint(indeterminateDrawable, color);
            // Stored boxed so the areEqual check above compares it by value with the next int
            // argument. A bar with no tag is always tinted, and calling this twice with
            // progressTint tints only once.
            bar.setTag(ViewIds.progressTintTag, Integer.valueOf(colorRes));
        }
    }

    /**
     * Progress goes to showInitialProgress once per view, then to updateProgress. Other state types need
     * nothing here because BasePaymentFragment's observer dispatches them.
     */
    private static final void handleState(CardReaderFragment2 fragment, PaymentFlowEvents.PaymentFlowState state) {
        if(state instanceof PaymentFlowEvents.PaymentFlowState.ReaderUpdatingState) {
            if(fragment.firstEmission) {
                // Cleared before the full setup runs, so every later updating state for this view
                // goes to updateProgress.
                fragment.firstEmission = false;
                fragment.showInitialProgress((PaymentFlowEvents.PaymentFlowState.ReaderUpdatingState)state);
            } else {
                fragment.updateProgress((PaymentFlowEvents.PaymentFlowState.ReaderUpdatingState)state);
            }
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.ReaderRebootingState) {
            fragment.showIndeterminateState((PaymentFlowEvents.PaymentFlowState.ReaderRebootingState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.UpdateFailed) {
            fragment.showPendingState((PaymentFlowEvents.PaymentFlowState.UpdateFailed)state);
        }

    }

    /**
     * The first call resolves the lazy delegate and needs an attached activity; in this class that
     * first happens in onViewCreated.
     */
    private final ReaderViewModel getViewModel() {
        return (ReaderViewModel)this.viewModelDelegate.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(Layouts.fragmentCardReader, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedBundle) {
        super.onViewCreated(view, savedBundle);
        // A missing id leaves the field null, which the checks in the state methods then report by
        // field name.
        this.readerImage = (ImageView)view.findViewById(ViewIds.readerImage);
        this.progressBar = (ProgressBar)view.findViewById(ViewIds.progressBar);
        this.progressText = (TextView)view.findViewById(ViewIds.progressText);
        this.titleText = (TextView)view.findViewById(ViewIds.titleText);
        this.statusText = (TextView)view.findViewById(ViewIds.statusText);
        this.alternatePaymentsLabel = view.findViewById(ViewIds.alternatePaymentsLabel);
        View alternateButton = view.findViewById(ViewIds.alternatePaymentsButton);
        CardReaderFragment2 fragment = this;
        alternateButton.setOnClickListener((event) -> {
            CardReaderFragment2.onAlternatePaymentClick(fragment, event);
        });
        this.alternatePaymentsButton = alternateButton;
        View retryButton = view.findViewById(ViewIds.retryButton);
        retryButton.setOnClickListener((event) -> {
            CardReaderFragment2.onRetryClick(fragment, event);
        });
        // Read before observing so that the first state delivered already knows whether to show
        // the alternate-payment controls; an intent without the extra counts as false.
        this.hasAlternatePaymentMethods = this.requireActivity().getIntent().getBooleanExtra("CardPaymentActivity::Request::HasAlternatePaymentMethods", false);
        // Reset for this view, so a view recreated from the back stack gets the full initial setup
        // again.
        this.firstEmission = true;
        // Observing with the view lifecycle owner limits delivery to this view's lifetime;
        // super.onViewCreated has already registered the base observer on the same view model's
        // reader state.
        this.getViewModel().getReaderState().observe(this.getViewLifecycleOwner(), this.stateObserver);
        // Releases the enter transition postponed in onCreate now that the views are bound and
        // observed.
        this.startPostponedEnterTransition();
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // The one-second timeout starts the transition even if startPostponedEnterTransition is
        // never reached.
        this.postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    /**
     * Returns the activity's ViewModelStore for the lazy lookup, throwing if that store is null.
     */
    private static final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 activityProvider;

        public ViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.activityProvider = ownerProducer;
        }

        @Override
        public final ViewModelStore invoke() {
            ViewModelStore store = ((ViewModelStoreOwner)this.activityProvider.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(store, "ownerProducer().viewModelStore");
            return store;
        }
    }

    /**
     * Factory exposed as the static Companion. Each invoke builds a new fragment with no
     * arguments, so its getPreviousBackground returns -1 unless arguments are set later.
     */
    public static final class Creator implements Function0<CardReaderFragment2> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public CardReaderFragment2 invoke() {
            return new CardReaderFragment2();
        }
    }
}
