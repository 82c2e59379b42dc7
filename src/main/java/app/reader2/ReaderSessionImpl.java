/*
 * Tracks one card reader's connection state with a reducer fed by the reader's own state stream.
 * The constructor subscribes the session to the dispatcher's state on the given scheduler. Each
 * reader state then arrives in onChanged, becomes a Connect action and runs through dispatch,
 * reduce and reduceReaderEvent into one of the reduce helpers. Many helpers also send a command
 * back to the dispatcher before returning the new state. State changes reach onStateChanged
 * through MutateReference, which reports the transition and, on a disconnect, either observes the
 * dispatcher again or schedules a Reset one second later.
 */
package app.reader2;

import java.util.concurrent.TimeUnit;

import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.cardreader.ValidationResult;
import app.payment.PaymentState;
import app.state2.MutableState;
import app.state2.ValueListener;
import platform.ClockFactory;
import firmware.UpdateState;
import update.ReaderUpdateStatus;
import keystore.ReaderDao;
import printer.link.ConnectionState;
import printer.link.PendingAction;
import printer.link.ReaderTexts;
import threads.Scheduler;
import app.update.UpdateStateListener;

public final class ReaderSessionImpl implements ReaderSession, ValueListener<ReaderState> {
  /**
   * Starts Disconnected with the given name and device; dispatch rewrites it through update.
   */
  private final MutableState<ConnectionState> state;
  private final StatefulReader dispatcher;

