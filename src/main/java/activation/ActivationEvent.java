/*
 * A closed set of activation events: the private constructor means only the nested classes can
 * extend ActivationEvent. DoneEvent, CloseEvent and BackEvent carry no data and are shared through
 * a single INSTANCE each. FailureEvent carries an ActivationError, DelayEvent a timeout in
 * milliseconds and a retry count, and ToggleEvent an enabled flag. Callers tell events apart with
 * instanceof.
 */
package activation;

import activation2.ActivationError;

public abstract class ActivationEvent {
  /**
   * Private, so no class outside this one can add a new event kind.
   */
  private ActivationEvent() {
  }

  public static final class DoneEvent extends ActivationEvent {
    public static final DoneEvent INSTANCE = new DoneEvent();

    private DoneEvent() {
    }
  }

  public static final class CloseEvent extends ActivationEvent {
    public static final CloseEvent INSTANCE = new CloseEvent();

    private CloseEvent() {
    }
  }

  public static final class FailureEvent extends ActivationEvent {
    private final ActivationError result;

    public FailureEvent(ActivationError result) {
      this.result = result;
    }

    public final ActivationError getResult() {
      return result;
    }
  }

  public static final class BackEvent extends ActivationEvent {
    public static final BackEvent INSTANCE = new BackEvent();

    private BackEvent() {
    }
  }

  public static final class DelayEvent extends ActivationEvent {
    private final long timeoutMillis;
    private final int retries;

    public DelayEvent(long timeoutMillis, int retries) {
      this.timeoutMillis = timeoutMillis;
      this.retries = retries;
    }

    public final long getTimeoutMillis() {
      return timeoutMillis;
    }

    public final int getRetries() {
      return retries;
    }
  }

  public static final class ToggleEvent extends ActivationEvent {
    private final boolean enabled;

    public ToggleEvent(boolean enabled) {
      this.enabled = enabled;
    }

    public final boolean isEnabled() {
      return enabled;
    }
  }
}
