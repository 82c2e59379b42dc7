/*
 * Support screen that uses the same activity-scoped PairingViewModel as the reader list and offers
 * a buy-reader button and a contact-support link. The buy button tracks BuyHelpClicked and then
 * opens the account help URL. The contact link gets a listener only when an Info state arrives,
 * because that state's device decides which support URL opens. Both URLs are read from SDK
 * storage. When no app can handle a URL, the failure is logged through InfoLogger and the click
 * has no further effect.
 */
package app.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;

import app.cardreader.MirivoModel;
import app.cardreader.Translator;
import app.livedata.LiveDataBridge;
import app.login.SdkContext;
import app.settings.ReadersSettingsViewModel;

import logging.Logger;

import payment.tracking.Tracker;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class SupportFragment extends Fragment {
    private Toolbar toolbar;
    private Button buyCardReaderButton;
    /**
     * Resolved against the activity's store, so it is the same PairingViewModel instance that
     * ReaderListFragment uses.
     */
    private final Lazy viewModel;
    private final Observer<ReadersSettingsViewModel.State> viewModelStateObserver;
    /**
     * Has no click listener until the first Info state is bound.
     */
    private TextView contactSupportView;
    public static final Companion companion = new Companion(null);

    public SupportFragment() {
        // The view model is shared with the hosting activity
        final class ActivityOwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            public ActivityOwnerProducer() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                // requireActivity throws when the fragment is not attached, so the view model must
                // first be read while the fragment is attached.
                return SupportFragment.this.requireActivity();
            }
        }
        ActivityOwnerProducer ownerProducer = new ActivityOwnerProducer();
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(PairingViewModel.class),
                new ViewModelStoreProvider(ownerProducer),
                this::getDefaultViewModelCreationExtras, null
        );
        viewModelStateObserver = state -> onViewModelState(this, state);
    }

    private PairingViewModel getViewModel() {
        return (PairingViewModel) viewModel.getValue();
    }

    private static final void onViewModelState(SupportFragment fragment, ReadersSettingsViewModel.State state) {
        // Only Info states matter here, and each new one replaces the contact listener.
        if (state instanceof ReadersSettingsViewModel.State.Info) {
            fragment.bindContactSupport((ReadersSettingsViewModel.State.Info) state);
        }
    }

    private void openAccountHelp() {
        String url = SdkContext.Companion.getSdk()
                .getStorage()
                .getString(Translator.TranslationScope.Account, StringIds.accountHelpUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            InfoLogger.getLogger(Logger.Companion)
                    .error(Intrinsics.stringPlus("Error, no activity found to handle ", url), e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Fragment newInstance() {
            return new SupportFragment();
        }
    }

    private void bindContactSupport(ReadersSettingsViewModel.State.Info state) {
        // Only MirivoV2 selects the V2 contact URL; any other device, or null, selects the default
        // one.
        boolean isMirivoV2 = state.getDevice() == MirivoModel.MirivoV2;
        // The flag is captured when the listener is built, so only a later Info state can change
        // which URL opens.
        contactSupportView.setOnClickListener(view -> onContactSupportClick(this, isMirivoV2, view));
    }

    private static final void onContactSupportClick(SupportFragment fragment, boolean isMirivoV2, View view) {
        // Tracking happens before the launch, so the event is recorded even when no app can open
        // the URL.
        fragment.trackContactSupportClick();
        fragment.openContactUrl(isMirivoV2);
    }

    private void openContactUrl(boolean isMirivoV2) {
        String url = SdkContext.Companion.getSdk()
                .getStorage()
                .getString(Translator.TranslationScope.Account, isMirivoV2 ? StringIds.contactSupportUrlV2 : StringIds.contactSupportUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            InfoLogger.getLogger(Logger.Companion)
                    .error(Intrinsics.stringPlus("Error, no activity found to handle ", url), e);
        }
    }

    private static final void onBackClick(SupportFragment fragment, View click) {
        ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private static final void onBuyReaderButtonClick(SupportFragment fragment, View click) {
        // The click is tracked first, so it is counted even if opening the help URL fails.
        fragment.trackBuyReaderClick();
        fragment.openAccountHelp();
    }

    private void trackBuyReaderClick() {
        Tracker tracker = SdkContext.Companion.getSdk().getEventSink();
        // Tracks BuyHelpClicked, a different event from the BuyReaderClicked event sent by the
        // reader list screen.
        tracker.track(Tracker.Event.BuyHelpClicked.instance);
    }

    private void trackContactSupportClick() {
        Tracker tracker = SdkContext.Companion.getSdk().getEventSink();
        tracker.track(Tracker.Event.ContactSupportClicked.instance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.supportFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(
                it -> onBackClick(this, it)
        );
        toolbar.setTitle(StringIds.supportTitle);
        buyCardReaderButton = view.findViewById(ViewIds.buyCardReader);
        buyCardReaderButton.setOnClickListener(
                it -> onBuyReaderButtonClick(this, it)
        );
        contactSupportView = view.findViewById(ViewIds.contactSupport);
        // contactSupportView must be looked up before this line, because a delivered Info state
        // sets its listener. Observing with the view lifecycle stops updates when the view is
        // destroyed.
        LiveDataBridge.toLiveData(getViewModel().getState())
                .observe(getViewLifecycleOwner(),
                        viewModelStateObserver
                );
    }
}
