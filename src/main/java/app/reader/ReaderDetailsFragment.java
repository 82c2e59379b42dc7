/*
 * Shows the details of one card reader and lets the user forget it. The fragment takes its
 * PairingViewModel from the activity's store and observes its state once the view exists. For each
 * ReaderInfo state it rebuilds the adapter's item list, sets the toolbar title and resumes the
 * postponed enter transition. The adapter's forget action comes back through ForgetReaderReference
 * to a confirmation dialog, whose OK button dispatches ForgetReader to the view model. Three
 * listener fields send tracking events: a one-shot details-viewed event on the first bound state,
 * a popup-viewed event when the dialog shows, and a forget-clicked event on confirmation.
 */
package app.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.cardreader.MirivoModel;
import app.layoutspec.LayoutSpec;
import app.layoutspec.SpecFactory;
import app.livedata.LiveDataBridge;
import app.login.SdkContext;
import app.settings.ReadersSettingsViewModel;
import payment.tracking.Tracker;
import printer.link.ConnectionState;
import printer.link.PendingAction;

import kotlin.Lazy;
import kotlin.Unit;

import resources.CardSchemeConstants;
import resources.Colors;
import resources.Layouts;
import resources.StyleIds;
import resources.Strings;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlin.text.StringsKt;

public final class ReaderDetailsFragment extends Fragment {

    /**
     * newInstance passes no arguments; the reader shown comes only from the view model's state.
     */
    public final static ReaderDetailsFactory factory = new ReaderDetailsFactory(null);

    /**
     * Resolved on the first getViewModel() call from the store of the owner that requireActivity() returns.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class),
            new DetailsViewModelStoreSupplier(new Function0<ViewModelStoreOwner>() {
                @Override
                public ViewModelStoreOwner invoke() {
                    // With the activity as owner, this fragment and ReaderStatusFragment get the
                    // same PairingViewModel instance whenever they run under the same activity,
                    // because both request the same class from that store.
                    return requireActivity();
                }
            }), this::getDefaultViewModelCreationExtras, null);

    /**
     * Set in onViewCreated; every read below checks for null and throws
     * UninitializedPropertyAccessException if the view was never created.
     */
    private Toolbar toolbar;

    private RecyclerView recyclerView;

    /**
     * Created in onViewCreated with the forget callback; bindReaderDetails needs it before any
     * state is bound.
     */
    private ReaderDetailsAdapter adapter;

    /**
     * The drawable is created and started on first access; onDestroyView stops it only if it was
     * ever created.
     */
    private final Lazy<AnimatedVectorDrawableCompat> animatedDrawable = kotlin.LazyKt.lazy(
            new Function0<AnimatedVectorDrawableCompat>() {

                @Override
                public AnimatedVectorDrawableCompat invoke() {
                    AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(requireContext(),
                            CardSchemeConstants.readerAnimation);
                    // create may return null when the resource cannot be loaded; nothing is
                    // started then, and the lazy holds null.
                    if (drawable != null) {
                        drawable.start();
                    }
                    return drawable;
                }
            });

    /**
     * Holds the most recent forget dialog so onDestroyView can dismiss it; each showForgetDialog
     * call overwrites it.
     */
    private AlertDialog forgetDialog;

    /**
     * Fires once per fragment instance. After tracking ReaderDetailsViewed it sets this field to
     * null, so bindReaderDetails skips it for every later state.
     */
    private Function1<ConnectionState, Unit> onReaderChanged = new Function1<ConnectionState,
            Unit>() {
        public final void trackDetailsViewed(ConnectionState cardReaderState) {
            final Tracker.Event.ReaderDetailsViewed it = new Tracker.Event.ReaderDetailsViewed(
                    cardReaderState);
            SdkContext.Companion.getSdk().getEventSink().track(it);
            setOnReaderChanged(ReaderDetailsFragment.this, null);
        }

        @Override
        public Unit invoke(ConnectionState cardReaderState) {
            trackDetailsViewed(cardReaderState);
            return Unit.INSTANCE;
        }
    };

    /**
     * Invoked right after the forget dialog is shown, to track ForgetPopupViewed.
     */
    private Function1<ConnectionState, Unit> onReaderShown = ReaderStopEventSender.INSTANCE;

    /**
     * Invoked after the user confirms forgetting, to track ForgetReaderClicked.
     */
    private Function1<ConnectionState, Unit> onReaderForgotten = ReaderStartEventSender.INSTANCE;

    /**
     * States other than ReaderInfo are ignored, so the current list stays as it is.
     */
    private final Observer<ReadersSettingsViewModel.State> stateObserver = state -> {
        if (state instanceof ReadersSettingsViewModel.State.ReaderInfo) {
            bindReaderDetails((ReadersSettingsViewModel.State.ReaderInfo) state);
        }
    };

    // Called by the adapter's forget action.
    public static final void handleForgetReader(ReaderDetailsFragment fragment, ConnectionState reader) {
        fragment.showForgetDialog(reader);
    }

