package com.telrirex.vendeya;

import app.login.SdkProcess;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.SignInPage;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.adapters.PosRepository;
import app.bluetooth.BluetoothImpl;
import app.cardreader.CardReaderInfo;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.emv.ReaderSoftwareUpdateTest;
import app.ui.CardReaderFragment;
import java.util.List;
import java.util.Map;
import keystore.Storage;
import standin.reader.FakeCardReader;
import standin.reader.FakeV2Reader;
import app.auth.model.BackendHosts;
import app.core.AuthClient;
import app.login.LoginService;
import app.login.SdkFacade;
import app.login.SdkHolder;
import signin.SignInServer;
import threads.Scheduler;
import app.model.Session;
import app.payment.PaymentRecord;
import app.ui.ErrorFragment;
import app.ui.Outcome;
import app.ui.PinEntryFragment;
import app.ui.ReaderSelectionFragment;
import app.ui.RequirementFragment;
import app.ui.SignatureFragment;
import app.ui.TippingFragment;
import com.zalsavel.payments.android.ui.readers.CardReadersActivity;
import com.zalsavel.payments.android.ui.refunds.RefundsActivityTest;
import payment.transaction.RefundRequest;
import presentation.RefundResult;
import com.zalsavel.payments.android.ui.readers.CardReadersActivityTest;
import com.zalsavel.payments.android.ui.readers.RfcommBridge;
import org.robolectric.annotation.Config;
import resources.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging a ticket by card from PagarActivity (payment method ZETTLE) through CardPaymentActivity. */
@RunWith(RobolectricTestRunner.class)
public class PagarActivityTest {

    private static SignInServer signIn;
    private static cardbackend.CardBackendServer cardBackend;

    @BeforeClass
    public static void hosts() throws Exception {
        signIn = new SignInServer();
        cardBackend = new cardbackend.CardBackendServer();
        signIn.extraPools.put("CARD_PAYMENT", cardBackend.baseUrl());
        signIn.supportedReaders.add("com.zalsavel.reader.mirivo.1");
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        SdkProcess.forget();
    }

    @AfterClass
    public static void stop() throws Exception {
        signIn.close();
        cardBackend.close();
        System.clearProperty(BackendHosts.PROPERTY);
        SdkProcess.forget();
    }

