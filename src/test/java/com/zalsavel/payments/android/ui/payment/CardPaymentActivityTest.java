package com.zalsavel.payments.android.ui.payment;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.login.SdkContext;
import app.payment.AccessibilityState;
import app.payment.CardPrompt;
import app.payment.ChargingStatus;
import app.payment.LimitKind;
import app.payment.PaymentRequest;
import app.payment.ReaderInfo;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.flow.ConnectReader;
import app.payment.flow.ConnectingToReader;
import app.payment.flow.Failed;
import app.payment.flow.Initial;
import app.payment.flow.PaymentFlowEvents.PaymentFlowState;
import app.payment.flow.ReaderUpdating;
import app.payment.flow.Scheduling;
import app.ui.CardReaderFragment2;
import app.ui.ErrorFragment;
import app.ui.PaymentReaderFragment;
import app.ui.ReaderSelectionFragment;
import app.ui.ReaderViewModel;

import java.util.Currency;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import resources.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which screen the card payment activity shows for a flow state (fragmentTargetFor). */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentActivityTest {

    @Test
    public void eachFlowStateOpensItsScreenAndTheInitialStateNone() {
        CardPaymentActivity activity = new CardPaymentActivity();
        assertEquals(PaymentReaderFragment.class, activity.fragmentTargetFor(new Scheduling(1000L, new PaymentExtras.Builder("t-1").build(), 0L)).getFragmentClass());
        // No reader to take the payment: the reader choice, whose button opens the readers screen.
        assertEquals(ReaderSelectionFragment.class, activity.fragmentTargetFor(new ConnectReader(null, null)).getFragmentClass());
        assertEquals(CardReaderFragment2.class, activity.fragmentTargetFor(new ReaderUpdating(null, null, 40, null)).getFragmentClass());
        assertEquals(ErrorFragment.class, activity.fragmentTargetFor(new Failed(new PaymentError.CanceledByReader(SdkContext.Companion.getSdk().getStorage()))).getFragmentClass());
        assertNull(activity.fragmentTargetFor(Initial.instance));
    }

    /** The reader screen while the payment connects to the reader: the reader's serial under its picture. */
    @Test
    @SuppressWarnings("unchecked")
    public void theReaderScreenShowsTheReaderThePaymentConnectsTo() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PaymentReaderFragment.CREATOR.invoke()).commitNow();
        ReaderInfo reader = new ReaderInfo("zalsaVel 0042", MirivoModel.MirivoV1, "0000000042", DeviceColor.Unknown, "1.0.0.0", null, null, ChargingStatus.NotCharging);
        PaymentRequest payment = new PaymentRequest(UUID.randomUUID(), 1000L, Currency.getInstance("MXN"), null, null, null, null, false, CardPrompt.None, false, true, false, LimitKind.Unknown, AccessibilityState.IdleState.INSTANCE);
        // The flow's state as the reader screen's view model hands it on
        ((MutableLiveData<PaymentFlowState>) new ViewModelProvider(host).get(ReaderViewModel.class).getReaderState()).setValue(new ConnectingToReader(payment, reader, null));
        assertEquals("0000000042", ((TextView) host.findViewById(ViewIds.readerSubtitle)).getText().toString());
    }
}
