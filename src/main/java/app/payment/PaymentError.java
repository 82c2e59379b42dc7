/*
 * Defines a closed set of payment failure variants, each carrying a user-facing title and message
 * that are fixed at construction. The Translator variants resolve two message keys through the
 * private key constructor. BackendError, CanceledByBackend, AboveMaximum and BelowMinimum can
 * instead take ready-made strings. Both base constructors are private, so only classes nested here
 * can extend it. Many variants share the same texts, so callers tell them apart by type or by
 * toString.
 */
package app.payment;

import app.cardreader.Translator;
import java.util.Currency;

public abstract class PaymentError {

    /**
     * Already-translated text, set once in the constructor and read through getTitle.
     */
    private final String title;
    /**
     * Already-translated text, set once in the constructor and read through getMessage.
     */
    private final String message;

    /**
     * Looks up both keys in the Device translation scope, once, at construction. It then hands the
     * two strings to the string constructor.
     */
    private PaymentError(int title, int message, Translator context) {
        this(context.getString(Translator.TranslationScope.Device, title), context.getString(Translator.TranslationScope.Device, message));
    }

    public final String getMessage() {
        return message;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Stores the strings as given, with no translation; the key constructor ends here too.
     */
    private PaymentError(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Carries a detail string beside the two texts. Its Translator constructor pairs
     * backendErrorTitle with paymentFailedMessage.
     */
    public static final class BackendError extends PaymentError {

        private final String detail;

        public BackendError(String title, String message, String detail) {
            super(title, message);
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

        /**
         * Returns only the variant name and leaves out the detail and both texts. Every variant in
         * this class overrides toString the same way.
         */
        public String toString() {
            return "BackendError";
        }

        public BackendError(Translator context, String detail) {
            super(MessageKeys.backendErrorTitle, MessageKeys.paymentFailedMessage, context);
            this.detail = detail;
        }
    }

    /**
     * Holds an amount and its currency from the caller. It has only a string constructor and no
     * Translator form.
     */
    public static final class AboveMaximum extends PaymentError {

        private final long amount;

        private final Currency currency;

        public AboveMaximum(String title, String message, long amount, Currency currency) {
            super(title, message);
            this.amount = amount;
            this.currency = currency;
        }

        public String toString() {
            return "AboveMaximum";
        }
    }

    /**
     * Same fields as AboveMaximum, but the amount and currency are exposed through final getters.
     */
    public static final class BelowMinimum extends PaymentError {

        private final long amount;

        private final Currency currency;

        public BelowMinimum(String title, String message, long amount, Currency currency) {
            super(title, message);
            this.amount = amount;
            this.currency = currency;
        }

        public final long getAmount() {
            return amount;
        }

        public final Currency getCurrency() {
            return currency;
        }

        public String toString() {
            return "BelowMinimum";
        }
    }

    /**
     * Has the same shape as BackendError's string form (texts plus a detail), but no Translator
     * constructor.
     */
    public static final class CanceledByBackend extends PaymentError {

        private final String detail;

        public CanceledByBackend(String title, String message, String detail) {
            super(title, message);
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

        public String toString() {
            return "CanceledByBackend";
        }
    }

    /**
     * Uses the generic title and message. CantFetchDescriptors, CurrencyNotSupported, the Empty
     * configuration, context and minimum-amount variants, InvalidArguments and several others use
     * the same pair, so the shown text alone cannot tell them apart.
     */
    public static final class AuthRequired extends PaymentError {
        public AuthRequired(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "AuthRequired";
        }
    }

    /**
     * Uses the readerCanceled key pair, shared only with GratuityCanceledByReader.
     */
    public static final class CanceledByReader extends PaymentError {
        public CanceledByReader(Translator context) {
            super(MessageKeys.readerCanceledTitle, MessageKeys.readerCanceledMessage, context);
        }

        public String toString() {
            return "CanceledByReader";
        }
    }

    /**
     * Uses the paymentFailed title and message. EmptyPayload, EmptyResponse, SignatureCanceled,
     * MalformedPayload and SignatureCanceledByReader use the same pair.
     */
    public static final class CanceledByUser extends PaymentError {
        public CanceledByUser(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.paymentFailedMessage, context);
        }

        public String toString() {
            return "CanceledByUser";
        }
    }

    /**
     * Generic texts; it is distinguished from its siblings only by type.
     */
    public static final class CantFetchDescriptors extends PaymentError {
        public CantFetchDescriptors(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "CantFetchDescriptors";
        }
    }

    public static final class CurrencyNotSupported extends PaymentError {
        public CurrencyNotSupported(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "CurrencyNotSupported";
        }
    }

    public static final class EmptyConfiguration extends PaymentError {
        public EmptyConfiguration(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "EmptyConfiguration";
        }
    }

    public static final class EmptyContext extends PaymentError {
        public EmptyContext(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "EmptyContext";
        }
    }

    public static final class EmptyMinimumAmount extends PaymentError {
        public EmptyMinimumAmount(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "EmptyMinimumAmount";
        }
    }

    /**
     * Same paymentFailed pair as CanceledByUser and EmptyResponse.
     */
    public static final class EmptyPayload extends PaymentError {
        public EmptyPayload(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.paymentFailedMessage, context);
        }

        public String toString() {
            return "EmptyPayload";
        }
    }

    public static final class EmptyResponse extends PaymentError {
        public EmptyResponse(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.paymentFailedMessage, context);
        }

        public String toString() {
            return "EmptyResponse";
        }
    }

    /**
     * Shows exactly what CanceledByReader shows.
     */
    public static final class GratuityCanceledByReader extends PaymentError {
        public GratuityCanceledByReader(Translator context) {
            super(MessageKeys.readerCanceledTitle, MessageKeys.readerCanceledMessage, context);
        }

        public String toString() {
            return "GratuityCanceledByReader";
        }
    }

    /**
     * Generic pair, unlike the other gratuity variants, which use the reader-canceled or timeout
     * texts.
     */
    public static final class GratuityError extends PaymentError {
        public GratuityError(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "GratuityError";
        }
    }

    /**
     * Uses the timeout key pair, shared only with InstallmentsTimeout.
     */
    public static final class GratuityTimeout extends PaymentError {
        public GratuityTimeout(Translator context) {
            super(MessageKeys.timeoutTitle, MessageKeys.timeoutMessage, context);
        }

        public String toString() {
            return "GratuityTimeout";
        }
    }

    /**
     * Its initializationFailed key pair is used by no other variant here.
     */
    public static final class InitializationFailed extends PaymentError {
        public InitializationFailed(Translator context) {
            super(MessageKeys.initializationFailedTitle, MessageKeys.initializationFailedMessage, context);
        }

        public String toString() {
            return "InitializationFailed";
        }
    }

    public static final class InvalidArguments extends PaymentError {
        public InvalidArguments(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "InvalidArguments";
        }
    }

    /**
     * Pairs the paymentFailed title with networkErrorMessage; no other variant here uses that
     * message.
     */
    public static final class NetworkError extends PaymentError {
        public NetworkError(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.networkErrorMessage, context);
        }

        public String toString() {
            return "NetworkError";
        }
    }

