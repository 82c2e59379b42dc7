package app.payment;

import app.cardreader.ContrastScheme;

/**
 * The accessibility set-up a transaction carries: none yet (IdleState), or a contrast scheme with
 * high contrast started or speech (StoppedState).
 */
public abstract class AccessibilityState {

    AccessibilityState() {
    }

    public static final class IdleState extends AccessibilityState {
        public static final IdleState INSTANCE = new IdleState();

        private IdleState() {
        }

        @Override
        public String toString() {
            return "IdleState";
        }
    }

    public static final class StartedState extends AccessibilityState {
        private final ContrastScheme scheme;

        public StartedState(ContrastScheme scheme) {
            this.scheme = scheme;
        }

        public final ContrastScheme getScheme() {
            return this.scheme;
        }
    }

    public static final class StoppedState extends AccessibilityState {
        private final ContrastScheme scheme;

        public StoppedState(ContrastScheme scheme) {
            this.scheme = scheme;
        }

        public final ContrastScheme getScheme() {
            return this.scheme;
        }
    }
}
