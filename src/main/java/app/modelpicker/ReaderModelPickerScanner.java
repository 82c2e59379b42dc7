/*
 * Contract for scanning one reader model at a time. select starts a scan for a model and stop ends
 * it. The observable state is either Idle or Scanning, and Scanning carries the model, the devices
 * found so far and the Scanner doing the work.
 */
package app.modelpicker;

import app.cardreader.MirivoModel;
import app.state2.ObservableState;
import java.util.List;

/**
 *   Scans for devices of a selected reader model.
 */
public interface ReaderModelPickerScanner {
    ObservableState<ReaderModelPickerScanner.ScannerState> getState();

    void select(MirivoModel model);

    void stop();

    abstract class ScannerState {
        private ScannerState() {
        }

        /**
         * Holds the Scanner so the implementation can detach from it and send it a stop event when
         * leaving this state.
         */
        public static final class Scanning extends ReaderModelPickerScanner.ScannerState {
            private final MirivoModel model;
            private final List<Device> devices;
            private final Scanner scanner;

            public Scanning(MirivoModel model, List<Device> devices, Scanner scanner) {
                super();
                this.model = model;
                this.devices = devices;
                this.scanner = scanner;
            }

            public final List<Device> getDevices() {
                return this.devices;
            }

            public final MirivoModel getModel() {
                return this.model;
            }

            public final Scanner getScanner() {
                return this.scanner;
            }
        }

        public static final class Idle extends ReaderModelPickerScanner.ScannerState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }
        }
    }
}
