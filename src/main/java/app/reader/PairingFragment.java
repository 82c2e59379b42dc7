/*
 * Shows the progress of pairing a card reader as three panels (connecting, finalizing,
 * stop-advertise), driven by the state machine inside an activity-scoped PairingViewModel. The
 * state observer routes Bonding, FinalizingBonding and AdvertisingStopNeeded states to handlers
 * that switch panels with an animated transition and bind the reader's image, title and
 * shared-element names; other states leave the screen unchanged. After navigateForward,
 * screenShown is true, so a panel switch is stored in pendingAction instead of running.
 * transitionListener runs that stored switch when the reenter transition ends or is cancelled.
 * Transitions are inflated in onCreate and views looked up in onViewCreated, and every handler
 * needs both to have run.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;
import app.livedata.LiveDataBridge;
import app.settings.ReadersSettingsViewModel;
import app.settings2.AccessibilityHelper;

import kotlin.Lazy;
import kotlin.Unit;

import resources.Layouts;
import resources.Strings;
import resources.Transitions;
import resources.ViewIds;

import kotlin.jvm.functions.Function0;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Implements ReaderHost so its shared navigation defaults can drive this screen; the overrides add
 * reenter-transition handling and background hiding on top of those defaults.
 */
public final class PairingFragment extends Fragment implements ReaderHost {

    /**
     * Callers build the fragment through newInstance, which passes no arguments bundle, so the
     * screen gets all its data from the shared view model's state.
     */
    public static final Factory FACTORY = new Factory(null);

    /**
     * Made visible only by showConnecting; onViewCreated hides it at first, and the other two show
     * methods hide it again.
     */
    private Group connectingGroup;

    /**
     * Made visible only by showFinalizing and hidden by the other two show methods and by
     * onViewCreated.
     */
    private Group finalizingGroup;

    /**
     * Made visible only by showStopAdvertise and hidden by the other two show methods and by
     * onViewCreated.
     */
    private Group stopAdvertiseGroup;

    /**
     * Enabled only by showStopAdvertise, disabled by the connecting and finalizing panels, and its
     * click dispatches Continue.
     */
    private Button doneButton;
    /**
     * Inflated once in onCreate and reused for every switch to the connecting panel.
     */
    private Transition connectingTransition;
    /**
     * Used by showFinalizing when the switch happens immediately, with no forward transition
     * running.
     */
    private Transition finalizingTransition;
    /**
     * Used by showFinalizing only when the switch was deferred behind a forward navigation
     * transition and replayed from pendingAction.
     */
    private Transition finalizingReverseTransition;
    /**
     * Inflated once in onCreate and reused for every switch to the stop-advertise panel.
     */
    private Transition stopAdvertiseTransition;
    // True while a forward navigation transition is running.
    private boolean screenShown;
    // State change deferred until the running transition has finished.
    private Function0<Unit> pendingAction;
    /**
     * Resolved lazily against the activity's ViewModelStore (see OwnerProducer), so every fragment
     * of the same activity that asks for PairingViewModel gets this one instance and its single
     * state machine.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class), new ViewModelStoreSupplier(new OwnerProducer()), this::getDefaultViewModelCreationExtras, null);
    /**
     * Holds the shared-element transition names exposed through getImageIds; the LinkedHashSet
     * keeps insertion order and ignores repeats, so a Bonding and then a FinalizingBonding state
     * for reader A1 still leave just two entries.
     */
    private final Set<String> readerIds = new LinkedHashSet<>();
    /**
     * Picks a handler by the state's concrete type; any other state, such as RequirementsDenied,
     * falls through every branch and changes nothing here.
     */
    private final Observer<ReadersSettingsViewModel.State> stateObserver = state -> {
        if (state instanceof ReadersSettingsViewModel.State.Bonding) {
            PairingFragment fragment = this;
            fragment.handleConnecting((ReadersSettingsViewModel.State.Bonding) state);
        } else if (state instanceof ReadersSettingsViewModel.State.FinalizingBonding) {
            PairingFragment fragment = this;
            fragment.handleFinalizing((ReadersSettingsViewModel.State.FinalizingBonding) state);
        } else if (state instanceof ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
            PairingFragment fragment = this;
            fragment.handleStopAdvertise((ReadersSettingsViewModel.State.AdvertisingStopNeeded) state);
        }
    };
    /**
     * Scene root for the panel switches: both endTransitions and beginDelayedTransition are scoped
     * to this layout and its children.
     */
    private ConstraintLayout contentRoot;
    private Toolbar toolbar;
    private ImageView readerImage;
    /**
     * Carries the reader-item container transition name; hidden when a reenter transition ends or
     * is cancelled, and by hideConfirmation.
     */
    private View animatedBackground;
    /**
     * Hidden at the same points as animatedBackground.
     */
    private View dimBackground;

