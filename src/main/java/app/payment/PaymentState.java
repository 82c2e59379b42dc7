/*
 * Declares the marker and accessor interfaces for the states a card-reader payment session
 * reports. PaymentState extends ReaderState.Completed and adds getTransaction. Every nested
 * interface that extends it, directly or through Progress, Started or GratuityAware, therefore
 * exposes the transaction alongside its own data, such as reader commands, session details, errors
 * or retry counts. Connected and Transacting extend ReaderState instead, so they carry no
 * transaction from here.
 */
package app.payment;

import app.cardreader.AccessibilityMode;
import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.AccessibilityConfig;
import app.cardreader.ReaderState;
import gratuity.Gratuity;
import java.util.List;
import payment.GratuityError;

public interface PaymentState extends ReaderState.Completed {

    /**
     * Authorized, Paid, Pending, Refunded and Approval pair a reader command with session details;
     * Authorized also holds a payment reference.
     */
    public interface Authorized extends PaymentState {
        ReaderCommand getCommand();

        PaymentSessionDetails getDetails();

        PaymentReference getToken();
    }

    public interface Checking extends PaymentState {
        boolean isValid();
    }

    public interface Commanding extends PaymentState {
        ReaderCommand getCommand();
    }

    public interface Configuring extends PaymentState {
        List<AccessibilityConfig> getReaders();

        AccessibilityMode getMode();
    }

    /**
     * Extends ReaderState, not PaymentState, so it exposes the reader and its info but no
     * transaction.
     */
    public interface Connected extends ReaderState {
        CardReaderInfo getInfo();

        CardReader getReader();
    }

    public interface Tipping extends PaymentState {
        /**
         * Nested in Tipping but extends PaymentState, not Tipping, so it does not carry the
         * gratuity, progress or enabled accessors.
         */
        public interface DeviceSelected extends PaymentState {
            DeviceInfo getDevice();
        }

        Gratuity getGratuity();

        int getProgress();

        boolean isEnabled();
    }

    public interface Done extends PaymentState {
    }

    public interface Finished extends PaymentState {
    }

    /**
     * Lists the choices offered; the picked one is stored on the transaction through
     * withInstallment.
     */
    public interface Installments extends PaymentState {
        List<InstallmentOption> getOptions();
    }

    /**
     * Every interface extending PaymentState, at any depth, inherits this accessor.
     */
    PaymentTransaction getTransaction();

    public interface Failed extends PaymentState {
        ReaderCommand getCommand();

        PaymentError getError();
    }

    public interface Paid extends PaymentState {
        ReaderCommand getPinDetails();

        PaymentSessionDetails getSessionDetails();
    }

    public interface Pending extends PaymentState {
        ReaderCommand getCommand();

        PaymentSessionDetails getDetails();

        boolean isCancellable();
    }

    public interface Polled extends PaymentState {
        ReaderCommand getCommand();

        boolean isReady();
    }

    public interface Progress extends PaymentState {
        int getStep();
    }

    public interface Refunded extends PaymentState {
        ReaderCommand getCommand();

        PaymentSessionDetails getDetails();
    }

    public interface Reset extends PaymentState {
    }

    /**
     * Adds nothing beyond Progress, so it exposes getStep and the transaction.
     */
    public interface Step extends Progress {
    }

    public interface Waiting extends PaymentState {
    }

    public interface Voided extends PaymentState {
        PaymentSessionDetails getDetails();
    }

    public interface Cancelled extends PaymentState {
    }

    public interface Approved extends PaymentState {
    }

    /**
     * The reader states that a transaction can start from or run through; not itself a payment
     * state, so it carries no transaction.
     */
    public interface Transacting extends ReaderState {
    }

    public interface Started extends PaymentState {
    }

    /** GratuityReaderRegistry's name for the started transaction (TerminalState's TransactionStartedState). */
    public interface Transaction extends Started {
    }

    public interface Initializing extends PaymentState {
    }

    public interface AccessibilitySelection extends PaymentState {
        /**
         * Holds the current mode and the selectable ones; PaymentRequest.withMode accepts only
         * HighContrast and Speech.
         */
        AccessibilityMode getAccessibilityMode();
        List<AccessibilityMode> getAccessibilityModes();
    }

    public interface GratuityAware extends PaymentState {
        /**
         * A gratuity state that also holds why the entered gratuity was refused.
         */
        public interface WithError extends GratuityAware {
            GratuityError getGratuityError();
        }
        /**
         * Returns the Gratuity type, despite the getter's name; the percentage is an int.
         */
        Gratuity getCurrency();
        int getPercentage();
        boolean isEnabled();
    }

    public interface FinalAmount extends PaymentState {
    }

    public interface DescriptorsHolder extends PaymentState {
    }

    /**
     * PinEntry and OnlinePin both count retries as an int, while PinRetry reports only whether the
     * PIN was bypassed.
     */
    public interface PinEntry extends PaymentState {
        int getRetryCount();
    }

    public interface OnlinePin extends PaymentState {
        int getRetryCount();
    }

    public interface PinRetry extends PaymentState {
        boolean isPinBypassed();
    }

    public interface Approval extends PaymentState {
        ReaderCommand getPinDetails();
        PaymentSessionDetails getSessionDetails();
        boolean isValid();
    }

    /**
     * Extends ReaderStates.ApplicationSelectCommand rather than PaymentState directly, pairing an
     * error with a reader command.
     */
    public interface Errored extends ReaderStates.ApplicationSelectCommand {
        PaymentError getError();
        ReaderCommand getPinDetails();
    }

    /**
     * Removal and Detached both expose session details; Removal also has a reader command.
     */
    public interface Removal extends PaymentState {
        ReaderCommand getPinDetails();
        PaymentSessionDetails getSessionDetails();
    }

    public interface CancellationNotice extends PaymentState {
    }

    /**
     * A transaction that has finished on the reader.
     */
    public interface Completed extends PaymentState {
    }

    public interface Detached extends PaymentState {
        PaymentSessionDetails getSessionDetails();
    }

    /**
     * A payment state that also asks the reader for a card prompt (see app.mirivo.ReaderStateEvent).
     */
    public interface Event extends PaymentState {
    }
}
