/*
 * Shows the pairing code for a payment reader and reacts to the shared pairing state. A
 * PairingViewModel kept in the activity's store emits states; ConfirmCode and ConfirmCodeOnReader
 * fill in the code, reader image and overlay, start the animators, announce the code for
 * accessibility and release the postponed enter transition. Revealing the description waits while
 * pendingConfirm is set: onCreate and navigateForward set it, and backStackListener runs the
 * stored action and clears the flag when a transition ends or is cancelled. Reader image
 * transition names collect in imageIds so FragmentTransactions can share them with the next
 * screen.
 */
package app.reader;

import android.animation.Animator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat;

import app.settings2.AccessibilityHelper;

import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionListenerAdapter;

import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;

import kotlin.Lazy;
import kotlin.Unit;

import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;

import app.livedata.LiveDataBridge;

import app.settings.ReadersSettingsViewModel;

import resources.AnimatorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.TransitionIds;
import resources.ViewIds;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Displays the code confirmation screen used when pairing a payment reader.
 */
public final class ReaderFragment3 extends Fragment implements ReaderHost {
    public static final ReaderFragment3.Companion Companion = new ReaderFragment3.Companion(null);

    private ViewGroup contentRoot;
    private ImageView readerImage;
    private ImageView readerOverlayImage;

    private TextView codeText;
    private TextView descriptionText;
    private TextView confirmCodeText;

    private Toolbar toolbar;

    private ImageView readerConfirmImage;

    /**
     * Loaded in onViewCreated and stopped in onDestroyView; they stay null until the view first
     * exists, hence the null check before each use.
     */
    private Animator confirmAnimator;
    private Animator overlayAnimator;

    // Set while a transition is running; the confirm action then waits until it has ended
    private boolean pendingConfirm;

    /**
     * Deferred description reveal; only the most recent one is kept, and backStackListener runs it
     * once and then clears it.
     */
    private kotlin.jvm.functions.Function0<Unit> pendingAction;

    /**
     * Resolved on first access through ViewModelStoreProducer, so the view model lives in the
     * activity's store rather than the fragment's.
     */
    private final Lazy viewModel;

    /**
     * Transition names of reader images shown here, kept in insertion order and without
     * duplicates; FragmentTransactions reads them when this screen is left.
     */
    private final Set<String> imageIds;

    /**
     * Attached to the enter transition and to the reenter transition; either ending or being
     * cancelled flushes the deferred reveal.
     */
    private final Transition.TransitionListener backStackListener;

    private final Observer<ReadersSettingsViewModel.State> stateObserver;

