/*
 * Runs the card readers of the current user profile as a state machine. Profile changes, reader
 * session changes and the Start, Stop, Save, Forget and RestoreReaders actions all go through
 * dispatch, which posts them to the scheduler. There reduce picks the next ReaderState from the
 * current one. MutableState hands each previous/next pair to mutate, which does the side effects:
 * it idles or diffs reader sessions, saves or removes readers in the ReaderDao, notifies the
 * ReaderCallbacks and forwards the new state to the CardReaderStore. Readers are identified by
 * name throughout, in the reader list, the session map and the DAO.
 */
package app.reader2;

import accessibility.PaymentPresenter;
import app.auth.model.UserConfig;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.StatefulReader;
import app.modelpicker.ScannerFactoryProvider;
import app.payment.TransactionsManager;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import keystore.ReaderDao;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import logging.Logger;
import printer.link.ConnectionState;
import threads.Scheduler;

public final class ReaderManagerImpl implements ReaderSession2 {
   /**
    * Callbacks told by name when a reader goes away (onStatus) and when a new reader's session is
    * wired up (onCompleted).
    */
   private final List<ReaderCallback> observers;
   private final TransactionsManager context;
   private final PaymentPresenter config;
   /**
    * Builds the StatefulReader for a reader restored from the DAO. Readers arriving through Save
    * bring their own reader instead.
    */
   private final Function2<String, CardReaderInfo, StatefulReader> connectionFactory;
   /**
    * Wraps a name, device info and StatefulReader into the ReaderSession kept in the HasReaders
    * session map.
    */
   private final Function3<String, CardReaderInfo, StatefulReader, ReaderSession> readerStateFactory;
   private final Scheduler dispatcher;
   private final ScannerFactoryProvider bridge;
   private final ReaderDao readerTracker;
   /**
    * One listener shared by every live session. It is subscribed when a reader is added and
    * unsubscribed when the reader is removed or idled, and it turns each session state change into
    * a ReaderStateChanged action.
    */
   private final ValueListener<ConnectionState> readerListener;
   /**
    * Receives every next state at the end of mutate, including states that needed no other side
    * effect.
    */
   private final CardReaderStore stateSink;
   private final ValueListener<UserConfig> cardListener;
   /**
    * Starts in Initial. mutate is passed through MutateReference as the callback that receives the
    * previous and next state of each update.
    */
   private final MutableState<ReaderSession2.ReaderState> state;

   public ReaderManagerImpl(List<? extends ReaderCallback> observers, TransactionsManager context, CardReaderStore stateSink, PaymentPresenter config, ReaderDao readerTracker, Function2<? super String, ? super CardReaderInfo, ? extends StatefulReader> connectionFactory, Function3<? super String, ? super CardReaderInfo, ? super StatefulReader, ? extends ReaderSession> readerStateFactory, Function1<? super ReaderSession2, ? extends ScannerFactoryProvider> bridgeFactory, ObservableState<UserConfig> userState, Scheduler dispatcher) {
      super();
      this.observers = (List<ReaderCallback>)observers;
      this.context = context;
      this.stateSink = stateSink;
      this.config = config;
      this.readerTracker = readerTracker;
      this.connectionFactory = (Function2<String, CardReaderInfo, StatefulReader>)connectionFactory;
      this.readerStateFactory = (Function3<String, CardReaderInfo, StatefulReader, ReaderSession>)readerStateFactory;
      this.dispatcher = dispatcher;
      this.state = MutableState.Companion.create((ReaderSession2.ReaderState)ReaderSession2.ReaderState.Initial.INSTANCE, (Function2)(new ReaderManagerImpl.MutateReference(this)));
      // The bridge factory gets this manager while it is still being built: state is already set,
      // but both listeners are still null at this point.
      this.bridge = (ScannerFactoryProvider)bridgeFactory.invoke(this);
      // Runs on the dispatcher of the session it is subscribed to and feeds the new connection
      // state back in as an action, so the session map is only changed inside reduce.
      this.readerListener = (ValueListener)(new ValueListener() {
         @Override
         public void onChanged(Object value) {
            final ConnectionState connectionState = (ConnectionState)value;
            ReaderManagerImpl.this.dispatch((ReaderSession2.ReaderAction)(new ReaderSession2.ReaderAction.ReaderStateChanged(connectionState)));
         }
      });
      // A null UserConfig stands for no profile, which the reducers map to NoUserProfile or
      // Initial.
      this.cardListener = (ValueListener)(new ValueListener() {
         @Override
         public void onChanged(Object value) {
            final UserConfig it = (UserConfig)value;
            ReaderManagerImpl.this.dispatch((ReaderSession2.ReaderAction)(new ReaderSession2.ReaderAction.ProfileStateChanged(it)));
         }
      });
      // Subscribing last ensures cardListener is already assigned. Profile values seen by the
      // listener enter the machine as ProfileStateChanged actions.
      userState.subscribe(ReaderManagerImpl.this.cardListener, dispatcher);
   }

