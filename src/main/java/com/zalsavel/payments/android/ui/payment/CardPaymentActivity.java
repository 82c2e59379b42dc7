/*
 * Runs a card payment as a screen driven by a ReaderViewModel. Builder packs the amount, the
 * reference, a feature bit mask and an alternate-methods flag into an Intent, and onStart reads
 * them back into a StartEvent. onStop sends a StopEvent. The view model's reader-state LiveData
 * feeds flowStateObserver, which maps each state to a fragment class with fragmentTargetFor and
 * swaps it in with showFragment, choosing transitions from the old and new classes. The view-state
 * LiveData shows a retry/close dialog, dismisses it, or finishes the activity. The reply is set to
 * Ignored in onCreate and overwritten when the flow completes or fails.
 */
package com.zalsavel.payments.android.ui.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import kotlin.Lazy;
import kotlin.Unit;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.PaymentSession;
import app.payment.flow.PaymentFlowEvents;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import kotlin.jvm.functions.Function0;
import resources.BoolIds;
import resources.IntegerIds;
import resources.LayoutIds;
import resources.StyleIds;
import resources.TransitionIds;
import resources.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.login.SdkContext;
import payment.tracking.Tracker;
import app.ui.BasePaymentFragment;
import app.ui.CardReaderFragment;
import app.ui.CardReaderFragment2;
import app.ui.DialogsKt;
import app.ui.ErrorFragment;
import app.ui.IconFragment;
import app.ui.Outcome;
import app.ui.OutcomeMapper;
import app.ui.PaymentProgressFragment;
import app.ui.PaymentReaderFragment;
import app.ui.PinEntryFragment;
import app.ui.PowerOnFragment;
import app.ui.ReaderSelectionFragment;
import app.ui.ReaderViewModel;
import app.ui.RequirementFragment;
import app.ui.SignatureFragment;
import app.ui.SummaryFragment;
import app.ui.TippingFragment;
import app.ui.util.DialogLifecycle;

/**
 * Payment activity.
 */
public class CardPaymentActivity extends AppCompatActivity {

    /**
     * Builder of intent which starts payment flow.
     */
    public static final class Builder {

        /**
         * A value of -1 marks the amount as unset. build rejects every negative value, so a built
         * Intent always carries an amount of zero or more.
         */
        private long amount = -1;

        /**
         * Used only as the source context of the Intent that build creates.
         */
        private final Context context;

        /**
         * Mandatory; build throws IllegalArgumentException while this is still null.
         */
        private PaymentExtras reference;

        /**
         * Written unchanged as a boolean extra, and false unless assigned.
         */
        private boolean hasAlternatePaymentMethods;

        /**
         * feature1 is off by default and adds bit value 1 to the mask; feature4 is on by default
         * and adds bit value 4.
         */
        private boolean feature1 = false;
        private boolean feature4 = true;

        /**
         * This is a boxed Boolean so that build can tell "never called" (null, which makes build
         * throw) from an explicit false.
         */
        private Boolean enableLogin;

        /**
         * Only the context is fixed at construction; every other value is set through the chained
         * setters and checked in build.
         */
        public Builder(@NonNull final Context context) {
            this.context = context;
        }

        /**
         * No check happens here; a negative amount is only rejected when build runs.
         */
        @NonNull
        public final Builder amount(long amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Checks happen in order: amount, then reference, then enableLogin, and the first failure
         * throws. Example: amount(500), reference(r) and enableLogin(true) with the default flags
         * give featureSet = 4 | 8 = 12; adding feature1(true) gives 13.
         */
        @NonNull
        public final Intent build() {

            // Zero passes this check; only amounts below zero are rejected.
            if (amount < 0) {
                throw new IllegalArgumentException("Invalid amount " + amount);
            }
            if (reference == null) {
                throw new IllegalArgumentException("Transaction reference must be specified");
            }
            if (enableLogin == null) {
                throw new IllegalArgumentException("Flag enableLogin must be set");
            }

            // The mask starts empty, and each enabled flag ORs in its own distinct bit, so the
            // order of these lines does not change the result.
            long featureSet = 0L;
            featureSet |= feature4 ? 0x0000_0000_0000_0004L : 0;
            featureSet |= feature1 ? 0x0000_0000_0000_0001L : 0;

            // enableLogin is known to be non-null here because of the earlier check; a true value
            // adds bit value 8.
            featureSet |= Boolean.TRUE.equals(enableLogin) ? 0x0000_0000_0000_0008L : 0;

            // The extras use the private key constants that getRequestAmount, getRequestReference
            // and getRequestFeatures read back in the activity.
            return new Intent(context, CardPaymentActivity.class)
                    .putExtra(REQUEST_EXTRA_AMOUNT, amount)
                    .putExtra(REQUEST_EXTRA_REFERENCE, reference)
                    .putExtra(REQUEST_EXTRA_FEATURES, featureSet)
                    .putExtra(
                            REQUEST_EXTRA_HAS_ALTERNATE_PAYMENT_METHODS,
                            hasAlternatePaymentMethods);

        }

        public final Builder feature4(final boolean flag) {
            this.feature4 = flag;
            return this;
        }

        /**
         * Calling this with either value satisfies build's requirement that the flag be set.
         */
        public final Builder enableLogin(final boolean flag) {
            this.enableLogin = flag;
            return this;
        }

        /**
         * Sets bit value 1 of the mask when true; the default is off.
         */
        @NonNull
        public final Builder feature1(final boolean flag) {
            this.feature1 = flag;
            return this;
        }

        /**
         * The reference is stored as given and put into the Intent as a Parcelable extra by build.
         */
        @NonNull
        public final Builder reference(@NonNull final PaymentExtras reference) {
            this.reference = reference;
            return this;
        }

    }

