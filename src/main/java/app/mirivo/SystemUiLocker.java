/*
 * Wraps transaction-list changes from a TransactionsManager, and state changes of each
 * PaymentSession, as TransactionChange actions and folds them with reduce into a UiState held in
 * MutableState. The state is created with SystemUiLockerMutator, which forwards old/new pairs to
 * mutate. mutate fires the close or open callback when the Locked boundary is crossed, and moves
 * readerListener from sessions that left the list to sessions that joined it. observe starts the
 * flow, and the first action must be a list change, because InitialUiState rejects anything else.
 */
package app.mirivo;

import app.cardreader.MirivoModel;
import app.payment.PaymentSession;
import app.payment.TransactionsManager;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import threads.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Lock-screen state machine. Any MirivoTouchV1 reader entering Preparing closes the system UI
 * (callbacks.onClosed). The UI opens again (callbacks.onOpened) once none of the locked readers is
 * still preparing or present.
 */
public final class SystemUiLocker implements UiEventSink {

  /**
   * Empty becomes a list change with two empty lists; manager states of any other type are
   * dropped.
   */
  private final ValueListener<TransactionsManager.State> stateListener = new ValueListener<TransactionsManager.State>() {
    @Override
    public void onChanged(TransactionsManager.State state) {
      if (state instanceof TransactionsManager.State.Empty) {
        dispatch(SystemUiLocker.this, new TransactionChange.TransactionsChanged(CollectionsKt.emptyList(), CollectionsKt.emptyList()));
      } else if (state instanceof TransactionsManager.State.HasTransaction) {
        TransactionsManager.State.HasTransaction active = (TransactionsManager.State.HasTransaction) state;
        dispatch(SystemUiLocker.this, new TransactionChange.TransactionsChanged(active.getActiveTransactions(), active.getCompletedTransactions()));
      }
    }
  };
  private final Scheduler scheduler;
  private final FlowCallbacks callbacks;
  private final MutableState<UiState> state;
  /**
   * One listener shared by all sessions; mutate adds and removes it per session, so every session
   * feeds the same dispatch path.
   */
  private final ValueListener<PaymentSession.State> readerListener = new ValueListener<PaymentSession.State>() {
    @Override
    public void onChanged(PaymentSession.State state) {
      // Every state of every subscribed session becomes an action, including states the reducers
      // ignore.
      dispatch(SystemUiLocker.this, new TransactionChange.TransactionChanged(state));
    }
  };

  public SystemUiLocker(FlowCallbacks callbacks,
                        Scheduler scheduler) {
    this.callbacks = callbacks;
    this.scheduler = scheduler;
    // Starts in InitialUiState, which only accepts a list change; a session change arriving first
    // throws.
    state = MutableState.Companion.create(UiState.InitialUiState.INSTANCE, new SystemUiLockerMutator(this));
  }

  public static final void dispatch(SystemUiLocker locker, TransactionChange action) {
    locker.applyAction(action);
  }

  private void applyAction(final TransactionChange action) {
    state.update(new Function1<UiState, UiState>() {
      @Override
      public UiState invoke(final UiState state) {
        // reduce has no side effects; callbacks and subscriptions happen only in mutate. The
        // transition is logged even when reduce returns the same instance.
        final UiState newState = reduce(state, action);
        Logger.Companion.create("SystemUiLocker").debug("State: " + state + " -> " + newState + ": Action: " + action);
        return newState;
      }
    });
  }

