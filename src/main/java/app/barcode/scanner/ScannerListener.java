package app.barcode.scanner;

import analytics.EventTracker;

/**
 * Barcode scanner listener.
 */
public interface ScannerListener {
  /**
   * Default instance of a scanner listener.
   */
  ScannerListenerFactory INSTANCE = ScannerListenerFactory.INSTANCE;

  /**
   * Should be invoked when the scanner state has changed.
   * @param previousState - previous state.
   * @param currentState - current state.
   */
  void onStateChanged(ScannerState.ScanState previousState, ScannerState.ScanState currentState);

  /**
   * Barcode scanner Factory.
   */
  final class ScannerListenerFactory {
    public static final ScannerListenerFactory INSTANCE = new ScannerListenerFactory();

    private ScannerListenerFactory() {

    }

    /**
     * Returns a new analytics listener on every call. Use one per scanner so that events carry the
     * right scannerId.
     */
    public final ScannerListener create(String scannerId, EventTracker analyticsClient) {
      return new ScannerAnalytics(scannerId,analyticsClient);
    }
  }
}
