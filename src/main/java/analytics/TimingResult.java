package analytics;

/**
 * How a timed operation ended: Success, or Failure with its reason.
 */
public abstract class TimingResult {

    private TimingResult() {
    }

    public static final class Success extends TimingResult {
        public static final Success INSTANCE = new Success();

        private Success() {
        }
    }

    public static final class Failure extends TimingResult {
        private final String reason;

        public Failure(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