    /**
     * Fragment class and factory to show for a flow state.
     */
    public static final class FragmentTarget {

        /**
         * showFragment compares this class with the class currently shown to decide whether to
         * create and swap in a new fragment.
         */
        private final Class<? extends BasePaymentFragment> fragmentClass;

        /**
         * This is only ever invoked, never given a fragment, so treating a factory of a subtype as
         * a factory of BasePaymentFragment is sound.
         */
        private final Function0<BasePaymentFragment> factory;

        /**
         * The unchecked cast widens Function0<? extends BasePaymentFragment> to
         * Function0<BasePaymentFragment> so the getter can expose a single type.
         */
        @SuppressWarnings("unchecked")
        public FragmentTarget(
                @NonNull final Class<? extends BasePaymentFragment> fragmentClass,
                @NonNull final Function0<? extends BasePaymentFragment> factory) {

            this.fragmentClass = fragmentClass;
            this.factory = (Function0<BasePaymentFragment>) factory;

        }

        @NonNull
        public final Function0<BasePaymentFragment> getFactory() {
            return factory;
        }

        @NonNull
        public final Class<? extends BasePaymentFragment> getFragmentClass() {
            return fragmentClass;
        }

    }

    /**
     * Companion holds no state. Its public constructor takes a DefaultConstructorMarker, ignores
     * it and delegates to the private one, and this field passes null.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * The 'amount' argument extra in request.
     */
    static final private String REQUEST_EXTRA_AMOUNT = "CardPaymentActivity::Request::Amount";

    /**
     * The 'reference' argument extra in request.
     */
    static final private String REQUEST_EXTRA_REFERENCE = "CardPaymentActivity::Request::Reference";

    /**
     * The 'features' argument extra in request.
     */
    static final private String REQUEST_EXTRA_FEATURES = "CardPaymentActivity::Request::Features";

    /**
     * The 'hasAlternatePaymentMethods' argument extra in request
     */
    static final private String REQUEST_EXTRA_HAS_ALTERNATE_PAYMENT_METHODS = "CardPaymentActivity::Request::HasAlternatePaymentMethods";

    /**
     * The result payload extra in reply.
     */
    static final private String REPLY_EXTRA_RESULT = "CardPaymentActivity::Result::Payload";

    /**
     * The 'request' argument extra in reply.
     */
    static final private String REPLY_EXTRA_REQUEST = "CardPaymentActivity::Result::Request";

    /**
     * The dialog's negative callback calls this, and it forwards to the private onNegativeButton
     * of the given activity.
     */
    public static final void dispatchNegativeButton(@NonNull final CardPaymentActivity dialog) {
        dialog.onNegativeButton();
    }

    /**
     * The dialog's positive callback calls this, and it forwards to the private onPositiveButton,
     * which tracks a cancellation and then retries.
     */
    public static final void dispatchPositiveButton(@NonNull final CardPaymentActivity dialog) {
        dialog.onPositiveButton();
    }

    /**
     * Currently visible fragment destination class.
     */
    private Class<? extends BasePaymentFragment> currentFragmentClass;

    /**
     * Set each time a PinEntranceState arrives, using that state's session. It stays null until
     * then, so trackCancellation sends nothing before the first PIN entry.
     */
    @Nullable
    private Tracker.Event.PaymentCancelled paymentCancelled;

    /**
     * Dialog shown while the view state asks for it.
     */
    @Nullable
    private AlertDialog dialog;

