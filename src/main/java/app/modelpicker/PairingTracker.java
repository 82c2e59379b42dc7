/*
 * Declares the callback that receives each pairing state transition, plus a singleton factory that
 * builds the analytics-backed tracker. The factory uses the UUID string as the session id and
 * resolves reader types through packageNameFor with one fixed capabilities object.
 */
package app.modelpicker;

import java.util.UUID;

import analytics.EventTracker;
import app.cardreader.ReaderCapabilities;
import app.modelpicker.PairingStore.PairingState;

public interface PairingTracker {
    PairingTrackerFactory INSTANCE = PairingTrackerFactory.INSTANCE;

    void onStateChanged(PairingState from, PairingState to);

    public final class PairingTrackerFactory {
        public static final PairingTrackerFactory INSTANCE = new PairingTrackerFactory();

        private PairingTrackerFactory() {
        }

        public final PairingTracker createTracker(UUID uuid, EventTracker eventTracker) {
            // Built once per tracker and captured by the lambda, so every event from that tracker
            // uses the same capabilities.
            ReaderCapabilities capabilities = new ReaderCapabilities(true, true, true, false, false);
            return new AnalyticsPairingTracker(uuid.toString(), model -> model.packageNameFor(capabilities), eventTracker);
        }
    }
}
