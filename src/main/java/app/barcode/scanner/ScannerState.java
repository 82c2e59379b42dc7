package app.barcode.scanner;

/**
 * State of a barcode scanner.
 */
public interface ScannerState {
  /**
   * ID of barcode scanner.
   * @return barcode scanner id.
   */
   String getId();

   /** The scanner's state, observed by whoever listens to it. */
   app.state2.MutableState<ScanState> getState();

  /**
   * Current state of barcode scanner.
   */
   abstract class ScanState {
    /**
     * Private, so the only states are the three nested classes below.
     */
    private ScanState() {}

    /**
     * The barcode scanner has just connected.
     */
    public static final class Connected extends ScanState {
      /**
       * This is the only instance, so Connected and Disconnected states can be compared by
       * identity.
       */
      public static final Connected INSTANCE = new Connected();

      private Connected() {

      }

      @Override
      public String toString() {
        return "Connected";
      }

    }

    /**
     * The barcode scanner has just disconnected.
     */
    public static final class Disconnected extends ScanState {
      public static final Disconnected INSTANCE = new Disconnected();

      private Disconnected() {

      }

      @Override
      public String toString() {
        return "Disconnected";
      }

    }

    /**
     * The barcode scanner has successfully scanned a barcode.
     */
    public static final class BarcodeScanned extends ScanState {
      /**
       * No equals is defined, so two scans of the same barcode are distinct states.
       */
      private final String barcode;

      @Override
      public String toString() {
        // Leaves out the barcode, so logged state strings never carry scanned content.
        return "BarcodeScanned";
      }

      public BarcodeScanned(String barcode) {
        this.barcode = barcode;
      }

      /**
       * The scanned barcode.
       * @return scanned barcode content.
       */
      public String getBarcode() {
        return barcode;
      }

    }
  }
}