    /**
     * Payment flow view model access.
     */
    private final Lazy viewModel = new ViewModelLazy<ReaderViewModel>(
            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ReaderViewModel.class),
            new ViewModelStoreProvider(this),
            new ViewModelFactoryProvider(this));

    /**
     * Payment flow state change observer.
     */
    private final Observer<PaymentFlowState> flowStateObserver = state -> {
        // Completed and ReaderFailed get their own handlers first. ReaderFailed still reaches
        // fragmentTargetFor through handleFailed when the user did not cancel, and every other
        // state goes straight to fragment selection.
        if (state instanceof PaymentFlowState.ReaderFailed) {
            handleFailed((PaymentFlowState.ReaderFailed) state);
        } else if (state instanceof PaymentFlowState.Completed) {
            handleCompleted((PaymentFlowState.Completed) state);
        } else {
            handleFlowState(state);
        }
    };

    /**
     * Payment flow view state observer.
     */
    private final Observer<ReaderViewModel.ReaderViewState> readerStateObserver = viewState -> {
        // There are three cases. HiddenState ends the activity, WrappedState shows the dialog, and
        // any other view state dismisses the dialog.
        if (viewState instanceof ReaderViewModel.ReaderViewState.HiddenState) {
            finish();
        } else if (viewState instanceof ReaderViewModel.ReaderViewState.WrappedState) {
            // The dialog is built only once and then reused, so repeated WrappedState emissions
            // show the same instance instead of stacking new dialogs.
            if (dialog == null) {
                dialog = DialogsKt.setupDialog(
                        new AlertDialog.Builder(this, StyleIds.dialogTheme),
                        () -> {
                            dispatchPositiveButton(this);
                            return Unit.INSTANCE;
                        },
                        () -> {
                            dispatchNegativeButton(this);
                            return Unit.INSTANCE;
                        }
                ).create();
            }
            if (dialog != null) {
                DialogLifecycle.showWithLifecycle(dialog, this);
            }
        } else {
            // Dismissing and then nulling the field means the next WrappedState builds a fresh
            // dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        }
    };

    public CardPaymentActivity() {
        super();
    }

    /**
     * @return the 'amount' argument from the intent extra
     */
    private final long getRequestAmount() {
        // The default of -1 matches the Builder's unset marker. Only exactly -1 counts as missing
        // here, and Builder cannot produce other negative values.
        final long amount = getIntent().getLongExtra(REQUEST_EXTRA_AMOUNT, -1);
        if (amount == -1) {
            throw new IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_AMOUNT is not provided");
        } else {
            return amount;
        }
    }

    /**
     * @return the 'features' argument from the intent extra
     */
    private final long getRequestFeatures() {
        // An Intent without this extra runs with an empty mask, meaning no feature bits are set.
        return getIntent().getLongExtra(REQUEST_EXTRA_FEATURES, 0L);
    }

    /**
     * @return the 'reference' argument from the intent extra
     */
    private final PaymentExtras getRequestReference() {
        // Reading the Parcelable relies on the extras class loader that onCreate sets before any
        // extra is read.
        final PaymentExtras reference = getIntent().getParcelableExtra(REQUEST_EXTRA_REFERENCE);
        if (reference == null) {
            throw new IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_REFERENCE is not provided");
        } else {
            return reference;
        }
    }

    /**
     * @return view model associated with this activity.
     */
    @NonNull
    private final ReaderViewModel getViewModel() {
        // The Lazy creates the ReaderViewModel on first access, from this activity's
        // ViewModelStore and default factory, and returns the same instance afterwards.
        return (ReaderViewModel) viewModel.getValue();
    }

    /**
     * The PIN-entry session is recorded before the fragment switch so a later positive dialog
     * button can report the cancellation. States that have no target leave the current fragment on
     * screen.
     */
    private void handleFlowState(@NonNull final PaymentFlowState state) {

        if (state instanceof PaymentFlowState.PinEntranceState) {
            paymentCancelled = new Tracker.Event.PaymentCancelled(((PaymentFlowState.PinEntranceState) state).getSession());
        }

        final FragmentTarget target = fragmentTargetFor(state);
        if (target != null) {
            showFragment(target.getFragmentClass(), target.getFactory());
        }
    }

    /**
     * Replaces the fragment in ViewIds.container. The transaction adds no back-stack entry, allows
     * reordering, and uses commitNow so the swap is finished before currentFragmentClass is
     * updated.
     */
    private final <T extends BasePaymentFragment> void showFragment(
            final @NonNull Class<? extends T> fragmentClass,
            @NonNull final Function0<? extends T> factory) {

        // The same fragment class never creates a new fragment. States that share a destination,
        // such as Scheduling, WaitingForReader and ConnectingToReaderState all mapping to PaymentReaderFragment, keep the
        // current instance. That fragment has to follow those state changes itself.
        if (currentFragmentClass != fragmentClass) {

            // The factory runs only when the destination class changes, so a repeated state with
            // the same class creates nothing.
            final T fragment = factory.invoke();

            // The fragment being replaced is read from the container. It only takes part in
            // transitions and state handover if it is a BasePaymentFragment.
            final Fragment currentFragment = getSupportFragmentManager().findFragmentById(ViewIds.container);

            final BasePaymentFragment currentPaymentFragment = (currentFragment instanceof BasePaymentFragment)
                    ? (BasePaymentFragment) currentFragment
                    : null;

            // With no previous class, which happens for the first fragment, createEnterTransition
            // returns the initial enter transition.
            final Transition enterTransition = createEnterTransition(currentFragmentClass, fragmentClass);
            // The first fragment has nothing leaving, so no exit transition is built for it.
            final Transition exitTransition = (currentFragmentClass != null)
                    ? createExitTransition(currentFragmentClass, fragmentClass)
                    : null;

            // The enter transition is delayed only when a payment fragment is actually leaving
            // with an exit transition, so the two animations are staggered by the integer resource
            // value.
            if (exitTransition != null && currentPaymentFragment != null) {
                final int transitionOrdering = getResources().getInteger(IntegerIds.transitionOrdering);
                enterTransition.setStartDelay(transitionOrdering);
            }

            // The transition has to be set before the transaction commits for it to apply to this
            // replace.
            fragment.setEnterTransition(enterTransition);

            /**
             * Initialize dismiss transition
             */
            if (currentPaymentFragment != null) {
                // The exit transition is set on the outgoing fragment, which can still receive it
                // because it has not been removed yet.
                currentPaymentFragment.setExitTransition(exitTransition);
            }

            /**
             * Share bundle with the new fragment
             */
            final Bundle bundle = new Bundle();
            if (currentPaymentFragment != null) {
                // The outgoing fragment writes into the bundle that becomes the new fragment's
                // arguments. The first fragment receives an empty bundle.
                currentPaymentFragment.saveBackground(bundle);
            }
            fragment.setArguments(bundle);

            // The outgoing fragment is notified before the replace transaction below runs.
            if (currentPaymentFragment != null) {
                currentPaymentFragment.onDetached();
            }

            /**
             * Dispatch transition
             */
            getSupportFragmentManager()
                    .beginTransaction()
                    .disallowAddToBackStack()
                    .setReorderingAllowed(true)
                    .replace(ViewIds.container, fragment)
                    .commitNow();

            /**
             * Remember the fragment now shown
             */
            currentFragmentClass = fragmentClass;

        }

    }

    /**
     * The NoticeOutcome is stored before finish so that the reply the caller receives carries the
     * completion.
     */
    private final void handleCompleted(@NonNull final PaymentFlowState.Completed state) {
        setResultPayload(new Outcome.NoticeOutcome(state.getCompletion()));
        finish();
    }

    /**
     * The failure outcome is stored even when the activity stays open, so a later finish (from
     * HiddenState, for example) returns the failure and not Ignored. A user cancel finishes at
     * once; any other failure shows ErrorFragment.
     */
    private final void handleFailed(@NonNull final PaymentFlowState.ReaderFailed state) {
        /**
         * Update return value
         */
        setResultPayload(OutcomeMapper.toOutcome(state.getTerminalInfo()));

        /**
         * If user explicitly cancels the transaction then final outcome is known straight away and the activity finishes.
         */
        if (state.getTerminalInfo() instanceof PaymentError.CanceledByUser) {
            finish();
        } else {
            handleFlowState(state);
        }

    }

    /**
     * Closing is delegated to the view model as a CloseAction; what happens next arrives through
     * the observed states.
     */
    private final void onNegativeButton() {
        getViewModel().handleAction(ReaderViewModel.ReaderAction.CloseAction.INSTANCE);
    }

    /**
     * The cancellation event is sent before RetryAction is dispatched. Because the stored event is
     * never cleared, each press sends it again.
     */
    private final void onPositiveButton() {
        trackCancellation();
        getViewModel().handleAction(ReaderViewModel.ReaderAction.RetryAction.INSTANCE);
    }

    /**
     * Each call replaces the previous result, so the last outcome set before finish wins. The
     * reply also carries a copy of all the request extras under REPLY_EXTRA_REQUEST.
     */
    private final void setResultPayload(@NonNull final Outcome outcome) {
        final Intent reply = new Intent();
        reply.putExtra(REPLY_EXTRA_REQUEST, getIntent().getExtras());
        reply.putExtra(REPLY_EXTRA_RESULT, outcome);

        // The result code is always OK. Callers tell outcomes apart only by the Outcome stored
        // under REPLY_EXTRA_RESULT.
        setResult(RESULT_OK, reply);

    }

    /**
     * Returns null when no PIN-entry session has been recorded. Otherwise it sends the stored
     * event to the SDK's event sink and returns Unit.INSTANCE.
     */
    private final Unit trackCancellation() {
        final Tracker.Event.PaymentCancelled tracker = paymentCancelled;
        if (tracker == null) {
            return null;
        }
        SdkContext.Companion.getSdk().getEventSink().track(tracker);
        return Unit.INSTANCE;
    }

    /**
     * super is not called, so Back never closes the screen directly. It only sends OpenAction, and
     * the view model decides the outcome through its states.
     */
    @Override
    public void onBackPressed() {
        getViewModel().handleAction(ReaderViewModel.ReaderAction.OpenAction.INSTANCE);
    }

    /**
     * The order matters. The class loader is set before any extra is read, the Ignored result is
     * set before anything can finish the activity, and the theme is applied before setContentView
     * inflates the layout.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(final Bundle bundle) {

        final Intent intent = getIntent();
        if (intent != null) {
            intent.setExtrasClassLoader(PaymentSession.class.getClassLoader());
        }

        // This default is what the caller receives if the activity finishes without reaching
        // completion or failure, for example through HiddenState.
        setResultPayload(new Outcome.Ignored());

        super.onCreate(bundle);

        // The theme comes from getThemeRes, so a subclass can replace it by overriding that
        // method.
        setTheme(getThemeRes());

        // Portrait is forced only when the lockPortrait boolean resource is true.
        if (getResources().getBoolean(BoolIds.lockPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(LayoutIds.cardPaymentLayout);

        /**
         * Begin observing state changes.
         */
        getViewModel().getReaderState().observe(this, flowStateObserver);
        // Both observers are bound to this activity's lifecycle, so they only receive updates
        // while the activity is at least started.
        getViewModel().getViewState().observe(this, readerStateObserver);

    }

