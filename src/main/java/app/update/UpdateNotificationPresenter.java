/*
 * Reports reader update progress to analytics by watching connection state transitions. Each
 * onTransition call compares the pending action before and after, matches at most one case (start,
 * reboot, failure, disconnect, end of reboot) and sends at most one event through sendEvent,
 * carrying reader details, the session id and optional reason, progress, elapsed time and
 * power-save flag. A start renews the session id and records startTime, which later elapsed times
 * are measured against, so events from one update share an id.
 */
package app.update;

import android.content.Context;
import android.os.PowerManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.cardreader.CardReaderInfo;
import update.UpdateReaderError;
import kotlin.NoWhenBranchMatchedException;
import platform.Clock;
import printer.link.ConnectionState;
import printer.link.PendingAction;

public final class UpdateNotificationPresenter implements UpdateStateListener {

    private final EventTracker analytics;

    private final Context context;

    private final PowerManager powerManager;

    /**
     * Set at each start from the Backoff action's getDelayMillis; elapsed times subtract it from a
     * later millisecond value and convert the difference to whole seconds. It stays zero until the
     * first start.
     */
    private long startTime;

    /**
     * Holds the id that ties the events of one update together; both methods lock on the tracker,
     * so a renewal and a read never interleave.
     */
    public static final class SessionTracker {
     
        private UUID sessionId = UUID.randomUUID();
 
        public final String getSessionId() {
            synchronized (this) {
                return sessionId.toString();
            }
        }

        public final void renewSessionId() {
            synchronized (this) {
                sessionId = UUID.randomUUID();
            }
        }
    }

    private final SessionTracker sessionTracker;

    public UpdateNotificationPresenter(EventTracker analytics, Context context) {
        this.analytics = analytics;
        this.context = context;
        this.sessionTracker = new SessionTracker();
        // getSystemService may return null or another type, so the manager is kept only if it
        // really is a PowerManager; otherwise power save is reported as off.
        final Object powerService = this.context.getSystemService(Context.POWER_SERVICE);
        this.powerManager = powerService instanceof PowerManager ? (PowerManager) powerService : null;
    }


    /**
     * Builds the properties object: reader fields are always written, so reader must be non-null,
     * and each of reason, progress, elapsed time and low-power flag is added only when it is
     * non-null.
     */
    private final void sendEvent(String action, CardReaderInfo reader, String reason, Double progress, Long elapsedSeconds, Boolean lowPowerMode) {
        try {
                JSONObject properties = new JSONObject();
                properties.put("updateSessionId", sessionTracker.getSessionId());
                properties.put("readerType", reader.getModel().packageNameFor(reader.getCapabilities()));
                properties.put("serialNumber", reader.getSerial());
                properties.put("softwareVersion", reader.getSoftware().getSoftwareVersionName());
                properties.put("firmwareVersion", reader.getSoftware().getFirmwareVersion());
                properties.put("bluetoothVersion", reader.getSoftware().getBluetoothVersion());
                // The SDK version sent with every event is this fixed string, not read from the
                // device.
                properties.put("sdkVersion", "1.32.0");
                if (reason != null)
                    properties.put("reason", reason);
                if (progress != null)
                    properties.put("progress", progress.doubleValue());
                if (elapsedSeconds != null)
                    properties.put("elapsedTime", elapsedSeconds.longValue());
                if (lowPowerMode != null)
                    properties.put("isLowPowerModeEnabled", lowPowerMode.booleanValue());
         final AnalyticsEvent event = new AnalyticsEvent("CardReader", "Update", "Background", action, properties);
         analytics.track(event);
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, for example for a non-finite double, and it
            // is rethrown unwrapped instead of being swallowed.
            throw sneakyThrow(e);
        }
       }

    // Each set bit in defaults replaces the matching argument with null.
    public static void sendEventWithDefaults(UpdateNotificationPresenter presenter, String action, CardReaderInfo reader, String reason, Double progress, Long elapsedSeconds, Boolean lowPowerMode, int defaults, Object ignored) {
        // Bits 4, 8, 16 and 32 clear reason, progress, elapsed time and power flag; for example 60
        // (4+8+16+32) clears all four, and 24 (8+16) keeps the reason and the power flag.
        presenter.sendEvent(action, reader, (defaults & 4) != 0 ? null : reason, (defaults & 8) != 0 ? null : progress, (defaults & 16) != 0 ? null : elapsedSeconds, (defaults & 32) != 0 ? null : lowPowerMode);
    }


    private final boolean isPowerSaveEnabled() {
         PowerManager powerManager = this.powerManager;
         // Without a power manager, power save counts as off.
         return powerManager == null ? false : powerManager.isPowerSaveMode();
    }


