package app.payment;

import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityMode;
import app.cardreader.CardReader;
import app.cardreader.ReaderState;
import gratuity.Gratuity;
import java.util.List;
import reader.config.ReaderConfig;

/**
 * A reader state as the payment session machine reads it: an identified reader (device, details,
 * capabilities) working on a payment. The kinds are the steps of a card payment the reader reports.
 */
public interface PaymentReaderState extends ReaderState.Identified {
    PaymentTransaction getPayment();

    /**
     * A reader driver's state (app.state.TerminalState) carries ReaderState.Completed's members:
     * the reader's info, its snapshot and its configuration, which the session reads as device,
     * details and capabilities.
     */
    interface Reader extends ReaderState.Identified, ReaderState.Completed {
        // getDevice (= getReader) comes with the drivers' BaseState.

        default CardReader getDetails() {
            return getCardReader();
        }

        default ReaderConfig getCapabilities() {
            return getReaderConfig();
        }
    }

    /**
     * A driver state working on a payment is a PaymentState: its transaction is the session's
     * payment. The driver states that are one of the kinds below implement this too.
     */
    interface Driver extends PaymentReaderState, Reader, PaymentState {
        default PaymentTransaction getPayment() {
            return getTransaction();
        }
    }

    /** The reader is identified and idle, ready to start a payment (it holds no payment yet). */
    interface Ready extends ReaderState.Identified {
    }

    interface Failed extends PaymentReaderState {
        PaymentError getError();
    }

    /** A card was presented or taken away (see getDetails().getCardPresence()). */
    interface CardStatusChanged extends PaymentReaderState {
    }

    interface CardRequested extends PaymentReaderState {
    }

    interface ProcessingCard extends PaymentReaderState {
    }

    interface AuthorizingOnline extends PaymentReaderState {
    }

    interface PinRequested extends PaymentReaderState {
        /** The PIN digits entered so far (the card event reporter reads it as the digit count). */
        int getPinRequest();
    }

    interface PinIncorrect extends PaymentReaderState {
        /** Whether another try is allowed. */
        boolean getRetryInfo();
    }

    interface InstallmentsRequested extends PaymentReaderState {
        List<InstallmentOption> getOptions();
    }

    interface GratuityRequested extends PaymentReaderState {
        Gratuity getOptions();

        int getAmount();

        boolean getSettings();

        /** The reader asks to confirm the tip entered. */
        interface ConfirmationRequested extends GratuityRequested {
            DeviceInfo getPrompt();
        }
    }

    interface AccessibilityRequested extends PaymentReaderState {
        AccessibilityMode getMode();

        List<AccessibilityConfig> getSettings();
    }

    interface AccessibilityFinished extends PaymentReaderState {
    }

    interface SignatureRequested extends PaymentReaderState {
        SignatureRequest getRequest();

        Reference2 getSignatureOptions();
    }

    interface CardRemovalRequested extends PaymentReaderState {
        PaymentSessionDetails getResult();
    }

    interface ResultAvailable extends PaymentReaderState {
        PaymentSessionDetails getResult();
    }

    interface Finished extends PaymentReaderState {
        PaymentSessionDetails getResult();
    }
}
