/*
 * Listens for scanner state changes and sends one "Scanned" analytics event, carrying the scanner
 * id and a fixed SDK version string, each time a scanner moves into BarcodeScanned from any other
 * state.
 */
package app.barcode.scanner;

import analytics.AnalyticsEvent;
import analytics.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScannerAnalytics implements ScannerListener {
  private final String scannerId;
  private final EventTracker analyticsClient;

  public ScannerAnalytics(String scannerId, EventTracker analyticsClient) {
    this.scannerId = scannerId;
    this.analyticsClient = analyticsClient;
  }

  @Override
  public void onStateChanged(ScannerState.ScanState previousState, ScannerState.ScanState nextState) {
    try {
      // Only the entry into BarcodeScanned counts: Connected to BarcodeScanned sends an event,
      // while BarcodeScanned to BarcodeScanned sends none.
      if (!(previousState instanceof ScannerState.ScanState.BarcodeScanned) && nextState instanceof ScannerState.ScanState.BarcodeScanned) {
        JSONObject payload = new JSONObject();
        payload.put("scannerId", scannerId);
        payload.put("sdkVersion", "1.32.0");
        analyticsClient.track(new AnalyticsEvent("Peripherals", "BarcodeScanner", "Background", "Scanned", payload));
      }
    } catch (JSONException e) {
      // The helper throws by itself; the throw keyword here only tells the compiler that this
      // branch ends.
      throw rethrow(e);
    }
  }

  // Rethrows a checked exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original JSONException propagates and no
    // ClassCastException occurs.
    throw (T) thrown;
  }
}