  /**
   * For an auto-reconnecting disconnect, this adds the session as an observer of the dispatcher's
   * state again. For any other disconnect, it schedules a delayed Reset. The listener hears about
   * every transition passed in, whether or not it is a disconnect.
   */
  public final void onStateChanged(ConnectionState previous, ConnectionState current) {
    if (current instanceof ConnectionState.Disconnected) {
      if (((ConnectionState.Disconnected) current).isAutoReconnect()) {
        getDispatcher().getState().addObserver(this);
      } else {
        // Cancels any task already posted under this session's taskName before posting the new
        // reset.
        timer.cancel(taskName);
        // Resets the session one second after it got disconnected.
        final class ResetTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
          ResetTask() {
            super(0);
          }

          public final void run() {
            // When this runs, reduceStop sends ResetCommand only if the state is still a
            // Disconnected one that is not auto-reconnecting; otherwise the Reset changes nothing.
            ReaderSessionImpl.this.dispatch(ReaderSession.Action.Reset.INSTANCE);
          }

          @Override
          public Object invoke() {
            run();
            return kotlin.Unit.INSTANCE;
          }
        }
        timer.postDelayed(taskName, 1L, TimeUnit.SECONDS, new ResetTask());
      }
    }
    stateObserver.onTransition(previous, current);
  }

  @Override
  public void onChanged(ReaderState value) {
    // Each reader state becomes a Connect action, so reader updates go through the same reducer as
    // local actions.
    dispatch(new ReaderSession.Action.Connect(value));
  }

  private final ReaderDao reporter;
  private final Translator resources;
  private final UpdateStateListener stateObserver;
  private final Scheduler timer;

  public ReaderSessionImpl(String name, CardReaderInfo device, StatefulReader dispatcher, ReaderDao reporter, Translator resources, UpdateStateListener stateObserver, Scheduler timer) {
    this.reporter = reporter;
    this.resources = resources;
    this.stateObserver = stateObserver;
    this.timer = timer;
    this.dispatcher = dispatcher;
    // Gives one task name per reader; for example, the name R1 yields reconnect-task-R1.
    taskName = kotlin.jvm.internal.Intrinsics.stringPlus("reconnect-task-", name);
    // MutateReference makes onStateChanged the change callback of this state.
    this.state = MutableState.Companion.create(new ConnectionState.Disconnected(name, device,  false, 4, null), new MutateReference(this));
    // Must stay last. A delivery through onChanged reads state, and a later disconnect uses
    // taskName and timer, and all of these are assigned above.
    getDispatcher().getState().subscribe(this, this.timer);
  }

  /**
   * Sends one prompt command first, then requires a Connected state. A Progress update status
   * takes precedence over presence: Progress sends ChargeCardCommand with the default prompt;
   * otherwise something presented sends RequestCardCommand with the enabled prompt; otherwise
   * ConnectDeviceCommand is sent with the default prompt. Because the command goes out before the
   * check, it is sent even when the assertion then throws.
   */
  private final ConnectionState reduceAccountSelected(ConnectionState state, ReaderState.Active message) {
    if (message.getParameters().getEvents() instanceof ReaderUpdateStatus.Progress) {
      String query = resources.getString(Translator.TranslationScope.Account, ReaderTexts.DEFAULT_PROMPT);
      getDispatcher().dispatch(new ChargeCardCommand(query));
    } else if (message.getParameters().getPresence().isPresented()) {
      String query = resources.getString(Translator.TranslationScope.Account, ReaderTexts.ENABLED_PROMPT);
      getDispatcher().dispatch(new RequestCardCommand(query));
    } else {
      String query = resources.getString(Translator.TranslationScope.Account, ReaderTexts.DEFAULT_PROMPT);
      getDispatcher().dispatch(new ConnectDeviceCommand(query));
    }

    if (!(state instanceof ConnectionState.Connected)) throw new AssertionError("Should never happen");

    PendingAction pending = ((ConnectionState.Connected) state).getPending();
    // Back from an update's reboot (Wait) and configured with no update in progress: the update is over.
    if (pending instanceof PendingAction.Wait && !(message.getParameters().getEvents() instanceof ReaderUpdateStatus.Progress)) {
      pending = PendingAction.Completed.INSTANCE;
    }
    return new ConnectionState.Connected(state.getName(), message.getReader(), ((ConnectionState.Connected) state).getSession(), pending, false, 16, null);
  }

  /**
   * Connects without sending any command. An existing Connected state keeps its session and
   * pending action. Any other state starts with Undetermined validation and no pending action.
   */
  private final ConnectionState reduceCardPresent(ConnectionState state, ReaderState.Waiting message) {
    return state instanceof ConnectionState.Connected ? new ConnectionState.Connected(state.getName(), message.getReader(), ((ConnectionState.Connected) state).getSession(), ((ConnectionState.Connected) state).getPending(), false, 16, null) : new ConnectionState.Connected(state.getName(), message.getReader(), ValidationResult.Undetermined.INSTANCE, PendingAction.None.INSTANCE, false, 16, null);
  }

  /**
   * Drops back to Disconnected with the same name and device, discarding the session and pending
   * action. This is reached for Initial and Connected reader states.
   */
  private final ConnectionState reduceReset(ConnectionState state) {
    return new ConnectionState.Disconnected(state.getName(), state.getDevice(), false, 4, null);
  }

  /**
   * A Finished payment gets a NoopCommand first. Unlike the other Connected builders here, this
   * one passes true for the fifth argument and takes the session from the message's card reader,
   * while keeping the pending action.
   */
  private final ConnectionState reduceError(ConnectionState state, ReaderState.Completed message) {
    if (message instanceof PaymentState.Finished) {
      getDispatcher().dispatch(NoopCommand.INSTANCE);
    }

    if (!(state instanceof ConnectionState.Connected)) throw new AssertionError("Should never happen");


    return new ConnectionState.Connected(state.getName(), message.getReader(), message.getCardReader().getConnection(), ((ConnectionState.Connected) state).getPending(), true);
  }

  /**
   * Sends CancelCommand, then disconnects using the three-argument form with true, which is the
   * same result reduceReconnect gives for an Idle action.
   */
  private final ConnectionState reduceCancel(ConnectionState state, ReaderState.Unknown message) {
    getDispatcher().dispatch(CancelCommand.INSTANCE);
    return new ConnectionState.Disconnected(state.getName(), state.getDevice(), true);
  }

  /**
   * The only effect is saving the reader under the session's name through the DAO; the connection
   * state is returned as it was.
   */
  private final ConnectionState reduceLog(ConnectionState state, ReaderState.Ready message) {
    reporter.saveReader(state.getName(), message.getReader());
    return state;
  }

  /**
   * Prompts for a card only when something is presented, then connects with the message's
   * connection and a Completed pending action.
   */
  private final ConnectionState reduceAccountLoaded(ConnectionState state, ReaderState.Sending message) {
    if (message.getParameters().getPresence().isPresented()) {
      String readerName = resources.getString(Translator.TranslationScope.Account, ReaderTexts.ENABLED_PROMPT);
      getDispatcher().dispatch(new RequestCardCommand(readerName));
    }
    return new ConnectionState.Connected(state.getName(), message.getReader(), message.getParameters().getConnection(), PendingAction.Completed.INSTANCE, false, 16, null);
  }

  /**
   * A Closed reader state moves to Sleeping, keeping the name and device. buildCards in the store
   * later marks such readers with true.
   */
  private final ConnectionState reduceIdle(ConnectionState state) {
    return new ConnectionState.Sleeping(state.getName(), state.getDevice());
  }

  /**
   * On ConnectionLost, asks the reader to reconnect and leaves the state as it is until the reader
   * reports again.
   */
  private final ConnectionState reduceShutdown(ConnectionState state) {
    getDispatcher().dispatch(ReconnectCommand.INSTANCE);
    return state;
  }

  /**
   * Records the update failure together with the current clock time as a Send pending action.
   */
  private final ConnectionState reducePayment(ConnectionState state, UpdateState.Failed message) {
    return new ConnectionState.Connected(state.getName(), message.getReader(), message.getCardReader().getConnection(), new PendingAction.Send(message.getFailure(), ClockFactory.INSTANCE.getClock().now()), false, 16, null);
  }

  /**
   * A pending update becomes a Wait stamped with the current time. reduceAccountSelected later
   * turns that Wait into Completed once no Progress is reported.
   */
  private final ConnectionState reduceSwipe(ConnectionState state, UpdateState.Pending message) {
    return new ConnectionState.Connected(state.getName(), message.getReader(), message.getCardReader().getConnection(), new PendingAction.Wait(ClockFactory.INSTANCE.getClock().now()), false, 16, null);
  }

  /**
   * Requires the card reader's events to be Progress; any other event type throws AssertionError
   * before anything is built. For example, a progress of 0.4 yields Backoff(0.4, now).
   */
  private final ConnectionState reduceAmount(ConnectionState state, UpdateState.Running message) {
    double amount;
    ReaderUpdateStatus restriction = message.getCardReader().getEvents();
    if (restriction instanceof ReaderUpdateStatus.Progress) {

      amount = ((ReaderUpdateStatus.Progress) restriction).getProgress();
    } else {
      throw new AssertionError();
    }
    return new ConnectionState.Connected(state.getName(), message.getReader(), message.getCardReader().getConnection(), new PendingAction.Backoff(amount, ClockFactory.INSTANCE.getClock().now()), false, 16, null);
  }

  /**
   * Mirrors reduceAccountLoaded: it sends ConnectDeviceCommand only when nothing is presented, and
   * it also ends Connected with a Completed pending action.
   */
  private final ConnectionState reduceDeviceStatus(ConnectionState state, ReaderState.Receiving message) {
    if (!message.getParameters().getPresence().isPresented()) {
      String query = resources.getString(Translator.TranslationScope.Account, ReaderTexts.DEFAULT_PROMPT);
      getDispatcher().dispatch(new ConnectDeviceCommand(query));
    }
    return new ConnectionState.Connected(state.getName(), message.getReader(), message.getParameters().getConnection(), PendingAction.Completed.INSTANCE, false, 16, null);
  }

  private final ConnectionState reduceReconnect(ConnectionState state, ReaderSession.Action.Idle message) {
    getDispatcher().dispatch(CancelCommand.INSTANCE);
    return new ConnectionState.Disconnected(state.getName(), state.getDevice(), true);
  }

  /**
   * Sends ResetCommand only when the state is Disconnected, as when the delayed reset fires before
   * any reconnection. The state is returned unchanged in every case.
   */
  private final ConnectionState reduceStop(ConnectionState state, ReaderSession.Action.Reset message) {
    if (state instanceof ConnectionState.Disconnected)
      getDispatcher().dispatch(ResetCommand.INSTANCE);
    return state;
  }

  /**
   * Maps each reader state type to one helper, and the first matching instanceof wins. A connector
   * that matches none, including null, leaves the state unchanged, unlike reduce, which throws for
   * an unknown action.
   */
  private final ConnectionState reduceReaderEvent(ConnectionState state, ReaderSession.Action.Connect message) {
    ReaderState reader = message.getConnector();
    if ((reader instanceof ReaderState.Initial) || (reader instanceof ReaderState.Connected)) {
      return reduceReset(state);
    }
    if ((reader instanceof ReaderState.Closed)) {
      return reduceIdle(state);

    }
    if ((reader instanceof ReaderState.ConnectionLost)) {
      return reduceShutdown(state);
    }
    if ((reader instanceof ReaderState.Ready)) {
      return reduceLog(state, (ReaderState.Ready)reader);
    }
    if ((reader instanceof ReaderState.Waiting)) {
      return reduceCardPresent(state, (ReaderState.Waiting)reader);
    }
    if (reader instanceof ReaderState.Active) {
      return reduceAccountSelected(state, (ReaderState.Active)reader);
    }
    if (reader instanceof ReaderState.Sending) {
      return reduceAccountLoaded(state, (ReaderState.Sending)reader);
    }
    if (reader instanceof ReaderState.Receiving) {
      return reduceDeviceStatus(state, (ReaderState.Receiving)reader);
    }
    if (reader instanceof UpdateState.Running) {
      return reduceAmount(state, (UpdateState.Running)reader);
    }
    if (reader instanceof UpdateState.Failed) {
      return reducePayment(state, (UpdateState.Failed)reader);
    }
    if (reader instanceof UpdateState.Pending) {
      return reduceSwipe(state, (UpdateState.Pending)reader);
    }
    if (reader instanceof ReaderState.Completed) {
      return reduceError(state, ((ReaderState.Completed)reader));
    }
    if (reader instanceof ReaderState.Unknown) {
      return reduceCancel(state, (ReaderState.Unknown)reader);
    }
    return state;
  }

  @Override
  public StatefulReader getDispatcher() {
    return this.dispatcher;
  }

  @Override
  public void dispatch(ReaderSession.Action action) {


    getState().update(new Reducer(action));
  }

  @Override
  public MutableState<ConnectionState> getState() {
    return state;
  }

  /**
   * A Disconnected state with isAutoReconnect swallows every action, including Reset, and is
   * returned as it is. Otherwise Connect, Idle and Reset each go to one helper, and a null or
   * other action throws NoWhenBranchMatchedException.
   */
  public final ConnectionState reduce(ConnectionState state, ReaderSession.Action action) {
    if ((state instanceof ConnectionState.Disconnected) && ((ConnectionState.Disconnected) state).isAutoReconnect()) {
      return state;
    }
    if ((action instanceof ReaderSession.Action.Connect)) {
      return reduceReaderEvent(state, (ReaderSession.Action.Connect)action);
    }
    if ((action instanceof ReaderSession.Action.Idle)) {
      return reduceReconnect(state, (ReaderSession.Action.Idle)action);
    }
    if ((action instanceof ReaderSession.Action.Reset)) {
      return reduceStop(state, (ReaderSession.Action.Reset)action);
    }

    throw new kotlin.NoWhenBranchMatchedException();
  }

  /**
   * Key for the delayed reset task: reconnect-task- followed by the reader name.
   */
  private final String taskName;

  /**
   * Binds one action so that MutableState.update can apply reduce to whatever current value it
   * holds.
   */
  final class Reducer extends kotlin.jvm.internal.Lambda<ConnectionState> implements kotlin.jvm.functions.Function1<ConnectionState, ConnectionState> {
    private final ReaderSession.Action action;

    Reducer(ReaderSession.Action action) {
      super(1);
      this.action = action;
    }

    @Override
    public final ConnectionState invoke(ConnectionState current) {
      return ReaderSessionImpl.this.reduce(current, this.action);
    }
  }
}
