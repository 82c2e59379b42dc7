/*
 * Runs the SDK lifecycle as a small state machine. start and stop post Start and Stop commands to
 * the background scheduler, while update-manager changes reach onChanged as Failure (updating) or
 * Recovery (idle). dispatch feeds each command through reduce into a MutableState that begins in
 * Stopped, and MutateFunction routes state changes to mutate. mutate starts the Bluetooth service,
 * reader session, update subscription and monitor when the state leaves Stopped, and stops them
 * when it returns. Idle and Active both count as running, so an update moving between them leaves
 * the services running.
 */
package app.login;

import app.diagnostics.Monitor;

import app.payment.TransactionsManager;

import app.cardreader.Translator;

import accessibility.PaymentPresenter;

import app.barcode.scanner.ScannerStore;

import app.bluetooth.BluetoothService;

import app.modelpicker.ScannerFactoryProvider;

import app.reader2.ReaderSession2;

import app.state2.MutableState;
import app.state2.ValueListener;

import app.update.UpdateNotificationManager;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Lambda;

import net.ixrino.ConnectivityMonitor;

import payment.tracking.Tracker;

import payment.transaction.RefundFeature;

import threads.Scheduler;

public final class SdkCore implements SdkFacade, ValueListener<UpdateNotificationManager.UpdateState>, SdkContext {
   private final BluetoothService analytics;
   private final ScannerStore deviceInfo;
   private final UpdateNotificationManager cardReaderManager;
   private final ConnectivityMonitor transport;
   /**
    * Background scheduler on which the start and stop commands run and with which update-state
    * changes are observed.
    */
   private final Scheduler dispatcher;
   private final LoginService httpClient;
   private final PaymentPresenter config;
   private final Monitor lifecycle;
   private final RefundFeature eventBus;
   private final TransactionsManager sessionManager;
   /**
    * Current lifecycle state; the only change to it in this class goes through dispatch.
    */
   private final MutableState<SdkCore.State> stateMachine;
   private final ScannerFactoryProvider transactionReader;
   private final Tracker paymentFlow;
   private final Translator storage;
   private final ReaderSession2 metrics;
   private final String versionName;
   private final int versionCode;

   public SdkCore(
      Translator translator,
      BluetoothService bluetoothService,
      LoginService loginService,
      TransactionsManager transactionsManager,
      ScannerStore scannerStore,
      ScannerFactoryProvider scannerFactoryProvider,
      RefundFeature refundFeature,
      Tracker tracker,
      ReaderSession2 readerSession,
      UpdateNotificationManager updateManager,
      Monitor monitor,
      Scheduler scheduler,
      ConnectivityMonitor connectivityMonitor
   ) {
      super();
      this.storage = translator;
      this.analytics = bluetoothService;
      this.httpClient = loginService;
      this.sessionManager = transactionsManager;
      this.deviceInfo = scannerStore;
      this.transactionReader = scannerFactoryProvider;
      this.eventBus = refundFeature;
      this.paymentFlow = tracker;
      this.metrics = readerSession;
      this.cardReaderManager = updateManager;
      this.lifecycle = monitor;
      this.dispatcher = scheduler;
      this.transport = connectivityMonitor;
      // The initial state, Stopped, is not running, so nothing is started until the first Start
      // command arrives.
      this.stateMachine = MutableState.Companion.create(SdkCore.State.StoppedState.INSTANCE, new MutateFunction(this));
      this.config = readerSession.getPaymentPresenter();
      this.versionName = "1.32.0";
      this.versionCode = 13200;
   }

   /**
    * Static bridge that lets the nested StartAction and StopAction reach the private dispatch.
    */
   public static final void dispatchTo(SdkCore core, SdkCore.Command command) {
      core.dispatch(command);
   }

   /**
    * Static bridge that MutateFunction uses to reach the private mutate.
    */
   public static final void mutateOn(SdkCore core, SdkCore.State previous, SdkCore.State next) {
      core.mutate(previous, next);
   }

   /**
    * Chooses the reducer by the class of the current state. The reducers return the same instance
    * when a command has no effect, and an unknown state or command subtype throws
    * NoWhenBranchMatchedException.
    */
   public final SdkCore.State reduce(SdkCore.State state, SdkCore.Command command) {
      SdkCore.State next;
      if (state instanceof SdkCore.State.IdleState) {
         next = this.reduceIdle((SdkCore.State.IdleState)state, command);
      } else if (state instanceof SdkCore.State.StoppedState) {
         next = this.reduceStopped((SdkCore.State.StoppedState)state, command);
      } else {
         if (!(state instanceof SdkCore.State.ActiveState)) {
            throw new NoWhenBranchMatchedException();
         }

         next = this.reduceActive((SdkCore.State.ActiveState)state, command);
      }

      return next;
   }

