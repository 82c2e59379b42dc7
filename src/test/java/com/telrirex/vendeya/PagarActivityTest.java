package com.telrirex.vendeya;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.adapters.PosRepository;
import app.model.Session;
import app.ui.ErrorFragment;
import app.ui.Outcome;
import resources.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging a ticket by card from PagarActivity (payment method ZETTLE) through CardPaymentActivity. */
@RunWith(RobolectricTestRunner.class)
public class PagarActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
    }

    @Test
    public void cardPaymentWithoutSignInShowsTheErrorAndLeavesTheTicketUnpaid() {
        PosRepository repository = new PosRepository();
        repository.addArticleToSale(101L, 1L, 1.0, 35.0, "");
        Session ticket = repository.findActivePedidoByCanal(1L);
        repository.setVentaFormaPago(ticket, repository.findFormaPago(3L));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PagarActivity.class).putExtra("com.telrirex.vendeya.TICKETFOLIO", ticket.getUuid());
        PagarActivity pagar = Robolectric.buildActivity(PagarActivity.class, open).setup().get();

        pagar.findViewById(R.id.pagar_pagar_button).performClick();
        Intent card = shadowOf(pagar).getNextStartedActivityForResult().intent;
        assertEquals(CardPaymentActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(3500L, card.getLongExtra("CardPaymentActivity::Request::Amount", -1));

        // No account is signed in to the payment SDK: the flow fails with AuthRequired, shown on the error screen.
        CardPaymentActivity screen = Robolectric.buildActivity(CardPaymentActivity.class, card).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(ViewIds.container);
        assertTrue(String.valueOf(shown), shown instanceof ErrorFragment);
        assertTrue(((TextView) screen.findViewById(ViewIds.errorTitle)).getText().length() > 0);
        screen.findViewById(ViewIds.errorCloseButton).performClick();
        assertTrue(screen.isFinishing());
        Intent reply = shadowOf(screen).getResultIntent();
        assertTrue(reply.getParcelableExtra("CardPaymentActivity::Result::Payload") instanceof Outcome.ErrorOutcome);

        shadowOf(pagar).receiveResult(card, Activity.RESULT_OK, reply);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed"));
        assertNull(repository.findVentaByFolio(ticket.getUuid()).getPaymentReference());
    }
}
