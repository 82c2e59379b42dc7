/*
 * Holds the start time that PaymentStateHandler sets through markStarted, and turns each later
 * outcome into an EventBatch for the EventTracker. Reports made before markStarted are dropped.
 * Nothing here clears startTime, so several reports after one start all measure from it, and a
 * second markStarted moves the start.
 */
package app.apm.events;

import analytics.EventData;
import analytics.EventTracker;
import analytics.EventBatch;
import analytics.UploadTarget;
import app.qrc.transaction.PaymentError;
import platform.Clock;

/**
 * Each report sends a timed event (EventBatch) that runs from the start time to now and is tagged with the
 * payment method.
 */
public final class QrPaymentReporter implements PaymentReporter {
    private final Clock clock;
    private final EventTracker eventSink;
    private final EventData.JsonData sessionInfo;
    /**
     * Null until markStarted; the boxed type lets a missing start be told apart from any clock
     * reading.
     */
    private Long startTime;

    public QrPaymentReporter(String paymentMethod, EventTracker eventSink2, Clock clock2) {
        eventSink = eventSink2;
        clock = clock2;
        sessionInfo = new EventData.JsonData(paymentMethod);
    }

    @Override
    public void reportWebsocketError(String message) {
        Long startTime = this.startTime;
        // Nothing is reported before the payment was started.
        if (startTime == null) {
            return;
        }
        long endTime = clock.now();
        // A message of "closed" gives the target websocketError<closed>, and a null message gives
        // websocketError<null> through string concatenation.
        String reason = "websocketError<" + message + ">";
        eventSink.track(new EventBatch(sessionInfo, startTime, endTime, new UploadTarget.NamedTarget(reason)));
    }

    @Override
    public void reportCompleted() {
        Long startTime = this.startTime;
        if (startTime == null) {
            return;
        }
        long endTime = clock.now();
        // Success carries UploadTarget.None2 instead of a named target.
        eventSink.track(new EventBatch(sessionInfo, startTime, endTime, UploadTarget.None2.INSTANCE));
    }

    @Override
    public void markStarted() {
        startTime = clock.now();
    }

    @Override
    public void reportPaymentError(PaymentError error) {
        Long startTime = this.startTime;
        if (startTime == null) {
            return;
        }
        long endTime = clock.now();
        // For example, a Timeout error is sent with the target name timeout.
        String reason = PaymentReporterKt.toErrorName(error);
        eventSink.track(new EventBatch(sessionInfo, startTime, endTime, new UploadTarget.NamedTarget(reason)));
    }
}
