/*
 * Republishes another reader store's states, restricted to a fixed list of allowed options. The
 * upstream store's state is observed on the given scheduler, and each value it delivers is
 * filtered and written into this store's own mutable state. That state starts out as a loaded
 * state listing the allowed options themselves. Non-loaded states pass through unchanged, and a
 * loaded state with nothing allowed becomes the empty state.
 */
package app.cardreader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.state2.MutableState;
import app.state2.ValueListener;
import threads.Scheduler;

public final class FilteredStore implements ReaderStore {
    private final List<CardOption> allowed;
    private final MutableState<ReaderStore.State> state;
    private final ValueListener<ReaderStore.State> listener;

    public FilteredStore(
            final List<? extends CardOption> allowed,
            final ReaderStore store,
            final Scheduler scheduler) {
        super();

        this.allowed = (List<CardOption>) allowed;
        this.state = MutableState.Companion.create$default(
                MutableState.COMPANION,
                new ReaderStore.State.LoadedState(allowed),
                null,
                2,
                null
        );
        // The update function ignores the current state and returns the filtered upstream value,
        // so each delivery fully replaces what this store held.
        this.listener = new ValueListener<ReaderStore.State>() {

            public void onChanged(final ReaderStore.State newState) {

                final class FilterAction extends kotlin.jvm.internal.Lambda<ReaderStore.State>
                        implements kotlin.jvm.functions.Function1<ReaderStore.State, ReaderStore.State> {

                    private final FilteredStore store;
                    private final ReaderStore.State newState;

                    FilterAction(FilteredStore store,
                                 ReaderStore.State newState) {
                        super(1);

                        this.store = store;
                        this.newState = newState;

                    }

                    @Override
                    public ReaderStore.State invoke(ReaderStore.State state) {
                        return FilteredStore.applyFilter(this.store, this.newState);
                    }
                }


                FilteredStore.this.getState().update(new FilterAction(
                        FilteredStore.this,
                        newState
                ));
            }
        };

        // Subscribing last means allowed, state and listener are all assigned before any upstream
        // value can reach the listener.
        store.getState().subscribe(this.listener, scheduler);
    }


    @Override
    public MutableState<State> getState() {
        return this.state;
    }

    private static State applyFilter(FilteredStore store, State state) {
        return store.filter(state);
    }

    private State filter(State state) {
        if (!(state instanceof State.LoadedState)) {
            return (State) state;
        }

        final Iterable items = ((State.LoadedState) state).getItems();
        final Collection filtered = new ArrayList();

        // Keeps upstream order and tests membership with contains, so allowed decides only what
        // survives, not the order. Example: upstream [BluetoothPermission, Authentication] with
        // allowed [Authentication] yields a loaded state of [Authentication].
        for (final Object element : items) {
            final CardOption permission = (CardOption) element;
            if (this.allowed.contains(permission)) {
                filtered.add(element);
            }
        }

        State newState;
        // An empty result becomes the EmptyState singleton rather than a loaded state with no
        // items.
        if (((Collection) filtered).isEmpty()) {
            newState = (State) State.EmptyState.INSTANCE;
        } else {
            newState = (State) new State.LoadedState((List) filtered);
        }

        return newState;
    }
}
