package app.state2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import threads.Scheduler;

/**
 * State that can be read through observers and changed only through update.
 */
public interface MutableState<T> extends ObservableState<T> {

    /**
     * In SnapshotState the result is compared by reference: returning the same object means no
     * change, no notification and a false result.
     */
    boolean update(Function1<? super T, ? extends T> mutator);

    /** Callers write MutableState.Companion.create(...). */
    Companion Companion = MutableState.Companion.INSTANCE;

    /**
     * Static factory methods.
     */
    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Variant of {@link #create(Object, Function2)} where a set {@code 2} bit in {@code mask}
         * replaces {@code onChange} with {@code null}.
         */
        public static MutableState create$default(Companion companion, Object initialValue, Function2 onChange, int mask, Object marker) {
            // Only the bit with value 2 matters: when set, onChange is dropped, so the instance
            // has no change callback. initialValue is always passed through.
            return companion.create(initialValue, (mask & 2) != 0 ? null : onChange);
        }

        /**
         * Create a new instance of MutableState.
         *
         * @param initialValue Initial value.
         * @param onChange     Optional on-change callback, a value of {@code null} signals no interest
         *                     in being notified.
         * @param <T>          Type of the hosted value
         * @return New instance of MutableState.
         */
        public final <T> MutableState<T> create(final T initialValue,
                                                final Function2<? super T, ? super T, Unit> onChange) {
            // Every instance made here resolves its default scheduler through DefaultValueFactory.
            return new SnapshotState<T>(initialValue, onChange, DefaultValueFactory.INSTANCE);
        }

        /**
         * Supplies the default scheduler used by {@link ObservableState#addObserver(ValueListener)}.
         */
        static private final class DefaultValueFactory extends Lambda<Scheduler> implements Function0<Scheduler> {
            static final DefaultValueFactory INSTANCE = new DefaultValueFactory();

            DefaultValueFactory() {
                super(0);
            }

            @Override
            public Scheduler invoke() {
                // Runs on every addObserver call, so the default scheduler is looked up at
                // subscription time, not when the state is created.
                return Scheduler.Companion.getDefault();
            }
        }
    }

    static final Companion COMPANION = Companion.INSTANCE;
}