   @Override
   public TransactionsManager getTransactions() {
      return this.context;
   }

   @Override
   public PaymentPresenter getPaymentPresenter() {
      return this.config;
   }

   @Override
   public ScannerFactoryProvider getScannerFactory() {
      return this.bridge;
   }

   @Override
   public void dispatch(final ReaderSession2.ReaderAction action) {
      // Every action is reduced on the dispatcher's thread
      this.dispatcher.postImmediately(() -> {
         // StateTransition computes the next state through reduce. Because dispatch only posts, an
         // action dispatched from inside mutate is reduced after the current update finishes, not
         // nested in it.
         ReaderManagerImpl.this.getState().update((Function1)(new ReaderManagerImpl.StateTransition(ReaderManagerImpl.this, action)));
         return Unit.INSTANCE;
      });
   }

   @Override
   public MutableState<ReaderSession2.ReaderState> getState() {
      return this.state;
   }

   /**
    * Side effects for a state change, chosen by the pair of state kinds. Loading idles any old
    * sessions and requests a restore. HasReaders diffs against the old readers, or against nothing
    * when coming from Empty or Loading. Empty coming from HasReaders diffs everything away, so
    * those readers are also removed from the DAO. Initial, NoUserProfile and Paused only idle the
    * old sessions and keep the DAO entries for a later restore.
    */
   public final void mutate(ReaderSession2.ReaderState previous, ReaderSession2.ReaderState next) {
      if(next instanceof ReaderSession2.ReaderState.Loading) {
         if(previous instanceof ReaderSession2.ReaderState.Loading) {
            // reduceReady only builds a new Loading when the profile is not the same card, so a
            // Loading to Loading change with the same user and account would mean the reducers
            // broke that rule.
            if(isSameCard(((ReaderSession2.ReaderState.Loading)next).getAccount(), ((ReaderSession2.ReaderState.Loading)previous).getAccount())) {
               throw new AssertionError("Transition should never happen");
            }
         }

         if(previous instanceof ReaderSession2.ReaderState.HasReaders) {
            ReaderSession2.ReaderState.HasReaders withReaders = (ReaderSession2.ReaderState.HasReaders)previous;
            this.disconnectAll(withReaders.getReaders(), withReaders.getSessions());
         }

         // The restore carries the account it was asked for. By the time it is reduced the profile
         // may have changed again, and reduceReady then drops it because the account no longer
         // matches.
         this.dispatch((ReaderSession2.ReaderAction)(new ReaderSession2.ReaderAction.RestoreReaders(this.readerTracker.listReaders(), ((ReaderSession2.ReaderState.Loading)next).getAccount())));
      } else if(next instanceof ReaderSession2.ReaderState.HasReaders) {
         if(previous instanceof ReaderSession2.ReaderState.HasReaders) {
            ReaderSession2.ReaderState.HasReaders oldState = (ReaderSession2.ReaderState.HasReaders)previous;
            List<ConnectionState> oldReaders = oldState.getReaders();
            ReaderSession2.ReaderState.HasReaders newState = (ReaderSession2.ReaderState.HasReaders)next;
            this.applyDiff(oldReaders, newState.getReaders(), oldState.getSessions(), newState.getSessions());
         } else if((previous instanceof ReaderSession2.ReaderState.Empty) || (previous instanceof ReaderSession2.ReaderState.Loading)) {
            List<ConnectionState> oldReaders = CollectionsKt.emptyList();
            ReaderSession2.ReaderState.HasReaders newState = (ReaderSession2.ReaderState.HasReaders)next;
            this.applyDiff(oldReaders, newState.getReaders(), MapsKt.emptyMap(), newState.getSessions());
         }
      } else if(next instanceof ReaderSession2.ReaderState.Empty) {
         if(previous instanceof ReaderSession2.ReaderState.HasReaders) {
            ReaderSession2.ReaderState.HasReaders oldState = (ReaderSession2.ReaderState.HasReaders)previous;
            this.applyDiff(oldState.getReaders(), CollectionsKt.emptyList(), oldState.getSessions(), MapsKt.emptyMap());
         }
      } else if((next instanceof ReaderSession2.ReaderState.Initial || next instanceof ReaderSession2.ReaderState.NoUserProfile || next instanceof ReaderSession2.ReaderState.Paused) && previous instanceof ReaderSession2.ReaderState.HasReaders) {
         ReaderSession2.ReaderState.HasReaders oldState = (ReaderSession2.ReaderState.HasReaders)previous;
         this.disconnectAll(oldState.getReaders(), oldState.getSessions());
      }

      // Runs for every change, including the kinds above that needed no other work, such as
      // Initial to Paused.
      this.stateSink.dispatch(next);
   }

