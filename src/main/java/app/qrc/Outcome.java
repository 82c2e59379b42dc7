/*
 * Represents the result states of a charge request as a closed hierarchy. Idle, Loading, Done and
 * Empty are stateless singletons that can be compared by identity. Text carries a message string
 * and is created anew for each value.
 */
package app.qrc;

public abstract class Outcome {

    private Outcome() {
    }

    // Singleton states.
    public static final class Idle extends Outcome {
        public static final Idle INSTANCE = new Idle();
        private Idle() { super(); }
    }

    public static final class Loading extends Outcome {
        public static final Loading INSTANCE = new Loading();
        private Loading() { super(); }
    }

    public static final class Done extends Outcome {
        public static final Done INSTANCE = new Done();
        private Done() { super(); }
    }

    public static final class Empty extends Outcome {
        public static final Empty INSTANCE = new Empty();
        private Empty() { super(); }
    }

    // Carries payload.
    public static final class Text extends Outcome {
        /**
         * Text does not override equals, so two instances with the same message compare unequal.
         */
        private final String message;
        public Text(String message) { this.message = message; }
        public String getMessage() { return message; }
    }
}
