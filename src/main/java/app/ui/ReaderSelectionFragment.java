/*
 * Screen shown for the payment flow's ConnectReaderState. When its view is created it sends an
 * announcement through the accessibility service, if the system provides one. It also wires a
 * cancel button, which sends a CancelEvent into the payment flow, and a readers button, which
 * opens the card readers activity. The enter transition is postponed in onCreate and released when
 * showConnectReaderState runs, or after one second at most.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.content.Context;

import app.payment.flow.PaymentFlowEvents;
import app.resources.AccessibilityIds;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.settings2.AccessibilityHelper;

import com.zalsavel.payments.android.ui.readers.CardReadersActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.TimeUnit;

public final class ReaderSelectionFragment extends BasePaymentFragment {
    /**
     * Supplier that creates a new fragment each time it is invoked.
     */
    public static final ReaderSelectionFragmentFactory FACTORY = new ReaderSelectionFragmentFactory(null);

    public static final class ReaderSelectionFragmentFactory implements Function0<ReaderSelectionFragment> {
        private ReaderSelectionFragmentFactory() {
        }

        public ReaderSelectionFragmentFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public ReaderSelectionFragment invoke() {
            return new ReaderSelectionFragment();
        }
    }

    private static final void onCancelClicked(ReaderSelectionFragment readerSelectionFragment, View view) {
        // Cancel is sent as a flow event through handleAction; the fragment does not close itself
        // here.
        readerSelectionFragment.handleAction(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
    }

    private static final void onHelpClicked(ReaderSelectionFragment readerSelectionFragment, View view) {
        // Opens the card readers activity from this fragment's context.
        readerSelectionFragment.startActivity(CardReadersActivity.Companion.createIntentWithPayment(readerSelectionFragment.requireContext(), true));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.readerSelectionFragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        AccessibilityManager accessibilityManager;
        super.onViewCreated(view, bundle);
        // getSystemService can return null, so the instanceof check covers both a missing service
        // and an unexpected type; in either case the announcement is skipped.
        Object systemService = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (systemService instanceof AccessibilityManager) {
            accessibilityManager = (AccessibilityManager) systemService;
        } else {
            accessibilityManager = null;
        }
        if (accessibilityManager != null) {
            AccessibilityHelper.announce(accessibilityManager, getString(AccessibilityIds.readerSelectionAnnouncement));
        }
        // Each lambda captures this fragment, so clicks act on the fragment that created the view.
        view.findViewById(ViewIds.cancelButton).setOnClickListener(clicked -> onCancelClicked(this, clicked));
        view.findViewById(ViewIds.readersButton).setOnClickListener(clicked -> onHelpClicked(this, clicked));
    }

    @Override
    public void showConnectReaderState(PaymentFlowEvents.PaymentFlowState.ConnectReaderState state) {
        // This state only triggers a refresh here. Nothing on this screen changes.
        startPostponedEnterTransition();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Waits up to one second for showConnectReaderState before running the enter animation.
        postponeEnterTransition(1L, TimeUnit.SECONDS);
    }
}