    /**
     * Only the reader-state observers registered by this owner are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getViewModel().getReaderState().removeObservers(this);
    }

    /**
     * Every start, including a return from the background, sends a new StartEvent built from the
     * intent. A missing amount or reference throws here.
     */
    @Override
    public void onStart() {
        super.onStart();
        getViewModel().dispatch(
                new PaymentFlowEvents.FlowEvent.StartEvent(
                        getRequestAmount(),
                        getRequestReference(),
                        getRequestFeatures()));
    }

    /**
     * Every onStop is paired with a StopEvent, matching the StartEvent sent in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        getViewModel().dispatch(PaymentFlowEvents.FlowEvent.StopEvent.INSTANCE);
    }

    /**
     * Transition provider method.
     *
     * @param source previous fragment class
     * @param target new fragment class
     * @return enter transition of the new fragment
     */
    public Transition createEnterTransition(
            @Nullable final Class<? extends BasePaymentFragment> source,
            @NonNull final Class<? extends BasePaymentFragment> target) {

        // A null source means nothing was shown before, so the initial transition is used.
        if (source == null) {
            return TransitionInflater.from(this).
                    inflateTransition(TransitionIds.enterInitial);
        }

        // The resource is chosen by the target class first and then by the source. Unlisted pairs
        // fall back to enterDefault. Example: PowerOnFragment to PaymentReaderFragment gives
        // enterPaymentReaderFromPowerOn, and PinEntryFragment to PaymentProgressFragment gives
        // enterProgressFromReaderSelection.
        final int id;
        // RequirementFragment, CardReaderFragment2 and ErrorFragment each get one fixed enter
        // transition, whatever the source.
        if (Intrinsics.areEqual(target, RequirementFragment.class)) {
            id = TransitionIds.enterRequirement;
        } else if (Intrinsics.areEqual(target, PaymentReaderFragment.class)) {
            if (Intrinsics.areEqual(source, RequirementFragment.class) || Intrinsics.areEqual(source, PowerOnFragment.class)) {
                id = TransitionIds.enterPaymentReaderFromPowerOn;
            } else if (Intrinsics.areEqual(source, CardReaderFragment2.class)) {
                id = TransitionIds.enterPaymentReaderFromCardReader2;
            } else if (Intrinsics.areEqual(source, ReaderSelectionFragment.class)) {
                id = TransitionIds.enterPaymentReaderFromReaderSelection;
            } else if (Intrinsics.areEqual(source, TippingFragment.class)) {
                id = TransitionIds.enterPaymentReaderFromTipping;
            } else if (Intrinsics.areEqual(source, CardReaderFragment.class)) {
                id = TransitionIds.enterPaymentReaderFromCardReader;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, PowerOnFragment.class)) {
            if (Intrinsics.areEqual(source, RequirementFragment.class) || Intrinsics.areEqual(source, PaymentReaderFragment.class)) {
                id = TransitionIds.enterPowerOn;
            } else if (Intrinsics.areEqual(source, ReaderSelectionFragment.class)) {
                id = TransitionIds.enterPowerOnFromReaderSelection;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, ReaderSelectionFragment.class)) {
            if (Intrinsics.areEqual(source, RequirementFragment.class) || Intrinsics.areEqual(source, PowerOnFragment.class) || Intrinsics.areEqual(source, CardReaderFragment.class)) {
                id = TransitionIds.enterReaderSelection;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, CardReaderFragment2.class)) {
            id = TransitionIds.enterCardReader2;
        } else if (Intrinsics.areEqual(target, TippingFragment.class)) {
            if (Intrinsics.areEqual(source, PaymentReaderFragment.class) || Intrinsics.areEqual(source, PowerOnFragment.class) || Intrinsics.areEqual(source, ReaderSelectionFragment.class)) {
                id = TransitionIds.enterTipping;
            } else if (Intrinsics.areEqual(source, CardReaderFragment2.class)) {
                id = TransitionIds.enterTippingFromCardReader2;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, SummaryFragment.class)) {
            if (Intrinsics.areEqual(source, PaymentReaderFragment.class) || Intrinsics.areEqual(source, PowerOnFragment.class) || Intrinsics.areEqual(source, ReaderSelectionFragment.class) || Intrinsics.areEqual(source, TippingFragment.class)) {
                id = TransitionIds.enterSummary;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, CardReaderFragment.class)) {
            if (Intrinsics.areEqual(source, PaymentReaderFragment.class) || Intrinsics.areEqual(source, PowerOnFragment.class)) {
                id = TransitionIds.enterCardReader;
            } else if (Intrinsics.areEqual(source, ReaderSelectionFragment.class)) {
                id = TransitionIds.enterCardReaderFromReaderSelection;
            } else if (Intrinsics.areEqual(source, TippingFragment.class)) {
                id = TransitionIds.enterCardReaderFromTipping;
            } else if (Intrinsics.areEqual(source, SummaryFragment.class)) {
                id = TransitionIds.enterCardReaderFromSummary;
            } else if (Intrinsics.areEqual(source, PaymentProgressFragment.class)) {
                id = TransitionIds.enterCardReaderFromProgress;
            } else if (Intrinsics.areEqual(source, CardReaderFragment2.class)) {
                id = TransitionIds.enterCardReaderFromSummary;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, PaymentProgressFragment.class)) {
            if (Intrinsics.areEqual(source, PaymentReaderFragment.class) || Intrinsics.areEqual(source, PowerOnFragment.class)) {
                id = TransitionIds.enterProgress;
            } else if (Intrinsics.areEqual(source, ReaderSelectionFragment.class)) {
                id = TransitionIds.enterProgressFromReaderSelection;
            } else if (Intrinsics.areEqual(source, TippingFragment.class)) {
                id = TransitionIds.enterProgress;
            } else if (Intrinsics.areEqual(source, SummaryFragment.class) || Intrinsics.areEqual(source, PinEntryFragment.class)) {
                id = TransitionIds.enterProgressFromReaderSelection;
            } else if (Intrinsics.areEqual(source, CardReaderFragment.class)) {
                id = TransitionIds.enterProgress;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, PinEntryFragment.class)) {
            if (Intrinsics.areEqual(source, ReaderSelectionFragment.class) || Intrinsics.areEqual(source, CardReaderFragment.class) || Intrinsics.areEqual(source, PaymentProgressFragment.class)) {
                id = TransitionIds.enterPinEntry;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, SignatureFragment.class)) {
            if (Intrinsics.areEqual(source, ReaderSelectionFragment.class) || Intrinsics.areEqual(source, PaymentProgressFragment.class)) {
                id = TransitionIds.enterSignature;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, IconFragment.class)) {
            if (Intrinsics.areEqual(source, ReaderSelectionFragment.class) || Intrinsics.areEqual(source, PaymentProgressFragment.class) || Intrinsics.areEqual(source, SignatureFragment.class)) {
                id = TransitionIds.enterIcon;
            } else {
                id = TransitionIds.enterDefault;
            }
        } else if (Intrinsics.areEqual(target, ErrorFragment.class)) {
            id = TransitionIds.enterError;
        } else {
            id = TransitionIds.enterDefault;
        }

        return TransitionInflater.from(this).
                inflateTransition(id);

    }