   /**
    * In Idle, Stop goes to Stopped and Failure enters Active(false), while Start and Recovery keep
    * Idle. For example, an update starting while running turns Idle into Active(false); no running
    * boundary is crossed, so mutate leaves the services alone.
    */
   private final SdkCore.State reduceIdle(SdkCore.State.IdleState state, SdkCore.Command command) {
      SdkCore.State next = state;
      if (command instanceof SdkCore.Command.StopCommand) {
         next = SdkCore.State.StoppedState.INSTANCE;
      } else if (!(command instanceof SdkCore.Command.StartCommand)) {
         if (command instanceof SdkCore.Command.FailureCommand) {
            next = new SdkCore.State.ActiveState(false);
         } else if (!(command instanceof SdkCore.Command.RecoveryCommand)) {
            throw new NoWhenBranchMatchedException();
         }
      }

      return next;
   }

   /**
    * Wraps reduce in a function that closes over the command and hands it to stateMachine.update,
    * which computes the next state from the current one.
    */
   private final void dispatch(final SdkCore.Command command) {
      final class ReduceAction extends Lambda<SdkCore.State> implements Function1<SdkCore.State, SdkCore.State> {
         public ReduceAction() {
            super(1);
         }

         @Override
         public final SdkCore.State invoke(SdkCore.State state) {
            return SdkCore.this.reduce(state, command);
         }
      }
      this.stateMachine.update(new ReduceAction());
   }

   /**
    * Only Start leaves Stopped, moving to Idle. Failure and Recovery are ignored here, so
    * update-state changes never start anything while the SDK is stopped.
    */
   private final SdkCore.State reduceStopped(SdkCore.State.StoppedState state, SdkCore.Command command) {
      SdkCore.State next = state;
      if (!(command instanceof SdkCore.Command.StopCommand)) {
         if (command instanceof SdkCore.Command.StartCommand) {
            next = SdkCore.State.IdleState.INSTANCE;
         } else if (!(command instanceof SdkCore.Command.FailureCommand) && !(command instanceof SdkCore.Command.RecoveryCommand)) {
            throw new NoWhenBranchMatchedException();
         }
      }

      return next;
   }

   /**
    * Active's flag records whether a stop was requested during the update. Stop sets it, Start
    * clears it, Failure changes nothing, and Recovery resolves it to Stopped when set or to Idle
    * when clear. Trace: Idle plus Failure gives Active(false), then Stop gives Active(true), then
    * Recovery gives Stopped, and mutate then stops the services.
    */
   private final SdkCore.State reduceActive(SdkCore.State.ActiveState state, SdkCore.Command command) {
      SdkCore.State next = state;
      if (command instanceof SdkCore.Command.StopCommand) {
         // A new ActiveState is built only when the flag actually changes; otherwise the same
         // instance is kept.
         if (!state.getActive()) {
            next = new SdkCore.State.ActiveState(true);
         }
      } else if (command instanceof SdkCore.Command.StartCommand) {
         if (state.getActive()) {
            next = new SdkCore.State.ActiveState(false);
         }
      } else if (!(command instanceof SdkCore.Command.FailureCommand)) {
         if (!(command instanceof SdkCore.Command.RecoveryCommand)) {
            throw new NoWhenBranchMatchedException();
         }

         SdkCore.State recovered;
         if (state.getActive()) {
            recovered = SdkCore.State.StoppedState.INSTANCE;
         } else {
            recovered = SdkCore.State.IdleState.INSTANCE;
         }

         next = recovered;
      }

      return next;
   }

   // Starts or stops the services when the state crosses the running boundary.
   private final void mutate(SdkCore.State previous, SdkCore.State next) {
      // Both checks use the RunnableState marker, so Idle and Active count as running and Stopped
      // does not; a change that stays on one side, such as Idle to Active, does nothing. Start and
      // stop act in the same order: Bluetooth service, reader session action, update-state
      // subscription, monitor.
      boolean wasRunning = previous instanceof SdkCore.RunnableState;
      if (!wasRunning && next instanceof SdkCore.RunnableState) {
         this.getAnalytics().start();
         this.metrics.dispatch(ReaderSession2.ReaderAction.Start.INSTANCE);
         // The subscription is made when the state enters the running side and removed when it
         // leaves, so onChanged is only registered while running; the background scheduler is
         // passed along with it.
         this.cardReaderManager.getState().subscribe(this, this.dispatcher);
         this.lifecycle.start();
      }

      if (wasRunning && !(next instanceof SdkCore.RunnableState)) {
         this.getAnalytics().stop();
         this.metrics.dispatch(ReaderSession2.ReaderAction.Stop.INSTANCE);
         this.cardReaderManager.getState().removeObserver(this);
         this.lifecycle.stop();
      }
   }

   /**
    * SdkContext accessors that return the translator and tracker given to the constructor.
    */
   @Override
   public Translator getStorage() {
      return this.storage;
   }

   @Override
   public Tracker getEventSink() {
      return this.paymentFlow;
   }

   public BluetoothService getAnalytics() {
      return this.analytics;
   }

   public ScannerFactoryProvider getTransactionReader() {
      return this.transactionReader;
   }

   public RefundFeature getEventBus() {
      return this.eventBus;
   }