  /**
   * Initial can only move to Unlocked. Session listeners are added in mutate only after a list
   * arrives, so a TransactionChanged here means an event came before the first list.
   */
  private UiState.UnlockedUiState reduceInitial(UiState.InitialUiState initial, TransactionChange action) {
    if (action instanceof TransactionChange.TransactionChanged) {
      throw new AssertionError(Intrinsics.stringPlus("Unexpected in state ", initial));
    } else if (action instanceof TransactionChange.TransactionsChanged) {
      return new UiState.UnlockedUiState(((TransactionChange.TransactionsChanged) action).getItems());
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * Keeps the locked uuid list in step with both the session list and each session's progress;
   * whenever the list becomes empty, the result is Unlocked.
   */
  private UiState reduceWithReaders(UiState.LockedUiState locked, TransactionChange action) {
    UiState newState;
    if (action instanceof TransactionChange.TransactionsChanged) {

      // keep only the locked readers whose session is still present
      final Iterable<UUID> lockedUuids = locked.getUuids();
      final Collection remaining = new ArrayList();
      // Example: locked [A, B] with new items holding only a session whose id is A gives
      // Locked(items, [A]); if neither id remains, the UI unlocks.
      for (final Object element : lockedUuids) {
        final UUID uuid = (UUID) element;
        final Iterable<PaymentSession> sessions = ((TransactionChange.TransactionsChanged) action).getItems();
        boolean found = false;
        for (final Object session : sessions) {
          if (Intrinsics.areEqual(((PaymentSession) session).getId(), uuid)) {
            found = true;
            break;
          }
        }
        if (found) {
          remaining.add(element);
        }
      }
      final List updatedUuids = (List) remaining;
      if (updatedUuids.isEmpty()) {
        newState = new UiState.UnlockedUiState(((TransactionChange.TransactionsChanged) action).getItems());
      } else {
        newState = new UiState.LockedUiState(((TransactionChange.TransactionsChanged) action).getItems(), updatedUuids);
      }
    } else if (action instanceof TransactionChange.TransactionChanged) {
      TransactionChange.TransactionChanged transactionAction = (TransactionChange.TransactionChanged) action;
      PaymentSession.State modelState = transactionAction.getChange();
      if (modelState instanceof PaymentSession.State.InitializingReader) {
        // Only touch-model readers add a lock, and the uuid comes from the state's result. Adding
        // a uuid already listed appends a duplicate, which withoutReader later removes together
        // with the original.
        if (((PaymentSession.State.InitializingReader) transactionAction.getChange()).getReaderInfo().getModel() == MirivoModel.MirivoTouchV1) {
          newState = new UiState.LockedUiState(locked.getItems(), CollectionsKt.plus(locked.getUuids(), ((PaymentSession.State.InitializingReader) transactionAction.getChange()).getResult().getUuid()));
        } else {
          newState = locked;
        }
      } else if (modelState instanceof PaymentSession.State.SearchingReaders) {
        // Searching, failed and completed sessions release their reader; every other session state
        // keeps the same Locked instance.
        newState = withoutReader(locked.getUuids(), ((PaymentSession.State.SearchingReaders) transactionAction.getChange()).getResult().getUuid(), locked.getItems());
      } else if (modelState instanceof PaymentSession.State.Failed) {
        newState = withoutReader(locked.getUuids(), ((PaymentSession.State.Failed) transactionAction.getChange()).getResult().getUuid(), locked.getItems());
      } else if (modelState instanceof PaymentSession.State.Completed) {
        newState = withoutReader(locked.getUuids(), ((PaymentSession.State.Completed) transactionAction.getChange()).getResult().getUuid(), locked.getItems());
      } else {
        newState = locked;
      }
    } else {
      throw new NoWhenBranchMatchedException();
    }
    return newState;
  }

  /**
   * Unlocked only tracks the session list; a touch-model InitializingReader starts a lock that
   * holds just that reader's uuid.
   */
  private UiState reduceWithoutReaders(UiState.UnlockedUiState unlocked, TransactionChange action) {
    UiState newState;
    if (action instanceof TransactionChange.TransactionsChanged) {
      newState = new UiState.UnlockedUiState(((TransactionChange.TransactionsChanged) action).getItems());
    } else if (action instanceof TransactionChange.TransactionChanged) {
      TransactionChange.TransactionChanged transactionAction = (TransactionChange.TransactionChanged) action;
      PaymentSession.State modelState = transactionAction.getChange();
      if (modelState instanceof PaymentSession.State.InitializingReader) {
        if (((PaymentSession.State.InitializingReader) transactionAction.getChange()).getReaderInfo().getModel() == MirivoModel.MirivoTouchV1) {
          newState = new UiState.LockedUiState(unlocked.getItems(), CollectionsKt.listOf(((PaymentSession.State.InitializingReader) transactionAction.getChange()).getResult().getUuid()));
        } else {
          newState = unlocked;
        }
      } else {
        newState = unlocked;
      }
    } else {
      throw new NoWhenBranchMatchedException();
    }
    return newState;
  }

  /**
   * Drops every entry equal to activeReader. Example: [A, B] without A gives Locked(items, [B]),
   * and [B] without B gives Unlocked(items). An id not in the list leaves the uuids unchanged but
   * still builds a new state.
   */
  private UiState withoutReader(List<UUID> locked, final UUID activeReader, List<? extends PaymentSession> items) {
    Iterable<UUID> lockedUuids = locked;
    Collection remaining = new ArrayList();
    for (Object element : lockedUuids) {
      UUID uuid = (UUID) element;
      if (!Intrinsics.areEqual(uuid, activeReader)) {
        remaining.add(element);
      }
    }
    List updatedUuids = (List) remaining;
    return updatedUuids.isEmpty() ? new UiState.UnlockedUiState(items) : new UiState.LockedUiState(items, updatedUuids);
  }

  @Override
  public void observe(TransactionsManager manager) {
    // Subscribes stateListener, which supplies the list changes the rest of the cycle depends on.
    manager.getState().subscribe(stateListener, scheduler);
  }

  /**
   * Both callbacks fire only when the lock status changes, so Locked to Locked with a different
   * uuid list stays silent, and Initial to Unlocked fires neither.
   */
  public final void mutate(final UiState oldState,
                           final UiState newState) {
    boolean oldRequired = oldState instanceof UiState.LockedUiState;

    if (!oldRequired && newState instanceof UiState.LockedUiState) {
      // activate lock screen
      callbacks.onClosed();
    }
    if (oldRequired && !(newState instanceof UiState.LockedUiState)) {
      // release lock screen
      callbacks.onOpened();
    }

    List<PaymentSession> oldSessions;
    // InitialUiState holds no sessions, so the first list subscribes every session in it.
    if (oldState instanceof UiState.InitialUiState) {
      oldSessions = CollectionsKt.emptyList();
    } else if (oldRequired) {
      oldSessions = ((UiState.LockedUiState) oldState).getItems();
    } else if (oldState instanceof UiState.UnlockedUiState) {
      oldSessions = ((UiState.UnlockedUiState) oldState).getItems();
    } else {
      throw new NoWhenBranchMatchedException();
    }

    List<PaymentSession> newSessions;
    if (newState instanceof UiState.InitialUiState) {
      newSessions = CollectionsKt.emptyList();
    } else if (newState instanceof UiState.LockedUiState) {
      newSessions = ((UiState.LockedUiState) newState).getItems();
    } else if (newState instanceof UiState.UnlockedUiState) {
      newSessions = ((UiState.UnlockedUiState) newState).getItems();
    } else {
      throw new NoWhenBranchMatchedException();
    }

    /*Sessions that are gone stop reporting their state from here on*/
    Iterable<PaymentSession> sessions = oldSessions;
    // Lists are compared with contains, so identity follows PaymentSession equality; a session in
    // both lists keeps its existing subscription and is not subscribed twice.
    Collection filtered = new ArrayList();
    for (Object element : sessions) {
      PaymentSession session = (PaymentSession) element;
      if (!newSessions.contains(session))
        filtered.add(element);
    }
    Iterator iterator = ((List) filtered).iterator();
    while (iterator.hasNext()) {
      PaymentSession finalized = (PaymentSession) iterator.next();
      // Sessions that left are unsubscribed before the new ones are added.
      finalized.getState().removeObserver(readerListener);
    }

    /*New sessions will give updates from now on*/
    sessions = newSessions;
    filtered = new ArrayList();

    for (Object element : sessions) {
      PaymentSession session = (PaymentSession) element;
      if (!oldSessions.contains(session))
        filtered.add(element);
    }
    iterator = ((List) filtered).iterator();
    while (iterator.hasNext()) {
      PaymentSession added = (PaymentSession) iterator.next();
      // From here on, each added session's state changes come back as TransactionChanged actions
      // on the scheduler.
      added.getState().subscribe(readerListener, scheduler);
    }

  }

  /**
   * Chooses the reducer by the old state's type; an unknown UiState subtype throws.
   */
  public final UiState reduce(UiState oldState, TransactionChange action) {
    if (oldState instanceof UiState.InitialUiState) {
      return reduceInitial((UiState.InitialUiState) oldState, action);
    } else if (oldState instanceof UiState.UnlockedUiState) {
      return reduceWithoutReaders((UiState.UnlockedUiState) oldState, action);
    } else if (oldState instanceof UiState.LockedUiState) {
      return reduceWithReaders((UiState.LockedUiState) oldState, action);
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * Function reference of arity 2 bound to one locker; invoke casts both arguments to UiState,
   * calls mutate and returns Unit.
   */
  public static final class SystemUiLockerMutator extends FunctionReferenceImpl implements Function2 {

    public SystemUiLockerMutator(Object receiver) {
      super(2, receiver, SystemUiLocker.class, "mutate",
          "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/payment/vendors/mirivo/SystemUiLocker$State;Lcom/zalsavel/payments/android/payment/vendors/mirivo/SystemUiLocker$State;)V",
          0);
    }

    @Override
    public Object invoke(Object oldState, Object newState) {
      this.invokeMutate((UiState) oldState, (UiState) newState);
      return Unit.INSTANCE;
    }

    public final void invokeMutate(UiState oldState, UiState newState) {
      ((SystemUiLocker) this.receiver).mutate(oldState, newState);
    }
  }
}