    public ReaderFragment3() {
        final class OwnerProducer extends Lambda<ViewModelStoreOwner> implements kotlin.jvm.functions.Function0<ViewModelStoreOwner> {
            public OwnerProducer() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                // The activity is the owner, so the view model survives this fragment's view and
                // can be reached by other screens in the same activity that look it up this way.
                return ReaderFragment3.this.requireActivity();
            }
        }
        OwnerProducer ownerProducer = new OwnerProducer();
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class),
                new ViewModelStoreProducer(ownerProducer), this::getDefaultViewModelCreationExtras, null);
        imageIds = new LinkedHashSet<>();
        backStackListener = new TransitionListenerAdapter() {
            // Runs the stored action if there is one, then clears it and the flag, so later states
            // reveal the description at once.
            private final void clearPending() {
                kotlin.jvm.functions.Function0 action = ReaderFragment3.accessPendingAction(ReaderFragment3.this);
                if (action != null) {
                    action.invoke();
                }
                ReaderFragment3.accessSetPendingAction(ReaderFragment3.this, null);
                ReaderFragment3.accessSetPendingConfirm(ReaderFragment3.this, false);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                clearPending();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                super.onTransitionCancel(transition);
                clearPending();
            }
        };
        stateObserver = step -> onStateChanged(this, step);
    }

    /**
     * Static accessors let the anonymous listener and the ConfirmCodeRef and
     * ConfirmCodeOnReaderRef classes reach private members of this fragment.
     */
    public static final kotlin.jvm.functions.Function0 accessPendingAction(ReaderFragment3 fragment) {
        return fragment.pendingAction;
    }

    public static final void accessPerformConfirmCode(ReaderFragment3 fragment) {
        fragment.performConfirmCode();
    }

    public static final void accessPerformConfirmCodeOnReader(ReaderFragment3 fragment) {
        fragment.performConfirmCodeOnReader();
    }

    public static final void accessSetPendingAction(ReaderFragment3 fragment, kotlin.jvm.functions.Function0 pendingAction) {
        fragment.pendingAction = pendingAction;
    }

    public static final void accessSetPendingConfirm(ReaderFragment3 fragment, boolean pendingConfirm) {
        fragment.pendingConfirm = pendingConfirm;
    }

    private final int overlayResFor(DeviceColor deviceColor) {
        int overlayRes;
        // Black and Ocean each get their own overlay; every other color falls back to the default
        // overlay.
        switch (deviceColor) {
            case Black:
                overlayRes = DrawableIds.readerOverlayBlack;
                break;
            case Ocean:
                overlayRes = DrawableIds.readerOverlayOcean;
                break;
            default:
                overlayRes = DrawableIds.readerOverlayDefault;
                break;
        }
        return overlayRes;
    }

    private final PairingViewModel getViewModel() {
        return (PairingViewModel) viewModel.getValue();
    }

    /**
     * States other than the two confirm kinds are ignored by this screen.
     */
    private static final void onStateChanged(ReaderFragment3 fragment, ReadersSettingsViewModel.State step) {
        if (step instanceof ReadersSettingsViewModel.State.ConfirmCode) {
            fragment.onConfirmed((ReadersSettingsViewModel.State.ConfirmCode) step);
        } else if (step instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader) {
            fragment.onRejected((ReadersSettingsViewModel.State.ConfirmCodeOnReader) step);
        }
    }

    private final void onConfirmed(ReadersSettingsViewModel.State.ConfirmCode state) {
        // During a transition the reveal is stored rather than run; a later state before the
        // transition ends replaces the stored one.
        if (pendingConfirm) {
            pendingAction = new ConfirmCodeRef(this);
        } else {
            performConfirmCode();
        }
        // Sent on every ConfirmCode state, whether the reveal ran now or was deferred;
        // ConfirmCodeOnReader sends nothing back.
        getViewModel().dispatch(ReadersSettingsViewModel.Action.ConfirmCode.INSTANCE);

        showConfirmation(state.getDevice(), state.getCode(), state.getReader().getColor());
        updateReaderImage(state.getReader().getAddress(), state.getDevice(), state.getReader().getColor());
    }

    private final void onRejected(ReadersSettingsViewModel.State.ConfirmCodeOnReader state) {
        // Same deferral rule as onConfirmed, storing the reader-side variant.
        if (pendingConfirm) {
            pendingAction = new ConfirmCodeOnReaderRef(this);
        } else {
            performConfirmCodeOnReader();
        }

        showConfirmation(state.getDevice(), state.getCode(), state.getReader().getColor());
        updateReaderImage(state.getReader().getAddress(), state.getDevice(), state.getReader().getColor());
    }

    /**
     * Does nothing when getActivity() returns null.
     */
    private static final void onNavigationClick(ReaderFragment3 fragment, View view) {
        ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private final void performConfirmCode() {
        descriptionText.setVisibility(View.VISIBLE);
    }

    private final void performConfirmCodeOnReader() {
        descriptionText.setVisibility(View.VISIBLE);
    }

    /**
     * Example: address "A1" gives transition name "readerImage-A1"; the set ignores repeats, so
     * repeated states for one reader add a single entry. Model and color are unused here.
     */
    private final void updateReaderImage(String code, MirivoModel model, DeviceColor deviceColor) {
        // Transition name per reader, shared with the next screen
        String imageName = "readerImage-" + code;
        ViewCompat.setTransitionName(readerImage, imageName);

        getImageIds().add(imageName);
    }

    private final void showConfirmation(MirivoModel model, String deviceCode, DeviceColor deviceColor) {
        readerConfirmImage.setImageResource(DrawableIds.readerConfirmIcon);
        if (confirmAnimator != null) {
            confirmAnimator.setTarget(readerConfirmImage);
        }
        if (confirmAnimator != null) {
            confirmAnimator.start();
        }

        // The chosen spec supplies the toolbar title, the reader image resource and the overlay's
        // content description.
        LayoutSpec deviceSpec = SpecFactory.selectSpec(model, deviceColor);

        toolbar.setTitle(deviceSpec.getWidth());

        // 18 dp converted to pixels, e.g. 36 px at density 2, then applied as raw pixels, so the
        // size ignores the user's font scale.
        float codeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0F, getResources().getDisplayMetrics());
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeSize);
        codeText.setText(deviceCode);

        // Runs startPostponedEnterTransition() on a later turn of the main loop, after the views set below have been updated.
        contentRoot.post(() -> onContentLaidOut(this));

        readerImage.setImageResource(deviceSpec.getHeight());

        // Overlay is picked by device color alone, independent of the spec.
        int overlayImage = overlayResFor(deviceColor);
        readerOverlayImage.setImageResource(overlayImage);
        readerOverlayImage.setContentDescription(getString(deviceSpec.getWidth()));

        if (overlayAnimator != null) {
            overlayAnimator.setTarget(readerOverlayImage);
        }
        if (overlayAnimator != null) {
            overlayAnimator.start();
        }

        // Separate the characters of the code so it is read out one by one
        String separatedCode = new kotlin.text.Regex(".").replace(deviceCode, "$0 ");
        // With code "1234" the replace yields "1 2 3 4 " (each character followed by a space). The
        // formatted text becomes the code view's content description and is announced immediately.
        String description = String.format(getString(StringIds.readerConfirmCodeDescription), separatedCode);
        confirmCodeText.setContentDescription(description);
        AccessibilityHelper.announce(AccessibilityHelper.getAccessibilityManager(requireContext()), description);
    }

    private static final void onContentLaidOut(ReaderFragment3 fragment) {
        fragment.startPostponedEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Not attached here; the fragment manager adds the returned view to the container.
        return layoutInflater.inflate(LayoutIds.fragmentReaderConfirm, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are removed before cancel so cancelling fires no callbacks against the
        // destroyed view; onViewCreated loads fresh animators.
        if (confirmAnimator != null) {
            confirmAnimator.removeAllListeners();
        }
        if (confirmAnimator != null) {
            confirmAnimator.cancel();
        }

        if (overlayAnimator != null) {
            overlayAnimator.removeAllListeners();
        }
        if (overlayAnimator != null) {
            overlayAnimator.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Waits for showConfirmation to post startPostponedEnterTransition; if no confirm state
        // arrives, the one-second timeout starts the transition anyway.
        postponeEnterTransition(1L, TimeUnit.SECONDS);

        contentRoot = view.findViewById(ViewIds.contentRoot);

        readerImage = view.findViewById(ViewIds.readerImage);
        readerOverlayImage = view.findViewById(ViewIds.readerOverlayImage);
        // Starts transparent; showConfirmation later runs the overlay animator on this view.
        readerOverlayImage.setAlpha(0.0F);

        codeText = view.findViewById(ViewIds.codeText);
        descriptionText = view.findViewById(ViewIds.descriptionText);
        confirmCodeText = view.findViewById(ViewIds.confirmCodeText);

        readerConfirmImage = view.findViewById(ViewIds.readerConfirmImage);
        // Starts transparent until showConfirmation runs the confirm animator on it.
        readerConfirmImage.setAlpha(0.0F);

        confirmAnimator = AnimatorInflaterCompat.loadAnimator(requireContext(), AnimatorIds.confirmAnimation);
        overlayAnimator = AnimatorInflaterCompat.loadAnimator(requireContext(), AnimatorIds.overlayAnimation);

        toolbar = view.findViewById(ViewIds.toolbar);
        // Navigation click defers to the activity's back handling and does nothing once the
        // fragment is detached.
        toolbar.setNavigationOnClickListener(clicked -> onNavigationClick(this, clicked));

        // Observed with the view lifecycle so updates stop when the view is destroyed; the view
        // fields above must be set first because the observer writes to them.
        LiveDataBridge.toLiveData(getViewModel().getState()).observe(getViewLifecycleOwner(), stateObserver);
    }

    @Override
    public void navigateForward(Class<? extends Fragment> fragmentClass) {
        ReaderHost.Defaults.defaultNavigateForward(this, fragmentClass);

        // The reenter transition runs when this screen returns from the back stack; its listener
        // clears pendingConfirm, and until then reveals are deferred.
        setReenterTransition(TransitionInflater.from(requireContext()).inflateTransition(TransitionIds.readerConfirmBack).addListener(backStackListener));
        pendingConfirm = true;
    }

    @Override
    public Set<String> getImageIds() {
        return imageIds;
    }

    @Override
    public void hideConfirmation(Class<? extends Fragment> fragmentClass) {
        ReaderHost.Defaults.defaultHideConfirmation(this, fragmentClass);

        readerConfirmImage.setVisibility(View.INVISIBLE);

        readerOverlayImage.setVisibility(View.INVISIBLE);

        codeText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        TransitionInflater transitions = TransitionInflater.from(requireContext());
        // The listener flushes any reveal deferred while the enter transition runs.
        setEnterTransition(transitions.inflateTransition(TransitionIds.readerConfirmIn).addListener(backStackListener));
        setExitTransition(transitions.inflateTransition(TransitionIds.readerConfirmOut));

        // Set before any state can arrive, so the first reveal waits for the enter transition to
        // end or be cancelled.
        pendingConfirm = true;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the screen with no arguments; all content comes from the shared view model
         * state.
         */
        public final Fragment createFragment() {
            return new ReaderFragment3();
        }
    }
}