    /**
     * Maps each error to the matching reason text; a value not listed here throws
     * NoWhenBranchMatchedException.
     */
    private final String reasonName(UpdateReaderError send) {
        switch (send) {
            case AuthRequired:
                return "AuthRequired";
            case BackendError:
                return "BackendError";
            case EmptyCommands:
                return "EmptyCommands";
            case EmptyContext:
                return "EmptyContext";
            case EmptyDescriptor:
                return "EmptyDescriptor";
            case EmptyPayload:
                return "EmptyPayload";
            case EmptyResponse:
                return "EmptyResponse";
            case NetworkError:
                return "NetworkError";
            case UnsupportedConversation:
                return "UnsupportedConversation";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }


    @Override
    public void onTransition(ConnectionState before, ConnectionState after) {
        // Only Connected states carry a pending action; any other state is treated as having none,
        // so the values below are null.
        final boolean wasConnected = before instanceof ConnectionState.Connected;
        final PendingAction previous = wasConnected ? ((ConnectionState.Connected) before).getPending() : null;
        final PendingAction current = after instanceof ConnectionState.Connected ? ((ConnectionState.Connected) after).getPending() : null;

        // An update has begun: start a new session and remember when it started.
        if (!(wasConnected && !(previous instanceof PendingAction.None) && !(previous instanceof PendingAction.Completed) && !(previous instanceof PendingAction.Send))
                && current instanceof PendingAction.Backoff) {
            // The start case fires when the new action is Backoff and the old state was not
            // connected or its action was None, Completed or Send; moving into Backoff from Wait
            // or Backoff does not start a new session.
            this.sessionTracker.renewSessionId();
            this.startTime = ((PendingAction.Backoff) current).getDelayMillis();
            // Mask 60 clears all optional fields, so Started carries only reader details and the
            // new session id.
            sendEventWithDefaults(this, "Started", after.getDevice(), null, null, null, null, 60, null);
            return;
        }

        // The reader entered its reboot phase.
        if (wasConnected && !(previous instanceof PendingAction.Wait) && current instanceof PendingAction.Wait) {
            // Elapsed time is known only when the reboot follows Backoff: the Wait duration minus
            // startTime, in whole seconds, for example 95,000 ms minus 5,000 ms gives 90.
            final Long elapsed = previous instanceof PendingAction.Backoff
                    ? Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(((PendingAction.Wait) current).getDurationMillis() - startTime)) : null;
            // Mask 4 drops only the reason; progress is fixed at 100 and the power-save flag is
            // read now.
            sendEventWithDefaults(this, "StartedReboot", after.getDevice(), null, Double.valueOf(100.0d), elapsed, Boolean.valueOf(isPowerSaveEnabled()), 4, null);
            return;
        }

        // The update failed with a known reason.
        if (wasConnected && !(previous instanceof PendingAction.Send) && current instanceof PendingAction.Send) {
            // The Send action carries the failure details: its frame gives the reason and its
            // timeout gives the end time.
            final PendingAction.Send failure = (PendingAction.Send) current;
            Double progress = null;
            Long elapsed = null;
            if (previous instanceof PendingAction.Backoff) {
                // Progress and elapsed time are reported only when the failure interrupts Backoff;
                // from any other action both stay null and are left out of the event.
                progress = ((PendingAction.Backoff) previous).getMultiplier();
                elapsed = TimeUnit.MILLISECONDS.toSeconds(failure.getTimeoutMillis() - startTime);
            }
            sendEvent("Failed", after.getDevice(), reasonName(failure.getFrame()), progress, elapsed, isPowerSaveEnabled());
            return;
        }

        // The reader disconnected while an update was running.
        if (wasConnected && (previous instanceof PendingAction.Backoff || previous instanceof PendingAction.Wait || previous instanceof PendingAction.Send)
                && !(after instanceof ConnectionState.Connected)) {
            Double progress = null;
            Long elapsed = null;
            if (previous instanceof PendingAction.Backoff) {
                progress = ((PendingAction.Backoff) previous).getMultiplier();
                // This case has no action timing to use, so elapsed time is measured against the
                // current clock.
                elapsed = TimeUnit.MILLISECONDS.toSeconds(platform.ClockFactory.INSTANCE.getClock().now() - startTime);
            }
            sendEvent("Failed", after.getDevice(), "Disconnected", progress, elapsed, isPowerSaveEnabled());
            return;
        }

        // The reboot phase ended.
        if (wasConnected && previous instanceof PendingAction.Wait && after instanceof ConnectionState.Connected) {
            // Leaving Wait while still connected: None is reported as a failure with reason
            // Unknown, Completed as Finished, and any other action sends nothing.
            if (current instanceof PendingAction.None) {
                // Mask 24 clears progress and elapsed time, keeping the reason and the power flag.
                sendEventWithDefaults(this, "Failed", after.getDevice(), "Unknown", null, null, Boolean.valueOf(isPowerSaveEnabled()), 24, null);
            }
            if (current instanceof PendingAction.Completed) {
                sendEventWithDefaults(this, "Finished", after.getDevice(), null, null, null, null, 60, null);
            }
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T a no-op at runtime, so the checked exception escapes
        // without a throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