   /**
    * Dispatches on the current state kind to its reducer. The reducer names do not follow the
    * state names: Initial goes to reduceIdle, Paused to reduceConnecting, NoUserProfile to
    * reduceDisconnected, Loading to reduceReady, Empty to reduceInitial and HasReaders to
    * reduceActive.
    */
   public final ReaderSession2.ReaderState reduce(ReaderSession2.ReaderState state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next;
      if(state instanceof ReaderSession2.ReaderState.Initial) {
         next = this.reduceIdle((ReaderSession2.ReaderState.Initial)state, action);
      } else if(state instanceof ReaderSession2.ReaderState.Paused) {
         next = this.reduceConnecting((ReaderSession2.ReaderState.Paused)state, action);
      } else if(state instanceof ReaderSession2.ReaderState.NoUserProfile) {
         next = this.reduceDisconnected((ReaderSession2.ReaderState.NoUserProfile)state, action);
      } else if(state instanceof ReaderSession2.ReaderState.Loading) {
         next = this.reduceReady((ReaderSession2.ReaderState.Loading)state, action);
      } else if(state instanceof ReaderSession2.ReaderState.Empty) {
         next = this.reduceInitial((ReaderSession2.ReaderState.Empty)state, action);
      } else {
         if(!(state instanceof ReaderSession2.ReaderState.HasReaders)) {
            throw new NoWhenBranchMatchedException();
         }
         next = this.reduceActive((ReaderSession2.ReaderState.HasReaders)state, action);
      }

      return next;
   }

   /**
    * Compares reader lists by name only. A reader whose name is in both lists is left alone even
    * if its connection state changed, so only names that appear or disappear cause DAO writes,
    * subscriptions and callbacks.
    */
   private final void applyDiff(List<? extends ConnectionState> oldReaders, List<? extends ConnectionState> newReaders, Map<String, ? extends ReaderSession> oldSessions, Map<String, ? extends ReaderSession> newSessions) {
      // Readers that are gone: forget them and stop their sessions
      Iterator removed = SequencesKt.filterNot(CollectionsKt.asSequence(oldReaders), new ReaderManagerImpl.IdInListPredicate(newReaders)).iterator();
      while(removed.hasNext()) {
         ConnectionState reader = (ConnectionState)removed.next();
         this.readerTracker.removeReader(reader.getName());
         for(ReaderCallback observer : this.observers) {
            observer.onStatus(reader.getName());
         }

         // Every removed reader must have a session in the old map; the AssertionError fires if
         // the two got out of step.
         ReaderSession session = oldSessions.get(reader.getName());
         if(session == null) {
            throw new AssertionError();
         }
         session.getState().removeObserver(this.readerListener);
         session.dispatch(ReaderSession.Action.Idle.INSTANCE);
      }

      // Readers that are new: remember them and start listening to their sessions
      Iterator added = SequencesKt.filterNot(CollectionsKt.asSequence(newReaders), new ReaderManagerImpl.IdInOtherListPredicate(oldReaders)).iterator();
      while(added.hasNext()) {
         ConnectionState reader = (ConnectionState)added.next();
         this.readerTracker.saveReader(reader.getName(), reader.getDevice());
         // The reader is already saved to the DAO even when no session exists for it. In that case
         // it gets no subscription and observers hear nothing about it.
         ReaderSession session = newSessions.get(reader.getName());
         if(session == null) {
            continue;
         }

         session.getState().subscribe(this.readerListener, this.dispatcher);
         for(ReaderCallback observer : this.observers) {
            // Observers receive the name, the device model and the session's own dispatcher.
            observer.onCompleted(reader.getName(), reader.getDevice().getModel(), session.getDispatcher());
         }
      }
   }

