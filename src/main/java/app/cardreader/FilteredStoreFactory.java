/*
 * Builds a FilteredStore that narrows the given store's states to the allowed options, with
 * delivery on the scheduler.
 */
package app.cardreader;

import java.util.List;

import threads.Scheduler;

public final class FilteredStoreFactory {

    public static final ReaderStore create(
            ReaderStore store,
            List<? extends CardOption> allowed,
            Scheduler scheduler) {
        return new FilteredStore(allowed, store, scheduler);
    }
}