    public static final class Factory {
        private Factory() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is ignored.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Fragment newInstance() {
            return new PairingFragment();
        }
    }

    /**
     * The first call creates or fetches the view model from the activity's store, so it must run
     * while the fragment is attached.
     */
    private final PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel.getValue();
    }

    /**
     * Switches to the stop-advertise panel now, or defers the switch while a forward navigation
     * transition is running; the reader item is bound at once in both cases.
     */
    private final void handleStopAdvertise(final ReadersSettingsViewModel.State.AdvertisingStopNeeded stopNeeded) {
        if (this.screenShown) {
            // Overwrites any earlier deferred switch, so when the transition finishes only the
            // most recent state's panel is shown.
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    PairingFragment.this.showStopAdvertise();
                }
            };
        } else {
            showStopAdvertise();
        }
        // Runs even when the panel switch is deferred, so the title, image and transition names
        // are updated without waiting for the transition to end.
        bindReaderItem(stopNeeded.getReader().getAddress(), stopNeeded.getDevice(), stopNeeded.getReader().getColor());
    }

    /**
     * Same deferral pattern as handleStopAdvertise, applied to the connecting panel.
     */
    private final void handleConnecting(final ReadersSettingsViewModel.State.Bonding state) {
        if (this.screenShown) {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    PairingFragment.this.showConnecting();
                }
            };
        } else {
            showConnecting();
        }
        bindReaderItem(state.getReader().getAddress(), state.getDevice(), state.getReader().getColor());
    }

    /**
     * Like the other handlers, but the path picks the transition: a deferred switch later calls
     * showFinalizing(true) for the reverse finalizing transition, an immediate one calls
     * showFinalizing(false) for the forward one.
     */
    private final void handleFinalizing(final ReadersSettingsViewModel.State.FinalizingBonding state) {
        if (this.screenShown) {
            this.pendingAction = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    PairingFragment.this.showFinalizing(true);
                }
            };
        } else {
            showFinalizing(false);
        }
        // The id and colour come from getReader() and the model from getDevice().
        bindReaderItem(state.getReader().getAddress(), state.getDevice(), state.getReader().getColor());
    }

    /**
     * Toolbar navigation handler; it does nothing once getActivity returns null (fragment
     * detached), otherwise it hands off to the activity's back handling.
     */
    private static final void onNavigateUp(PairingFragment fragment, View view) {
        ComponentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.onBackPressed();
    }

    /**
     * Done-button handler; it only forwards Continue to the shared state machine, and the screen
     * changes only through the states that follow.
     */
    private static final void onDoneClick(PairingFragment fragment, View view) {
        fragment.getViewModel().dispatch(ReadersSettingsViewModel.Action.Continue.INSTANCE);
    }

    /**
     * Shows only the stop-advertise panel and enables the done button; all three show methods use
     * the same order: end, begin, set visibility, announce, apply constraints.
     */
    private final void showStopAdvertise() {
        ConstraintLayout constraintLayout = this.contentRoot;
        Button button = null;
        if (constraintLayout == null) {
            // Throws UninitializedPropertyAccessException, so the null assignment after it never
            // takes effect; the same guard protects every view and transition field in this class.
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout = null;
        }
        // Ends any panel transition still running so its end values are applied before the next
        // transition captures its start values.
        TransitionManager.endTransitions(constraintLayout);
        ConstraintLayout constraintLayout2 = this.contentRoot;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout2 = null;
        }
        Transition transition = this.stopAdvertiseTransition;
        if (transition == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopAdvertiseTransition");
            transition = null;
        }
        // Captures the current state of contentRoot; the visibility changes below, made before the
        // next frame, are animated with the stop-advertise transition.
        TransitionManager.beginDelayedTransition(constraintLayout2, transition);
        Group group = this.connectingGroup;
        if (group == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingGroup");
            group = null;
        }
        group.setVisibility(View.INVISIBLE);
        Group group2 = this.finalizingGroup;
        if (group2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("finalizingGroup");
            group2 = null;
        }
        group2.setVisibility(View.INVISIBLE);
        Group group3 = this.stopAdvertiseGroup;
        if (group3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopAdvertiseGroup");
            group3 = null;
        }
        group3.setVisibility(View.VISIBLE);
        Button button2 = this.doneButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("doneButton");
        } else {
            button = button2;
        }
        // Only this panel enables the done button, which lets the user dispatch Continue from
        // here.
        button.setEnabled(true);
        AccessibilityManager accessibilityManager = AccessibilityHelper.getAccessibilityManager(requireContext());
        // Announces the stop-advertise message through the accessibility manager, alongside the
        // visual panel change.
        AccessibilityHelper.announce(accessibilityManager, getString(Strings.stopAdvertiseMessage));
        // Comes after the setVisibility calls so each group pushes its new visibility to the views
        // it references.
        applyConstraints();
    }

    /**
     * Shows only the connecting panel with the done button disabled, following the same step order
     * as showStopAdvertise.
     */
    private final void showConnecting() {
        ConstraintLayout constraintLayout = this.contentRoot;
        Button button = null;
        if (constraintLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout = null;
        }
        TransitionManager.endTransitions(constraintLayout);
        ConstraintLayout constraintLayout2 = this.contentRoot;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout2 = null;
        }
        Transition transition = this.connectingTransition;
        if (transition == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingTransition");
            transition = null;
        }
        TransitionManager.beginDelayedTransition(constraintLayout2, transition);
        Group group = this.connectingGroup;
        if (group == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingGroup");
            group = null;
        }
        group.setVisibility(View.VISIBLE);
        Group group2 = this.finalizingGroup;
        if (group2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("finalizingGroup");
            group2 = null;
        }
        group2.setVisibility(View.INVISIBLE);
        Group group3 = this.stopAdvertiseGroup;
        if (group3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopAdvertiseGroup");
            group3 = null;
        }
        group3.setVisibility(View.INVISIBLE);
        Button button2 = this.doneButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("doneButton");
        } else {
            button = button2;
        }
        button.setEnabled(false);
        AccessibilityManager accessibilityManager = AccessibilityHelper.getAccessibilityManager(requireContext());
        AccessibilityHelper.announce(accessibilityManager, getString(Strings.connectingMessage));
        applyConstraints();
    }

    /**
     * Shows only the finalizing panel with done disabled; z = true selects the reverse transition
     * used for a replayed deferred switch, and z = false selects the forward one.
     */
    private final void showFinalizing(boolean z) {
        Transition transition;
        if (z) {
            transition = this.finalizingReverseTransition;
            if (transition == null) {
                Intrinsics.throwUninitializedPropertyAccessException("finalizingReverseTransition");
                transition = null;
            }
        } else {
            transition = this.finalizingTransition;
            if (transition == null) {
                Intrinsics.throwUninitializedPropertyAccessException("finalizingTransition");
                transition = null;
            }
        }
        ConstraintLayout constraintLayout = this.contentRoot;
        Button button = null;
        if (constraintLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout = null;
        }
        TransitionManager.endTransitions(constraintLayout);
        ConstraintLayout constraintLayout2 = this.contentRoot;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout2 = null;
        }
        // Starts the transition chosen above only after endTransitions has settled the previous
        // one.
        TransitionManager.beginDelayedTransition(constraintLayout2, transition);
        Group group = this.connectingGroup;
        if (group == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingGroup");
            group = null;
        }
        group.setVisibility(View.INVISIBLE);
        Group group2 = this.finalizingGroup;
        if (group2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("finalizingGroup");
            group2 = null;
        }
        group2.setVisibility(View.VISIBLE);
        Group group3 = this.stopAdvertiseGroup;
        if (group3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopAdvertiseGroup");
            group3 = null;
        }
        group3.setVisibility(View.INVISIBLE);
        Button button2 = this.doneButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("doneButton");
        } else {
            button = button2;
        }
        button.setEnabled(false);
        AccessibilityManager accessibilityManager = AccessibilityHelper.getAccessibilityManager(requireContext());
        AccessibilityHelper.announce(accessibilityManager, getString(Strings.finalizingMessage));
        applyConstraints();
    }

    /**
     * Binds one reader to the header: it sets per-reader transition names, the toolbar title and
     * the image, then queues the release of the postponed enter transition.
     */
    private final void bindReaderItem(final String readerId, MirivoModel device, DeviceColor color) {
        // Picks the layout spec from the device model and colour; its getWidth value is passed
        // below as the toolbar title and its getHeight value as the image resource.
        LayoutSpec visualSpec = SpecFactory.selectSpec(device, color);
        // Names are built per reader, so reader id A1 gives readerImage-A1 here and
        // readerItemContainer-A1 on the next line.
        String imageTransitionName = Intrinsics.stringPlus("readerImage-", readerId);
        String containerTransitionName = Intrinsics.stringPlus("readerItemContainer-", readerId);
        ImageView imageView = this.readerImage;
        View view = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            imageView = null;
        }
        ViewCompat.setTransitionName(imageView, imageTransitionName);
        View view2 = this.animatedBackground;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedBackground");
            view2 = null;
        }
        ViewCompat.setTransitionName(view2, containerTransitionName);
        // Both names go into the set returned by getImageIds, so anything reading that set sees
        // them; binding the same reader again adds nothing.
        getImageIds().add(imageTransitionName);
        getImageIds().add(containerTransitionName);
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            toolbar = null;
        }
        toolbar.setTitle(visualSpec.getWidth());
        ImageView imageView2 = this.readerImage;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
            imageView2 = null;
        }
        imageView2.setImageResource(visualSpec.getHeight());
        View view3 = this.readerImage;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("readerImage");
        } else {
            view = view3;
        }
        // Posted to the image view's queue, so the postponed enter transition starts after the
        // current work, with the new image and names already set; if no state arrives, the
        // one-second timeout from onViewCreated starts it instead.
        view.post(new Runnable() {
            @Override
            public final void run() {
                PairingFragment.startPostponedTransition(PairingFragment.this);
            }
        });
    }

    /**
     * Releases the enter transition postponed in onViewCreated.
     */
    private static final void startPostponedTransition(PairingFragment fragment) {
        fragment.startPostponedEnterTransition();
    }

    // Lets each group apply its visibility to the views it references.
    private final void applyConstraints() {
        // Each group is updated against the same contentRoot, in the order connecting, finalizing,
        // stop-advertise.
        ConstraintHelper connectingHelper = this.connectingGroup;
        ConstraintLayout constraintLayout = null;
        if (connectingHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingGroup");
            connectingHelper = null;
        }
        ConstraintLayout constraintLayout2 = this.contentRoot;
        if (constraintLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout2 = null;
        }
        connectingHelper.updatePreLayout(constraintLayout2);
        ConstraintHelper finalizingHelper = this.finalizingGroup;
        if (finalizingHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("finalizingGroup");
            finalizingHelper = null;
        }
        ConstraintLayout constraintLayout3 = this.contentRoot;
        if (constraintLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
            constraintLayout3 = null;
        }
        finalizingHelper.updatePreLayout(constraintLayout3);
        ConstraintHelper stopAdvertiseHelper = this.stopAdvertiseGroup;
        if (stopAdvertiseHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopAdvertiseGroup");
            stopAdvertiseHelper = null;
        }
        ConstraintLayout constraintLayout4 = this.contentRoot;
        if (constraintLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentRoot");
        } else {
            constraintLayout = constraintLayout4;
        }
        stopAdvertiseHelper.updatePreLayout(constraintLayout);
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false; the fragment machinery adds the returned view to
        // viewGroup.
        return inflater.inflate(Layouts.fragmentPairing, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Holds the enter transition until bindReaderItem's posted callback releases it, or until
        // one second has passed.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
        // Every view field is looked up here, before the observer is registered at the end,
        // because the show and bind methods read these fields.
        this.contentRoot = view.findViewById(ViewIds.pairingContentRoot);
        this.readerImage = view.findViewById(ViewIds.pairingReaderImage);
        this.connectingGroup = view.findViewById(ViewIds.pairingConnectingGroup);
        this.finalizingGroup = view.findViewById(ViewIds.pairingFinalizingGroup);
        this.stopAdvertiseGroup = view.findViewById(ViewIds.pairingStopAdvertiseGroup);
        this.doneButton = view.findViewById(ViewIds.pairingDoneButton);
        this.animatedBackground = view.findViewById(ViewIds.pairingAnimatedBackground);
        this.dimBackground = view.findViewById(ViewIds.pairingDimBackground);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        this.toolbar = toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            toolbar = null;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                PairingFragment.onNavigateUp(PairingFragment.this, view2);
            }
        });
        // All three panels start hidden; the first observed Bonding, FinalizingBonding or
        // AdvertisingStopNeeded state reveals one of them.
        Group group2 = this.connectingGroup;
        if (group2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectingGroup");
            group2 = null;
        }
        group2.setVisibility(View.INVISIBLE);
        Group group3 = this.finalizingGroup;
        if (group3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("finalizingGroup");
            group3 = null;
        }
        group3.setVisibility(View.INVISIBLE);
        Group group4 = this.stopAdvertiseGroup;
        if (group4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopAdvertiseGroup");
            group4 = null;
        }
        group4.setVisibility(View.INVISIBLE);
        Button button = this.doneButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("doneButton");
            button = null;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                PairingFragment.onDoneClick(PairingFragment.this, view2);
            }
        });
        // Registered last and tied to the view lifecycle, so states reach the handlers only after
        // every field above is set, and delivery stops when the view is destroyed.
        LiveDataBridge.toLiveData(getViewModel().getState()).observe(getViewLifecycleOwner(), this.stateObserver);
    }

    @Override
    public void navigateForward(Class<? extends Fragment> fragmentClass) {
        ReaderHost.Defaults.defaultNavigateForward(this, fragmentClass);
        // ReaderFragment gets the reader transition and any other class the default one; both
        // carry transitionListener, which later replays and clears pendingAction.
        setReenterTransition(TransitionInflater.from(requireContext()).inflateTransition(Intrinsics.areEqual(fragmentClass, ReaderFragment.class) ? Transitions.readerTransition : Transitions.defaultTransition).addListener(this.transitionListener));
        // From here on, panel switches are deferred until transitionListener clears this flag on
        // end or cancel.
        this.screenShown = true;
    }

    @Override
    public Set<String> getImageIds() {
        return this.readerIds;
    }

    @Override
    public void hideConfirmation(Class<? extends Fragment> fragmentClass) {
        ReaderHost.Defaults.defaultHideConfirmation(this, fragmentClass);
        View view = this.dimBackground;
        View view2 = null;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dimBackground");
            view = null;
        }
        view.setVisibility(View.INVISIBLE);
        View view3 = this.animatedBackground;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedBackground");
        } else {
            view2 = view3;
        }
        view2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TransitionInflater transitions = TransitionInflater.from(requireContext());
        this.connectingTransition = transitions.inflateTransition(Transitions.connectingTransition);
        this.finalizingTransition = transitions.inflateTransition(Transitions.finalizingTransition);
        this.finalizingReverseTransition = transitions.inflateTransition(Transitions.finalizingReverseTransition);
        this.stopAdvertiseTransition = transitions.inflateTransition(Transitions.stopAdvertiseTransition);
        setExitTransition(transitions.inflateTransition(Transitions.enterTransition));
    }

    /**
     * Supplies the store for the lazy view model by asking the producer for an owner on each call;
     * a null store fails the check with the given message.
     */
    public static final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0<? extends ViewModelStoreOwner> producer;

        public ViewModelStoreSupplier(Function0<? extends ViewModelStoreOwner> function0) {
            super(0);
            this.producer = function0;
        }

        @Override
        public final ViewModelStore invoke() {
            ViewModelStore viewModelStore = this.producer.invoke().getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
            return viewModelStore;
        }
    }

    /**
     * Returns the hosting activity as the store owner, which scopes PairingViewModel to the
     * activity; requireActivity throws when the fragment is detached.
     */
    public final class OwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
        public OwnerProducer() {
            super(0);
        }

        @Override
        public final ViewModelStoreOwner invoke() {
            return PairingFragment.this.requireActivity();
        }
    }

    /**
     * Attached only to the reenter transitions created in navigateForward; end and cancel both run
     * the same reset, so a deferred switch still runs when its transition is cancelled.
     */
    private final Transition.TransitionListener transitionListener = new TransitionListenerAdapter() {
        private final void resetBackgrounds() {
            View view;
            View view2;
            view = PairingFragment.this.dimBackground;
            View view3 = null;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dimBackground");
                view = null;
            }
            view.setVisibility(View.INVISIBLE);
            view2 = PairingFragment.this.animatedBackground;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("animatedBackground");
            } else {
                view3 = view2;
            }
            view3.setVisibility(View.INVISIBLE);
            // The stored switch runs while screenShown is still true; the show methods do not
            // check that flag, so the switch applies immediately.
            Function0 action = PairingFragment.this.pendingAction;
            if (action != null) {
                action.invoke();
            }
            // Cleared after running, so a later end or cancel does not replay the same switch; the
            // flag is reset last so handlers again switch panels directly.
            PairingFragment.this.pendingAction = null;
            PairingFragment.this.screenShown = false;
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            super.onTransitionEnd(transition);
            resetBackgrounds();
        }

        @Override
        public void onTransitionCancel(Transition transition) {
            super.onTransitionCancel(transition);
            resetBackgrounds();
        }
    };
}
