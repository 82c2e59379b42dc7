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
public interface SignatureState extends ReaderState {
    CardReaderInfo getReader();
    CardReader getCardReader();
    ReaderConfig getReaderConfig();
    PaymentTransaction getTransaction();
    ReaderCommand getPinDetails();
    PaymentSessionDetails getSessionDetails();
    SignatureRequest getSignatureRequest();

    /**
     * The signature is being collected.
     */
    interface ReaderEventDone extends SignatureState {
    }

    /**
     * The signature request was canceled.
     */
    interface ReaderEventAck extends SignatureState {
    }

    /**
     * The signature was collected.
     */
    interface ReaderEventSigned extends SignatureState {
        ProcessingTable getSignature();
        boolean isValid();
    }
}