    /**
     * Transition provider method.
     *
     * @param source previous fragment class
     * @param target new fragment class
     * @return exit transition of the previous fragment
     */
    public Transition createExitTransition(
            @Nullable final Class<? extends BasePaymentFragment> source,
            @NonNull final Class<? extends BasePaymentFragment> target) {

        // An ErrorFragment target always uses exitToError, whatever the source, because this check
        // comes before the source lookup.
        if (Intrinsics.areEqual(target, ErrorFragment.class)) {
            return TransitionInflater.from(this).
                    inflateTransition(TransitionIds.exitToError);
        }

        // The resource is chosen by the source class first and then by the target. A source that
        // is null or unlisted falls to exitDefault. Example: PaymentProgressFragment to
        // SignatureFragment gives exitProgressToSignature.
        final int id;
        // RequirementFragment, ReaderSelectionFragment, CardReaderFragment2, SummaryFragment,
        // PinEntryFragment and SignatureFragment each use one exit transition, whatever the target
        // (apart from ErrorFragment).
        if (Intrinsics.areEqual(source, RequirementFragment.class)) {
            id = TransitionIds.exitRequirement;
        } else if (Intrinsics.areEqual(source, PaymentReaderFragment.class)) {
            if (Intrinsics.areEqual(target, PowerOnFragment.class) || Intrinsics.areEqual(target, TippingFragment.class) || Intrinsics.areEqual(target, CardReaderFragment.class)) {
                id = TransitionIds.exitPaymentReader;
            } else if (Intrinsics.areEqual(target, SummaryFragment.class) || Intrinsics.areEqual(target, CardReaderFragment2.class) || Intrinsics.areEqual(target, RequirementFragment.class)) {
                id = TransitionIds.exitPaymentReaderToSummary;
            } else {
                id = TransitionIds.exitDefault;
            }
        } else if (Intrinsics.areEqual(source, PowerOnFragment.class)) {
            if (Intrinsics.areEqual(target, PaymentReaderFragment.class) || Intrinsics.areEqual(target, TippingFragment.class) || Intrinsics.areEqual(target, CardReaderFragment.class)) {
                id = TransitionIds.exitPowerOn;
            } else if (Intrinsics.areEqual(target, ReaderSelectionFragment.class)) {
                id = TransitionIds.exitPowerOnToReaderSelection;
            } else if (Intrinsics.areEqual(target, SummaryFragment.class) || Intrinsics.areEqual(target, RequirementFragment.class) || Intrinsics.areEqual(target, CardReaderFragment2.class)) {
                id = TransitionIds.exitPowerOnToSummary;
            } else {
                id = TransitionIds.exitDefault;
            }
        } else if (Intrinsics.areEqual(source, ReaderSelectionFragment.class)) {
            id = TransitionIds.exitReaderSelection;
        } else if (Intrinsics.areEqual(source, CardReaderFragment2.class)) {
            id = TransitionIds.exitCardReader2;
        } else if (Intrinsics.areEqual(source, TippingFragment.class)) {
            if (Intrinsics.areEqual(target, PaymentReaderFragment.class) || Intrinsics.areEqual(target, CardReaderFragment.class)) {
                id = TransitionIds.exitTipping;
            } else if (Intrinsics.areEqual(target, RequirementFragment.class) || Intrinsics.areEqual(target, SummaryFragment.class)) {
                id = TransitionIds.exitTippingToRequirement;
            } else {
                id = TransitionIds.exitDefault;
            }
        } else if (Intrinsics.areEqual(source, SummaryFragment.class)) {
            id = TransitionIds.exitSummary;
        } else if (Intrinsics.areEqual(source, CardReaderFragment.class)) {
            if (Intrinsics.areEqual(target, PaymentReaderFragment.class)) {
                id = TransitionIds.exitCardReaderToPaymentReader;
            } else if (Intrinsics.areEqual(target, ReaderSelectionFragment.class) || Intrinsics.areEqual(target, PaymentProgressFragment.class) || Intrinsics.areEqual(target, PinEntryFragment.class)) {
                id = TransitionIds.exitCardReader;
            } else {
                id = TransitionIds.exitDefault;
            }
        } else if (Intrinsics.areEqual(source, PaymentProgressFragment.class)) {
            if (Intrinsics.areEqual(target, CardReaderFragment.class) || Intrinsics.areEqual(target, PinEntryFragment.class)) {
                id = TransitionIds.exitProgress;
            } else if (Intrinsics.areEqual(target, SignatureFragment.class)) {
                id = TransitionIds.exitProgressToSignature;
            } else if (Intrinsics.areEqual(target, IconFragment.class)) {
                id = TransitionIds.exitToIcon;
            } else {
                id = TransitionIds.exitDefault;
            }
        } else if (Intrinsics.areEqual(source, PinEntryFragment.class)) {
            id = TransitionIds.exitPinEntry;
        } else if (Intrinsics.areEqual(source, SignatureFragment.class)) {
            id = TransitionIds.exitToIcon;
        } else {
            id = TransitionIds.exitDefault;
        }

        return TransitionInflater.from(this).
                inflateTransition(id);

    }

