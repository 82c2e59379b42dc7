/*
 * Shows the first unmet requirement (a permission, Bluetooth or location being enabled, or
 * authentication) whenever the shared state machine reports RequirementsDenied, and lets the user
 * act on it. It observes the activity-scoped PairingViewModel and maps the requirement to an
 * image, title, description and button label. The button routes the requirement to
 * PermissionHelper, whose results return through onRequestPermissionsResult, and the back button
 * dispatches Return to the same state machine. The enter transition is postponed in onCreate and
 * released once a requirement is shown, or after one second.
 */
package app.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import android.content.Context;

import app.cardreader.CardOption;
import app.livedata.LiveDataBridge;
import app.settings.ReadersSettingsViewModel;
import app.settings2.AccessibilityHelper;
import app.ui.util.PermissionHelper;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import resources.CardSchemeConstants;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class RequirementFragment extends Fragment {

    public static final Factory FACTORY = new Factory(null);

    private ImageView image;

    private TextView title;

    private TextView description;

    private Button button;

    private ImageView hintImage;

    private PermissionHelper requirementRequestDispatcher;

    /**
     * Requirement currently on screen; null until the first RequirementsDenied state is handled.
     */
    private CardOption currentRequirement;
    /**
     * Resolved against the activity's store, so this is the same PairingViewModel and state
     * machine that other fragments of the activity use.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PairingViewModel.class), new ViewModelStoreSupplier(new OwnerProducer()), this::getDefaultViewModelCreationExtras, null);
    /**
     * Only RequirementsDenied states are handled; every other state leaves the screen as it is.
     */
    private final Observer<ReadersSettingsViewModel.State> stateObserver = state -> {
        if (state instanceof ReadersSettingsViewModel.State.RequirementsDenied) {
            RequirementFragment fragment = this;
            fragment.showRequirement(((ReadersSettingsViewModel.State.RequirementsDenied) state).getRequirements());
        }
    };

    private final PairingViewModel getViewModel() {
        return (PairingViewModel) this.viewModel.getValue();
    }

    /**
     * Keeps the shown requirement while it is still denied: with LocationEnabled on screen, the
     * list [BluetoothPermission, LocationEnabled] returns early, while [BluetoothPermission]
     * switches the screen to BluetoothPermission.
     */
    private final void showRequirement(List<? extends CardOption> list) {
        if (this.currentRequirement != null && list.contains(this.currentRequirement)) {
            return;
        }
        // first throws NoSuchElementException on an empty list, so a RequirementsDenied state must
        // carry at least one requirement.
        final CardOption cardOption = (CardOption) CollectionsKt.first(list);
        this.currentRequirement = cardOption;
        // Only Authentication gets its own button label; every other requirement uses the platform
        // OK string.
        int buttonRes = android.R.string.ok;
        if (cardOption == CardOption.Authentication) {
            buttonRes = Strings.authenticationButton;
        }
        int imageRes;
        int titleRes;
        int descriptionRes;
        // FineLocationPermission and LocationEnabled share one image and text; the two Bluetooth
        // cases share an image but differ in text; any value not listed reaches the default branch
        // and throws.
        switch (cardOption) {
            case FineLocationPermission:
            case LocationEnabled:
                imageRes = CardSchemeConstants.locationImage;
                titleRes = Strings.locationTitle;
                descriptionRes = Strings.locationDescription;
                break;
            case BluetoothPermission:
                imageRes = CardSchemeConstants.bluetoothImage;
                titleRes = Strings.bluetoothPermissionTitle;
                descriptionRes = Strings.bluetoothPermissionDescription;
                break;
            case BluetoothEnabled:
                imageRes = CardSchemeConstants.bluetoothImage;
                titleRes = Strings.bluetoothEnabledTitle;
                descriptionRes = Strings.bluetoothEnabledDescription;
                break;
            case Authentication:
                imageRes = CardSchemeConstants.authenticationImage;
                titleRes = Strings.authenticationTitle;
                descriptionRes = Strings.authenticationDescription;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        ImageView imageView = this.image;
        TextView textView = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            imageView = null;
        }
        imageView.setVisibility(View.VISIBLE);
        ImageView imageView2 = this.image;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            imageView2 = null;
        }
        imageView2.setImageResource(imageRes);
        TextView textView2 = this.title;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("title");
            textView2 = null;
        }
        textView2.setText(titleRes);
        // The announcement is skipped when the service is not an AccessibilityManager; the visible
        // title is set either way.
        Object systemService = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityManager accessibilityManager = systemService instanceof AccessibilityManager ? (AccessibilityManager) systemService : null;
        if (accessibilityManager != null) {
            AccessibilityHelper.announce(accessibilityManager, getString(titleRes));
        }
        TextView textView3 = this.description;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("description");
            textView3 = null;
        }
        textView3.setText(descriptionRes);
        Button button = this.button;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button");
            button = null;
        }
        button.setText(buttonRes);
        Button button2 = this.button;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button");
        } else {
            textView = button2;
        }
        // A new listener replaces the previous one on each change and captures this requirement,
        // so the button requests the requirement now shown.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RequirementFragment.onRequirementButtonClick(RequirementFragment.this, cardOption, view);
            }
        });
        // Releases the enter transition postponed in onCreate once the views hold content.
        startPostponedEnterTransition();
    }

    /**
     * Passes the requirement to PermissionHelper with this fragment as the caller; results come
     * back through onRequestPermissionsResult.
     */
    private static final void onRequirementButtonClick(RequirementFragment fragment, CardOption topItem, View view) {
        PermissionHelper permissionHelper = fragment.requirementRequestDispatcher;
        if (permissionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("requirementRequestDispatcher");
            permissionHelper = null;
        }
        permissionHelper.requestPermission(fragment, topItem);
    }

    /**
     * Back-button handler; it dispatches Return to the shared state machine and leaves navigation
     * to the states that follow.
     */
    private static final void onBackClick(RequirementFragment fragment, View view) {
        fragment.getViewModel().dispatch(ReadersSettingsViewModel.Action.Return.INSTANCE);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Fragment newInstance() {
            return new RequirementFragment();
        }
    }

    /**
     * Same store lookup as in PairingFragment; the producer is asked for an owner on every call.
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
     * Returns the hosting activity, which is what makes the view model shared with
     * PairingFragment.
     */
    public final class OwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
        public OwnerProducer() {
            super(0);
        }

        @Override
        public final ViewModelStoreOwner invoke() {
            return RequirementFragment.this.requireActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(Layouts.fragmentRequirement, viewGroup, false);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(i, permissions, grantResults);
        PermissionHelper permissionHelper = this.requirementRequestDispatcher;
        if (permissionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("requirementRequestDispatcher");
            permissionHelper = null;
        }
        permissionHelper.onRequestPermissionsResult(i, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and
        // registered again with the next view.
        LiveDataBridge.toLiveData(getViewModel().getState()).observe(getViewLifecycleOwner(), this.stateObserver);
        // Built from the application context and created again with each new view.
        this.requirementRequestDispatcher = new PermissionHelper(requireContext().getApplicationContext());
        this.title = view.findViewById(ViewIds.requirementTitle);
        this.description = view.findViewById(ViewIds.requirementDescription);
        this.image = view.findViewById(ViewIds.requirementImage);
        this.button = view.findViewById(ViewIds.requirementButton);
        this.hintImage = view.findViewById(ViewIds.requirementHintImage);
        view.findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                RequirementFragment.onBackClick(RequirementFragment.this, view2);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Delays the enter transition until showRequirement has filled the views, for at most one
        // second.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
    }
}
