package app.state2;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import threads.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * All mutable fields are guarded by this. onChange runs inside the lock on the updating thread.
 * Observers are only posted to their own schedulers.
 */
public final class SnapshotState<T> implements MutableState<T> {

    @Override
    public boolean update(Function1<? super T, ? extends T> mutator) {
        synchronized (this) {
            // notifying is true only while onChange runs. The monitor is reentrant, so an update
            // from inside onChange on the same thread gets here and throws. Other threads block on
            // the lock instead.
            if (notifying)
                throw new AssertionError("Nested changes are not allowed");
            final T oldValue = value;
            final T newValue = mutator.invoke(oldValue);
            // Equal but distinct objects still count as a change and notify everyone.
            if (oldValue == newValue)
                return false;
            /**
             * Update and capture the new value
             */
            value = newValue;
            // scope-less notification.
            notifying = true;
            // Because onChange runs while holding this lock, it must not wait on another thread
            // that uses this state.
            final Function2<T, T, Unit> listener = onChange;
            if (listener != null)
                listener.invoke(oldValue, newValue);
            notifying = false;
            // Each task carries the value captured here. It reads the observer when it runs, so an
            // observer removed before then receives nothing.
            for (Subscriber<T> subscriber : subscribers) {
                subscriber.getContext().postImmediately(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        final ValueListener<T> observer = subscriber.getObserver();
                        if (observer != null) observer.onChanged(newValue);
                        return Unit.INSTANCE;
                    }
                });
            }
            return true;
        }
    }

    @Override
    public void removeObserver(final ValueListener<T> observer) {
        synchronized (this) {
            // A matching subscriber also gets its observer cleared, so tasks already posted for it
            // deliver nothing.
            CollectionsKt.removeAll(subscribers, subscriber -> {
                if (Intrinsics.areEqual(subscriber.getObserver(), observer)) {
                    subscriber.setObserver(null);
                    return true;
                } else {
                    return false;
                }
            });
        }
    }

    @Override
    public void addObserver(final ValueListener<T> observer) {
        // A new scheduler is fetched from dispatcher on every call.
        subscribe(observer, dispatcher.invoke());
    }

    @Override
    public void subscribe(final ValueListener<T> observer, final Scheduler context) {
        final ObjectRef<Subscriber<T>> ref = new ObjectRef<>();
        final T current;
        synchronized (this) {
            // Observers are matched by equality. A second subscribe with an equal observer is
            // ignored, even with another context, and gets no immediate value.
            for (Subscriber<T> subscriber : subscribers) {
                if (Intrinsics.areEqual(subscriber.getObserver(), observer)) {
                    return;  // No duplicates allowed.
                }
            }
            final Subscriber<T> subscriber = new Subscriber<>(observer, context);
            ref.element = subscriber;
            subscribers.add(subscriber);
            // The value is read under the same lock as the registration, so the first callback
            // carries the value current at subscription.
            current = value;
        // immediate notification, posted under the lock too, so that it comes before any later value.
        context.postImmediately(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                final ValueListener<T> observer = ref.element.getObserver();
                if (observer != null) observer.onChanged(current);
                return Unit.INSTANCE;
            }
        });
        }
    }

    /**
     * Create a new instance of SnapshotState.
     * <p>
     * CAUTION: Any attempt to mutate the state while the on-change callback runs results in an
     * {@link AssertionError}.
     *
     * @param initialValue Initial value.
     * @param onChange     Optional on-change callback, a value of {@code null} signals no interest
     *                     in being notified.
     * @param dispatcher   Factory method returning the default {@link Scheduler}. Used by
     *                     {@link MutableState#addObserver(ValueListener)} to signal a default
     *                     dispatcher.
     *                     <p>An instance is of this type is expected to be passed as a lambda
     *                     expression {@code () -> { return _; }}. The important aspect is that the
     *                     return value of the invocation shall represent the default
     *                     {@link Scheduler}.
     */
    public SnapshotState(final T initialValue,
                         final Function2<? super T, ? super T, Unit> onChange,
                         final Function0<? extends Scheduler> dispatcher) {
        /**
         * A note about {@code} onChange} - it is not guarded by the snapshot state. It is not
         * invoked using a schedule, so hence, it is left to the client to set an appropriate
         * context when required.
         */
        this.onChange = (Function2<T, T, Unit>) onChange;
        this.dispatcher = (Function0<Scheduler>) dispatcher;
        value = initialValue;
        subscribers = new ArrayList<>();
    }

    /**
     * The observer is written under the state's lock but read by scheduled tasks without it, hence
     * volatile. A null observer marks a removed subscriber.
     */
    public static final class Subscriber<T> {
        private final Scheduler context;
        private volatile ValueListener<T> observer;

        public Subscriber(final ValueListener<T> observer, final Scheduler context) {
            this.observer = observer;
            this.context = context;
        }

        public final Scheduler getContext() {
            return context;
        }

        public final ValueListener<T> getObserver() {
            return observer;
        }

        public final void setObserver(final ValueListener<T> observer) {
            this.observer = observer;
        }
    }

    private final Function0<Scheduler> dispatcher;
    private final Function2<T, T, Unit> onChange;
    /**
     * @GuardedBy("this")
     */
    private T value;
    /**
     * @GuardedBy("this")
     */
    private boolean notifying;
    /**
     * @GuardedBy("this")
     */
    private final List<Subscriber<T>> subscribers;
}
