package app.barcode.scanner;

import java.util.List;

public interface ScannerStore {
    /**
     * Default instance of a barcodeScannerStore.
     */
    ScannerStoreFactory INSTANCE = ScannerStoreFactory.INSTANCE;

    /**
     * Dispatches the given action to update the stored state.
     */
    void dispatch(ScannerAction action);

    /**
     * Action on the stored barcode scanner list.
     */
    abstract class ScannerAction {

        /**
         * Private, so ScanAction and ClearScannerAction are the only actions and reduce can reject
         * anything else.
         */
        private ScannerAction() {}

        /**
         * Adds a barcode scanner.
         */
        public static final class ScanAction extends ScannerAction {

            private final ScannerState scanAction;

            /**
             * The scanner's id decides whether the reducer adds it or keeps the entry already
             * listed.
             */
            public ScanAction(ScannerState scanAction) {
                this.scanAction = scanAction;
            }

            /**
             * returns barcodeScanner.
             * @return scanner.
             */
            public final ScannerState getScanner() {
                return scanAction;
            }

        }

        /**
         * Removes a barcode scanner by id.
         */
        public static final class ClearScannerAction extends ScannerAction {

            private String scannerId;

            /**
             * Returns scanner id.
             * @return Scanner Id.
             */
            public final String getScannerId() {
                return scannerId;
            }

            protected ClearScannerAction() {}

            /**
             * Removes the scanner with the given id.
             */
            public ClearScannerAction(String scannerId) {
                this.scannerId = scannerId;
            }

        }
    }

    /**
     * Abstract Barcode ScannerList state object.
     */
    abstract class ScannerListState {
        /**
         * Private, so the store is always either EmptyScanners or HasBarcodeScanners.
         */
        private ScannerListState() {}

        /**
         * Barcode scanners is empty.
         */
        public static final class EmptyScanners extends ScannerListState {
            /**
             * The one empty state, which ScannerStoreImpl uses as its default starting state.
             */
            public static final EmptyScanners INSTANCE = new EmptyScanners();

            private EmptyScanners() {
            }

            @Override
            public String toString() {
                return "Empty";
            }

        }
        /**
         * Barcode scanner list has content.
         */
        public static final class HasBarcodeScanners extends ScannerListState {

            private final List<ScannerState> scanners;

            /**
             * The list is kept as passed and is not copied. Do not change it after building the
             * state, because the reducer can hand the same state back unchanged.
             */
            public HasBarcodeScanners(List<? extends ScannerState> scanners) {
                this.scanners = (List<ScannerState>) scanners;
            }

            /**
             * returns scanner list.
             * @return Barcode Scanners list.
             */
            public final List<ScannerState> getScanners() {
                return scanners;
            }

            @Override
            public String toString() {
                return "HasBarcodeScanners";
            }

        }
    }
    /**
     * Barcode Scanner store factory.
     */
    final class ScannerStoreFactory {
        public static final ScannerStoreFactory INSTANCE = new ScannerStoreFactory();

        private ScannerStoreFactory() {
        }

        public final ScannerStore create() {
            // Bit 1 in the mask selects the EmptyScanners default, so the null state is never
            // used.
            return new ScannerStoreImpl(null,1,null);
        }

    }

}
