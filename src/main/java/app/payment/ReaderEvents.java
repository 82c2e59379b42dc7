package app.payment;

/**
 * Groups reader event kinds; the nested interfaces only tag which kind of event it is.
 */
public interface ReaderEvents extends CardEvent {

    public interface ReaderEventDone extends ReaderEvents {
    }

    public interface ReaderEventAck extends ReaderEvents {
    }

    public interface ReaderEventSigned extends ReaderEvents {
        ProcessingTable getSignature();

        boolean isCancelled();
    }
}
