package analytics;

import app.state2.MutableState;

/**
 * Pushes one uploader's stored event batches, one after the other, until none is left or pushing
 * keeps failing; it then ends (Failed is its end state, whichever way it ended).
 */
public interface Dispatcher {
    void start();

    void stop();

    MutableState<State> getState();

    abstract class State {
        private State() {
        }

        public static final class Start extends State {
            public static final Start INSTANCE = new Start();

            private Start() {
            }

            @Override
            public String toString() {
                return "Start";
            }
        }

        /** Pushing; attempt counts the failures of the current batch. */
        public static final class Done extends State {
            private final int attempt;

            public Done(int attempt) {
                this.attempt = attempt;
            }

            public int getAttempt() {
                return attempt;
            }

            @Override
            public String toString() {
                return "Pushing(" + attempt + ")";
            }
        }

        public static final class Failed extends State {
            public static final Failed INSTANCE = new Failed();

            private Failed() {
            }

            @Override
            public String toString() {
                return "Finished";
            }
        }
    }
}