    /**
     * @param state Flow state
     * @return fragment destination information, or {@code null} if the state has none
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public FragmentTarget fragmentTargetFor(
            @NonNull final PaymentFlowState state) {

        // The first matching state wins. Several states share one destination, for example four
        // states map to PaymentReaderFragment and three to TippingFragment, and a switch between
        // them keeps the current fragment. States not listed here return null.
        if (state instanceof PaymentFlowState.Scheduling) {
            return new FragmentTarget(PaymentReaderFragment.class, PaymentReaderFragment.CREATOR);
        } else if (state instanceof PaymentFlowState.WaitingForReader) {
            return new FragmentTarget(PaymentReaderFragment.class, PaymentReaderFragment.CREATOR);
        } else if (state instanceof PaymentFlowState.ConnectingToReaderState) {
            return new FragmentTarget(PaymentReaderFragment.class, PaymentReaderFragment.CREATOR);
        } else if (state instanceof PaymentFlowState.WakingUpReaderState) {
            return new FragmentTarget(PaymentReaderFragment.class, PaymentReaderFragment.CREATOR);
        } else if (state instanceof PaymentFlowState.ReaderIsSwitchedOffState) {
            return new FragmentTarget(PowerOnFragment.class, PowerOnFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.ConnectReaderState) {
            return new FragmentTarget(ReaderSelectionFragment.class, ReaderSelectionFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.WaitingForGratuityState) {
            return new FragmentTarget(TippingFragment.class, TippingFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.SelectingGratuity) {
            return new FragmentTarget(TippingFragment.class, TippingFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.WrongGratuityValueState) {
            return new FragmentTarget(TippingFragment.class, TippingFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.ApprovedInstallment) {
            return new FragmentTarget(SummaryFragment.class, SummaryFragment.Companion);
        } else if (state instanceof PaymentFlowState.ReaderUpdatingState) {
            return new FragmentTarget(CardReaderFragment2.class, CardReaderFragment2.Companion);
        } else if (state instanceof PaymentFlowState.ReaderRebootingState) {
            return new FragmentTarget(CardReaderFragment2.class, CardReaderFragment2.Companion);
        } else if (state instanceof PaymentFlowState.UpdateFailed) {
            return new FragmentTarget(CardReaderFragment2.class, CardReaderFragment2.Companion);
        } else if (state instanceof PaymentFlowState.PresentCardState) {
            return new FragmentTarget(CardReaderFragment.class, CardReaderFragment.Companion);
        } else if (state instanceof PaymentFlowState.CardPresented) {
            return new FragmentTarget(CardReaderFragment.class, CardReaderFragment.Companion);
        } else if (state instanceof PaymentFlowState.PaymentAppsListState) {
            return new FragmentTarget(CardReaderFragment.class, CardReaderFragment.Companion);
        } else if (state instanceof PaymentFlowState.Authorizing) {
            return new FragmentTarget(PaymentProgressFragment.class, PaymentProgressFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.PinEntranceState) {
            return new FragmentTarget(PinEntryFragment.class, PinEntryFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.RequireSignatureState) {
            return new FragmentTarget(SignatureFragment.class, SignatureFragment.FACTORY);
        } else if (state instanceof PaymentFlowState.UploadingSignature) {
            return new FragmentTarget(IconFragment.class, IconFragment.CREATOR);
        } else if (state instanceof PaymentFlowState.RequirementsDeniedState) {
            return new FragmentTarget(RequirementFragment.class, RequirementFragment.CREATOR);
        } else if (state instanceof PaymentFlowState.ReaderFailed) {
            return new FragmentTarget(ErrorFragment.class, ErrorFragment.Companion);
        } else {
            // With null, handleFlowState shows nothing new and the current fragment stays on
            // screen.
            return null;
        }

    }

    /**
     * @return resource id of the theme used by activity
     */
    @StyleRes
    public int getThemeRes() {
        // onCreate reads the theme through this method, so overriding it changes the activity
        // theme.
        return StyleIds.paymentTheme;
    }

}
