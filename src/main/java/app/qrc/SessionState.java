/*
 * Lists six data-free states of a session, each a singleton reached via INSTANCE, with a private
 * base constructor so no other subclasses exist. PaymentApi.fetchOffer reports its result as one
 * of these states.
 */
package app.qrc;

public abstract class SessionState {

    private SessionState() {
    }

    // Singleton states.
    public static final class Idle extends SessionState {
        public static final Idle INSTANCE = new Idle();
        private Idle() { super(); }
    }

    public static final class Opening extends SessionState {
        public static final Opening INSTANCE = new Opening();
        private Opening() { super(); }
    }

    public static final class Busy extends SessionState {
        public static final Busy INSTANCE = new Busy();
        private Busy() { super(); }
    }

    /**
     * Inside SessionState the simple name Error means this nested class, not java.lang.Error, so
     * code here must fully qualify the latter.
     */
    public static final class Error extends SessionState {
        public static final Error INSTANCE = new Error();
        private Error() { super(); }
    }

    public static final class Ready extends SessionState {
        public static final Ready INSTANCE = new Ready();
        private Ready() { super(); }
    }

    public static final class Closed extends SessionState {
        public static final Closed INSTANCE = new Closed();
        private Closed() { super(); }
    }
}
