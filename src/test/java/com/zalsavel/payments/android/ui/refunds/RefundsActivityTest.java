package com.zalsavel.payments.android.ui.refunds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.android.auth.SignInPage;

import java.util.Currency;
import java.util.Date;
import java.util.UUID;

import app.auth.model.BackendHosts;
import app.core.AuthClient;
import app.login.SdkHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import payment.transaction.RefundRequest;
import presentation.RefundResult;
import resources.ViewIds;
import signin.SignInServer;
import cardbackend.CardBackendServer;

/** The refund screen started with a card payment's RefundRequest: the user confirms, is verified by the sign-in stand-in, the card backend stand-in refunds or refuses, and the screen hands the result back. */
@RunWith(RobolectricTestRunner.class)
public class RefundsActivityTest {
    private static SignInServer signIn;
    private static CardBackendServer card;
    private String paymentId;

    /** The stand-ins are up before the program's Application sets the SDK up against them. */
    @BeforeClass
    public static void servers() throws Exception {
        signIn = new SignInServer();
        card = new CardBackendServer();
        signIn.extraPools.put("CARD_PAYMENT", card.baseUrl());
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
    }

    @AfterClass
    public static void stop() {
        System.clearProperty(BackendHosts.PROPERTY);
        card.close();
        signIn.close();
    }

    /** The SDK and its sign-in client are process-wide: a test class run before this one in the same sandbox may have set them up against other hosts, so the program's Application sets them up again. */
    @Before
    public void payment() throws Exception {
        java.lang.reflect.Field client = AuthClient.Holder.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        SdkHolder.setCore(null);
        RuntimeEnvironment.getApplication().onCreate();
        paymentId = "pay-" + UUID.randomUUID();
        card.addPayment(paymentId, 1000, "VISA", "************1234");
    }

    @Test
    public void fullRefundSucceedsAndComesBack() throws Exception {
        RefundResult.Succeeded result = (RefundResult.Succeeded) refund(1000);
        assertEquals(1000, result.getRefund().getAmount());
        assertEquals(paymentId, result.getRefund().getCardPaymentUuid());
        assertEquals(1000, card.refunded(paymentId));
    }

    @Test
    public void partialAmountIsRefunded() throws Exception {
        assertEquals(250, ((RefundResult.Succeeded) refund(250)).getRefund().getAmount());
        assertEquals(250, card.refunded(paymentId));
    }

    @Test
    public void textStatesTheRefundAndThePaymentAmounts() {
        RefundsActivity screen = open(new RefundRequest.CardPayment(paymentId, 27850, Currency.getInstance("MXN"), new Date(), "1234", "VISA"), 12000);
        assertEquals("Se reembolsarán MX$ 120.00 de un pago de MX$ 278.50", ((TextView) screen.findViewById(ViewIds.amountDesc)).getText().toString());
    }

    @Test
    public void refusedRefundComesBackAsTheFailure() throws Exception {
        RefundResult.Failed result = (RefundResult.Failed) refund(5000);
        assertEquals("Declined:422", result.getError().getReason());
        assertEquals(0, card.refunded(paymentId));
    }

    @Test
    public void missingRequestEndsTheScreenWithThePendingResult() {
        ActivityController<RefundsActivity> screen = Robolectric.buildActivity(RefundsActivity.class, new Intent());
        assertThrows(IllegalArgumentException.class, screen::create);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(payload(screen.get()) instanceof RefundResult.Pending);
    }

    private RefundResult refund(long amount) throws Exception {
        return refund(new RefundRequest.CardPayment(paymentId, 1000, Currency.getInstance("MXN"), new Date(), "1234", "VISA"), amount);
    }

    /** Opens the screen for a refund of the payment, confirms, follows the verification page and returns what the screen answers. */
    public static RefundResult refund(RefundRequest.CardPayment payment, long amount) throws Exception {
        RefundsActivity screen = open(payment, amount);
        Button confirm = screen.findViewById(ViewIds.confirmRefundButton);
        idleUntil(confirm::isEnabled);
        confirm.performClick();
        SignInPage.signInThroughTheBrowser(screen);
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return payload(screen);
    }

    /** Opens the screen for a refund of amount of the payment. */
    private static RefundsActivity open(RefundRequest.CardPayment payment, long amount) {
        RefundRequest request = new RefundRequest(UUID.randomUUID(), amount, payment);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundsActivity.class)
                .putExtra("RefundsActivity::Request::CardPayment", request).putExtra("RefundsActivity::Request::ReceiptNumber", "R-7");
        return Robolectric.buildActivity(RefundsActivity.class, intent).setup().get();
    }

    private static RefundResult payload(Activity screen) {
        Intent result = shadowOf(screen).getResultIntent();
        result.setExtrasClassLoader(RefundResult.class.getClassLoader());
        return result.getParcelableExtra("RefundsActivity::Result::Payload");
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