    /**
     * The SDK, its auth client and the location monitor are built once per process (on the first test's
     * application): drop them so that the next application sets them up anew.
     */


    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
        cardBackend.availableFunds = 100_000;
        cardBackend.gratuityAmountType = null;
        cardBackend.softwareRelease = "1.0.0.0"; // what the fake readers run
        cardBackend.requests.clear(); // the requests of this test only
    }

    /**
     * Signs the SDK out again (PagarActivity's sign-out), as the account outlives the test's application, and
     * waits until the login presenter says so too (the main looper's pending messages die with the test).
     */
    @After
    public void signOut() throws Exception {
        if (v2 != null) { // asleep, the V2 reader waits for power; pairing put its crypto provider first for the whole JVM
            v2.sleep();
            java.security.Security.removeProvider("SC");
            signIn.supportedReaders.set(0, "com.zalsavel.reader.mirivo.1");
        }
        SdkFacade.Companion.getHttpClient().clear();
        AtomicReference<LoginService.PresenterEvent> state = signInState();
        PosFixture.waitUntil(() -> state.get() == LoginService.PresenterEvent.Dismiss.INSTANCE && !AuthClient.Companion.getInstance().isLoggedIn());
        if (started) { // the next test's application sets up its own SDK
            SdkProcess.background();
            SdkProcess.forget();
        } else { // a payment screen may have built the SDK on this test's application without starting it: drop it too
            SdkProcess.forget();
        }
    }

    @Test
    public void cardPaymentWithoutSignInShowsTheErrorAndLeavesTheTicketUnpaid() {
        Session ticket = zettleTicket();
        PagarActivity pagar = open(ticket);

        pagar.findViewById(R.id.pagar_pagar_button).performClick();
        Intent card = shadowOf(pagar).getNextStartedActivityForResult().intent;
        assertEquals(CardPaymentActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(3500L, card.getLongExtra("CardPaymentActivity::Request::Amount", -1));

        // No account is signed in to the payment SDK: the flow fails with AuthRequired, shown on the error screen.
        CardPaymentActivity screen = Robolectric.buildActivity(CardPaymentActivity.class, card).setup().get();
        PosFixture.waitUntil(() -> shown(screen) instanceof ErrorFragment); // the flow's states come from the SDK's own threads
        assertTrue(String.valueOf(shown(screen)), shown(screen) instanceof ErrorFragment);
        assertTrue(((TextView) screen.findViewById(ViewIds.errorTitle)).getText().length() > 0);
        screen.findViewById(ViewIds.errorCloseButton).performClick();
        assertTrue(screen.isFinishing());
        Intent reply = shadowOf(screen).getResultIntent();
        assertTrue(reply.getParcelableExtra("CardPaymentActivity::Result::Payload") instanceof Outcome.ErrorOutcome);

        shadowOf(pagar).receiveResult(card, Activity.RESULT_OK, reply);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed"));
        assertNull(new PosRepository().findVentaByFolio(ticket.getUuid()).getPaymentReference());
    }

    @Test
    public void signedInTheRequirementsScreenShowsAndBackCancelsThePayment() throws Exception {
        Session ticket = zettleTicket();
        PagarActivity pagar = open(ticket);
        pagar.findViewById(R.id.pagar_iniciar_sesion_text).performClick();
        signIn(pagar);

        pagar.findViewById(R.id.pagar_pagar_button).performClick();
        Intent card = shadowOf(pagar).getNextStartedActivityForResult().intent;
        CardPaymentActivity screen = Robolectric.buildActivity(CardPaymentActivity.class, card).setup().get();
        // Signed in, but location is neither granted nor on: the requirements screen.
        PosFixture.waitUntil(() -> screen.getSupportFragmentManager().findFragmentById(ViewIds.container) instanceof RequirementFragment);
        screen.onBackPressed();
        canceled(pagar, card, screen, ticket);
    }

    @Test
    public void withTippingOnTheTipScreenShowsAndTheTipKeyedOnTheReaderIsCharged() throws Exception {
        cardBackend.gratuityAmountType = "EXTRA_AMOUNT"; // the merchant takes tips on top of the amount
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket); // the tip screen, the buyer keys 1.50, then the card
        String charge = paid(screen, ticket);
        assertTrue(charge, charge.contains("\"AMOUNT\":3650"));
        assertEquals(Long.valueOf(150), result(screen).getTipAmount()); // the payment's result carries the tip
    }

    @Test
    public void aTipOverTheCapKeyedOnTheReaderIsRefusedThereAskedAgainAndTheTipKeyedThenIsCharged() throws Exception {
        refusedTipAskedAgainAndTheTipKeyedThenCharged(false);
    }

    @Test
    public void aTipOverTheCapKeyedOnTheV2ReaderIsRefusedThereAskedAgainAndTheTipKeyedThenIsCharged() throws Exception {
        refusedTipAskedAgainAndTheTipKeyedThenCharged(true);
    }

    /** The buyer keys 9.00 on the reader, over the merchant's cap (25 % of 35.00, 8.75): the reader shows the error and asks again, 1.50 is charged. */
    private void refusedTipAskedAgainAndTheTipKeyedThenCharged(boolean aV2Reader) throws Exception {
        cardBackend.gratuityAmountType = "EXTRA_AMOUNT";
        refusedTip = true;
        Session ticket = zettleTicket();
        CardPaymentActivity screen = aV2Reader ? payOnTheV2Reader(ticket, 4, pay -> { }) : payOnThePairedReader(ticket);
        String charge = paid(screen, ticket);
        assertTrue(charge, charge.contains("\"AMOUNT\":3650"));
        assertEquals(Long.valueOf(150), result(screen).getTipAmount());
    }

    private boolean refusedTip; // the buyer first keys a tip the merchant's rules refuse

    /** The tip screen shows while the reader asks: the buyer keys 1.50 (tag 2, BCD), after a refused 9.00 shown on the reader when {@code refusedTip}. */
    private void keyTheTip(CardPaymentActivity screen) {
        byte[][] tips = refusedTip ? new byte[][] {{0x09, 0}, {0x01, 0x50}} : new byte[][] {{0x01, 0x50}};
        for (int i = 0, texts = 0; i < tips.length; i++) {
            int asked = i;
            PosFixture.waitUntil(() -> shown(screen) instanceof TippingFragment && count(0x405) > asked);
            assertTrue(i == 0 || count(FakeCardReader.DISPLAY_TEXT) > texts); // the refusal shown on the reader before it asks again
            texts = count(FakeCardReader.DISPLAY_TEXT);
            byte[] keyed = {(byte) 0xC2, 2, tips[i][0], tips[i][1]};
            if (reader != null) {
                reader.send(0x405, 0, keyed);
            } else {
                v2.send(0x405, 0, keyed);
            }
        }
    }

    @Test
    public void signInShowsTheUserAndTheSignOutLinkAndSignOutBringsBackTheSignInLink() throws Exception {
        PagarActivity pagar = open(zettleTicket());
        pagar.findViewById(R.id.pagar_iniciar_sesion_text).performClick();
        signIn(pagar);
        assertEquals(View.GONE, pagar.findViewById(R.id.pagar_iniciar_sesion_text).getVisibility());
        assertEquals(View.VISIBLE, pagar.findViewById(R.id.pagar_cerrar_sesion_text).getVisibility());
        AtomicReference<LoginService.PresenterEvent> state = signInState();
        ShadowLooper.idleMainLooper();
        assertEquals("Test User", ((LoginService.PresenterEvent.ShowDialog) state.get()).getValue().getActionLabel());

        pagar.findViewById(R.id.pagar_cerrar_sesion_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PosFixture.waitUntil(() -> pagar.findViewById(R.id.pagar_iniciar_sesion_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pagar.findViewById(R.id.pagar_cerrar_sesion_text).getVisibility());
    }

    @Test
    public void noReaderPairedTheReaderScreenOpensTheReadersList() throws Exception {
        CardPaymentActivity screen = payOnThisDevice(zettleTicket());
        PosFixture.waitUntil(() -> shown(screen) instanceof ReaderSelectionFragment);
        screen.findViewById(ViewIds.readersButton).performClick();
        assertEquals(CardReadersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelOnTheReaderScreenCancelsThePayment() throws Exception {
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThisDevice(ticket);
        PosFixture.waitUntil(() -> shown(screen) instanceof ReaderSelectionFragment);
        screen.findViewById(ViewIds.cancelButton).performClick();
        canceled(pagar, card, screen, ticket);
    }

    @Test
    public void cancelOnTheCardScreenTellsTheReaderAndCancelsThePaymentAndChargedAgainIsApproved() throws Exception {
        canceledOnTheCardScreenAndChargedAgainIsApproved();
    }

    @Test
    public void cancelOnTheV2CardScreenAndChargedAgainWithTheCardPutInWhenAskedIsApproved() throws Exception {
        cardInTheSlot = false; // the card screen asks the buyer for the card
        Session ticket = zettleTicket();
        payOnTheV2Reader(ticket, 4, screen -> cancelOnTheCardScreen(screen, ticket));
        // As V1: the transaction ends canceled, the reader shows its idle prompt again, the buyer puts the card in when asked
        PosFixture.waitUntil(() -> shown(null) == null && v2.getReceived().subList(framesBeforeTheCard, v2.getReceived().size()).contains(FakeCardReader.DISPLAY_TEXT));
        againOnThePairedReader(ticket);
    }

    @Test
    @Config(application = PinpadTerminal.class)
    public void cancelOnThePinpadsCardScreenCancelsThePaymentAndChargedAgainIsApproved() throws Exception {
        pinpad = true;
        canceledOnTheCardScreenAndChargedAgainIsApproved();
    }

    /** The V1 reader or the pinpad, no card in it: the payment canceled on the card screen, then the same ticket charged again. */
    private void canceledOnTheCardScreenAndChargedAgainIsApproved() throws Exception {
        cardInTheSlot = false; // the card screen asks the buyer for the card
        Session ticket = zettleTicket();
        payOnThePairedReader(ticket, 4, screen -> cancelOnTheCardScreen(screen, ticket));
        // The reader's transaction ends canceled and it waits for an amount again (its idle prompt shown anew): the same ticket is charged, the buyer puts the card in when asked, approved
        PosFixture.waitUntil(() -> shown(null) == null && reader.getReceived().subList(framesBeforeTheCard, reader.getReceived().size()).stream()
                .anyMatch(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == FakeCardReader.DISPLAY_TEXT) && pagar.getString(R.string.reader_prompt_default).equals(reader.getDisplayText()));
        againOnThePairedReader(ticket);
    }

    /** The buyer cancels on the card screen (back): the reader is told (0x403) and the payment closes as canceled. */
    private void cancelOnTheCardScreen(CardPaymentActivity screen, Session ticket) {
        screen.findViewById(ViewIds.backButton).performClick();
        if (pinpad) { // the pinpad's card screen asks first (the payment still runs on it): the merchant cancels there
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        PosFixture.waitUntil(() -> count(FakeCardReader.CANCEL) > 0);
        canceled(pagar, card, screen, ticket);
    }

    /** The payment screen closes as canceled (Ignored) and PagarActivity takes it: "Payment canceled", the ticket unpaid. */
    private static void canceled(PagarActivity pagar, Intent card, CardPaymentActivity screen, Session ticket) {
        PosFixture.waitUntil(screen::isFinishing);
        Intent reply = shadowOf(screen).getResultIntent();
        assertTrue(reply.getParcelableExtra("CardPaymentActivity::Result::Payload") instanceof Outcome.Ignored);
        shadowOf(pagar).receiveResult(card, Activity.RESULT_OK, reply);
        ShadowLooper.idleMainLooper();
        assertEquals("Payment canceled", ShadowToast.getTextOfLatestToast());
        assertNull(new PosRepository().findVentaByFolio(ticket.getUuid()).getPaymentReference());
    }

    private boolean installments; // whether the merchant offers installments (the card backend's config)
    private boolean pinpad; // the terminal's built-in pinpad takes the payment
    private boolean cardInTheSlot = true; // whether the buyer's card is in the reader before the payment starts
    private boolean tapped; // the buyer taps the card on the reader (contactless)

    @Test
    public void withInstallmentsOnTheBuyerPicksOnTheSummaryScreenAndTheChargeCarriesTheChoice() throws Exception {
        installments = true;
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket); // the summary screen, the buyer picks credit, then the card
        String charge = paid(screen, ticket);
        assertTrue(charge, charge.contains("\"ACCOUNT_TYPE\":\"CREDIT\""));
    }

    @Test
    public void aCardPresentedOnThePairedReaderIsApprovedAndTheTicketMarkedPaid() throws Exception {
        Session ticket = zettleTicket();
        paid(payOnThePairedReader(ticket), ticket);
        Session paid = new PosRepository().findVentaByFolio(ticket.getUuid());
        // ZETTLE's 3.5 % plus 16 % tax on it, not added to the 35.00 charged: 35 * 0.035 * 1.16
        assertEquals(1.42, paid.getRate(), 0.001);
        assertEquals(3.5, paid.getCost(), 0.001);
        assertEquals(View.VISIBLE, pagar.findViewById(R.id.pagar_pagado_status).getVisibility());
    }

    @Test
    public void aTicketWhoseTotalIs159_95IsCharged15995CentsNotOneShort() throws Exception {
        Session ticket = zettleTicket(5.0, 159.95); // five 35.00 coffees at 8.6 % off
        assertEquals(159.95, ticket.getCompletedHours(), 0);
        String charge = paid(payOnThePairedReader(ticket), ticket);
        assertTrue(charge, charge.contains("\"AMOUNT\":15995"));
    }

    @Test
    public void aCardAskingForItsPinShowsThePinScreenAndIsApprovedAndTheTicketMarkedPaid() throws Exception {
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket, 1, pay -> {
            reader.send(1178, 0, new byte[0]); // the reader asks the buyer for the PIN
            PosFixture.waitUntil(() -> shown(pay) instanceof PinEntryFragment);
            // No digit entered yet: the first four dots show, the fifth and sixth stay hidden.
            assertEquals(View.VISIBLE, pay.findViewById(ViewIds.pin_dot_4).getVisibility());
            assertEquals(View.GONE, pay.findViewById(ViewIds.pin_dot_5).getVisibility());
        }); // the buyer enters the PIN on the reader, which then reads the card (CVM 1: offline PIN)
        paid(screen, ticket);
    }

    @Test
    public void aCardPresentedOnAV2ReaderPairedOnTheReadersScreenIsApproved() throws Exception {
        Session ticket = zettleTicket();
        paid(payOnTheV2Reader(ticket, 4, pay -> { }), ticket);
    }

    @Test
    public void aCardAskingForItsPinOnTheV2ReaderShowsThePinScreenAndIsApproved() throws Exception {
        Session ticket = zettleTicket();
        paid(payOnTheV2Reader(ticket, 1, pay -> {
            v2.send(1178, 0, new byte[0]); // the reader asks the buyer for the PIN
            PosFixture.waitUntil(() -> shown(pay) instanceof PinEntryFragment);
        }), ticket);
    }

    @Test
    public void aCardDeclinedOnTheV2ReaderIsShownAndTheTicketLeftUnpaid() throws Exception {
        cardBackend.availableFunds = 1000;
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnTheV2Reader(ticket, 4, pay -> { });
        PosFixture.waitUntil(() -> shown(screen) instanceof ErrorFragment);
        screen.findViewById(ViewIds.errorCloseButton).performClick();
        PosFixture.waitUntil(screen::isFinishing);
        shadowOf(pagar).receiveResult(card, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertNull(new PosRepository().findVentaByFolio(ticket.getUuid()).getPaymentReference());
    }

    @Test
    public void aDeclinedCardIsShownAndTheTicketLeftUnpaidAndChargedAgainIsApproved() throws Exception {
        declinedShownAndChargedAgainIsApproved();
    }

    @Test
    @Config(application = PinpadTerminal.class)
    public void thePinpadDeclinesACardOverItsFundsAndChargedAgainWithEnoughFundsIsApproved() throws Exception {
        pinpad = true;
        declinedShownAndChargedAgainIsApproved();
    }

    /** A card over its funds on the paired reader or the pinpad: declined, shown, the ticket left unpaid; charged again within the funds, approved. */
    private void declinedShownAndChargedAgainIsApproved() throws Exception {
        cardBackend.availableFunds = 1000;
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket);
        PosFixture.waitUntil(() -> shown(screen) instanceof ErrorFragment);
        assertEquals(screen.getString(R.string.declinedMessage), ((TextView) screen.findViewById(ViewIds.errorTitle)).getText().toString()); // the backend's text keys, translated
        assertEquals(screen.getString(R.string.payment_declined_insufficient_funds), ((TextView) screen.findViewById(ViewIds.errorMessage)).getText().toString());
        screen.findViewById(ViewIds.errorCloseButton).performClick();
        PosFixture.waitUntil(screen::isFinishing);
        shadowOf(pagar).receiveResult(card, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Payment failed TechnicalError[BackendError]", ShadowToast.getTextOfLatestToast()); // a failure, not a cancel
        assertNull(new PosRepository().findVentaByFolio(ticket.getUuid()).getPaymentReference());
        // The reader shows the payment canceled, then its idle prompt again, waiting for an amount: the ticket is charged once more, within the funds
        cardBackend.availableFunds = 100_000;
        PosFixture.waitUntil(() -> shown(null) == null && pagar.getString(R.string.reader_prompt_enabled).equals(reader.getDisplayText())
                && reader.getReceived().subList(framesBeforeTheCard, reader.getReceived().size()).stream().anyMatch(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == FakeCardReader.DISPLAY_TEXT));
        againOnThePairedReader(ticket);
    }

    @Test
    public void aCardTappedOnTheV2ReaderIsApprovedAndTheTicketMarkedPaid() throws Exception {
        cardInTheSlot = false;
        tapped = true;
        Session ticket = zettleTicket();
        paid(payOnTheV2Reader(ticket, 4, pay -> v2.send(FakeCardReader.CARD_TAPPED, 0, new byte[0])), ticket);
    }

    @Test
    public void aCardTappedOnThePairedReaderIsApprovedAndTheTicketMarkedPaid() throws Exception {
        cardInTheSlot = false;
        tapped = true;
        Session ticket = zettleTicket();
        paid(payOnThePairedReader(ticket, 4, pay -> reader.tapCard()), ticket);
    }

    /** Pagar again on the same ticket: the paired reader (V1 or V2) starts the payment, reads the card and the charge is approved. */
    private void againOnThePairedReader(Session ticket) throws Exception {
        int starts = count(0x401);
        pagar.findViewById(R.id.pagar_pagar_button).performClick();
        card = shadowOf(pagar).getNextStartedActivityForResult().intent;
        CardPaymentActivity again = Robolectric.buildActivity(CardPaymentActivity.class, card).setup().get();
        PosFixture.waitUntil(() -> shown(again) instanceof CardReaderFragment && count(0x401) > starts);
        framesBeforeTheCard = reader != null ? reader.getReceived().size() : v2.getReceived().size();
        byte[] read = {0x28, 1, 4, 0x2F, 1, 0};
        if (reader != null) {
            if (!cardInTheSlot) {
                reader.insertCard(); // the buyer puts the card in as the card screen asks
            }
            reader.send(1031, 0, read); // the reader has read the card
        } else {
            if (!cardInTheSlot) {
                v2.answer(FakeCardReader.CARD_STATUS, new byte[] {1});
                v2.send(FakeCardReader.CARD_INSERTED, 0, new byte[0]);
            }
            v2.send(1031, 0, read);
        }
        paid(again, ticket);
    }

    @Test
    public void aCardAskingForTheHoldersSignatureIsSignedOnTheScreenAndTheTicketMarkedPaid() throws Exception {
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket, 3, shown -> { }); // the card verifies its holder by signature
        PosFixture.waitUntil(() -> shown(screen) instanceof SignatureFragment);
        assertEquals("Cafe", ((TextView) screen.findViewById(ViewIds.signature_merchant_name)).getText().toString()); // the signed-in merchant's name
        View pad = screen.findViewById(ViewIds.signature_view);
        for (int[] p : new int[][] {{MotionEvent.ACTION_DOWN, 10, 20}, {MotionEvent.ACTION_MOVE, 30, 40}, {MotionEvent.ACTION_UP, 50, 45}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, p[1], p[0], p[1], p[2], 0));
        }
        screen.findViewById(ViewIds.submit_btn).performClick();
        paid(screen, ticket);
        assertTrue(cardBackend.requests.stream().anyMatch(r -> r.startsWith("/mobile/mirivo/signature ") && r.contains("SIGNATURE_POINTS")));
    }

    @Test
    public void aCardPaymentMadeIsRefundedWithTheIdItsResultGives() throws Exception {
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket);
        paid(screen, ticket);
        RefundRequest.CardPayment payment = new RefundRequest.CardPayment(result(screen).getSessionId(), 3500, java.util.Currency.getInstance("MXN"), null, null, null);
        assertTrue(RefundsActivityTest.refund(payment, 1000) instanceof RefundResult.Succeeded); // part of it
        assertTrue(RefundsActivityTest.refund(payment, 2500) instanceof RefundResult.Succeeded); // the rest
        assertTrue(RefundsActivityTest.refund(payment, 1) instanceof RefundResult.Failed); // nothing is left
    }

    /** The payment's result, as the payment screen hands it back. */
    private static PaymentRecord result(CardPaymentActivity screen) {
        return (PaymentRecord) ((Outcome.NoticeOutcome) shadowOf(screen).getResultIntent().getParcelableExtra("CardPaymentActivity::Result::Payload")).getNotice();
    }

    private boolean pairedOnTheReadersScreen;

    @Test
    @Config(shadows = RfcommBridge.class)
    public void aV1ReaderPairedOnTheReadersScreenIsConfiguredByTheCardBackendAndStartsThePaymentWithItsAmountDateAndTime() throws Exception {
        pairedOnTheReadersScreen = true;
        Session ticket = zettleTicket();
        CardPaymentActivity screen = payOnThePairedReader(ticket);
        // configured in one conversation: the terminal parameters loaded (0x301), then the named blocks
        assertEquals(1, count(0x301));
        assertEquals(2, cardBackend.requests.stream().filter(r -> r.startsWith("/mobile/mirivo/config ")).count());
        byte[] start = reader.getReceived().stream().filter(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == 0x401).findFirst().get();
        String fields = java.util.HexFormat.of().withUpperCase().formatHex(start, 6, start.length - 1);
        assertTrue(fields, fields.startsWith("C206000000003500C303") && fields.startsWith("C403", 26)); // 35.00, then YYMMDD, HHMMSS
        java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyMMddHHmmss");
        at.setTimeZone(java.util.TimeZone.getTimeZone("America/Mexico_City")); // the merchant's
        assertTrue(fields, Math.abs(at.parse(fields.substring(20, 26) + fields.substring(30)).getTime() - System.currentTimeMillis()) < 60_000);
        paid(screen, ticket);
    }

    @Test
    @Config(shadows = RfcommBridge.class)
    public void aV1ReaderWhoseConfigurationTheCardBackendRefusesShowsTheErrorIsConfiguredAgainAndChargesTheTicket() throws Exception {
        pairedOnTheReadersScreen = true;
        configurationRefusedShownConfiguredAgainAndCharged(false);
    }

    @Test
    public void aV2ReaderWhoseConfigurationTheCardBackendRefusesIsConfiguredAgainAndChargesTheTicket() throws Exception {
        configurationRefusedShownConfiguredAgainAndCharged(true);
    }

    @Test
    @Config(application = PinpadTerminal.class)
    public void thePinpadWhoseConfigurationTheCardBackendRefusesShowsTheErrorIsConfiguredAgainAndChargesTheTicket() throws Exception {
        pinpad = true;
        configurationRefusedShownConfiguredAgainAndCharged(false);
    }

    /** The config route answers the reader's first request with an error: the reader shows it (V2 asks its card status), is configured again 30 s on and charges the ticket. */
    private void configurationRefusedShownConfiguredAgainAndCharged(boolean aV2Reader) throws Exception {
        cardBackend.configurationErrors = 1;
        configurationRefused = true;
        Session ticket = zettleTicket();
        paid(aV2Reader ? payOnTheV2Reader(ticket, 4, pay -> { }) : payOnThePairedReader(ticket), ticket);
        assertEquals(3, requests("config")); // the refused one, then the conversation's two
    }

    private boolean configurationRefused;

    /** Its configuration failed on the route's error, shown on the reader (V1, pinpad): it is configured again 30 s on. */
    private void configuredAgainOnceRefused() {
        PosFixture.waitUntil(() -> shown(null) == null && cardBackend.configurationErrors == 0
                && (reader == null || pagar.getString(R.string.reader_config_general_error).equals(String.valueOf(reader.getDisplayText()).replace('\n', ' '))));
        PosFixture.waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // below the reader link's 3 s reply timeout
            return requests("config") == 3;
        });
    }

    @Test
    @Config(shadows = RfcommBridge.class)
    public void aV1ReaderWithOlderSoftwarePairedOnTheReadersScreenIsUpdatedByTheCardBackendComesBackAndChargesTheTicket() throws Exception {
        pairedOnTheReadersScreen = true;
        updatedByTheCardBackendComesBackAndChargesTheTicket(false);
    }

    @Test
    public void aV2ReaderWithOlderSoftwarePairedOnTheReadersScreenIsUpdatedByTheCardBackendComesBackAndChargesTheTicket() throws Exception {
        updatedByTheCardBackendComesBackAndChargesTheTicket(true);
    }

    @Test
    @Config(application = PinpadTerminal.class)
    public void thePinpadWithOlderSoftwareIsUpdatedByTheCardBackendComesBackAndChargesTheTicket() throws Exception {
        pinpad = true;
        updatedByTheCardBackendComesBackAndChargesTheTicket(false);
    }

    /** A terminal with the built-in pinpad (its feature set before the app sets the SDK up), the pinpad at its first software. */
    public static class PinpadTerminal extends VendeYAApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature("vendor.mirivo.pinpad", true);
            bluepad.BluepadSdk.reset();
            super.onCreate();
        }
    }

    /** The reader, with software one release older than the card backend's, is offered the update, takes it, comes back and charges the ticket. */
    private void updatedByTheCardBackendComesBackAndChargesTheTicket(boolean aV2Reader) throws Exception {
        cardBackend.softwareRelease = "1.0.0.1";
        Session ticket = zettleTicket();
        CardPaymentActivity screen = aV2Reader ? payOnTheV2Reader(ticket, 4, pay -> { }) : payOnThePairedReader(ticket);
        // the update's four packets, the reset, then (back with 1.0.0.1, current) configured again and the payment started
        List<Integer> sent = aV2Reader ? v2.getReceived() : reader.getReceived().stream().map(f -> (f[1] & 0xFF) << 8 | f[2] & 0xFF).toList();
        assertEquals(List.of(0x0A02, 0x0A02, 0x0A02, 0x0A02, FakeCardReader.RESTART), sent.subList(sent.indexOf(0x0A02), sent.indexOf(0x0A02) + 5));
        assertEquals(1, count(0x0A01)); // its descriptors asked for once: the current software is not updated again
        assertTrue(sent.lastIndexOf(0x301) > sent.indexOf(FakeCardReader.RESTART));
        paid(screen, ticket);
        updateNotificationTakenDown();
    }

    @Test
    @Config(shadows = RfcommBridge.class)
    public void anErrorAnswerFromTheUpdateRouteIsTriedAgainAndTheUpdatedReaderChargesTheTicket() throws Exception {
        pairedOnTheReadersScreen = true;
        cardBackend.softwareRelease = "1.0.0.1";
        cardBackend.softwareUpdateErrors = 1; // the update route answers the reader's first request with an error
        Session ticket = zettleTicket();
        paid(payOnThePairedReader(ticket), ticket);
        assertEquals(1, count(FakeCardReader.RESTART));
        updateNotificationTakenDown();
    }

    /** The update's notification (shown in the foreground while the reader updated) is taken down. */
    private void updateNotificationTakenDown() {
        PosFixture.waitUntil(() -> shown(null) == null && shadowOf(updateService).isForegroundStopped());
    }

    /** The requests the card backend got on {@code route} (the config route, the update route). */
    private static long requests(String route) {
        return cardBackend.requests.stream().filter(r -> r.startsWith("/mobile/mirivo/" + route + " ")).count();
    }

    private static Session zettleTicket() {
        return zettleTicket(1.0, 35.0);
    }

    private static Session zettleTicket(double quantity, double total) {
        PosRepository repository = new PosRepository();
        repository.addArticleToSale(101L, 1L, quantity, total, "");
        Session ticket = repository.findActivePedidoByCanal(1L);
        repository.setVentaFormaPago(ticket, repository.findFormaPago(3L));
        return ticket;
    }

    private PagarActivity pagar;
    private Intent card;
    private com.zalsavel.payments.android.readers.update.UpdateNotificationService updateService;
    private boolean started;

    /**
     * On a device where location and Bluetooth are granted and on, the SDK started (as the process comes to the
     * foreground), the merchant signed in through PagarActivity: its pay button opens the payment screen.
     */
    private CardPaymentActivity payOnThisDevice(Session ticket) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        updateService = ReaderSoftwareUpdateTest.boundUpdateService(app); // a reader's update shows in its notification
        SdkProcess.lifecycle(); // the process lifecycle starts the SDK as the screen shows
        pagar = open(ticket);
        started = true;
        pagar.findViewById(R.id.pagar_iniciar_sesion_text).performClick();
        signIn(pagar);
        if (pairedOnTheReadersScreen) { // PagarActivity's settings item opens the readers screen: the user pairs the reader there
            shadowOf(pagar).clickMenuItem(R.id.boton_pagar_accion_config);
            CardReadersActivityTest.pairAV1Reader(Robolectric.buildActivity(CardReadersActivity.class, shadowOf(pagar).getNextStartedActivity()).setup().get(), ADDRESS, reader);
        }
        if (pairingAV2Reader) {
            pairAV2Reader();
        } else if (configurationRefused) {
            configuredAgainOnceRefused();
        }
        if (cardBackend.softwareUpdateErrors > 0) { // its update failed on the route's error: it is tried again 120 s on
            PosFixture.waitUntil(() -> shown(null) == null && cardBackend.softwareUpdateErrors == 0);
            long failed = requests("readersoftware/update");
            PosFixture.waitUntil(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // below the reader link's 3 s reply timeout
                return requests("readersoftware/update") > failed;
            });
        }
        if (reader != null) { // the paired reader is connected, configured and waiting for an amount (its prompt tells whether a card is in)
            PosFixture.waitUntil(() -> shown(null) == null && pagar.getString(cardInTheSlot ? R.string.reader_prompt_enabled : R.string.reader_prompt_default).equals(reader.getDisplayText()));
        }
        pagar.findViewById(R.id.pagar_pagar_button).performClick();
        card = shadowOf(pagar).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CardPaymentActivity.class, card).setup().get();
    }

    private static final String ADDRESS = "00:11:22:33:44:55";
    private FakeCardReader reader;
    private int framesBeforeTheCard;

    /**
     * A V1 reader paired earlier (saved) and on, a card in its slot: the card backend configures it, the payment
     * runs on it up to the card screen, then the reader reads the card and the card backend answers.
     */
    private CardPaymentActivity payOnThePairedReader(Session ticket) throws Exception {
        return payOnThePairedReader(ticket, 4, screen -> { });
    }

    /** The same with the cardholder verification the card asks for (tag 0x28), {@code first} run before the card is read. */
    private CardPaymentActivity payOnThePairedReader(Session ticket, int cvm, java.util.function.Consumer<CardPaymentActivity> first) throws Exception {
        cardBackend.cardPaymentsEnabled = installments; // the merchant offers no installments unless a test says so
        android.app.Application app = RuntimeEnvironment.getApplication();
        ReaderSoftwareInfo software = new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null);
        Storage storage = Storage.factory.create(app, "test");
        reader = pinpad ? bluepad.BluepadSdk.getInstance().getPinpad() : new FakeCardReader("zalsaVel 0042", 42L);
        reader.setCardInserted(cardInTheSlot);
        reader.ignore(0x405); // the reader answers the tip prompt only once the buyer has keyed the tip in
        if (!pairedOnTheReadersScreen && !pinpad) {
            storage.getReaderDao().saveReader(ADDRESS, new CardReaderInfo(MirivoModel.MirivoV1, "zalsaVel 0042", DeviceColor.Unknown,
                    "0000000042", new ReaderCapabilities(true, false, true, false, false), software));
            Field devices = BluetoothImpl.class.getDeclaredField("devices");
            devices.setAccessible(true);
            ((Map<String, Object>) devices.get(SdkHolder.getCore().getAnalytics())).put(ADDRESS, reader);
        }
        CardPaymentActivity screen = payOnThisDevice(ticket);
        if (cardBackend.gratuityAmountType != null) { // tipping on: the app shows the tip screen while the reader asks
            keyTheTip(screen);
        }
        if (installments) { // the summary screen offers paying once by debit or by credit: the buyer picks credit
            View[] credit = new View[1];
            PosFixture.waitUntil(() -> shown(screen) instanceof app.ui.SummaryFragment && (credit[0] = row(screen, resources.TextIds.creditLabel)) != null);
            credit[0].performClick();
        }
        PosFixture.waitUntil(() -> shown(screen) instanceof CardReaderFragment && count(0x401) > 0);
        framesBeforeTheCard = reader.getReceived().size();
        first.accept(screen);
        if (!screen.isFinishing()) { // not canceled: the reader has read the card
            reader.send(1031, 0, new byte[] {0x28, 1, (byte) cvm, 0x2F, 1, 0});
        }
        return screen;
    }

    private boolean pairingAV2Reader;
    private FakeV2Reader v2;

    /**
     * Signed in, the merchant pairs a V2 reader on the readers screen (as CardReadersActivityTest pairs one) and
     * confirms its code on the reader; it connects and waits for an amount. The payment runs on it up to the card
     * screen, {@code first} runs, then the reader reads the card with the cardholder verification {@code cvm}.
     */
    private CardPaymentActivity payOnTheV2Reader(Session ticket, int cvm, java.util.function.Consumer<CardPaymentActivity> first) throws Exception {
        cardBackend.cardPaymentsEnabled = false;
        signIn.supportedReaders.set(0, "com.zalsavel.reader.mirivo.2"); // the model the merchant's account offers
        pairingAV2Reader = true;
        CardPaymentActivity screen = payOnThisDevice(ticket);
        if (cardBackend.gratuityAmountType != null) { // tipping on, as on the V1 reader
            keyTheTip(screen);
        }
        PosFixture.waitUntil(() -> shown(screen) instanceof CardReaderFragment && v2.getReceived().contains(0x401));
        framesBeforeTheCard = v2.getReceived().size();
        first.accept(screen);
        if (!screen.isFinishing()) { // not canceled: the reader has read the card
            v2.send(1031, 0, new byte[] {0x28, 1, (byte) cvm, 0x2F, 1, 0});
        }
        return screen;
    }

    private void pairAV2Reader() throws Exception {
        CardReadersActivity readers = Robolectric.buildActivity(CardReadersActivity.class, CardReadersActivity.createIntent(pagar)).setup().get();
        v2 = CardReadersActivityTest.pairUntilTheCodeShows(readers);
        v2.send(FakeV2Reader.PAIR_COMPARE, 0, new byte[0]); // the merchant confirms the code on the reader too
        v2.ignore(0x405); // as the V1 reader: the tip prompt answered only once the buyer has keyed the tip in
        if (configurationRefused) {
            configuredAgainOnceRefused();
        }
        // connected, configured, its card status asked for, then the idle prompt shown: it waits for an amount
        PosFixture.waitUntil(() -> shown(null) == null && v2.getReceived().indexOf(258) >= 0 && v2.getReceived().lastIndexOf(1281) > v2.getReceived().indexOf(258));
        if (cardInTheSlot) {
            v2.answer(FakeCardReader.CARD_STATUS, new byte[] {1}); // the buyer puts a card in its slot
        }
    }

    /** After the approval the reader's card status is asked for and the card asked back: the buyer takes it. */
    private void removeTheCardWhenAskedFor() throws Exception {
        if (reader == null) { // the V2 reader: its card status asked for, then the remove-card message shown
            PosFixture.waitUntil(() -> {
                List<Integer> sent = v2.getReceived().subList(framesBeforeTheCard, v2.getReceived().size());
                return sent.contains(FakeCardReader.CARD_STATUS) && sent.lastIndexOf(FakeCardReader.DISPLAY_TEXT) > sent.indexOf(FakeCardReader.CARD_STATUS);
            });
            v2.answer(FakeCardReader.CARD_STATUS, new byte[] {0});
            v2.send(FakeCardReader.CARD_REMOVED, 0, new byte[0]);
            return;
        }
        PosFixture.waitUntil(() -> {
            shown(null); // the pinpad's approval stays on its screen 2.5 s (main clock) before its card status is asked
            List<byte[]> sent = reader.getReceived().subList(framesBeforeTheCard, reader.getReceived().size());
            int status = -1, text = -1;
            for (int i = 0; i < sent.size(); i++) {
                int id = (sent.get(i)[1] & 0xFF) << 8 | sent.get(i)[2] & 0xFF;
                status = id == FakeCardReader.CARD_STATUS ? i : status;
                text = id == FakeCardReader.DISPLAY_TEXT ? i : text;
            }
            return status >= 0 && text > status; // the card status asked for, then the remove-card message shown
        });
        reader.removeCard();
    }

    /** The summary screen's row showing the text {@code label}, if it is laid out. */
    private static View row(CardPaymentActivity screen, int label) {
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(ViewIds.itemText);
            if (text != null && text.getText().toString().equals(screen.getString(label))) {
                return text;
            }
        }
        return null;
    }

    /**
     * The buyer takes the card back, the payment screen closes with the approval and PagarActivity takes it: "Payment
     * completed", the ticket paid under the reference of a charge the card backend took. Returns that charge.
     */
    private String paid(CardPaymentActivity screen, Session ticket) throws Exception {
        if (!tapped) { // a tapped card shows the approval on the reader and is not asked back
            removeTheCardWhenAskedFor();
        }
        PosFixture.waitUntil(() -> shown(screen) != null && screen.isFinishing());
        Intent reply = shadowOf(screen).getResultIntent();
        assertTrue(reply.getParcelableExtra("CardPaymentActivity::Result::Payload") instanceof Outcome.NoticeOutcome);
        shadowOf(pagar).receiveResult(card, Activity.RESULT_OK, reply);
        ShadowLooper.idleMainLooper();
        assertEquals("Payment completed", ShadowToast.getTextOfLatestToast());
        String reference = "\"REFERENCE\":\"" + new PosRepository().findVentaByFolio(ticket.getUuid()).getPaymentReference() + "\"";
        String charge = cardBackend.requests.stream().filter(r -> r.contains(reference)).reduce((first, last) -> last).orElse(null);
        assertTrue(reference, charge != null);
        // The reader's pings after the thank-you (2 s on) leave the SDK's threads running: the sign-out after the test ends.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shown(null);
        }
        return charge;
    }

    private int count(int id) {
        return reader == null ? (int) v2.getReceived().stream().filter(i -> i == id).count() : (int) reader.getReceived().stream().filter(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == id).count();
    }

    private static Fragment shown(CardPaymentActivity screen) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the reader session's delays run on the main clock
        return screen == null ? null : screen.getSupportFragmentManager().findFragmentById(ViewIds.container);
    }

    private static PagarActivity open(Session ticket) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PagarActivity.class).putExtra("com.telrirex.vendeya.TICKETFOLIO", ticket.getUuid());
        return Robolectric.buildActivity(PagarActivity.class, open).setup().get();
    }

    /** The SDK's sign-in state, the login presenter's, as the main thread hears it. */
    private static AtomicReference<LoginService.PresenterEvent> signInState() {
        AtomicReference<LoginService.PresenterEvent> state = new AtomicReference<>();
        SdkFacade.Companion.getHttpClient().getState().subscribe(state::set, Scheduler.INSTANCE.getMainScheduler());
        return state;
    }

    /** The SDK's sign-in page (the stand-in) as the browser opens it, and its redirect back into OAuthActivity. */
    private static void signIn(Activity from) throws Exception {
        ActivityController<OAuthActivity> oauth = SignInPage.signInThroughTheBrowser(from);
        PosFixture.waitUntil(oauth.get()::isFinishing);
        // The code exchange and the user's read run on the SDK's threads: until the login presenter shows the user.
        AtomicReference<LoginService.PresenterEvent> state = signInState();
        PosFixture.waitUntil(() -> state.get() instanceof LoginService.PresenterEvent.ShowDialog && AuthClient.Companion.getInstance().isLoggedIn());
    }
}
