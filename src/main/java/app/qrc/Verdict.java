/*
 * Gives the four possible outcomes of a profile check, Idle, Pending, Approved and Declined, as
 * singletons without data. fetchProfile in PaymentApi reports one of them, and callers can compare
 * them by identity.
 */
package app.qrc;

public abstract class Verdict {

    private Verdict() {
    }

    // Singleton states.
    public static final class Idle extends Verdict {
        public static final Idle INSTANCE = new Idle();
        private Idle() { super(); }
    }

    public static final class Pending extends Verdict {
        public static final Pending INSTANCE = new Pending();
        private Pending() { super(); }
    }

    public static final class Approved extends Verdict {
        public static final Approved INSTANCE = new Approved();
        private Approved() { super(); }
    }

    public static final class Declined extends Verdict {
        public static final Declined INSTANCE = new Declined();
        private Declined() { super(); }
    }
}
