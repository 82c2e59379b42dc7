/*
 * Drains stored event batches for one uploader through a small state machine. Start and stop post
 * actions to the worker scheduler, where reduce computes the next state inside a MutableState
 * update. mutate, the callback handed to the state holder, reacts to a Done state by reading the
 * next batch and uploading it with a PushCallback. The callback posts Success or Failed back,
 * giving Done(0) or Done(attempt + 1), so batches are pushed one after another. Once storage is
 * empty or attempts run out, a Done action leads to Failed, which ignores every later action.
 */
package analytics;

import app.diagnostics.AppInfoException;
import app.state2.MutableState;
import java.io.IOException;
import java.util.List;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.Logger;
import net.ixrino.PaymentService;
import org.json.JSONObject;
import threads.Scheduler;

public final class DispatcherImpl implements Dispatcher {
  private final MutableState<State> state;
  /**
   * Holds the EventUploader. Its getName() keys the storage reads, the callback's log messages and
   * the logger tag.
   */
  private final EventUploader eventName;
  private final Storage storage;
  private final Scheduler worker;
  private final Logger logger;

  public DispatcherImpl(EventUploader eventUploader,
                        Storage storage,
                        Scheduler scheduler,
                        State initState) {
    this.eventName = eventUploader;
    this.storage = storage;
    this.worker = scheduler;
    // Adding the hash code lets log lines from several dispatchers that share one uploader name be
    // told apart.
    this.logger = AnalyticsProviders.getAnalytics(Logger.Companion).withTag(eventUploader.getName() + ":" + hashCode());
    this.state = MutableState.Companion.INSTANCE.create(initState, (change, state) -> {
      mutate(change, state);
      return Unit.INSTANCE;
    });
  }

  public DispatcherImpl(EventUploader eventUploader,
                        Storage storage,
                        Scheduler scheduler) {
    this(eventUploader, storage, scheduler, State.Start.INSTANCE);
  }

  @Override
  public void start() {
    postAction(Action.Start.INSTANCE);
  }

  @Override
  public void stop() {
    postAction(Action.Stop.INSTANCE);
  }

  /**
   * Reduction and logging never run on the caller's thread; they run in a task posted to the
   * worker, whichever thread calls start, stop or the push callback.
   */
  private void postAction(Action action) {
    worker.postImmediately(() -> {
      getState().update(initState -> {
        State nextState = reduce(initState, action);
        logger.debug("State: " + initState + " -> " + nextState + ". Action: " + action);
        return nextState;
      });
      return Unit.INSTANCE;
    });
  }

  @Override
  public MutableState<State> getState() {
    return state;
  }

  /**
   * Only the second argument is examined, and non-Done states do nothing. Trace: Done(0) pushes,
   * and each Failed gives Done(1), Done(2) and Done(3), each pushing again. A fourth failure gives
   * Done(4), which posts Done. Success resets to Done(0) for the next batch.
   */
  public void mutate(State state, State nextState) {
    if (nextState instanceof State.Done) {
      State.Done done = (State.Done) nextState;
      // Gives up once more than 3 attempts were made or nothing is left to push
      if (done.getAttempt() > 3) {
        postAction(Action.Done.INSTANCE);
      } else {
        boolean pushed = pushEvents(done.getAttempt());
        if (!pushed) {
          postAction(Action.Done.INSTANCE);
        }
      }
    }
  }

  /**
   * Returns true as soon as an upload has started, not when it succeeds. A null read means storage
   * holds nothing for this uploader. The batch id travels with the callback, so only that batch is
   * removed.
   */
  private boolean pushEvents(int i) {
    boolean started = false;
    Pair<String, List<JSONObject>> events = storage.read(eventName.getName());
    if (events != null) {
      String id = events.getFirst();
      PushCallback callback = new PushCallback(eventName.getName(), id, storage, worker,
          action -> {
            postAction(action);
            return Unit.INSTANCE;
          }, i);
      eventName.upload(events.getSecond(), callback);
      started = true;
    }
    return started;
  }