   /**
    * Reducer for Empty, an account with no managed readers. A new non-null profile simply replaces
    * the account. Start and ReaderStateChanged are ignored, and any other action, such as Forget
    * or RestoreReaders, throws InvalidActionError.
    */
   private final ReaderSession2.ReaderState reduceInitial(ReaderSession2.ReaderState.Empty state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next = state;
      if(action instanceof ReaderSession2.ReaderAction.Stop) {
         next = new ReaderSession2.ReaderState.Paused(state.getAccount());
      } else if(action instanceof ReaderSession2.ReaderAction.ProfileStateChanged) {
         if(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount() == null) {
            next = ReaderSession2.ReaderState.NoUserProfile.INSTANCE;
         } else {
            next = new ReaderSession2.ReaderState.Empty(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount());
         }
      } else if(!(action instanceof ReaderSession2.ReaderAction.Start) && !(action instanceof ReaderSession2.ReaderAction.ReaderStateChanged)) {
         if(!(action instanceof ReaderSession2.ReaderAction.Save)) {
            throw new InvalidActionError(state, action);
         }

         ReaderSession2.ReaderAction.Save connected = (ReaderSession2.ReaderAction.Save)action;
         ConnectionState.Disconnected reader = new ConnectionState.Disconnected(connected.getName(), connected.getInfo(), false, 4, null);
         // The first saved reader starts as Disconnected and gets its session from the
         // StatefulReader carried by the Save action. For example, Save("r1") gives readers [r1]
         // and sessions {r1}, and mutate then saves r1 to the DAO and subscribes to it.
         next = new ReaderSession2.ReaderState.HasReaders(state.getAccount(), CollectionsKt.listOf(reader), MapsKt.mapOf(new Pair<>(connected.getName(), this.readerStateFactory.invoke(reader.getName(), reader.getDevice(), connected.getReader()))));
      }

      return next;
   }

