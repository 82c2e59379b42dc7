/*
 * Reader-side accessibility states: idle, and started or stopped with a contrast scheme. The
 * static of method converts a general AccessibilityState into these types. Equality of started and
 * stopped states compares schemes by reference, and their hash codes follow the same rule.
 */
package app.payment;

import app.cardreader.ContrastScheme;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ReaderState extends AccessibilityState {
    private ReaderState() {
    }

    public ReaderState(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    /**
     * A transaction's accessibility set-up under the reader states' names: AccessibilityState's
     * Idle, Started and Stopped are the same three, with the scheme as the command; null stays null.
     */
    public static ReaderState of(AccessibilityState state) {
        // A value that is already a ReaderState is returned as it is, so applying of to its own
        // result returns the same object.
        if (state == null || state instanceof ReaderState) {
            return (ReaderState) state;
        }
        if (state instanceof AccessibilityState.StartedState) {
            return new StartedState(((AccessibilityState.StartedState) state).getScheme());
        }
        if (state instanceof AccessibilityState.StoppedState) {
            return new StoppedState(((AccessibilityState.StoppedState) state).getScheme());
        }
        // Any state that is neither started nor stopped, including unknown subclasses, becomes the
        // idle singleton.
        return IdleState.INSTANCE;
    }

    public static final class IdleState extends ReaderState {
        public static final IdleState INSTANCE = new IdleState();

        private IdleState() {
            super(null);
        }

        @Override
        public boolean equals(Object obj) {
            // Only the singleton instance is equal to it.
            return obj == this;
        }
    }

    public static final class StartedState extends ReaderState {
        private final ContrastScheme command;

        public StartedState(ContrastScheme command) {
            super(null);
            this.command = command;
        }

        public final ContrastScheme getCommand() {
            return this.command;
        }

        @Override
        public boolean equals(Object obj) {
            // Two started states are equal only when they hold the very same scheme object, not
            // merely an equal one. The identity hash below keeps hashCode consistent with that.
            return (obj instanceof StartedState) && ((StartedState) obj).command == this.command;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this.command);
        }
    }

    public static final class StoppedState extends ReaderState {
        private final ContrastScheme command;

        public StoppedState(ContrastScheme command) {
            super(null);
            this.command = command;
        }

        public final ContrastScheme getCommand() {
            return this.command;
        }

        @Override
        public boolean equals(Object obj) {
            // Same reference rule as StartedState. A started state and a stopped state with the
            // same scheme are never equal, because the class check fails.
            return (obj instanceof StoppedState) && ((StoppedState) obj).command == this.command;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this.command);
        }
    }
}