  /**
   * Start accepts only Start or Stop, Done accepts every action except Start, and Failed keeps
   * itself for any action. All other combinations throw AssertionError.
   */
  public State reduce(State state, Action action) {
    if (state instanceof State.Start) {
      return reduceStart((State.Start) state, action);
    } else if (state instanceof State.Done) {
      return reduceDone((State.Done) state, action);
    } else if (state instanceof State.Failed) {
      return reduceFailed((State.Failed) state, action);
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  private State reduceFailed(State.Failed state, Action action) {
    return state;
  }

  private State reduceDone(State.Done state, Action action) {
    if (action instanceof Action.Start) {
      throw new AssertionError();
    } else if (action instanceof Action.Stop) {
      return State.Failed.INSTANCE;
    } else if (action instanceof Action.Success) {
      return new State.Done(0);
    } else if (action instanceof Action.Failed) {
      // Counts consecutive failures for the current batch. Success sets the count back to zero.
      return new State.Done(state.getAttempt() + 1);
    } else if (action instanceof Action.Done) {
      // Posted when storage is empty or attempts are exhausted. Leaving Done ends the push loop.
      return State.Failed.INSTANCE;
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  private State reduceStart(State.Start state, Action action) {
    if (action instanceof Action.Start) {
      return new State.Done(0);
    } else if (action instanceof Action.Stop) {
      return State.Failed.INSTANCE;
    } else if (action instanceof Action.Success) {
      throw new AssertionError();
    } else if (action instanceof Action.Failed) {
      throw new AssertionError();
    } else if (action instanceof Action.Done) {
      throw new AssertionError();
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * Turns one upload outcome into an action for the dispatcher and removes the stored batch once
   * it is finished. All work is reposted to the worker before storage is touched or an action is
   * posted.
   */
  public static final class PushCallback implements PaymentService.Callback {
    private final Function1<? super Action, Unit> onDone;
    private final int attempts;
    private final Scheduler worker;
    private final String id;
    private final Storage storage;
    private final String eventName;

    public PushCallback(String name, String id, Storage storage,
                 Scheduler scheduler, Function1<? super Action, Unit> onDone, int attempts) {
      this.eventName = name;
      this.id = id;
      this.storage = storage;
      this.attempts = attempts;
      this.worker = scheduler;
      this.onDone = onDone;
    }

    @Override
    public void onSuccess(PaymentService.Result2 result) {
      worker.postImmediately(() -> {
        if (!result.isSuccessful()) {
          Logger logger = AnalyticsProviders.getAnalytics(Logger.Companion);
          logger.warn("Failed to report " + eventName + " events, code " + result.getCode());
          // A 400 on attempt 3 is final: the batch is logged, deleted and reported as Success, so
          // the loop moves on. Other codes, or a 400 on attempts 0 to 2, post Failed and the batch
          // is retried.
          if (result.getCode() == 400 && attempts == 3) {
            logger.error("Max push attempt for " + eventName + "\n" + result.getReceipt(),
                new AppInfoException("Analytics", "Max analytics push attempt"));
            storage.remove(id);
            onDone.invoke(Action.Success.INSTANCE);
          } else {
            onDone.invoke(Action.Failed.INSTANCE);
          }
        } else {
          storage.remove(id);
          onDone.invoke(Action.Success.INSTANCE);
        }
        return Unit.INSTANCE;
      });
    }

    @Override
    public void onError(IOException e) {
      worker.postImmediately(() -> {
        Logger logger = AnalyticsProviders.getAnalytics(Logger.Companion);
        logger.error("Failed to report " + eventName + " events", e);
        onDone.invoke(Action.Failed.INSTANCE);
        return Unit.INSTANCE;
      });
    }
  }

  /**
   * The private constructor limits actions to the five nested singletons, whose toString values
   * appear in the transition log.
   */
  public abstract static class Action {
    private Action() {
    }

    public static final class Start extends Action {
      public static final Start INSTANCE = new Start();

      private Start() {
      }

      @Override
      public String toString() {
        return "Start";
      }
    }

    public static final class Stop extends Action {
      public static final Stop INSTANCE = new Stop();

      private Stop() {
      }

      @Override
      public String toString() {
        return "Stop";
      }
    }

    public static final class Done extends Action {
      public static final Done INSTANCE = new Done();

      private Done() {
      }

      @Override
      public String toString() {
        return "Done";
      }
    }

    public static final class Success extends Action {
      public static final Success INSTANCE = new Success();

      private Success() {
      }

      @Override
      public String toString() {
        return "Success";
      }
    }

    public static final class Failed extends Action {
      public static final Failed INSTANCE = new Failed();

      private Failed() {
      }

      @Override
      public String toString() {
        return "Failed";
      }
    }
  }
}
