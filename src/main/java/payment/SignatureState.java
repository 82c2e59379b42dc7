package payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderCommand;
import app.payment.SignatureRequest;
import reader.config.ReaderConfig;

/**
 * The reader states of a signature request.
 */
public interface SignatureState extends ReaderState, app.payment.CardEvent {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    PaymentSessionDetails getSessionDetails();
    SignatureRequest getSignatureRequest();

    /** SignatureReaderRegistry's name (CardEvent) for the backend channel of the transaction. */
    @Override
    default ReaderCommand getCommand() {
        return getPinDetails();
    }

    /** SignatureReaderRegistry's name (CardEvent) for the backend's session details. */
    @Override
    default PaymentSessionDetails getSession() {
        return getSessionDetails();
    }

    /**
     * The signature is being collected.
     */
    interface ReaderEventDone extends SignatureState, app.payment.ReaderEvents.ReaderEventDone {
    }

    /**
     * The signature request was canceled.
     */
    interface ReaderEventAck extends SignatureState, app.payment.ReaderEvents.ReaderEventAck {
    }

    /**
     * The signature was collected.
     */
    interface ReaderEventSigned extends SignatureState, app.payment.ReaderEvents.ReaderEventSigned {
        ProcessingTable getSignature();
        boolean isValid();

        /** SignatureReaderRegistry's name: the flag the reducer sets when the reader drops the signature (TransportDisconnected). */
        @Override
        default boolean isCancelled() {
            return isValid();
        }
    }
}