   /**
    * Reducer for HasReaders. Start is ignored and any action not handled here throws
    * InvalidActionError. The result stays HasReaders while at least one session is left and drops
    * to Empty when none is.
    */
   private final ReaderSession2.ReaderState reduceActive(ReaderSession2.ReaderState.HasReaders state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next = state;
      if(action instanceof ReaderSession2.ReaderAction.Stop) {
         next = new ReaderSession2.ReaderState.Paused(state.getAccount());
      } else if(action instanceof ReaderSession2.ReaderAction.ProfileStateChanged) {
         UserConfig userConfig = ((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount();
         if(userConfig == null) {
            next = ReaderSession2.ReaderState.NoUserProfile.INSTANCE;
         } else if(!Intrinsics.areEqual(userConfig.getAccountId(), state.getAccount().getAccountId())) {
            next = new ReaderSession2.ReaderState.Loading(userConfig);
         } else {
            next = new ReaderSession2.ReaderState.HasReaders(userConfig, state.getReaders(), state.getSessions());
         }
      } else if(!(action instanceof ReaderSession2.ReaderAction.Start)) {
         if(action instanceof ReaderSession2.ReaderAction.Save) {
            ReaderSession2.ReaderAction.Save connected = (ReaderSession2.ReaderAction.Save)action;
            // A Save for a name that already has a session leaves the state unchanged, so
            // duplicates are ignored and the first session is kept.
            if(!state.getSessions().containsKey(connected.getName())) {
               ConnectionState.Disconnected reader = new ConnectionState.Disconnected(connected.getName(), connected.getInfo(), false, 4, null);
               ReaderSession session = this.readerStateFactory.invoke(reader.getName(), reader.getDevice(), connected.getReader());
               next = new ReaderSession2.ReaderState.HasReaders(state.getAccount(), CollectionsKt.plus(state.getReaders(), reader), MapsKt.plus(state.getSessions(), new Pair<>(connected.getName(), session)));
            }
         } else if(action instanceof ReaderSession2.ReaderAction.Forget) {
            // Forget of an unknown name, or of a reader whose model is the one tested below,
            // returns the state unchanged.
            String id = ((ReaderSession2.ReaderAction.Forget)action).getName();
            ConnectionState found = null;
            for(ConnectionState reader : state.getReaders()) {
               if(Intrinsics.areEqual(reader.getName(), id)) {
                  found = reader;
                  break;
               }
            }

            // Persistent readers stay managed; others are dropped
            if(found != null && !(found.getDevice().getModel() == MirivoModel.MirivoTouchV1)) {
               Map<String, ReaderSession> sessions = new LinkedHashMap<>();
               for(Map.Entry<String, ReaderSession> entry : state.getSessions().entrySet()) {
                  if(!Intrinsics.areEqual(entry.getKey(), id)) {
                     sessions.put(entry.getKey(), entry.getValue());
                  }
               }

               List<ConnectionState> readers = new ArrayList<>();
               for(ConnectionState reader : state.getReaders()) {
                  if(!Intrinsics.areEqual(reader.getName(), id)) {
                     readers.add(reader);
                  }
               }

               // Emptiness is judged by the session map. For example, forgetting r1 from {r1, r2}
               // gives HasReaders with r2, while forgetting the only reader gives Empty.
               next = sessions.isEmpty() ? new ReaderSession2.ReaderState.Empty(state.getAccount()) : new ReaderSession2.ReaderState.HasReaders(state.getAccount(), readers, sessions);
            }
         } else {
            if(!(action instanceof ReaderSession2.ReaderAction.ReaderStateChanged)) {
               throw new InvalidActionError(state, action);
            }

            // filterReaders moves the updated entry to the end of the list. For example, [A, B]
            // with a change to A gives [B, A'], with A' being A's new state.
            ConnectionState changed = ((ReaderSession2.ReaderAction.ReaderStateChanged)action).getConnectionState();
            List<ConnectionState> readers = filterReaders(state.getReaders(), changed);
            Map<String, ReaderSession> sessions = state.getSessions();
            // Same drop rule as filterReaders. The session is also removed so that mutate's diff
            // sees the name disappear, unsubscribes from it, idles it and deletes it from the DAO.
            if(changed instanceof ConnectionState.Disconnected && ((ConnectionState.Disconnected)changed).isRemoved() && changed.getDevice().getModel() != MirivoModel.MirivoTouchV1) {
               sessions = new LinkedHashMap<>();
               for(Map.Entry<String, ReaderSession> entry : state.getSessions().entrySet()) {
                  if(!Intrinsics.areEqual(entry.getKey(), changed.getName())) {
                     sessions.put(entry.getKey(), entry.getValue());
                  }
               }

               List<ConnectionState> remaining = new ArrayList<>();
               for(ConnectionState reader : state.getReaders()) {
                  if(!Intrinsics.areEqual(reader.getName(), changed.getName())) {
                     remaining.add(reader);
                  }
               }
               readers = remaining;
            }

            // The session map is unchanged unless the reader was dropped, so a plain connection
            // change keeps HasReaders with the updated list.
            next = sessions.isEmpty() ? new ReaderSession2.ReaderState.Empty(state.getAccount()) : new ReaderSession2.ReaderState.HasReaders(state.getAccount(), readers, sessions);
         }
      }

      return next;
   }

   /**
    * Reducer for Initial, which never throws. Start waits for a profile in NoUserProfile, a
    * non-null profile waits for Start in Paused, and anything else is ignored.
    */
   private final ReaderSession2.ReaderState reduceIdle(ReaderSession2.ReaderState.Initial state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next;
      if(action instanceof ReaderSession2.ReaderAction.Start) {
         next = ReaderSession2.ReaderState.NoUserProfile.INSTANCE;
      } else if(action instanceof ReaderSession2.ReaderAction.ProfileStateChanged) {
         if(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount() != null) {
            next = new ReaderSession2.ReaderState.Paused(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount());
         } else {
            next = state;
         }
      } else {
         next = state;
      }

      return next;
   }

   /**
    * Reducer for Loading. A profile that is the same card keeps Loading as it is, and the pending
    * restore still applies. A different card starts a new Loading, which makes mutate request a
    * new restore. Any action other than Stop, ProfileStateChanged or RestoreReaders throws
    * InvalidActionError.
    */
   private final ReaderSession2.ReaderState reduceReady(ReaderSession2.ReaderState.Loading state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next = state;
      if(action instanceof ReaderSession2.ReaderAction.Stop) {
         next = new ReaderSession2.ReaderState.Paused(state.getAccount());
      } else if(action instanceof ReaderSession2.ReaderAction.ProfileStateChanged) {
         if(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount() == null) {
            next = ReaderSession2.ReaderState.NoUserProfile.INSTANCE;
         } else if(!this.isSameCard(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount(), state.getAccount())) {
            next = new ReaderSession2.ReaderState.Loading(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount());
         }
      } else {
         if(!(action instanceof ReaderSession2.ReaderAction.RestoreReaders)) {
            throw new InvalidActionError(state, action);
         }

         ReaderSession2.ReaderAction.RestoreReaders loaded = (ReaderSession2.ReaderAction.RestoreReaders)action;
         // A restore built for an account that is no longer current leaves the state unchanged,
         // since a restore for the new account has already been requested.
         if(this.isSameCard(loaded.getAccount(), state.getAccount())) {
            // Keep only the stored readers whose model the user may use
            Iterable stored = loaded.getReaders();
            List<Pair> allowed = new ArrayList<>();
            for(Object item : stored) {
               CardReaderInfo info = (CardReaderInfo)((Pair)item).component2();
               // A stored reader is kept when its model's matchesPackageName accepts any key of
               // the account's transaction config. For example, stored pairs r1 and r2 where only
               // r1's model matches a key give readers [r1] and one session.
               Set<String> models = state.getAccount().getTransactionConfig().getKeys();
               boolean matches = false;
               for(String model : models) {
                  if(info.getModel().matchesPackageName(model)) {
                     matches = true;
                     break;
                  }
               }

               if(matches) {
                  allowed.add((Pair)item);
               }
            }

            // The capacity is just the size of the allowed list, since it is a Collection.
            List<ConnectionState> readers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allowed, 10));
            for(Pair pair : allowed) {
               String id = (String)pair.component1();
               CardReaderInfo info = (CardReaderInfo)pair.component2();
               readers.add(new ConnectionState.Disconnected(id, info, false, 4, null));
            }

            if(readers.isEmpty()) {
               next = new ReaderSession2.ReaderState.Empty(state.getAccount());
            } else {
               Collection<Pair<String, ReaderSession>> entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(readers, 10));
               for(ConnectionState reader : readers) {
                  // Restored readers have no StatefulReader of their own, so connectionFactory
                  // builds one before readerStateFactory wraps it in a session.
                  entries.add(TuplesKt.to(reader.getName(), this.readerStateFactory.invoke(reader.getName(), reader.getDevice(), this.connectionFactory.invoke(reader.getName(), reader.getDevice()))));
               }

               // Sessions are keyed by reader name to match the lookups in applyDiff,
               // disconnectAll and the HasReaders reducers.
               Map<String, ReaderSession> sessions = MapsKt.toMap(entries);
               next = new ReaderSession2.ReaderState.HasReaders(state.getAccount(), readers, sessions);
            }
         }
      }

