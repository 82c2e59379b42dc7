package analytics;

/**
 * A timed outcome: what was timed, when it started and ended (milliseconds) and how it ended.
 */
public final class TimingEvent implements EventTracker.TrackedEvent {
    private final EventData data;
    private final long startTime;
    private final long endTime;
    private final TimingResult result;

    public TimingEvent(EventData data, long startTime, long endTime, TimingResult result) {
        this.data = data;
        this.startTime = startTime;
        this.endTime = endTime;
        this.result = result;
    }

    public EventData getData() {
        return data;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public TimingResult getResult() {
        return result;
    }
}
