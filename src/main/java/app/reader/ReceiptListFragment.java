/*
 * Shows the paired card readers in a list and speaks their state through accessibility services.
 * onViewCreated wires the toolbar, the connect button and a CardAdapter, then observes the
 * activity-scoped PairingViewModel's state for the life of the view. Each Readers state is sorted,
 * turned into CardInfo rows by buildRowItem and handed to the adapter, and then the postponed
 * enter transition starts. Building each row also calls announceItem, so one list load can send
 * one announcement per reader, gated by hasAnnounced. The first loaded list is also reported to
 * the SDK event sink through resultListener.
 */
package app.reader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.cardreader.MirivoModel;
import app.cardreader.ValidationResult;
import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;
import app.livedata.LiveDataBridge;
import app.login.SdkContext;
import app.settings.ReadersSettingsViewModel;

import payment.tracking.Tracker;

import printer.link.ConnectionState;
import printer.link.PendingAction;

import resources.CardSchemeConstants;
import resources.Colors;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ReceiptListFragment extends Fragment {

    /**
     * Entry point for creating the fragment; Factory.create returns a new instance on each call.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * adapter, recyclerView and toolbar are assigned in onViewCreated; reading them before that
     * throws UninitializedPropertyAccessException.
     */
    private CardAdapter adapter;
    private AccessibilityManager accessibilityManager;
    /**
     * Set false on each view creation and set true by the first announcement attempt made while
     * accessibility is enabled, so that one attempt is dropped.
     */
    private boolean hasAnnounced;
    private final kotlin.Lazy viewModel;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Built on first use by buildRowItem; every row that shows a pending action shares this one
     * drawable instance.
     */
    private final kotlin.Lazy<AnimatedVectorDrawableCompat> pulseIconLazy;
    private final Observer<ReadersSettingsViewModel.State> stateObserver;
    /**
     * Non-null until the first Readers state arrives; nothing in this class sets it again, so
     * recreating the view does not re-arm it.
     */
    private Function1<? super List<? extends ConnectionState>, kotlin.Unit> resultListener;

    public ReceiptListFragment() {
        // The store comes from requireActivity(), so the PairingViewModel lives in the host
        // activity's store and outlives this fragment's view. Creation extras come from this
        // fragment, and the null factory producer keeps the fragment's default factory.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class), new OwnerStoreProvider(() -> requireActivity()), this::getDefaultViewModelCreationExtras, null);
        this.pulseIconLazy = kotlin.LazyKt.lazy(() -> AnimatedVectorDrawableCompat.create(requireContext(), CardSchemeConstants.pulseAnimation));
        this.stateObserver = new Observer<ReadersSettingsViewModel.State>() {
            @Override
            public final void onChanged(ReadersSettingsViewModel.State state) {
                onStateChanged(ReceiptListFragment.this, state);
            }
        };
        // Reports the first loaded reader list once, then removes itself.
        this.resultListener = new Function1<List<? extends ConnectionState>, kotlin.Unit>() {
            @Override
            public final kotlin.Unit invoke(List<? extends ConnectionState> readers) {
                Tracker.Event.ReaderListViewed event = new Tracker.Event.ReaderListViewed(readers);
                SdkContext.Companion.getSdk().getEventSink().track(event);
                // Clearing the field here is what makes onTransactionsLoaded skip the listener for
                // every later state.
                ReceiptListFragment.setResultListener(ReceiptListFragment.this, null);
                return kotlin.Unit.INSTANCE;
            }
        };
    }

    /**
     * These static accessors let the anonymous callbacks reach this fragment's private members.
     */
    public static final PairingViewModel viewModelOf(ReceiptListFragment fragment) {
        return fragment.getViewModel();
    }

    public static final void setResultListener(ReceiptListFragment fragment, Function1 listener) {
        fragment.resultListener = listener;
    }

    public static final CardAdapter.CardInfo rowItemOf(ReceiptListFragment fragment, ConnectionState state) {
        return fragment.buildRowItem(state);
    }

    /**
     * Builds the spoken line from the string resource the spec names by its width, plus the device
     * name with a leading "Acme " removed, then appends the status. For a connected reader it also
     * appends the battery part. An Undetermined session yields null, which announce ignores.
     */
    private final void announceItem(ConnectionState item) {
        String brandPrefix = "Acme ";
        String entry = getString(SpecFactory.selectSpec(item.getDevice().getModel(), item.getDevice().getColor()).getWidth()) + ", " + kotlin.text.StringsKt.removePrefix(item.getDevice().getName(), brandPrefix);
        String announcement;
        if (item instanceof ConnectionState.Disconnected) {
            announcement = entry + ", " + getString(Strings.readerDisconnected);
        } else if (item instanceof ConnectionState.Sleeping) {
            announcement = entry + ", " + getString(Strings.readerSleeping);
        } else if (item instanceof ConnectionState.Connected) {
            ValidationResult session = ((ConnectionState.Connected) item).getSession();
            if (session instanceof ValidationResult.Accepted) {
                announcement = entry + ", " + getString(Strings.readerConnected) + ", " + getString(Strings.batteryCharging);
            } else if (session instanceof ValidationResult.Rejected) {
                // For a Rejected value of 42 this ends with the battery-level text showing 42 and
                // the hint, the same text buildRowItem puts on the row.
                announcement = entry + ", " + getString(Strings.readerConnected) + ", " + formatVoucher((ValidationResult.Rejected) session);
            } else if (session instanceof ValidationResult.Undetermined) {
                announcement = null;
            } else {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        announce(announcement);
    }

    /**
     * Does nothing when the message is null, when no AccessibilityManager was found, or when that
     * manager is disabled.
     */
    private final void announce(String message) {
        if (message == null) {
            return;
        }
        boolean enabled = false;
        AccessibilityManager manager = this.accessibilityManager;
        if (manager != null && manager.isEnabled()) {
            enabled = true;
        }
        if (enabled) {
            // The first announcement after the view is created is skipped.
            if (!this.hasAnnounced) {
                this.hasAnnounced = true;
                return;
            }
            // Event type 16384 is AccessibilityEvent.TYPE_ANNOUNCEMENT; the message goes into the
            // event's text list for the service to speak.
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(16384);
            event.getText().add(message);
            AccessibilityManager manager2 = this.accessibilityManager;
            if (manager2 != null) {
                manager2.sendAccessibilityEvent(event);
            }
        }
    }

    private final PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel.getValue();
    }

    /**
     * Puts the Rejected value in place of the "%@" placeholder in the battery-level string and
     * then appends the hint. A value of 42 gives the level text with 42, a comma, and the hint.
     */
    private final String formatVoucher(ValidationResult.Rejected rejected) {
        String prefix = getString(Strings.batteryLevel);
        return kotlin.text.StringsKt.replace(prefix, "%@", String.valueOf(rejected.getValue()), false) + ", " + getString(Strings.batteryLevelHint);
    }

    /**
     * Any state other than Readers is ignored, and the rows already shown stay in place.
     */
    private static final void onStateChanged(ReceiptListFragment fragment, ReadersSettingsViewModel.State state) {
        if (state instanceof ReadersSettingsViewModel.State.Readers) {
            fragment.onTransactionsLoaded((ReadersSettingsViewModel.State.Readers) state);
        }
    }

    /**
     * Sequence.sortedWith is a stable sort, so the second pass by device name sets the final
     * order. The model rank from PairOrderComparator only orders readers whose names are equal. A
     * model that PairOrderComparator rejects makes the first pass throw. toList forces every
     * sorted reader through buildRowItem, which also announces it.
     */
    private final void onTransactionsLoaded(ReadersSettingsViewModel.State.Readers state) {
        // Sorted by model first, then by device name.
        List items = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.sortedWith(kotlin.sequences.SequencesKt.sortedWith(kotlin.collections.CollectionsKt.asSequence(state.getReaders()), new PairOrderComparator<>()), new SortKeyComparator<>()), new Function1<ConnectionState, CardAdapter.CardInfo>() {
            @Override
            public final CardAdapter.CardInfo invoke(ConnectionState item) {
                return ReceiptListFragment.rowItemOf(ReceiptListFragment.this, item);
            }
        }));
        // Set in onViewCreated before the state observer is registered.
        CardAdapter cardAdapter = this.adapter;
        if (cardAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            cardAdapter = null;
        }
        cardAdapter.setItems(items);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView = null;
        }
        // The postponed enter transition starts from a posted runnable, so the list takes its new
        // items first.
        recyclerView.post(() -> onListPosted(this));
        Function1 listener = this.resultListener;
        if (listener != null) {
            // The listener gets the unsorted reader list from the state, after the rows have been
            // set.
            listener.invoke(state.getReaders());
        }
    }

    private static final void onListPosted(ReceiptListFragment fragment) {
        fragment.startPostponedEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        return inflater.inflate(Layouts.fragmentReaderList, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pulse drawable only if it was ever created, so tearing down a view whose rows
        // never showed a pending action does not build it.
        kotlin.Lazy<AnimatedVectorDrawableCompat> lazy = this.pulseIconLazy;
        if (!lazy.isInitialized()) {
            lazy = null;
        }
        AnimatedVectorDrawableCompat pulseIcon;
        if (lazy == null || (pulseIcon = lazy.getValue()) == null) {
            return;
        }
        pulseIcon.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the enter transition until onTransactionsLoaded starts it, for one second at most.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
        this.recyclerView = view.findViewById(ViewIds.readerList);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        this.toolbar = toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            toolbar = null;
        }
        toolbar.setNavigationOnClickListener(v -> onNavigateBack());
        // Pairing a new reader starts here: ConnectReader is the list view's own action.
        view.findViewById(com.telrirex.vendeya.R.id.readersConnectReader).setOnClickListener(v -> getViewModel().dispatch(ReadersSettingsViewModel.Action.ConnectReader.INSTANCE));
        // If the service is missing or is not an AccessibilityManager, the field stays null and
        // announce does nothing.
        Object systemService = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.accessibilityManager = systemService instanceof AccessibilityManager ? (AccessibilityManager) systemService : null;
        // Reset for each new view, so the first announcement on every new view is skipped again.
        this.hasAnnounced = false;
        // The adapter passes a reader id when a row is picked, and that id becomes a SelectReader
        // action.
        Function1<String, kotlin.Unit> onReaderSelected = new Function1<String, kotlin.Unit>() {
            @Override
            public final kotlin.Unit invoke(String id) {
                viewModelOf(ReceiptListFragment.this).dispatch(new ReadersSettingsViewModel.Action.SelectReader(id));
                return kotlin.Unit.INSTANCE;
            }
        };
        this.adapter = new CardAdapter(getLayoutInflater(), onReaderSelected);
        RecyclerView recyclerView = this.recyclerView;
        CardAdapter adapter = null;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView = null;
        }
        // Orientation 1 is vertical; the layout is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        RecyclerView list = this.recyclerView;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            list = null;
        }
        CardAdapter cardAdapter = this.adapter;
        if (cardAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            adapter = cardAdapter;
        }
        // The adapter is attached before the state is observed, so the first delivered state finds
        // both fields set.
        list.setAdapter(adapter);
        // Observed with getViewLifecycleOwner() as the owner, as the lifecycle owner passed to observe.
        LiveDataBridge.toLiveData(getViewModel().getState()).observe(getViewLifecycleOwner(), this.stateObserver);
    }

    /**
     * Does nothing when the fragment has no activity; otherwise it forwards to the activity's back
     * handling.
     */
    private final void onNavigateBack() {
        ComponentActivity componentActivity = getActivity();
        ComponentActivity it = componentActivity;
        if (it == null) {
            return;
        }
        it.onBackPressed();
    }

    /**
     * Maps a reader state to a row. Status text and color come from the connection type. A pulse
     * icon shows while the pending action is Backoff, Send or Wait. Battery icon and text appear
     * only for a connected reader with an Accepted or Rejected session. Any state, pending action
     * or session type not listed here throws NoWhenBranchMatchedException.
     */
    private final CardAdapter.CardInfo buildRowItem(ConnectionState state) {
        // Announcing from here means each list load announces every reader, in sorted order.
        announceItem(state);
        LayoutSpec spec = SpecFactory.selectSpec(state.getDevice().getModel(), state.getDevice().getColor());
        String name = state.getName();
        int height = spec.getHeight();
        String deviceName = state.getDevice().getName();
        int width = spec.getWidth();
        boolean disconnected = state instanceof ConnectionState.Disconnected;
        int statusText;
        if (disconnected) {
            statusText = Strings.readerDisconnected;
        } else if (state instanceof ConnectionState.Sleeping) {
            statusText = Strings.readerSleeping;
        } else {
            if (!(state instanceof ConnectionState.Connected)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            statusText = Strings.readerConnected;
        }
        Context context;
        int colorRes;
        // Disconnected and Sleeping both use the inactive color; only Connected uses the active
        // one.
        if (disconnected || state instanceof ConnectionState.Sleeping) {
            context = requireContext();
            colorRes = Colors.readerInactive;
        } else {
            if (!(state instanceof ConnectionState.Connected)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            context = requireContext();
            colorRes = Colors.readerActive;
        }
        int statusColor = ContextCompat.getColor(context, colorRes);
        boolean connected = state instanceof ConnectionState.Connected;
        AnimatedVectorDrawableCompat pulseIcon;
        if (connected) {
            PendingAction pending = ((ConnectionState.Connected) state).getPending();
            if (!(pending instanceof PendingAction.None) && !(pending instanceof PendingAction.Completed)) {
                if (!(pending instanceof PendingAction.Backoff) && !(pending instanceof PendingAction.Send) && !(pending instanceof PendingAction.Wait)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // Reuses the one lazily created drawable.
                pulseIcon = pulseIconLazy.getValue();
            } else {
                pulseIcon = null;
            }
        } else {
            pulseIcon = null;
        }
        Integer batteryIcon;
        if (connected) {
            ValidationResult session = ((ConnectionState.Connected) state).getSession();
            if (session instanceof ValidationResult.Accepted) {
                batteryIcon = CardSchemeConstants.batteryCharging;
            } else if (session instanceof ValidationResult.Undetermined) {
                batteryIcon = null;
            } else {
                if (!(session instanceof ValidationResult.Rejected)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // The thresholds are exclusive: 86 gives full, 85 and 26 give high, 25 and 11 give
                // medium, 10 and 1 give low, and 0 or below gives empty.
                ValidationResult.Rejected level = (ValidationResult.Rejected) session;
                // Icon chosen by the reported battery percentage.
                int icon = level.getValue() > 85 ? CardSchemeConstants.batteryFull
                        : level.getValue() > 25 ? CardSchemeConstants.batteryHigh
                        : level.getValue() > 10 ? CardSchemeConstants.batteryMedium
                        : level.getValue() > 0 ? CardSchemeConstants.batteryLow
                        : CardSchemeConstants.batteryEmpty;
                batteryIcon = icon;
            }
        } else {
            batteryIcon = null;
        }
        String batteryText;
        if (connected) {
            ValidationResult session = ((ConnectionState.Connected) state).getSession();
            // Matches announceItem: Accepted reads as charging, Rejected as the formatted level,
            // and Undetermined gives no text.
            if (session instanceof ValidationResult.Accepted) {
                batteryText = getString(Strings.batteryCharging);
            } else if (!(session instanceof ValidationResult.Undetermined)) {
                if (!(session instanceof ValidationResult.Rejected)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                batteryText = formatVoucher((ValidationResult.Rejected) session);
            } else {
                batteryText = null;
            }
        } else {
            batteryText = null;
        }
        // Height and width come from the LayoutSpec chosen by model and color.
        return new CardAdapter.CardInfo(name, deviceName, height, width, statusColor, statusText, batteryIcon, pulseIcon, batteryText);
    }

    /**
     * The public constructor that takes a marker only delegates to the private one; Companion is
     * built through it with null.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final Fragment create() {
            return new ReceiptListFragment();
        }
    }

    // Switch indices used by PairOrderComparator for each reader model.
    public static final class WhenMappings {
        public static final int[] $SwitchMap$app$cardreader$MirivoModel;

        static {
            // The table is sized to every model, so any ordinal indexes it. Models not set below
            // keep 0, which PairOrderComparator sends to its throwing default branch.
            int[] order = new int[MirivoModel.values().length];
            order[MirivoModel.MirivoV2.ordinal()] = 1;
            order[MirivoModel.MirivoV1.ordinal()] = 2;
            order[MirivoModel.MirivoTouchV1.ordinal()] = 3;
            $SwitchMap$app$cardreader$MirivoModel = order;
        }
    }
}