   public TransactionsManager getSessionManager() {
      return this.sessionManager;
   }

   public LoginService getHttpClient() {
      return this.httpClient;
   }

   /**
    * Maps update-manager states to commands: UpdatingState becomes Failure, IdleState becomes
    * Recovery, and any other state is ignored. The command is reduced directly in this call
    * instead of being posted.
    */
   @Override
   public void onChanged(UpdateNotificationManager.UpdateState state) {
      SdkCore.Command command;
      if (state instanceof UpdateNotificationManager.UpdateState.UpdatingState) {
         command = SdkCore.Command.FailureCommand.INSTANCE;
      } else {
         if (!(state instanceof UpdateNotificationManager.UpdateState.IdleState)) {
            return;
         }

         command = SdkCore.Command.RecoveryCommand.INSTANCE;
      }

      this.dispatch(command);
   }

   @Override
   public void start() {
      final class StartAction extends Lambda implements Function0 {
         public StartAction() {
            super(0);
         }

         @Override
         public Object invoke() {
            dispatchStart();
            return Unit.INSTANCE;
         }

         public final void dispatchStart() {
            SdkCore.dispatchTo(SdkCore.this, SdkCore.Command.StartCommand.INSTANCE);
         }
      }
      this.dispatcher.postImmediately(new StartAction());
      this.transport.start();
   }

   @Override
   public void stop() {
      final class StopAction extends Lambda implements Function0 {
         public StopAction() {
            super(0);
         }

         @Override
         public Object invoke() {
            dispatchStop();
            return Unit.INSTANCE;
         }

         public final void dispatchStop() {
            SdkCore.dispatchTo(SdkCore.this, SdkCore.Command.StopCommand.INSTANCE);
         }
      }
      this.dispatcher.postImmediately(new StopAction());
   }

   /**
    * Lifecycle inputs; the four subtypes shown are fieldless singletons, so the reducers test them
    * by class.
    */
   public abstract static class Command {
      private Command() {
      }

      public Command(DefaultConstructorMarker marker) {
         this();
      }

      public static final class FailureCommand extends SdkCore.Command {
         public static final SdkCore.Command.FailureCommand INSTANCE = new SdkCore.Command.FailureCommand();

         private FailureCommand() {
            super(null);
         }
      }

      public static final class RecoveryCommand extends SdkCore.Command {
         public static final SdkCore.Command.RecoveryCommand INSTANCE = new SdkCore.Command.RecoveryCommand();

         private RecoveryCommand() {
            super(null);
         }
      }

      public static final class StartCommand extends SdkCore.Command {
         public static final SdkCore.Command.StartCommand INSTANCE = new SdkCore.Command.StartCommand();

         private StartCommand() {
            super(null);
         }
      }

      public static final class StopCommand extends SdkCore.Command {
         public static final SdkCore.Command.StopCommand INSTANCE = new SdkCore.Command.StopCommand();

         private StopCommand() {
            super(null);
         }
      }
   }

   /**
    * Lifecycle states; Stopped and Idle are singletons, while Active carries a flag and is created
    * anew whenever that flag changes.
    */
   public abstract static class State {
      private State() {
      }

      public State(DefaultConstructorMarker marker) {
         this();
      }

      public static final class ActiveState extends SdkCore.State implements SdkCore.RunnableState {
         /**
          * True once a Stop has arrived during an update; it decides whether Recovery ends in
          * Stopped or in Idle.
          */
         private final boolean active;

         public ActiveState(boolean active) {
            super(null);
            this.active = active;
         }

         public final boolean getActive() {
            return this.active;
         }
      }

      public static final class IdleState extends SdkCore.State implements SdkCore.RunnableState {
         public static final SdkCore.State.IdleState INSTANCE = new SdkCore.State.IdleState();

         private IdleState() {
            super(null);
         }
      }

      public static final class StoppedState extends SdkCore.State {
         public static final SdkCore.State.StoppedState INSTANCE = new SdkCore.State.StoppedState();

         private StoppedState() {
            super(null);
         }
      }
   }

   /**
    * Marker for the states in which the services run; Idle and Active implement it, Stopped does
    * not.
    */
   public interface RunnableState {
   }

   /**
    * Function reference to the private mutate, reached through mutateOn.
    */
   public static final class MutateFunction extends FunctionReferenceImpl implements Function2 {
      public MutateFunction(Object receiver) {
         super(2, receiver, SdkCore.class, "mutate", "mutate(Lcom/example/payments/android/sdk/ExampleSDKImpl$State;Lcom/example/payments/android/sdk/ExampleSDKImpl$State;)V", 0);
      }

      @Override
      public Object invoke(Object previous, Object next) {
         this.invoke((SdkCore.State)previous, (SdkCore.State)next);
         return Unit.INSTANCE;
      }

      /**
       * Casts the receiver back to SdkCore; the Object overload casts both states first and
       * returns Unit.
       */
      public final void invoke(SdkCore.State previous, SdkCore.State next) {
         SdkCore.mutateOn((SdkCore)this.receiver, previous, next);
      }
   }
}
