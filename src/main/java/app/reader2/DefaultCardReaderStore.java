/*
 * Keeps an observable installments state that is derived from the latest reader session state.
 * dispatch wraps the incoming session state in a Reducer and passes it to the mutable state's
 * update, which calls reduce with the current value. reduce ignores that current value, so the
 * result depends only on the incoming session state. A state that carries readers becomes a Ready
 * list of reader contexts, built from each reader's connection state and its session's dispatcher.
 */
package app.reader2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.cardreader.StatefulReader;
import app.cardreader.ValidationResult;
import app.payment.InstallmentsManager;
import app.payment.ReaderContext;
import app.state2.MutableState;
import printer.link.ConnectionState;

public final class DefaultCardReaderStore implements CardReaderStore {
  /**
   * Starts as Idle, and dispatch replaces it through update.
   */
  private final MutableState<InstallmentsManager.InstallmentsState> state = MutableState.Companion.create(InstallmentsManager.InstallmentsState.Idle.instance, null);

  /**
   * Builds the contexts in three passes, keeping the readers' order. First it drops some
   * connection states, then it keeps readers whose session has a dispatcher, then it converts each
   * remaining pair into a ReaderContext.
   */
  private final List<ReaderContext> buildCards(ReaderSession2.ReaderState.HasReaders hasReaders) {
    Iterable connectionStates = hasReaders.getReaders();
    ArrayList candidates = new ArrayList();
    for (Object element : connectionStates) {
      ConnectionState connectionState = (ConnectionState) element;
      // && binds tighter than ||, so a reader is dropped when it is Disconnected with
      // isAutoReconnect, or Connected with isSecure. Any other state, such as Sleeping, is kept.
      if (!((connectionState instanceof ConnectionState.Disconnected) && ((ConnectionState.Disconnected) connectionState).isAutoReconnect() || (connectionState instanceof ConnectionState.Connected) && ((ConnectionState.Connected) connectionState).isSecure())) {
        candidates.add(element);
      }
    }
    // Pair each remaining reader with the dispatcher of its session, skipping readers without one.
    ArrayList pairs = new ArrayList();
    Iterator candidateIterator = candidates.iterator();
    while (candidateIterator.hasNext()) {
      ConnectionState connectionState = (ConnectionState) candidateIterator.next();
      // Sessions are looked up by the reader's name, so a reader whose name has no entry in the
      // session map is dropped here.
      ReaderSession session = (ReaderSession) hasReaders.getSessions().get(connectionState.getName());
      StatefulReader dispatcher = session != null ? session.getDispatcher() : null;
      kotlin.Pair pair = dispatcher != null ? kotlin.TuplesKt.to(dispatcher, connectionState) : null;
      if (pair != null) {
        pairs.add(pair);
      }
    }
    Iterable pairList = (List) pairs;
    // The list is sized to the pair count; 10 is only the fallback for iterables that are not
    // collections.
    Collection contexts = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(pairList, 10));
    Iterator pairIterator = pairList.iterator();
    while (pairIterator.hasNext()) {
      Object item = pairIterator.next();
      StatefulReader dispatcher = (StatefulReader) ((kotlin.Pair) item).getFirst();
      ConnectionState connectionState = (ConnectionState) ((kotlin.Pair) item).getSecond();
      // A Connected reader gets its own session validation and true. Every other state gets
      // Undetermined, with the fourth argument true only for Sleeping. For example, a Sleeping
      // reader yields (name, device, Undetermined, true, dispatcher), and a Disconnected one
      // yields the same with false.
      contexts.add(connectionState instanceof ConnectionState.Connected ? new ReaderContext(connectionState.getName(), connectionState.getDevice(), ((ConnectionState.Connected) connectionState).getSession(), true, dispatcher) : new ReaderContext(connectionState.getName(), connectionState.getDevice(), ValidationResult.Undetermined.INSTANCE, connectionState instanceof ConnectionState.Sleeping, dispatcher));
    }
    return (List) contexts;
  }

  @Override
  public void dispatch(ReaderSession2.ReaderState state) {


    getState().update(new Reducer(state));
  }

  @Override
  public MutableState<InstallmentsManager.InstallmentsState> getState() {
    return this.state;
  }

  public final InstallmentsManager.InstallmentsState reduce(InstallmentsManager.InstallmentsState current, ReaderSession2.ReaderState state) {
    if (state instanceof ReaderSession2.ReaderState.HasReaders) {
      return new InstallmentsManager.InstallmentsState.Ready(buildCards((ReaderSession2.ReaderState.HasReaders) state));
    }
    // Empty still counts as Ready, just with no readers, whereas Initial gives Error.
    if (state instanceof ReaderSession2.ReaderState.Empty) {
      return new InstallmentsManager.InstallmentsState.Ready(kotlin.collections.CollectionsKt.emptyList());
    }
    if ((state instanceof ReaderSession2.ReaderState.Initial) || (state instanceof ReaderSession2.ReaderState.Paused)) {
      return InstallmentsManager.InstallmentsState.Error.instance;
    }
    if ((state instanceof ReaderSession2.ReaderState.NoUserProfile) || (state instanceof ReaderSession2.ReaderState.Loading)) {
      return InstallmentsManager.InstallmentsState.Idle.instance;
    }

    // A null state, or any session state type not listed above, ends here with
    // NoWhenBranchMatchedException. A new session state type therefore needs its own branch.
    throw new kotlin.NoWhenBranchMatchedException();
  }

  /**
   * Function object given to MutableState.update. It binds the session state so that reduce can
   * run against whatever value update supplies.
   */
  final class Reducer extends kotlin.jvm.internal.Lambda<InstallmentsManager.InstallmentsState> implements kotlin.jvm.functions.Function1<InstallmentsManager.InstallmentsState, InstallmentsManager.InstallmentsState> {
    private final ReaderSession2.ReaderState readerState;

    Reducer(ReaderSession2.ReaderState readerState) {
      super(1);
      this.readerState = readerState;
    }

    @Override
    public final InstallmentsManager.InstallmentsState invoke(InstallmentsManager.InstallmentsState current) {
      return DefaultCardReaderStore.this.reduce(current, this.readerState);
    }
  }
}