      return next;
   }

   /**
    * Reducer for NoUserProfile. A non-null profile starts Loading directly, Stop returns to
    * Initial, and any other action is ignored.
    */
   private final ReaderSession2.ReaderState reduceDisconnected(ReaderSession2.ReaderState.NoUserProfile state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next;
      if(action instanceof ReaderSession2.ReaderAction.Stop) {
         next = ReaderSession2.ReaderState.Initial.INSTANCE;
      } else if(action instanceof ReaderSession2.ReaderAction.ProfileStateChanged) {
         if(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount() != null) {
            next = new ReaderSession2.ReaderState.Loading(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount());
         } else {
            next = state;
         }
      } else {
         next = state;
      }

      return next;
   }

   /**
    * Reducer for Paused. Start begins Loading with the held account. A null profile goes back to
    * Initial, and a non-null one replaces the held account.
    */
   private final ReaderSession2.ReaderState reduceConnecting(ReaderSession2.ReaderState.Paused state, ReaderSession2.ReaderAction action) {
      ReaderSession2.ReaderState next;
      if(action instanceof ReaderSession2.ReaderAction.Start) {
         next = new ReaderSession2.ReaderState.Loading(state.getAccount());
      } else if(action instanceof ReaderSession2.ReaderAction.ProfileStateChanged) {
         if(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount() == null) {
            next = ReaderSession2.ReaderState.Initial.INSTANCE;
         } else {
            next = new ReaderSession2.ReaderState.Paused(((ReaderSession2.ReaderAction.ProfileStateChanged)action).getAccount());
         }
      } else {
         next = state;
      }

      return next;
   }

   /**
    * Idles every session and notifies onStatus for each reader but does not touch the DAO. The
    * sequence is lazy, so a reader without a session throws only after the earlier readers were
    * already handled.
    */
   private final void disconnectAll(List<? extends ConnectionState> readers, Map<String, ? extends ReaderSession> sessions) {
      Iterator entries = SequencesKt.map(SequencesKt.map(CollectionsKt.asSequence(readers), ReaderManagerImpl.ReaderIdMapper.INSTANCE), new ReaderManagerImpl.StateEntryMapper(sessions)).iterator();

      while(entries.hasNext()) {
         Pair entry = (Pair)entries.next();
         for(ReaderCallback observer : this.observers) {
            observer.onStatus((String)entry.getFirst());
         }

         ((ReaderSession)entry.getSecond()).getState().removeObserver(this.readerListener);
         ((ReaderSession)entry.getSecond()).dispatch(ReaderSession.Action.Idle.INSTANCE);
      }
   }

   /**
    * Returns the readers without the one sharing the value's name, then appends the value unless
    * it is a removed Disconnected state of a model other than the one tested here.
    */
   private final List<ConnectionState> filterReaders(List<? extends ConnectionState> readers, ConnectionState value) {
      Sequence<ConnectionState> others = SequencesKt.filterNot(CollectionsKt.asSequence(readers), new ReaderManagerImpl.SameIdPredicate(value));
      // A removed, non-persistent reader is dropped; otherwise it replaces the entry with the same id
      return SequencesKt.toList((!(value instanceof ConnectionState.Disconnected) || !((ConnectionState.Disconnected)value).isRemoved() || value.getDevice().getModel() == MirivoModel.MirivoTouchV1) ? SequencesKt.plus(others, value) : others);
   }

   /**
    * True only when both user id and account id are equal. Intrinsics.areEqual treats two nulls as
    * equal.
    */
   private final boolean isSameCard(UserConfig config, UserConfig other) {
      boolean result;
      if(Intrinsics.areEqual(config.getUserId(), other.getUserId())) {
         result = true;
         if(Intrinsics.areEqual(config.getAccountId(), other.getAccountId())) {
            return result;
         }
      }

      result = false;
      return result;
   }

   /**
    * Adapts mutate to the Function2 that MutableState.create takes. With arity 2 and this manager
    * as receiver, each call is forwarded to the manager's mutate.
    */
   public static final class MutateReference extends FunctionReferenceImpl implements Function2 {
      public MutateReference(Object receiver) {
         super(2, receiver, ReaderManagerImpl.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/manager/ReadersManager$State;Lcom/zalsavel/payments/android/readers/manager/ReadersManager$State;)V", 0);
      }

      @Override
      public Object invoke(Object previous, Object next) {
         this.mutate((ReaderSession2.ReaderState)previous, (ReaderSession2.ReaderState)next);
         return Unit.INSTANCE;
      }

      public final void mutate(ReaderSession2.ReaderState previous, ReaderSession2.ReaderState next) {
         ((ReaderManagerImpl)this.receiver).mutate(previous, next);
      }
   }

   /**
    * Built per action by dispatch. It runs reduce for the current state and logs the old state,
    * the new state and the action at debug level before returning the new state.
    */
   public static final class StateTransition extends Lambda<ReaderSession2.ReaderState> implements Function1<ReaderSession2.ReaderState, ReaderSession2.ReaderState> {
      public final ReaderManagerImpl readerManager;
      public final ReaderSession2.ReaderAction action;

      public StateTransition(ReaderManagerImpl readerManager, ReaderSession2.ReaderAction action) {
         super(1);
         this.readerManager = readerManager;
         this.action = action;
      }

      @Override
      public final ReaderSession2.ReaderState invoke(ReaderSession2.ReaderState state) {
         ReaderSession2.ReaderState next = this.readerManager.reduce(state, this.action);
         ReaderSession2.ReaderAction action = this.action;
         PaymentRequest.getReadersLogger(Logger.Companion).debug("State: " + state + " -> " + next + " Action: " + action);
         return next;
      }
   }

   /**
    * Turns a reader name into a (name, session) pair for disconnectAll. A missing session is
    * treated as impossible and throws AssertionError.
    */
   public static final class StateEntryMapper extends Lambda<Pair<String, ReaderSession>> implements Function1<String, Pair<String, ReaderSession>> {
      public final Map<String, ReaderSession> readers;

      public StateEntryMapper(Map<String, ? extends ReaderSession> readers) {
         super(1);
         this.readers = (Map<String, ReaderSession>)readers;
      }

      @Override
      public final Pair<String, ReaderSession> invoke(String it) {
         ReaderSession session = this.readers.get(it);
         if(session == null) {
            throw new AssertionError();
         }
         return TuplesKt.to(it, session);
      }
   }

   /**
    * True when some reader in the list has the same name. applyDiff uses it with filterNot so that
    * only old readers absent from the new list are removed.
    */
   public static final class IdInListPredicate extends Lambda<Boolean> implements Function1<ConnectionState, Boolean> {
      public final List<ConnectionState> readers;

      public IdInListPredicate(List<? extends ConnectionState> readers) {
         super(1);
         this.readers = (List<ConnectionState>)readers;
      }

      @Override
      public final Boolean invoke(ConnectionState reader) {
         for(ConnectionState other : this.readers) {
            if(Intrinsics.areEqual(reader.getName(), other.getName())) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Stateless, so one shared instance serves every disconnectAll call.
    */
   public static final class ReaderIdMapper extends Lambda<String> implements Function1<ConnectionState, String> {
      public static final ReaderIdMapper INSTANCE;

      public ReaderIdMapper() {
         super(1);
      }

      @Override
      public final String invoke(ConnectionState it) {
         return it.getName();
      }

      static {
         INSTANCE = new ReaderIdMapper();
      }
   }

   /**
    * Matches readers by name against the changed state, so filterReaders can drop the old entry
    * for that reader.
    */
   public static final class SameIdPredicate extends Lambda<Boolean> implements Function1<ConnectionState, Boolean> {
      public final ConnectionState value;

      public SameIdPredicate(ConnectionState value) {
         super(1);
         this.value = value;
      }

      @Override
      public final Boolean invoke(ConnectionState reader) {
         return Intrinsics.areEqual(reader.getName(), this.value.getName());
      }
   }

   /**
    * Same name test as IdInListPredicate. applyDiff uses it with the old list so that only readers
    * new to the list are added.
    */
   public static final class IdInOtherListPredicate extends Lambda<Boolean> implements Function1<ConnectionState, Boolean> {
      public final List<ConnectionState> readers;

      public IdInOtherListPredicate(List<? extends ConnectionState> readers) {
         super(1);
         this.readers = (List<ConnectionState>)readers;
      }

      @Override
      public final Boolean invoke(ConnectionState reader) {
         for(ConnectionState other : this.readers) {
            if(Intrinsics.areEqual(reader.getName(), other.getName())) {
               return true;
            }
         }

         return false;
      }
   }
}
