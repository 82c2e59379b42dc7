/*
 * Base activity for the payment result flow: it reads the checkout from its launch intent, hosts
 * the navigation fragment and reports a result to the caller. handleState is the entry point. The
 * four in-flight states show the navigation fragment, Failed and Completed write a result and may
 * finish, and Invalid finishes. A result is written in onCreate first, so the caller gets an
 * EmptyResult even if the activity ends before any payment state. Back pops fragment entries
 * before calling onPaymentCancelled.
 */
package app.checkout2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.qrc.transaction.PaymentError;
import app.requirements.RequirementsFragment;
import app.resources.ids.Bools;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import payment.Order;
import payment.Transaction;

public abstract class PaymentResultActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    private String currentFragmentTag;

    public final Order getCheckout() {
        // A missing checkout is not returned as null; the caller gets IllegalArgumentException.
        Order findCheckout = (Order) getIntent().getParcelableExtra("KEY_QRC_CHECKOUT");
        if (findCheckout != null) return findCheckout;
        throw new IllegalArgumentException("This field is mandatory");
    }

    public final UUID getCheckoutId() {
        Serializable uuid = getIntent().getSerializableExtra("KEY_QRC_CHECKOUT_ID");
        // An extra of any other type is treated like a missing one and also throws.
        if (!(uuid instanceof UUID)) uuid = null;
        if (uuid != null)
            return (UUID) uuid;
        throw new IllegalArgumentException("This field is mandatory");
    }

    public final String getReferenceId() {
        // Optional, unlike the two getters above: null when the extra is absent.
        return getIntent().getStringExtra("KEY_QRC_REFERENCE_ID");
    }

    public abstract CheckoutNavFragment createNavigationFragment();

    public Parcelable createInitialPayload() {
        return new PaymentResult.EmptyResult();
    }

    public Parcelable toSuccessPayload(final Transaction payment) {
        return new PaymentResult.PaymentPayloadResult(payment);
    }

    /**
     * By default the error is ignored and a CloseResult is returned; overrides decide what error
     * detail the caller sees.
     */
    public Parcelable toCancelPayload(final PaymentError detailedError) {
        return new PaymentResult.CloseResult();
    }

    public final void showFragment(Fragment fragment) {

        String name = fragment.getClass().getName();
        // Compared with equals, so showing another instance of the current fragment's class does
        // nothing.
        if (name.equals(currentFragmentTag)) return;
        currentFragmentTag = name;
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitNow();
    }

    private final void finishWithPaymentResult(
            PaymentState.Completed state) {
        setPaymentResult(
                toSuccessPayload(state.getResult()),
                new PaymentResult.PaymentPayloadResult(state.getResult()));
        finish();
    }

    private final void handlePaymentResult(PaymentState.Failed event) {
        // The result is set before choosing whether to finish, so any later finish returns this
        // cancel payload.
        setPaymentResult(toCancelPayload(event.getFailure()), new PaymentResult.CloseResult());
        // Reversible failures end the activity. Non-reversible ones swap back to the navigation
        // fragment only when the requirements screen is current; otherwise the current fragment
        // stays.
        if (event.getReversible())
            finish();
        else if (RequirementsFragment.class.getName().equals(currentFragmentTag))
            showNavigationFragment();
    }

    private final void handleClose() {
        finish();
    }

    private final void showNavigationFragment() {
        showFragment(createNavigationFragment());
    }

    // Only the last (top) fragment with a view stays visible to accessibility services
    private static final void updateAccessibility(PaymentResultActivity activity) {
        boolean filtered = true;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for(int i = fragments.size() - 1; i >= 0; i--){
            final View view = fragments.get(i).getView();
            if(view == null) continue;
            // Fragments below the top one get NO_HIDE_DESCENDANTS, so screen readers skip the
            // covered ones.
            view.setImportantForAccessibility(filtered ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            filtered = false;
        }
    }

    /**
     * Each call replaces the previous result. The caller gets the subclass payload, the matching
     * PaymentResult and the original launch extras echoed back.
     */
    private final void setPaymentResult(Parcelable payload, PaymentResult paymentResult) {
        Intent intent = new Intent();
        intent.putExtra("KEY_PAYMENT_RESULT", payload);
        intent.putExtra("RESULT_EXTRA_PAYLOAD_QRC", paymentResult);
        intent.putExtra("RESULT_EXTRA_REQUEST", getIntent().getExtras());
        setResult(RESULT_OK, intent);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void onBackPressed() {
        // While any entry exists, such as the info screen from openInfo, Back closes it instead of
        // cancelling the payment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            onPaymentCancelled();
        }
    }

    public abstract void onPaymentCancelled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else so that an early finish still returns RESULT_OK with
        // EmptyResult.
        setPaymentResult(createInitialPayload(), new PaymentResult.EmptyResult());

        if (getResources().getBoolean(Bools.accentAttr))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // Lets Parcelable extras such as Order unparcel with the right class loader when
        // getCheckout reads them.
        if (intent != null) intent.setExtrasClassLoader(Order.class.getClassLoader());

        // The accessibility filter re-runs on every back stack change, so a screen added on top
        // hides the ones below from screen readers.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> updateAccessibility(this));
    }


    public final void handleState(PaymentState state) {
        // All four states map to the same navigation fragment, and showFragment's name check stops
        // repeats from recreating it.
        if (state instanceof PaymentState.Starting
                || state instanceof PaymentState.InProgress
                || state instanceof PaymentState.Scanned
                || state instanceof PaymentState.Authorizing) {
            showNavigationFragment();
            return;
        }
        if (state instanceof PaymentState.Failed) {
            handlePaymentResult((PaymentState.Failed) state);
        } else if (state instanceof PaymentState.Completed) {
            finishWithPaymentResult((PaymentState.Completed) state);
        } else if (state instanceof PaymentState.Invalid) {
            handleClose();
        } else if (state instanceof PaymentState.Initial) {
            // ignore
        }
    }
}
