package com.zalsavel.payments.android.ui.readers;

import app.login.SdkProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import androidx.lifecycle.ViewModelProvider;
import app.reader.PairingViewModel;
import app.reader.ReaderFragment;
import app.reader.ReaderFragment2;
import app.reader.ReaderFragment3;
import app.reader.ReaderListFragment;
import app.layoutspec.SpecFactory;
import app.reader.ReaderStatusFragment;
import app.settings.ReadersSettingsViewModel;
import app.state.ReaderUuids;
import standin.reader.FakeCardReader;
import standin.reader.FakeV2Reader;
import org.robolectric.annotation.Config;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.auth.model.BackendHosts;
import app.cardreader.CardReaderInfo;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.core.AuthClient;
import app.login.SdkFacade;
import app.login.SdkHolder;
import app.modelpicker.PairingStore;
import app.modelpicker.PairingTracker;
import app.modelpicker.ReaderBonder;
import app.reader.ReaderDetailsFragment;
import app.reader.ReceiptListFragment;
import com.telrirex.vendeya.R;
import com.zalsavel.android.auth.SignInPage;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import keystore.ReaderDao;
import keystore.Storage;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import signin.SignInServer;

/** The card reader screens as the POS opens them (CardReadersActivity.createIntent), on the SDK the Application builds. */
@RunWith(RobolectricTestRunner.class)
public class CardReadersActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String V1_ADDRESS = "00:11:22:33:44:77";
    private static final String V1_PACKAGE = "com.zalsavel.reader.mirivo.1";
    private static SignInServer signIn;
    private Application app;
    private ReaderDao saved;
    private FakeV2Reader paired;

    @BeforeClass
    public static void hosts() throws Exception {
        signIn = new SignInServer();
        signIn.supportedReaders.add("com.zalsavel.reader.mirivo.2");
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
    }

    @AfterClass
    public static void stop() {
        signIn.close();
        System.clearProperty(BackendHosts.PROPERTY);
    }

    /** A device where the user granted Bluetooth and location, with both switched on. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        saved = Storage.factory.create(app, "test").getReaderDao();
    }

    /** Leaves no SDK behind: the next test's Application sets its own up. Pairing put its crypto provider first for the whole JVM. */
    @After
    public void dropSdk() throws Exception {
        if (paired != null) {
            paired.sleep(); // asleep, the reader waits for power: nothing this test started goes on talking to it
        }
        if (SdkHolder.getCore() != null) {
            SdkProcess.background();
        }
        SdkProcess.forget();
        java.security.Security.removeProvider("SC");
    }

    /**
     * The SDK as the Application sets it up, on this test's Application and sign-in stand-in: the SDK's
     * singletons outlive one test in Robolectric's shared sandbox, so the ones an earlier test made are
     * dropped first. The process lifecycle then starts it with the first screen.
     */
    private void freshSdk() throws Exception {
        SdkProcess.forget();
        SdkFacade.Companion.setup(app, app.getString(R.string.client_id),
                app.getString(R.string.redirect_url_scheme) + "://" + app.getString(R.string.redirect_url_host));
        SdkProcess.lifecycle();
    }

    @Test
    public void listShowsTheSavedReaders() throws Exception {
        saved.saveReader(ADDRESS, v2Reader("Acme 0042"));
        CardReadersActivity screen = openSignedIn();
        until(() -> findText(screen.getWindow().getDecorView(), "0042") != null);
        assertTrue(shown(screen) instanceof ReceiptListFragment);
    }

    @Test
    public void withoutTheLocationPermissionTheRequirementShowsInsteadOfTheList() throws Exception {
        saved.saveReader(ADDRESS, v2Reader("Acme 0042"));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CardReadersActivity screen = openSignedIn();
        until(() -> shown(screen) instanceof app.reader.RequirementFragment);
        assertTrue(findText(screen.getWindow().getDecorView(), "0042") == null);
    }

    @Test
    public void forgettingAReaderRemovesIt() throws Exception {
        saved.saveReader(ADDRESS, v2Reader("Acme 0042"));
        CardReadersActivity screen = openSignedIn();
        until(() -> findText(screen.getWindow().getDecorView(), "0042") != null);

        rowOf(findText(screen.getWindow().getDecorView(), "0042")).performClick();
        until(() -> shown(screen) instanceof ReaderDetailsFragment);
        until(() -> screen.findViewById(R.id.readerDetailForget) != null);
        screen.findViewById(R.id.readerDetailForget).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until(() -> shown(screen) instanceof ReceiptListFragment && findText(screen.getWindow().getDecorView(), "0042") == null);
        assertTrue(saved.listReaders().isEmpty());
    }

    @Test
    public void pairingAV2ReaderShowsItsCodeAndSavesIt() throws Exception {
        CardReadersActivity screen = openSignedIn();
        FakeV2Reader reader = paired = pairUntilTheCodeShows(screen);
        // The user confirms on the reader too: the reader is paired and saved.
        reader.send(FakeV2Reader.PAIR_COMPARE, 0, new byte[0]);
        until(() -> shown(screen) instanceof ReaderStatusFragment);
        until(() -> !saved.listReaders().isEmpty());
        assertEquals(ADDRESS, saved.listReaders().get(0).getFirst());
        assertEquals(MirivoModel.MirivoV2, saved.listReaders().get(0).getSecond().getModel());
    }

    @Test
    public void codeRejectedOnTheReaderFailsThePairingAndSavesNothing() throws Exception {
        CardReadersActivity screen = openSignedIn();
        FakeV2Reader reader = paired = pairUntilTheCodeShows(screen);
        AtomicReference<ReadersSettingsViewModel.State> state = new AtomicReference<>();
        new ViewModelProvider(screen).get(PairingViewModel.class).getState().subscribe(state::set, threads.Scheduler.INSTANCE.getMainScheduler());
        reader.send(FakeV2Reader.PAIR_COMPARE, 1, new byte[0]);
        until(() -> state.get() instanceof ReadersSettingsViewModel.State.BondFailed);
        assertTrue(shown(screen) instanceof ReaderStatusFragment);
        assertTrue(saved.listReaders().isEmpty());
    }

    /** The pairing store's tracker (PairingStore.Factory.create) reports a failed bond with the bonder's error. */
    @Test
    public void aFailedBondIsTrackedWithItsError() throws Exception {
        java.util.List<analytics.EventTracker.TrackedEvent> events = new java.util.ArrayList<>();
        PairingTracker tracker = PairingTracker.INSTANCE.createTracker(java.util.UUID.randomUUID(), events::add);
        tracker.onStateChanged(PairingStore.PairingState.InitialState.INSTANCE, new PairingStore.PairingState.BondFailedState(
                ReaderBonder.BondingError.CodeRejected, MirivoModel.MirivoV2, null, false));
        analytics.AnalyticsEvent failed = (analytics.AnalyticsEvent) events.get(events.size() - 1);
        assertEquals("ViewedBondingFailed", failed.getAction());
        assertEquals("CodeRejected", failed.getData().getString("reason"));
    }

    @Test
    public void pickingAModelLeadsToThatModelsPairing() throws Exception {
        signIn.supportedReaders.add(V1_PACKAGE);
        try {
            CardReadersActivity screen = openSignedIn();
            startPairing(screen);
            // both supported models are offered; the V1's path starts with its power-on instructions
            until(() -> shown(screen) instanceof ReaderListFragment && findText(screen.getWindow().getDecorView(), modelName(MirivoModel.MirivoV2)) != null);
            rowOf(findText(screen.getWindow().getDecorView(), modelName(MirivoModel.MirivoV1))).performClick();
            until(() -> shown(screen) instanceof ReaderFragment2);
        } finally {
            signIn.supportedReaders.remove(V1_PACKAGE);
        }
    }

    @Test
    @Config(shadows = RfcommBridge.class)
    public void bondingAV1ReaderSavesIt() throws Exception {
        signIn.supportedReaders.add(V1_PACKAGE);
        try {
            CardReadersActivity screen = openSignedIn();
            pairAV1Reader(screen, V1_ADDRESS, new FakeCardReader("zalsaVel 0007", 7L));
            assertEquals(V1_ADDRESS, saved.listReaders().get(0).getFirst());
            assertEquals(MirivoModel.MirivoV1, saved.listReaders().get(0).getSecond().getModel());
        } finally {
            signIn.supportedReaders.remove(V1_PACKAGE);
        }
    }

    /**
     * Pairs a V1 reader (the fake, behind RfcommBridge's socket) from the readers list: its model picked, the power-on
     * and pairing-mode instructions gone through, the device found, bonded and saved, and the list shown again with it.
     */
    public static void pairAV1Reader(CardReadersActivity screen, String address, FakeCardReader fake) throws Exception {
        // a phone that has been up a while (the link waits 10 s after a disconnect, counted from boot)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(fake.getName());
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        android.os.Parcel uncategorized = android.os.Parcel.obtain();
        uncategorized.writeInt(0x1F00);
        uncategorized.setDataPosition(0);
        shadowOf(device).setBluetoothClass(android.bluetooth.BluetoothClass.CREATOR.createFromParcel(uncategorized));
        shadowOf(device).setUuids(new android.os.ParcelUuid[] {new android.os.ParcelUuid(FakeCardReader.SPP_UUID)});
        shadowOf(device).setCreatedBond(true);
        RfcommBridge.reader = fake;
        AtomicReference<ReadersSettingsViewModel.State> state = new AtomicReference<>();
        new ViewModelProvider(screen).get(PairingViewModel.class).getState().subscribe(state::set, threads.Scheduler.INSTANCE.getMainScheduler());
        startPairing(screen);
        until(() -> state.get() instanceof ReadersSettingsViewModel.State.ShowPowerOnInstructions
                || state.get() instanceof ReadersSettingsViewModel.State.SelectModel && findText(screen.getWindow().getDecorView(), modelName(MirivoModel.MirivoV1)) != null);
        if (state.get() instanceof ReadersSettingsViewModel.State.SelectModel) { // more than one model supported: the user picks the V1
            rowOf(findText(screen.getWindow().getDecorView(), modelName(MirivoModel.MirivoV1))).performClick();
        }
        // the V1's instructions: power it on, then put it in pairing mode
        until(() -> state.get() instanceof ReadersSettingsViewModel.State.ShowPowerOnInstructions && screen.findViewById(R.id.continueButton) != null);
        screen.findViewById(R.id.continueButton).performClick();
        until(() -> state.get() instanceof ReadersSettingsViewModel.State.ShowPairingModeInstructions && screen.findViewById(R.id.continueButton) != null);
        screen.findViewById(R.id.continueButton).performClick();
        until(() -> shown(screen) instanceof ReaderFragment && BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        until(() -> findText(screen.getWindow().getDecorView(), address) != null);
        rowOf(findText(screen.getWindow().getDecorView(), address)).performClick();

        // the system ends its discovery as asked, and the user accepts its pairing request
        until(() -> !BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        until(() -> state.get() instanceof ReadersSettingsViewModel.State.Bonding);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // the success screen goes back to the saved readers, the new one among them
        String number = fake.getName().substring(fake.getName().length() - 4);
        until(() -> shown(screen) instanceof ReceiptListFragment && findText(screen.getWindow().getDecorView(), number) != null);
    }

    /** The list's own control starts pairing. */
    private static void startPairing(CardReadersActivity screen) throws Exception {
        until(() -> shown(screen) instanceof ReceiptListFragment && screen.findViewById(R.id.readersConnectReader) != null);
        screen.findViewById(R.id.readersConnectReader).performClick();
    }

    private static String modelName(MirivoModel model) {
        return RuntimeEnvironment.getApplication().getString(SpecFactory.selectSpec(model, DeviceColor.Unknown).getWidth());
    }

    /**
     * From the list: scans, finds the fake V2 reader advertising, picks it and pairs up to the code
     * the screen shows, which must be the one the reader shows.
     */
    public static FakeV2Reader pairUntilTheCodeShows(CardReadersActivity screen) throws Exception {
        startPairing(screen);
        until(() -> shown(screen) instanceof ReaderFragment);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        until(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, advertising("zalsaVel 0042"), -50, 0L));
        }
        // A found reader's row is labelled with its key (rawName: the Bluetooth address).
        until(() -> findText(screen.getWindow().getDecorView(), ADDRESS) != null);
        rowOf(findText(screen.getWindow().getDecorView(), ADDRESS)).performClick();

        FakeV2Reader reader = new FakeV2Reader("zalsaVel 0042", null);
        until(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        GattBridge.attach(shadowOf(device).getBluetoothGatts().get(0), reader);
        until(() -> shown(screen) instanceof ReaderFragment3);
        until(() -> reader.getDisplayedCode() >= 0);
        String code = String.format("%06d", reader.getDisplayedCode());
        until(() -> findText(screen.getWindow().getDecorView(), code.substring(0, 3) + " " + code.substring(3)) != null);
        return reader;
    }

    /** A V2 reader's advertisement: its name, its service and, as maker data 89, powered on (bits 5-6 = 1), black. */
    static ScanRecord advertising(String name) throws Exception {
        byte[] nameBytes = name.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06});
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes);
        java.nio.ByteBuffer uuid = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(ReaderUuids.getBaseUuid().getLeastSignificantBits()).putLong(ReaderUuids.getBaseUuid().getMostSignificantBits());
        out.write(new byte[] {17, 0x07});
        out.write(uuid.array());
        out.write(new byte[] {4, (byte) 0xFF, 89, 0, 0x21});
        java.lang.reflect.Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        return (ScanRecord) parse.invoke(null, (Object) out.toByteArray());
    }



    static CardReaderInfo v2Reader(String name) {
        return new CardReaderInfo(MirivoModel.MirivoV2, name, DeviceColor.Black, "SN0042",
                new ReaderCapabilities(true, false, true, true, true), new ReaderSoftwareInfo(1L, "1.0", "2.0", null));
    }

    /** Signs the user in through the sign-in page, brings the app to the foreground and opens the reader screens. */
    private CardReadersActivity openSignedIn() throws Exception {
        freshSdk();
        AtomicReference<Object> outcome = SignInPage.signIn(AuthClient.Companion.getInstance());
        until(() -> outcome.get() != null);
        return Robolectric.buildActivity(CardReadersActivity.class, CardReadersActivity.createIntent(app)).setup().get();
    }

    static Fragment shown(CardReadersActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (the RecyclerView's child) holding a view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits up to ten seconds, the screen's clock (animations) going along. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
