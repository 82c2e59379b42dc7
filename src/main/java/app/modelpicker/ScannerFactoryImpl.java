/*
 * Wires the pairing components together. It keeps the session, event tracker, reader store, key
 * vault, Bluetooth service, user-config state and scheduler, and each private create method builds
 * one component from them. createScanner passes those methods to PairingStore.Factory.create as
 * factories, not as built objects, along with a fresh random UUID.
 */
package app.modelpicker;

import java.util.UUID;

import analytics.EventTracker;
import app.auth.model.UserConfig;
import app.bluetooth.BluetoothService;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderStore;
import app.reader2.ReaderSession2;
import app.state2.ObservableState;
import keystore.KeyVault;
import threads.Scheduler;

public final class ScannerFactoryImpl implements ScannerFactoryProvider {
    private final KeyVault bonder;
    private final BluetoothService cardReaderSettings;
    private final ReaderStore clock;
    private final Scheduler logger;
    private final EventTracker store;

    private final ObservableState<UserConfig> stateStore;
    private final ReaderSession2 transport;

    public ScannerFactoryImpl(ReaderSession2 transport, EventTracker store, ReaderStore clock, KeyVault bonder, BluetoothService cardReaderSettings, ObservableState<UserConfig> stateStore, Scheduler logger) {
        this.transport = transport;
        this.store = store;
        this.clock = clock;
        this.bonder = bonder;
        this.cardReaderSettings = cardReaderSettings;
        this.stateStore = stateStore;
        this.logger = logger;
    }

    /**
     * These static forwarders let code outside the class reach the private builders through an
     * instance.
     */
    public static final ReaderBonder createReaderBonderFor(ScannerFactoryImpl g, MirivoModel model, Device device) {
        return g.createReaderBonder(model, device);
    }

    public static final ReaderListStore createReaderInfoLoader(ScannerFactoryImpl g) {
        return g.createReaderInfoLoaderInstance();
    }

    public static final ReaderModelPicker createReaderModelPicker(ScannerFactoryImpl g) {
        return g.createReaderModelPickerInstance();
    }

    public static final Scanner createReaderScanner(ScannerFactoryImpl g, MirivoModel model) {
        return g.createReaderScannerInstance(model);
    }

    private final ReaderBonder createReaderBonder(MirivoModel model, Device device) {
        // device must be non-null. Its name, raw name and color go to the bonder factory, whose
        // switch on model picks the implementation and throws for MirivoTouchV1.
        return ReaderBonder.DEFAULT.createBonder(this.cardReaderSettings, this.transport, this.bonder, model, device.getName(), device.getRawName(), device.getColor());
    }

    private final ReaderListStore createReaderInfoLoaderInstance() {
        return ReaderListStore.Factory.create(this.logger, this.clock, this.transport);
    }

    private final ReaderModelPicker createReaderModelPickerInstance() {
        // Passes the scanner builder so the picker can create a scanner for any model it is given.
        return ReaderModelPicker.FACTORY.create(this.stateStore, this.logger, this::createReaderScannerInstance);
    }

    private final Scanner createReaderScannerInstance(MirivoModel model) {
        return Scanner.FACTORY.createScanner(model, this.cardReaderSettings, this.clock);
    }

    @Override
    public PairingStore createScanner() {
        // A new UUID is made on each call, so each PairingStore from this factory gets its own id.
        UUID uuid = UUID.randomUUID();

        return PairingStore.Factory.create(uuid, this.transport, this.store, this::createReaderInfoLoaderInstance, this::createReaderModelPickerInstance, this::createReaderScannerInstance, this::createReaderBonder, this.logger);
    }
}
