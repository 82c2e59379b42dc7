package app.payment;

import app.cardreader.CardReaderInfo;

/**
 * What a reader event of the signature step (ReaderEvents) carries for SignatureReaderRegistry: the
 * reader, the transaction, its backend channel and the backend's session details.
 */
public interface CardEvent {
    CardReaderInfo getReader();

    PaymentTransaction getTransaction();

    ReaderCommand getCommand();

    PaymentSessionDetails getSession();
}
