/*
 * Turns payment-related enum and sealed-class values into fixed strings and holds six preset
 * names. Each public name method except failureName delegates to a private mapping. Enums are
 * matched either by ordinal or by constant, and sealed types by an instanceof chain. A null enum
 * fails with NullPointerException, while a null in an instanceof chain falls through to the throw.
 */
package app.payment;

import payment.GratuityError;
import update.UpdateReaderError;

/**
 * Maps enum and sealed values to fixed strings. Any value without a branch throws kotlin.NoWhenBranchMatchedException, so new
 * constants need a case here.
 */
public final class GratuityNames {
    /**
     * getPresetNames hands out this same array object, so a caller that writes into it changes the
     * names seen by every later caller.
     */
    private static final String[] PRESET_NAMES = {"preset_1", "preset_2", "preset_3", "preset_4", "preset_5", "preset_6"};

    public static final String[] getPresetNames() {
        return PRESET_NAMES;
    }

    public static final String debitCreditName(ApplicationKey key) {
        return debitCreditNameImpl(key);
    }

    public static final String errorDescriptorName(UpdateReaderError info) {
        return errorDescriptorNameImpl(info);
    }

    public static final String cardTypeName(CardType cardType) {
        return cardTypeNameImpl(cardType);
    }

    public static final String limitName(GratuityError limit) {
        return limitNameImpl(limit);
    }

    private static final String debitCreditNameImpl(ApplicationKey key) {
        // The mapping follows declaration order, not constant names: ordinal 0 gives debit, 1
        // credit, 2 any. Reordering ApplicationKey constants silently changes the result instead
        // of throwing.
        switch (key.ordinal()) {
            case 0:
                return "debit";
            case 1:
                return "credit";
            case 2:
                return "any";
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    private static final String errorDescriptorNameImpl(UpdateReaderError info) {
        // Matches by constant rather than ordinal, so reordering UpdateReaderError keeps each name
        // correct; each returned string equals its constant name.
        switch (info) {
            case EmptyDescriptor:
                return "EmptyDescriptor";
            case EmptyResponse:
                return "EmptyResponse";
            case BackendError:
                return "BackendError";
            case EmptyContext:
                return "EmptyContext";
            case EmptyPayload:
                return "EmptyPayload";
            case EmptyCommands:
                return "EmptyCommands";
            case UnsupportedConversation:
                return "UnsupportedConversation";
            case NetworkError:
                return "NetworkError";
            case AuthRequired:
                return "AuthRequired";
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    private static final String cardTypeNameImpl(CardType cardType) {
        // Ordinal-based like debitCreditNameImpl: ordinal 0 gives CONTACTLESS_EMV, 1 EMV, 2
        // MAGSTRIPE, so CardType declaration order must stay fixed.
        switch (cardType.ordinal()) {
            case 0:
                return "CONTACTLESS_EMV";
            case 1:
                return "EMV";
            case 2:
                return "MAGSTRIPE";
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Only TooLow and TooHigh are named; any other GratuityError throws.
     */
    private static final String limitNameImpl(GratuityError limit) {
        if (limit instanceof GratuityError.TooLow) {
            return "TooLow";
        }
        if (limit instanceof GratuityError.TooHigh) {
            return "TooHigh";
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * The first matching instanceof wins, so if one PaymentError type extends another, the one
     * tested earlier decides the name. A null error matches nothing and reaches the throw.
     */
    public static final String failureName(PaymentError error) {
        if (error instanceof PaymentError.InvalidArguments) {
            return "InvalidArguments";
        }
        if (error instanceof PaymentError.ReaderDisconnected) {
            return "ReaderDisconnected";
        }
        if (error instanceof PaymentError.CantFetchDescriptors) {
            return "CantFetchDescriptors";
        }
        if (error instanceof PaymentError.NoCaptureGratuityCommand) {
            return "NoCaptureGratuityCommand";
        }
        if (error instanceof PaymentError.GratuityTimeout) {
            return "GratuityTimeout";
        }
        if (error instanceof PaymentError.GratuityCanceledByReader) {
            return "GratuityCanceledByReader";
        }
        if (error instanceof PaymentError.NoInitTransactionCommand) {
            return "NoInitTransactionCommand";
        }
        if (error instanceof PaymentError.InitializationFailed) {
            return "InitializationFailed";
        }
        if (error instanceof PaymentError.EmptyResponse) {
            return "EmptyResponse";
        }
        if (error instanceof PaymentError.BackendError) {
            return "BackendError";
        }
        if (error instanceof PaymentError.CanceledByBackend) {
            return "CanceledByBackend";
        }
        if (error instanceof PaymentError.EmptyContext) {
            return "EmptyContext";
        }
        if (error instanceof PaymentError.EmptyPayload) {
            return "EmptyPayload";
        }
        if (error instanceof PaymentError.UnsupportedConversation) {
            return "UnsupportedConversation";
        }
        if (error instanceof PaymentError.NetworkError) {
            return "NetworkError";
        }
        if (error instanceof PaymentError.CanceledByUser) {
            return "CanceledByUser";
        }
        if (error instanceof PaymentError.CanceledByReader) {
            return "CanceledByReader";
        }
        if (error instanceof PaymentError.SignatureTimeout) {
            return "SignatureTimeout";
        }
        if (error instanceof PaymentError.SignatureCanceled) {
            return "SignatureCanceled";
        }
        if (error instanceof PaymentError.AboveMaximum) {
            return "AboveMaximum";
        }
        if (error instanceof PaymentError.BelowMinimum) {
            return "BelowMinimum";
        }
        if (error instanceof PaymentError.RequireBankVerification) {
            return "RequireBankVerification";
        }
        if (error instanceof PaymentError.EmptyConfiguration) {
            return "EmptyConfiguration";
        }
        if (error instanceof PaymentError.EmptyMinimumAmount) {
            return "EmptyMinimumAmount";
        }
        if (error instanceof PaymentError.PaymentMethodNotSupported) {
            return "PaymentMethodNotSupported";
        }
        if (error instanceof PaymentError.CurrencyNotSupported) {
            return "CurrencyNotSupported";
        }
        if (error instanceof PaymentError.AuthRequired) {
            return "AuthRequired";
        }
        if (error instanceof PaymentError.GratuityError) {
            return "GratuityError";
        }
        if (error instanceof PaymentError.OutdatedSoftware) {
            return "OutdatedSoftware";
        }
        if (error instanceof PaymentError.InstallmentsTimeout) {
            return "InstalmentsTimeout";
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
