/*
 * Declares the entry point that creates a PairingStore, plus a singleton factory that builds the
 * default implementation from seven shared dependencies.
 */
package app.modelpicker;

import analytics.EventTracker;
import app.auth.model.UserConfig;
import app.bluetooth.BluetoothService;
import app.cardreader.ReaderStore;
import app.reader2.ReaderSession2;
import app.state2.ObservableState;
import keystore.KeyVault;
import threads.Scheduler;

public interface ScannerFactoryProvider {
    ScannerFactory factory = ScannerFactory.INSTANCE;

    PairingStore createScanner();

    public final class ScannerFactory {
        public static final ScannerFactory INSTANCE = new ScannerFactory();

        private ScannerFactory() {
        }

        public final ScannerFactoryProvider createScanner(ReaderSession2 readerSession, EventTracker eventTracker, ReaderStore clock, KeyVault bonder, BluetoothService cardReaderSettings, ObservableState<UserConfig> stateStore, Scheduler logger) {
            // Arguments reach the ScannerFactoryImpl constructor in the same order, where they are
            // kept as the fields transport, store, clock, bonder, cardReaderSettings, stateStore
            // and logger.
            return new ScannerFactoryImpl(readerSession, eventTracker, clock, bonder, cardReaderSettings, stateStore, logger);
        }
    }
}
