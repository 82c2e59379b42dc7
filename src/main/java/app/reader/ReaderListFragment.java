/*
 * Screen that lists card reader models for selection, using a PairingViewModel held in the
 * activity's store. onViewCreated sets up the toolbar, the adapter and a reader animation, then
 * observes the view model state. Each SelectModel state becomes a list of ReaderItems for the
 * adapter, and the postponed enter transition is started afterwards. A row click sends a
 * SelectModel action for that reader back to the view model. The buy button opens the account help
 * URL and then runs onBuyReaderAction. The one animation drawable is shared by all badged rows and
 * is stopped when the view is destroyed.
 */
package app.reader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.Translator;
import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;
import app.livedata.LiveDataBridge;
import app.login.SdkContext;
import app.modelpicker.Device;
import app.modelpicker.ScanState;
import app.reader.ReaderListAdapter.ReaderItem;
import app.settings.ReadersSettingsViewModel;
import app.ui.util.RestartingAnimationCallback;

import resources.CardSchemeConstants;
import resources.LayoutIds;
import resources.PluralIds;
import resources.StringIds;
import resources.ViewIds;

import kotlin.Lazy;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ReaderListFragment extends Fragment {
    /**
     * Resolved lazily against the activity's ViewModelStore, so SupportFragment in the same
     * activity gets the same instance.
     */
    private final Lazy viewModel;
    /**
     * Passes every emitted state to onViewModelState; only SelectModel states change this screen.
     */
    private final Observer<ReadersSettingsViewModel.State> viewModelStateObserver;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ReaderListAdapter adapter;
    /**
     * Built in onViewCreated and handed to every row that has powered devices; stays null if the
     * drawable cannot be created.
     */
    private AnimatedVectorDrawableCompat animation;
    /**
     * Runs after the help URL has been launched; by default it tracks a BuyReaderClicked event.
     */
    private Function0<Unit> onBuyReaderAction;
    public static final Companion companion = new Companion(null);

    public ReaderListFragment() {
        // The view model is shared with the hosting activity
        final class ActivityOwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            public ActivityOwnerProducer() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                // requireActivity throws when the fragment is not attached, so the view model must
                // first be read while the fragment is attached.
                return ReaderListFragment.this.requireActivity();
            }
        }
        ActivityOwnerProducer ownerProducer = new ActivityOwnerProducer();
        // Nothing is created until getViewModel first runs, which happens in onViewCreated.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(PairingViewModel.class),
                new ReaderListFragment.ListViewModelStoreProvider(ownerProducer),
                this::getDefaultViewModelCreationExtras, null
        );
        viewModelStateObserver = state -> onViewModelState(this, state);
        onBuyReaderAction = BuyReaderTrackingAction.INSTANCE;
    }

    /**
     * Supplies the ViewModelStore of whatever owner the producer returns, here the activity. It is
     * resolved each time invoke runs and matches the top-level ViewModelStoreProvider.
     */
    public static final class ListViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 ownerProvider;

        public ListViewModelStoreProvider(Function0 ownerProvider) {
            super(0);
            this.ownerProvider = ownerProvider;
        }

        @Override
        public final ViewModelStore invoke() {
            ViewModelStore viewModelStore = (
                    (ViewModelStoreOwner) ownerProvider.invoke()
            ).getViewModelStore();
            // A null store fails here with a message that names the expression.
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");

            return viewModelStore;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Fragment newInstance() {
            return new ReaderListFragment();
        }
    }

    // Entry point for BuyReaderClickFunction
    public static final void handleBuyReaderClick(ReaderListFragment fragment) {
        fragment.onBuyReaderClick();
    }

    // Entry point for ReaderInfoClickFunction
    public static final void handleReaderInfoClick(ReaderListFragment fragment, MirivoModel reader) {
        fragment.onReaderInfoClick(reader);
    }

    private PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel.getValue();
    }

    private static final void onViewModelState(ReaderListFragment fragment, ReadersSettingsViewModel.State state) {
        // Other state types are ignored here; SupportFragment reacts to Info states from the same
        // view model.
        if (state instanceof ReadersSettingsViewModel.State.SelectModel) {
            fragment.showReaders((ReadersSettingsViewModel.State.SelectModel) state);
        }
    }

    private void onBuyReaderClick() {
        // The help URL is read from SDK storage in the Account translation scope.
        String url = SdkContext.Companion.getSdk()
                .getStorage()
                .getString(Translator.TranslationScope.Account, StringIds.accountHelpUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        // Runs only after startActivity has returned without throwing.
        onBuyReaderAction.invoke();
    }

    private void onReaderInfoClick(MirivoModel reader) {
        // The selection is sent to the shared view model as an action instead of being handled on
        // this screen.
        getViewModel().dispatch(new ReadersSettingsViewModel.Action.SelectModel(reader));
    }

    private void showReaders(ReadersSettingsViewModel.State.SelectModel state) {
        Iterable models = state.getModels();
        // Pre-sized to the model count when models is a collection, otherwise to 10.
        ArrayList<ReaderItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(models, 10));

        for (Object element : models) {
            ScanState scanState = (ScanState) element;
            ReaderItem item = createReaderItem(scanState);
            items.add(item);
        }

        adapter.setItems(items);
        // Posting defers the call to a later turn of the UI thread's queue, after setItems has
        // asked the list to redraw.
        recyclerView.post(
                () -> ReaderListFragment.scrollToTopAfterUpdate(this)
        );
    }

    private static final void scrollToTopAfterUpdate(ReaderListFragment fragment) {
        // Releases the transition postponed in onViewCreated. If no SelectModel state arrives, the
        // one-second timeout set there starts it instead.
        fragment.startPostponedEnterTransition();
    }

    private static final void onBackClick(ReaderListFragment fragment, View click) {
        ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            // The toolbar back arrow acts like system back and does nothing while the fragment is
            // detached.
            activity.onBackPressed();
        }
    }

    private ReaderItem createReaderItem(ScanState state) {
        // The spec is chosen for the model with an unknown device colour.
        LayoutSpec layoutSpec = SpecFactory.selectSpec(state.getModel(), DeviceColor.Unknown);

        Iterable devices = state.getDevices();
        ArrayList poweredDevices = new ArrayList<>();

        for (Object element : devices) {
            // Only devices reported as powered on count toward the badge.
            if (((Device) element).isPowerOn()) {
                poweredDevices.add(element);
            }
        }

        // With 2 powered devices the badge reads "2 " followed by the plural string for 2. With
        // none it is null, so the row hides the badge and shows the description.
        String powerBadge = poweredDevices.isEmpty() ? null : poweredDevices.size()
                + " "
                + getResources().getQuantityString(PluralIds.readersCount, poweredDevices.size());
        // Only rows with powered devices get the shared animation drawable.
        AnimatedVectorDrawableCompat animation = poweredDevices.isEmpty() ? null : this.animation;

        // Each row gets its own ReaderInfoClickFunction bound to this fragment.
        return new ReaderItem(
                state.getModel(),
                new ReaderInfoClickFunction(this),
                layoutSpec.getHeight(),
                layoutSpec.getWidth(),
                StringIds.readerDescription,
                powerBadge,
                animation
        );
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.readerListFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks are removed before stopping, so the callback registered in onViewCreated,
        // which holds the old RecyclerView, is detached before the drawable stops.
        AnimatedVectorDrawableCompat animation = this.animation;

        if (animation != null) {
            animation.clearAnimationCallbacks();
        }

        animation = this.animation;

        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the enter transition until the first reader list is posted, or for at most one
        // second.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
        recyclerView = view.findViewById(ViewIds.readerList);
        toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(
                it -> onBackClick(this, it)
        );
        LayoutInflater layoutInflater = this.getLayoutInflater();
        BuyReaderClickFunction buyReaderClickFunction = new BuyReaderClickFunction(this);
        adapter = new ReaderListAdapter(layoutInflater, buyReaderClickFunction);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false)
        );
        // One drawable per view. If creation returns null, no row gets an animated badge icon and
        // no callback is registered.
        animation = AnimatedVectorDrawableCompat.create(view.getContext(), CardSchemeConstants.readerAnimation);
        if (animation != null) {
            // The callback is given the RecyclerView and the drawable it acts on.
            animation.registerAnimationCallback(new RestartingAnimationCallback(recyclerView, animation));
        }
        recyclerView.setAdapter(adapter);
        // Observed with the view lifecycle, so states stop arriving once the view is destroyed.
        // The adapter and RecyclerView are set up first because showReaders uses both.
        LiveDataBridge.toLiveData(getViewModel().getState())
                .observe(this.getViewLifecycleOwner(),
                        viewModelStateObserver
                );
    }
}
