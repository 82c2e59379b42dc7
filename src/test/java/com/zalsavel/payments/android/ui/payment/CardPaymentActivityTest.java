package com.zalsavel.payments.android.ui.payment;

import app.login.SdkContext;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.flow.ConnectReader;
import app.payment.flow.Failed;
import app.payment.flow.Initial;
import app.payment.flow.ReaderUpdating;
import app.payment.flow.Scheduling;
import app.ui.CardReaderFragment2;
import app.ui.ErrorFragment;
import app.ui.PaymentReaderFragment;
import app.ui.ReaderSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