    /**
     * Used by the one-shot listener in onReaderChanged to clear itself; passing null turns off the
     * details-viewed event.
     */
    public static final void setOnReaderChanged(ReaderDetailsFragment fragment, Function1 listener) {
        fragment.onReaderChanged = listener;
    }

    /**
     * The first call resolves the lazy. The store supplier calls requireActivity, so this call
     * must come after the fragment is attached.
     */
    private PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel.getValue();
    }

    private void showForgetDialog(final ConnectionState reader) {
        final ConnectionState reader1 = reader;

        // The message template's "%@" placeholder is replaced with the device name. For example, a
        // template "Forget %@?" with the name "R1" becomes "Forget R1?".
        final AlertDialog dialog = new AlertDialog
                .Builder(requireActivity(), StyleIds.dialogTheme)
                .setTitle(getString(Strings.forgetReaderTitle))
                .setMessage(StringsKt.replace(getString(Strings.forgetReaderMessage), "%@", reader.getDevice().getName(),
                        false))
                .setPositiveButton(getString(android.R.string.ok), (dialog1, p1) -> {
                    // ForgetReader is a singleton action with no reader argument, so the view
                    // model acts on the reader it already holds; the tracking call after dismiss
                    // still gets the reader passed to this method.
                    getViewModel().dispatch(ReadersSettingsViewModel.Action.ForgetReader.INSTANCE);
                    dialog1.dismiss();
                    onReaderForgotten.invoke(reader1);
                })
                .setNegativeButton(getString(android.R.string.cancel), (dialog12, p1) -> {
                    dialog12.dismiss();
                })
                .create();

        dialog.show();
        // The popup-viewed event is sent only after show() returns. It is not recorded if building
        // or showing the dialog throws.
        this.onReaderShown.invoke(reader);
        this.forgetDialog = dialog;
    }

    /**
     * Builds the full item list for one reader state and hands it to the adapter, then updates the
     * toolbar, resumes the transition and fires the one-shot listener.
     */
    private void bindReaderDetails(final ReadersSettingsViewModel.State.ReaderInfo
                                           state) {
        final ArrayList<ReaderDetailsAdapter.Item> content = new ArrayList<>();

        final ConnectionState reader = state.getReader();
        // Only Disconnected counts as not alive; every other state passes true to the header.
        final boolean isAlive = !(reader instanceof ConnectionState.Disconnected);

        // The spec chosen from model and color gives the header height, and its getWidth value is
        // used as the string resource for the model row.
        final LayoutSpec layoutSpec = SpecFactory.selectSpec(
                reader.getDevice().getModel(),
                reader.getDevice().getColor());

        // Strip the vendor prefix from the reader name.
        final String connectionText = StringsKt.replace(StringsKt
                        .removePrefix(getString(Strings.readerSubtitlePrefix) + " " + state.getReader().getDevice()
                                .getName(), "Acmepay "),
                "Acmepay ", "", false);

        // MirivoTouchV1 readers get a fixed subtitle in place of the connection text.
        final String subtitle = reader.getDevice().getModel() == MirivoModel.MirivoTouchV1
                ? getString(Strings.mirivoTouchSubtitle) : connectionText;

        // Connected readers pick their header from the pending action; every other state gets a
        // plain ReaderHeader with its flag false.
        if (reader instanceof ConnectionState.Connected) {

            final PendingAction pending = ((ConnectionState.Connected) reader).getPending();
            // With PendingAction.None, or any pending type not listed below, no header is added,
            // and the list starts with the model row.
            if (pending instanceof PendingAction.None) {
                // No header item for this state.
            } else if (pending instanceof PendingAction.Backoff) {

                // The progress value is the Backoff multiplier rounded up, and the label uses the
                // same number. For example, 42.3 gives 43, and "%@" becomes "43%".
                content.add(new ReaderDetailsAdapter.Item.ProgressHeader(
                        (int) Math.ceil(((PendingAction.Backoff) pending)
                                .getMultiplier()),
                        StringsKt.replace(getString(Strings.progressPercent), "%@",
                                ((int) Math.ceil(((PendingAction.Backoff) pending)
                                        .getMultiplier())) + "%", false),
                        Colors.progressPrimary,
                        layoutSpec.getHeight(),
                        Strings.progressLabel,
                        subtitle,
                        isAlive, reader));
            } else if (pending instanceof PendingAction.Send) {
                // Send shows zero progress with the secondary color, and the label reads "0%".
                content.add(new ReaderDetailsAdapter.Item.ProgressHeader(0,
                        StringsKt.replace(getString(Strings.progressPercent), "%@", "0%",
                                false),
                        Colors.progressSecondary,
                        layoutSpec.getHeight(),
                        Strings.progressLabel,
                        subtitle,
                        isAlive, reader));
            } else if (pending instanceof PendingAction.Wait) {
                // Wait passes -1 as progress and a null label resource, showing the waiting text
                // instead of a percentage.
                content.add(new ReaderDetailsAdapter.Item.ProgressHeader(-1,
                        getString(Strings.progressWaiting),
                        Colors.progressPrimary,
                        layoutSpec.getHeight(),
                        null,
                        subtitle,
                        isAlive, reader));
            } else if (pending instanceof PendingAction.Completed) {
                // Completed uses the plain reader header with its flag true, unlike the
                // non-connected branch.
                content.add(new ReaderDetailsAdapter.Item.ReaderHeader(
                        layoutSpec.getHeight(),
                        subtitle,
                        isAlive, reader,
                        true));
            }
        } else {
            content.add(new ReaderDetailsAdapter.Item.ReaderHeader(
                    layoutSpec.getHeight(),
                    subtitle,
                    isAlive, reader,
                    false));
        }

        // Detail rows follow the header in a fixed order: model, identifier, software version,
        // firmware version and, only when present, the Bluetooth version.
        content.add(new ReaderDetailsAdapter.Item.DetailRow(
                Strings.modelLabel,
                getString(layoutSpec.getWidth())));
        content.add(new ReaderDetailsAdapter.Item.DetailRow(Strings.identifierLabel,
                reader.getDevice().getSerial()));
        content.add(new ReaderDetailsAdapter.Item.DetailRow(
                Strings.softwareVersionLabel,
                reader.getDevice().getSoftware().getSoftwareVersionName()));
        content.add(new ReaderDetailsAdapter.Item.DetailRow(
                Strings.firmwareVersionLabel,
                reader.getDevice().getSoftware().getFirmwareVersion()));

        final String klrVersion = reader.getDevice().getSoftware().getBluetoothVersion();
        // A null Bluetooth version leaves the row out instead of showing an empty value.
        if (klrVersion != null) {
            content.add(new ReaderDetailsAdapter.Item.DetailRow(Strings.klrVersionLabel,
                    klrVersion));
        }

        final ReaderDetailsAdapter adapter = this.adapter;
        // The observer runs only while the view lifecycle is active, and the adapter is set before
        // observation starts, so this throw means a call outside that window.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // Replaces the whole list each time a ReaderInfo state arrives.
        adapter.submitItems(content);

        final Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        // The title drops the literal prefix only when the name starts with it, whereas the
        // subtitle replaces every occurrence.
        toolbar.setTitle(StringsKt
                .removePrefix(state.getReader().getDevice().getName(),
                        "Acmepay "));

        final Toolbar toolbar2 = this.toolbar;
        if (toolbar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        final Toolbar toolbar4 = this.toolbar;
        if (toolbar4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        // The content description is copied from the title just set, so accessibility services
        // read the same text.
        toolbar2.setContentDescription(toolbar4.getTitle()
                .toString());

        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        // Posting waits until the list has been laid out, then resumes the enter transition that
        // onViewCreated postponed.
        recyclerView.post(() -> startPostponedEnterTransition());
        // Runs last, so the details-viewed event is tracked only after the screen has been bound.
        final Function1<ConnectionState, Unit> listener = this.onReaderChanged;
        if (listener != null) {
            listener.invoke(state.getReader());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                   Bundle savedState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.readerDetailsFragment, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final Lazy<AnimatedVectorDrawableCompat> l1 = this.animatedDrawable;

        // isInitialized is checked first, so that stopping never creates, and thereby starts, the
        // drawable.
        final AnimatedVectorDrawableCompat drawable = (l1.isInitialized() ? l1 : null) != null ? l1.getValue() : null;
        if (drawable != null) {
            drawable.stop();
        }

        // Dismissing here keeps the dialog from outliving the view it was shown over.
        if (this.forgetDialog != null) {
            final AlertDialog dialog = this.forgetDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transition waits for bindReaderDetails to post startPostponedEnterTransition, or
        // starts anyway after at most one second.
        this.postponeEnterTransition(1L, TimeUnit.SECONDS);

        final View view2 = view.findViewById(ViewIds.toolbar);

        final Toolbar toolbar = (Toolbar) view2;
        this.toolbar = toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }

        // The navigation icon acts as back; getActivity can be null if the fragment is detached
        // when the click arrives.
        toolbar.setNavigationOnClickListener(v -> {
            final ComponentActivity activity = ReaderDetailsFragment.this.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        this.recyclerView = view.findViewById(ViewIds.recyclerView);

        // The adapter's forget action comes back to this fragment through ForgetReaderReference.
        this.adapter = new ReaderDetailsAdapter(getLayoutInflater(), new ForgetReaderReference(this));

        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        // Orientation 1 is vertical, and the list is not reversed.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), 1, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        final RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }

        final ReaderDetailsAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        recyclerView2.setAdapter(adapter);

        // Observation starts only after the toolbar, list and adapter are set, because
        // bindReaderDetails reads all three. Binding it to the view lifecycle owner stops updates
        // once the view is destroyed.
        LiveDataBridge.toLiveData(getViewModel().getState())
                .observe(this.getViewLifecycleOwner(), stateObserver);

    }

    public static final class ReaderDetailsFactory {

        private ReaderDetailsFactory() {
        }

        public ReaderDetailsFactory(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call returns a new fragment with no arguments.
         */
        public final androidx.fragment.app.Fragment newInstance() {
            return (androidx.fragment.app.Fragment) new ReaderDetailsFragment();
        }
    }
}
