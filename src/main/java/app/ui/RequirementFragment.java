/*
 * Shows one unmet requirement of the payment flow (authentication, location or Bluetooth) with an
 * icon, title, description and action button. onViewCreated binds the views and builds a
 * PermissionHelper. onRequirementsState picks a denied requirement, fills the views, announces the
 * title to accessibility services and wires the button to request that requirement through the
 * helper. Permission results are forwarded to the same helper. The postponed enter transition is
 * released once a requirement is shown, and cancel is sent as a flow event.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Context;

import app.cardreader.CardOption;

import app.payment.flow.PaymentFlowEvents;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;

import app.settings2.AccessibilityHelper;

import app.ui.util.PermissionHelper;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import resources.CardSchemeConstants;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RequirementFragment extends BasePaymentFragment {

    private TextView titleText;

    private TextView descriptionText;

    private ImageView statusImage;

    private ImageView secondaryImage;

    private Button actionButton;

    private PermissionHelper dispatcher;

    /**
     * The requirement currently on screen, null until the first onRequirementsState call.
     */
    private CardOption requirement;

    public static final Creator CREATOR = new Creator(null);

    private static final void onDismissClicked(RequirementFragment fragment, View button) {
        fragment.handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragmentRequirement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built from the application context. The fragment itself is handed over with each request
        // in dispatchRequirement.
        dispatcher = new PermissionHelper(requireContext().getApplicationContext());
        titleText = view.findViewById(ViewIds.requirementTitle);
        descriptionText = view.findViewById(ViewIds.requirementDescription);
        statusImage = view.findViewById(ViewIds.requirementImage);
        actionButton = view.findViewById(ViewIds.requirementButton);
        secondaryImage = view.findViewById(ViewIds.requirementSecondaryImage);
        view.findViewById(ViewIds.cancelButton).setOnClickListener(v -> onDismissClicked(this, v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Released by startPostponedEnterTransition at the end of onRequirementsState, or after
        // one second.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
    }

    @Override
    public void onRequirementsState(PaymentFlowState.RequirementsDeniedState state) {
        // A requirement that is still denied stays on screen, even when it is no longer first.
        // Example: while BluetoothPermission is shown, [LocationEnabled, BluetoothPermission]
        // returns here, but [LocationEnabled] switches the screen to LocationEnabled.
        CardOption cardOption = requirement;
        if (cardOption != null && state.getItems().contains(cardOption)) {
            return;
        }
        // first throws NoSuchElementException on an empty list, so each state must carry at least
        // one item.
        final CardOption current = (CardOption) CollectionsKt.first(state.getItems());
        requirement = current;
        int i;
        // Only Authentication gets its own button label. Every other requirement uses the platform
        // OK string.
        switch (current) {
            case Authentication:
                i = Strings.authenticateButton;
                break;
            default:
                i = android.R.string.ok;
                break;
        }
        int buttonText = i;
        int i2;
        // The two location requirements share one icon and the two Bluetooth requirements share
        // another. A CardOption constant missing from a case list makes this switch, and the title
        // and description switches, throw NoWhenBranchMatchedException.
        switch (current) {
            case Authentication:
                i2 = CardSchemeConstants.authenticationIcon;
                break;
            case FineLocationPermission:
            case LocationEnabled:
                i2 = CardSchemeConstants.locationIcon;
                break;
            case BluetoothEnabled:
            case BluetoothPermission:
                i2 = CardSchemeConstants.bluetoothIcon;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int drawId = i2;
        int i3;
        // Titles and descriptions give Bluetooth separate texts for enabling it and for granting
        // the permission, while both location cases share one text.
        switch (current) {
            case Authentication:
                i3 = Strings.authenticationTitle;
                break;
            case FineLocationPermission:
            case LocationEnabled:
                i3 = Strings.locationTitle;
                break;
            case BluetoothEnabled:
                i3 = Strings.bluetoothTitle;
                break;
            case BluetoothPermission:
                i3 = Strings.bluetoothPermissionTitle;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int titleText = i3;
        int i4;
        switch (current) {
            case Authentication:
                i4 = Strings.authenticationDescription;
                break;
            case FineLocationPermission:
            case LocationEnabled:
                i4 = Strings.locationDescription;
                break;
            case BluetoothEnabled:
                i4 = Strings.bluetoothDescription;
                break;
            case BluetoothPermission:
                i4 = Strings.bluetoothPermissionDescription;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int descriptionText = i4;
        ImageView statusImage = this.statusImage;
        if (statusImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            statusImage = null;
        }
        statusImage.setVisibility(View.VISIBLE);
        ImageView statusImage2 = this.statusImage;
        if (statusImage2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            statusImage2 = null;
        }
        statusImage2.setImageResource(drawId);
        TextView titleText2 = this.titleText;
        if (titleText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("title");
            titleText2 = null;
        }
        titleText2.setText(titleText);
        // getSystemService may return null, and the type check turns anything that is not an
        // AccessibilityManager into null, so the announcement is skipped in either case.
        Object systemService = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityManager accessibilityManager;
        if (systemService instanceof AccessibilityManager) {
            accessibilityManager = (AccessibilityManager) systemService;
        } else {
            accessibilityManager = null;
        }
        if (accessibilityManager != null) {
            // The title resource is resolved to a string so it can be announced when a new
            // requirement appears.
            AccessibilityHelper.announce(accessibilityManager, getString(titleText));
        }
        TextView titleText3 = this.descriptionText;
        if (titleText3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("description");
            titleText3 = null;
        }
        titleText3.setText(descriptionText);
        TextView descriptionText2 = actionButton;
        if (descriptionText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button");
            descriptionText2 = null;
        }
        descriptionText2.setText(buttonText);
        View clickTarget = actionButton;
        if (clickTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("button");
            clickTarget = null;
        }
        // The listener captures this call's requirement and replaces the previous listener, so the
        // button always requests the requirement currently shown.
        clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequirementFragment.dispatchRequirement(RequirementFragment.this, current, v);
            }
        });
        startPostponedEnterTransition();
    }

    /**
     * Hands the requirement and the fragment to the helper created in onViewCreated.
     */
    private static final void dispatchRequirement(RequirementFragment fragment, CardOption requirement, View it) {
        PermissionHelper permissionHelper = fragment.dispatcher;
        if (permissionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("requirementRequestDispatcher");
            permissionHelper = null;
        }
        permissionHelper.requestPermission(fragment, requirement);
    }

    /**
     * Forwards permission results to the helper after the base class has handled them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper permissionHelper;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper permissionHelper2 = dispatcher;
        if (permissionHelper2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("requirementRequestDispatcher");
            permissionHelper = null;
        } else {
            permissionHelper = permissionHelper2;
        }
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Factory that returns a new RequirementFragment on each invoke.
     */
    public static final class Creator implements Function0<RequirementFragment> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public RequirementFragment invoke() {
            return new RequirementFragment();
        }
    }
}
