package app.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.cardreader.Command;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderSoftwareInfo;
import app.emv.UpdateResult;
import app.emv2.PaymentSessionDetailsParser;
import app.mirivo.TransactionFlow;
import app.payment.CardPrompt;
import app.payment.GratuityEvent;
import app.payment.LimitKind;
import app.payment.PaymentReference;
import app.payment.PaymentRequest;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentSessionResult;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderMessage;
import app.payment.TransactionOutcome;
import app.reader.config.ConfigurationState;
import app.reader.config.TimedPayload;
import gratuity.Gratuity;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import update.ReaderUpdateStatus;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderEvent;
import app.reader2.ResetCommand;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import emv.apdu.FrameBuilder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.spec.SecretKeySpec;
import keystore.AesCrypter;
import keystore.Crypter;
import keystore.KeyVault;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.After;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.reader.FakeCardReader;
import standin.reader.FakeV2Reader;
import threads.Scheduler;

/** The V2 link (ReaderTransport over BLE characteristics) and V2 pairing, against the fake V2 reader. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class V2ReaderTest {

    private static final Scheduler NOW = new Scheduler() {
        public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) { }
        public void cancel(String tag) { }
        public void postImmediately(Function0<Unit> runnable) { runnable.invoke(); }
    };

    /** A thread of its own, as the app gives the driver and its link. */
    private static Scheduler thread() {
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        return new Scheduler() {
            public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) { thread.schedule(runnable::invoke, delay, unit); }
            public void cancel(String tag) { }
            public void postImmediately(Function0<Unit> runnable) { thread.execute(runnable::invoke); }
        };
    }

    /** PairingKeyExchange puts its provider first for the whole JVM; other tests share it. */
    @After
    public void removeProvider() {
        Security.removeProvider("SC");
    }

    private final BlockingQueue<ReaderController.ReaderState> states = new LinkedBlockingQueue<>();
    private short sequence = 1;

    private ReaderTransport connect(FakeV2Reader reader) throws InterruptedException {
        ReaderTransport transport = new ReaderTransport(reader.getName(), null, null, 6, null);
        transport.getState().subscribe(states::offer, NOW);
        transport.sendCommand(new ReaderController.ReaderCommand.Connect(reader.getName(), reader));
        await(ReaderController.ReaderState.ConnectedToRx.class);
        return transport;
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        while (true) {
            ReaderController.ReaderState state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), state);
            assertFalse("link dropped", state instanceof ReaderController.ReaderState.DisconnectingFromRx && type != state.getClass());
            if (type.isInstance(state)) {
                return type.cast(state);
            }
        }
    }

    /** The reader's pairing values come as [type][length][bytes] (StateMachine.applyBytesCommand). */
    private static byte[] counted(byte[] payload) {
        return Arrays.copyOfRange(payload, 2, 2 + (payload[1] & 0xFF));
    }

    /** Sends one frame and returns the answer's payload; the answer must carry status 0. */
    private byte[] exchange(ReaderTransport transport, ReaderEvent event) throws InterruptedException {
        transport.sendCommand(new ReaderController.ReaderCommand.Send(CommandCodec.toApduCommand(event, sequence++), true));
        Container answer = await(ReaderController.ReaderState.Received.class).getFirstFrame();
        assertEquals(0, answer.getStatus());
        return Arrays.copyOfRange(answer.getBytes(), 6, 6 + answer.getPayloadLength());
    }

    @Test
    public void pairingAgreesOnTheConfirmationCodeAndTheSessionKey() throws InterruptedException {
        FakeV2Reader reader = new FakeV2Reader("V2-unpaired", null);
        ReaderTransport transport = connect(reader);
        // The steps and their order are ReaderBonder's
        PairingKeyExchange host = new PairingKeyExchange();
        assertTrue(host.checkMac(counted(exchange(transport, new FrameMessage(host.getSessionKey())))));
        host.setKey(counted(exchange(transport, new ResponseMessage(host.getIv()))));
        assertTrue(host.verifyMac(counted(exchange(transport, new RequestMessage(host.getPublicKey())))));
        exchange(transport, AltProtocol.instance);
        assertEquals(reader.getDisplayedCode(), host.getCounter());
        exchange(transport, new ConfigMessage(true, host.getMac()));
        assertArrayEquals(host.getCipherText(), reader.getKey());
    }

    @Test
    public void pairingWithAForgedReaderConfirmationIsRefused() throws InterruptedException {
        ReaderTransport transport = connect(new FakeV2Reader("V2-unpaired", null));
        PairingKeyExchange host = new PairingKeyExchange();
        assertTrue(host.checkMac(counted(exchange(transport, new FrameMessage(host.getSessionKey())))));
        byte[] confirmation = counted(exchange(transport, new ResponseMessage(host.getIv())));
        confirmation[0] ^= 1;
        host.setKey(confirmation);
        assertFalse(host.verifyMac(counted(exchange(transport, new RequestMessage(host.getPublicKey())))));
    }

    @Test
    public void pairedReaderReachesReadyAndAnswersEncryptedFrames() throws InterruptedException {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        FakeV2Reader reader = new FakeV2Reader("V2-paired", key);
        byte[] info = FakeCardReader.tlv(0x83, (byte) 0, (byte) 0, (byte) 0, (byte) 42);
        reader.answer(0x101, info);
        ReaderTransport transport = connect(reader);
        transport.sendCommand(new ReaderController.ReaderCommand.Encrypt(new AesCrypter(new SecretKeySpec(key, "AES"))));
        await(ReaderController.ReaderState.Encrypted.class);

        transport.sendCommand(new ReaderController.ReaderCommand.Send(new FrameBuilder((short) 1, 0x101).build(), true));
        ReaderController.ReaderState.Received received = await(ReaderController.ReaderState.Received.class);
        assertEquals(0x101, received.getFirstFrame().getId());
        assertEquals(0x101, received.getSecondFrame().getId());
        assertArrayEquals(info, Arrays.copyOfRange(received.getFirstFrame().getBytes(), 6, 6 + info.length));
        await(ReaderController.ReaderState.Encrypted.class);

        // Asleep, then woken with its CN value enciphered under the key, as the V2 ReaderRegistry does
        reader.sleep();
        byte[] cn = await(ReaderController.ReaderState.AwaitingForPower.class).getPayload();
        byte[] chain = new byte[cn.length];
        Crypter.CrypterDefaults.encrypt(new AesCrypter(new SecretKeySpec(key, "AES")), cn, 0, 0, chain, 0, 22, null);
        transport.sendCommand(new ReaderController.ReaderCommand.WakeUp(chain));
        await(ReaderController.ReaderState.ConnectedToRx.class);
    }

    @Test
    public void frameWithAWrongMacIsRefused() throws InterruptedException {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        FakeV2Reader reader = new FakeV2Reader("V2-paired", key);
        ReaderTransport transport = connect(reader);
        transport.sendCommand(new ReaderController.ReaderCommand.Encrypt(new AesCrypter(new SecretKeySpec(key, "AES"))));
        await(ReaderController.ReaderState.Encrypted.class);
        reader.breakNextDigest();
        transport.sendCommand(new ReaderController.ReaderCommand.Send(new FrameBuilder((short) 1, 0x101).build(), true));
        while (true) {
            ReaderController.ReaderState state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull(state);
            assertFalse("the frame was taken", state instanceof ReaderController.ReaderState.Received);
            if (state instanceof ReaderController.ReaderState.DisconnectingFromRx) {
                break;
            }
        }
    }

    private final byte[] pairedKey = new byte[32];
    private final FakeV2Reader pairedDevice = new FakeV2Reader("V2-paired", randomKey(pairedKey));
    private final BlockingQueue<app.cardreader.ReaderState> driverStates = new LinkedBlockingQueue<>();

    private static byte[] randomKey(byte[] key) {
        new SecureRandom().nextBytes(key);
        return key;
    }

    private <T> T awaitDriver(Class<T> type) throws InterruptedException {
        while (true) {
            app.cardreader.ReaderState state = driverStates.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), state);
            assertFalse(state.toString(), state instanceof TerminalState.BaseState.InvalidKeyState);
            if (type.isInstance(state)) {
                return type.cast(state);
            }
        }
    }

    /** The V2 driver over its link to the paired fake reader, given the key by the app's key registry, connected. */
    private StateMachine connectDriver() throws InterruptedException {
        Scheduler onThread = thread();
        StateMachine reader = new StateMachine(pairedDevice, pairedDevice.getName(), DeviceColor.Unknown, onThread,
                new ReaderTransport(pairedDevice.getName(), thread(), null, 4, null), null, 32, null);
        reader.getState().subscribe(driverStates::offer, onThread);
        KeyVault vault = KeyVault.factory.create(RuntimeEnvironment.getApplication(), "readers");
        vault.storeKey(pairedDevice.getName(), pairedKey);
        new MirivoReaderRegistry(vault, onThread).onCompleted(pairedDevice.getName(), MirivoModel.MirivoV2, reader);
        reader.dispatch(ResetCommand.INSTANCE);
        return reader;
    }

    @Test
    public void aPairedReaderConnectsThroughTheDriverWithItsStoredKeyAndIsIdentified() throws InterruptedException {
        connectDriver();
        assertEquals(MirivoModel.MirivoV2, awaitDriver(TerminalState.BaseState.NotConfiguredState.class).getReader().getModel());
    }

    @Test
    public void anEventWithNothingToDoLeavesTheConnectedDriverAsItIs() throws InterruptedException {
        StateMachine reader = connectDriver();
        awaitDriver(TerminalState.BaseState.NotConfiguredState.class);
        assertFalse(reader.dispatch(app.cardreader.ReaderEvent.NoEvent.INSTANCE));
        reader.dispatch(new ConfigurationState.ConfigurationStart("V2", new TimedPayload(0L, null)));
        awaitDriver(TerminalState.BaseState.ConfigurationStartedState.class);
    }

    /** The connected driver configured, a payment of 12.50 presented and validated by the backend, as the payment flow drives it. */
    private PaymentTransaction validatedPayment(StateMachine reader) throws Exception {
        awaitDriver(TerminalState.BaseState.NotConfiguredState.class);
        // What the app's configurator and updater report for it
        reader.dispatch(new ConfigurationState.ConfigurationStart("V2", new TimedPayload(0L, null)));
        awaitDriver(TerminalState.BaseState.ConfigurationStartedState.class);
        reader.dispatch(new ConfigurationState.ConfigurationDone(ReaderConfig.FACTORY.create(0L,
                new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null), PinBypassSupport.Supported, UpdateStatus.values()[0], Collections.emptyMap())));
        reader.dispatch(new UpdateResult.ResultWithStatus(ReaderUpdateStatus.NoUpdate.INSTANCE));
        awaitDriver(TerminalState.BaseState.WaitingForAmountState.class);

        // The payment flow's steps: start, gratuity, final amount, descriptors, the backend's start command
        PaymentTransaction payment = new PaymentRequest(UUID.randomUUID(), 1250L, Currency.getInstance("MXN"),
                null, null, TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, true, true, LimitKind.Unknown, null);
        reader.dispatch(new app.payment.ReaderEvent.Ack(payment));
        reader.dispatch(new GratuityEvent.RequestGratuity(payment, new Gratuity.Percent(Collections.emptyList()), 0, false, null));
        reader.dispatch(new GratuityEvent.SetGratuityValue(payment));
        reader.dispatch(new ReaderMessage.ReaderReply(payment));
        reader.dispatch(new app.mirivo.ReaderCommand.DescriptorsCommand(Collections.emptyList()));
        reader.dispatch(new app.mirivo.ReaderCommand.ChunksCommand(Collections.emptyList()));
        awaitDriver(TerminalState.BaseState.HasDescriptorsState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.SendRequest(Command.FACTORY.fromHex("0401000000", false).builder(), "Acerque su tarjeta"));
        awaitDriver(TerminalState.BaseState.TransactionInitializedState.class);

        // The card is presented; the reader confirms it (1031: CVM method tag 8, payment method tag 15)
        pairedDevice.send(1031, 0, new byte[] {0x28, 1, 4, 0x2F, 1, 1});
        awaitDriver(TerminalState.BaseState.TransactionConfirmedByReaderState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.FinalizedEvent(payment.getId(), null, Collections.emptyList()));
        awaitDriver(TerminalState.BaseState.TransactionAuthRequiredState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.AbortedEvent(payment.getId(), null, Collections.emptyList()));
        reader.dispatch(new PaymentSessionResult(payment.getId(), null));
        awaitDriver(TerminalState.BaseState.TransactionValidatedState.class);
        return payment;
    }

    @Test
    public void aCardTransactionFromCardPresentedToApproval() throws Exception {
        StateMachine reader = connectDriver();
        PaymentTransaction payment = validatedPayment(reader);
        reader.dispatch(new app.payment.ReaderEvent.DetailsReceived(payment.getId(), null));
        assertEquals(payment.getId(), awaitDriver(TerminalState.BaseState.ApprovedState.class).getTransaction().getId());
    }

    @Test
    public void aCardAskingForTheHoldersSignatureIsApprovedOnceSigned() throws Exception {
        StateMachine reader = connectDriver();
        PaymentTransaction payment = validatedPayment(reader);
        // The session's request (ReaderSessionManager) with the backend's session details
        PaymentSessionDetails details = new PaymentSessionDetailsParser().parse(new JSONObject(
                "{paymentSessionToken:'t1',createdAt:0,amount:1250,sandbox:true,customerName:'ANA LOPEZ',cardInfo:'VISA'}"));
        reader.dispatch(new app.payment.ReaderEvent.Body(payment.getId(), "Firme", new PaymentReference("org-1"), details));
        TerminalState.BaseState.SignatureCollectingState asked = awaitDriver(TerminalState.BaseState.SignatureCollectingState.class);
        assertEquals("VISA", asked.getRequest().getCardBrand());
        assertEquals("ANA LOPEZ", asked.getRequest().getCardholderName());
        assertEquals("org-1", asked.getSignatureOptions().getValue());
        reader.dispatch(new app.payment.ReaderEvent.Footer(payment.getId(), new ProcessingTable(List.of(List.of(new kotlin.Triple<>(10, 20, 0L))))));
        awaitDriver(TerminalState.BaseState.SignatureCollectedState.class);
        reader.dispatch(new app.payment.ReaderEvent.DetailsReceived(payment.getId(), details));
        assertEquals(payment.getId(), awaitDriver(TerminalState.BaseState.ApprovedState.class).getTransaction().getId());
    }
}