    public static final class NoCaptureGratuityCommand extends PaymentError {
        public NoCaptureGratuityCommand(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "NoCaptureGratuityCommand";
        }
    }

    public static final class NoInitTransactionCommand extends PaymentError {
        public NoInitTransactionCommand(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "NoInitTransactionCommand";
        }
    }

    /**
     * Its outdatedSoftware key pair is used by no other variant here.
     */
    public static final class OutdatedSoftware extends PaymentError {
        public OutdatedSoftware(Translator context) {
            super(MessageKeys.outdatedSoftwareTitle, MessageKeys.outdatedSoftwareMessage, context);
        }

        public String toString() {
            return "OutdatedSoftware";
        }
    }

    public static final class PaymentMethodNotSupported extends PaymentError {
        public PaymentMethodNotSupported(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "PaymentMethodNotSupported";
        }
    }

    public static final class ReaderDisconnected extends PaymentError {
        public ReaderDisconnected(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "ReaderDisconnected";
        }
    }

    /**
     * Its bankVerification key pair is used by no other variant here.
     */
    public static final class RequireBankVerification extends PaymentError {
        public RequireBankVerification(Translator context) {
            super(MessageKeys.bankVerificationTitle, MessageKeys.bankVerificationMessage, context);
        }

        public String toString() {
            return "RequireBankVerification";
        }
    }

    /**
     * Same timeout texts as GratuityTimeout.
     */
    public static final class InstallmentsTimeout extends PaymentError {
        public InstallmentsTimeout(Translator context) {
            super(MessageKeys.timeoutTitle, MessageKeys.timeoutMessage, context);
        }

        public String toString() {
            return "InstallmentsTimeout";
        }
    }

    public static final class SignatureCanceled extends PaymentError {
        public SignatureCanceled(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.paymentFailedMessage, context);
        }

        public String toString() {
            return "SignatureCanceled";
        }
    }

    /** The backend answered a protocol state the reader session does not know (ReaderSessionManager); same text as EmptyPayload. */
    public static final class MalformedPayload extends PaymentError {
        public MalformedPayload(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.paymentFailedMessage, context);
        }

        public String toString() {
            return "MalformedPayload";
        }
    }

    /** The reader itself cancelled the signature (SignatureReaderRegistry); same text as SignatureCanceled. */
    public static final class SignatureCanceledByReader extends PaymentError {
        public SignatureCanceledByReader(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.paymentFailedMessage, context);
        }

        public String toString() {
            return "SignatureCanceledByReader";
        }
    }

    /**
     * Mixes the paymentFailed title with the generic message. SignatureCanceled, by contrast, uses
     * paymentFailed for both.
     */
    public static final class SignatureTimeout extends PaymentError {
        public SignatureTimeout(Translator context) {
            super(MessageKeys.paymentFailedTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "SignatureTimeout";
        }
    }

    public static final class UnsupportedConversation extends PaymentError {
        public UnsupportedConversation(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "UnsupportedConversation";
        }
    }

    /** A payment of no amount (zero or less) was asked for. */
    public static final class InvalidAmount extends PaymentError {
        public InvalidAmount(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "InvalidAmount";
        }
    }

    /** The gratuity chosen could not be applied to the payment. */
    public static final class ProcessingFailure extends PaymentError {
        public ProcessingFailure(Translator context) {
            super(MessageKeys.genericErrorTitle, MessageKeys.genericErrorMessage, context);
        }

        public String toString() {
            return "ProcessingFailure";
        }
    }
}
