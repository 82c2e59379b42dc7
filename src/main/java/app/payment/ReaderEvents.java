package app.payment;

/**
 * Groups reader event kinds; the nested interfaces only tag which kind of event it is.
 */
public interface ReaderEvents extends CardEvent {
    /** The card reader and configuration the pinpad driver declines a signature state with. */
    app.cardreader.CardReader getCardReader();

    reader.config.ReaderConfig getReaderConfig();

    public interface ReaderEventDone extends ReaderEvents {
    }

    public interface ReaderEventAck extends ReaderEvents {
    }

    public interface ReaderEventSigned extends ReaderEvents {
        ProcessingTable getSignature();

        boolean isCancelled();
    }
}
