/*
 * Shows the outcome of bonding with a card reader and then leaves the screen on its own. The
 * fragment shares PairingViewModel through the activity's store and observes its state once the
 * view exists. BondSuccess and BondFailed each set the toolbar title, status image and message,
 * announce the message for accessibility and schedule a delayed handler message; any other state
 * cancels that message. When the message arrives the fragment presses back on its activity, and
 * onDestroyView removes any pending one.
 */
package app.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;

import app.settings2.AccessibilityHelper;

import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;
import app.livedata.LiveDataBridge;
import app.modelpicker.ReaderBonder;
import app.settings.ReadersSettingsViewModel;

import kotlin.Lazy;

import resources.CardSchemeConstants;
import resources.Integers;
import resources.Layouts;
import resources.Strings;
import resources.Transitions;
import resources.ViewIds;

import androidx.transition.TransitionInflater;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ReaderStatusFragment extends Fragment {

    public final static ReaderStatusFactory factory = new ReaderStatusFactory(null);
    /**
     * Scoped to the activity, so it yields the same PairingViewModel instance as
     * ReaderDetailsFragment under the same activity.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class),
            new StatusViewModelStoreSupplier(new Function0<ViewModelStoreOwner>() {
                @Override
                public ViewModelStoreOwner invoke() {
                    return requireActivity();
                }
            }), this::getDefaultViewModelCreationExtras, null);
    /**
     * Delivers the auto-dismiss message 101010 to handleTimeout. It is built without a Looper
     * argument, so it uses the looper of the thread that constructs the fragment.
     */
    private final Handler timeoutHandler = new Handler(message -> handleTimeout(message));
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView statusImage;
    /**
     * Any state other than the two bond results cancels a pending auto-dismiss, so the screen
     * stays open.
     */
    private final Observer<ReadersSettingsViewModel.State> stateObserver = state -> {
        if (state instanceof ReadersSettingsViewModel.State.BondSuccess) {
            showProcessingState((ReadersSettingsViewModel.State.BondSuccess) state);
        } else if (state instanceof ReadersSettingsViewModel.State.BondFailed) {
            showErrorState((ReadersSettingsViewModel.State.BondFailed) state);
        } else {
            cancelTimeout();
        }
    };

    private PairingViewModel getViewModel() {
        return (PairingViewModel) viewModel.getValue();
    }

    private void showErrorState(final ReadersSettingsViewModel.State.BondFailed state) {
        final ReaderBonder.BondingError error = state.getError();

        int resId;

        // Only two errors get specific text; every other BondingError falls back to the generic
        // bonding-failed message.
        switch (error) {
            case CodeRejected:
                resId = Strings.codeRejectedMessage;
                break;
            case ConfirmCodeTimeout:
                resId = Strings.confirmCodeTimeoutMessage;
                break;
            default:
                resId = Strings.bondingFailedMessage;
                break;
        }

        AccessibilityHelper.announce(
                AccessibilityHelper.getAccessibilityManager(requireContext()),
                getString(resId));

        // The device model comes from the state and the color from its reader; the spec's getWidth
        // value becomes the toolbar title resource.
        final LayoutSpec spec = SpecFactory.selectSpec(
                state.getDevice(),
                state.getReader().getColor());

        final Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        toolbar.setTitle(spec.getWidth());
        ImageView statusImage = this.statusImage;
        if (statusImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusImage");
        }

        statusImage.setImageResource(CardSchemeConstants.bondFailedImage);
        TextView titleText = this.titleText;
        if (titleText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
        }

        titleText.setText(resId);
        TextView titleText2 = this.titleText;
        if (titleText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
        }

        // Resumes the enter transition postponed in onViewCreated once the text view has been laid
        // out.
        titleText2.post(() -> startPostponedEnterTransition());

        // A message is scheduled only when none is pending, so repeated failure or success states
        // do not push the dismissal back. The delay is the dismissDelay integer resource, in
        // milliseconds.
        if (!timeoutHandler.hasMessages(101010)) {
            final long timeoutDelay = (long) this.getResources().getInteger(Integers.dismissDelay);
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(101010), timeoutDelay);
        }
    }

    private void showProcessingState(final ReadersSettingsViewModel.State.BondSuccess state) {
        final LayoutSpec spec = SpecFactory.selectSpec(
                state.getResult().getModel(),
                state.getResult().getColor());

        final Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }
        toolbar.setTitle(spec.getWidth());
        final ImageView statusImage = this.statusImage;
        if (statusImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusImage");
        }
        statusImage.setImageResource(CardSchemeConstants.bondSuccessImage);

        final TextView titleText = this.titleText;
        if (titleText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
        }

        // The same resource serves as the visible title and as the accessibility announcement
        // below.
        final int bondTitle = Strings.bondSuccessMessage;
        titleText.setText(bondTitle);
        final TextView titleText2 = this.titleText;
        if (titleText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
        }
        titleText2.post(() -> startPostponedEnterTransition());

        AccessibilityHelper.announce(AccessibilityHelper.getAccessibilityManager(requireContext()), getString(bondTitle));

        // As in showErrorState, a dismissal that is already pending is kept, not restarted.
        if (!timeoutHandler.hasMessages(101010)) {
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(101010),
                    this.getResources().getInteger(Integers.dismissDelay));
        }
    }

    /**
     * Returns true for every message, so the handler treats each one as handled. Only 101010 acts,
     * pressing back if the fragment still has an activity.
     */
    private boolean handleTimeout(final Message message) {
        if (message.what == 101010) {
            final ComponentActivity o = this.getActivity();
            if (o != null) {
                o.onBackPressed();
            }
        }

        return true;
    }

    private void cancelTimeout() {
        this.timeoutHandler.removeMessages(101010);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                   Bundle savedState) {
        return inflater.inflate(Layouts.readerStatusFragment, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a queued auto-dismiss from pressing back after the view is gone.
        this.timeoutHandler.removeMessages(101010);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transition resumes when a bond result is shown, or after at most one second if none
        // arrives.
        this.postponeEnterTransition(1L, TimeUnit.SECONDS);

        final View view2 = view.findViewById(ViewIds.titleText);

        this.titleText = (TextView) view2;
        final View view3 = view.findViewById(ViewIds.statusImage);

        this.statusImage = (ImageView) view3;
        final View view4 = view.findViewById(ViewIds.toolbar);

        final Toolbar toolbar = (Toolbar) view4;
        this.toolbar = toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        toolbar.setNavigationOnClickListener(v -> {
            final ComponentActivity o = this.getActivity();
            if (o != null) {
                o.onBackPressed();
            }
        });
        // Observation comes last because both state handlers read the toolbar, statusImage and
        // titleText set just above.
        LiveDataBridge
                .toLiveData(getViewModel().getState())
                .observe(this.getViewLifecycleOwner(), stateObserver);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TransitionInflater compat = TransitionInflater.from(requireContext());
        // Set in onCreate, before the view exists, so the transition applies when the fragment is
        // first shown.
        setEnterTransition(compat.inflateTransition(Transitions.fragmentTransition));
    }

    public static final class ReaderStatusFactory {

        private ReaderStatusFactory() {
        }

        public ReaderStatusFactory(final DefaultConstructorMarker marker) {
            this();
        }

        public final androidx.fragment.app.Fragment newInstance() {
            // Each call returns a new fragment with no arguments.
            return (androidx.fragment.app.Fragment) new ReaderStatusFragment();
        }
    }
}
