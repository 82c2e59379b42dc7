/*
 * Passes an uncaught exception to every registered handler in order, then to a fallback handler
 * fetched at that moment. addHandler and dispatch both lock on the instance. Dispatch copies the
 * list under the lock, so handlers run without holding it and registrations made meanwhile do not
 * disturb the loop.
 */
package threads;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CompositeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final kotlin.jvm.functions.Function0<Thread.UncaughtExceptionHandler> fallbackHandler;
    private final List<Thread.UncaughtExceptionHandler> handlers;

    public CompositeUncaughtExceptionHandler(kotlin.jvm.functions.Function0<? extends Thread.UncaughtExceptionHandler> fallbackHandler) {
        this.fallbackHandler = (kotlin.jvm.functions.Function0<Thread.UncaughtExceptionHandler>) fallbackHandler;
        this.handlers = new ArrayList();
    }

    /**
     * Duplicates are detected by contains and ignored, and registration order is kept.
     */
    public final void addHandler(Thread.UncaughtExceptionHandler handler) {
        synchronized (this) {
            if (!this.handlers.contains(handler)) {
                this.handlers.add(handler);
            }
        }
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable throwable) {
        List snapshot;
        synchronized (this) {
            snapshot = CollectionsKt.toList(this.handlers);
        }
        Iterator it = snapshot.iterator();
        Collection arrayList = new ArrayList();
        while (it.hasNext()) {
            Object next = it.next();
            // Skipping itself prevents endless recursion if this instance was added to its own
            // list.
            if (((Thread.UncaughtExceptionHandler) next) != this) {
                arrayList.add(next);
            }
        }
        Iterator it2 = ((List) arrayList).iterator();
        while (it2.hasNext()) {
            ((Thread.UncaughtExceptionHandler) it2.next()).uncaughtException(thread, throwable);
        }
        // The fallback is queried on every exception, so it reflects the current provider value; a
        // null result means no fallback call.
        Thread.UncaughtExceptionHandler fallback = this.fallbackHandler.invoke();
        if (fallback != null) {
            fallback.uncaughtException(thread, throwable);
        }
    }
}
