package app.ui;

import app.payment.PaymentError;

import kotlin.NoWhenBranchMatchedException;

/**
 * Decides what the screen reports for a PaymentError. Cancellations and timeouts give Ignored,
 * with no result. Everything else gives an ErrorOutcome wrapping a PaymentResult.
 */
public final class OutcomeMapper {
    /**
     * Subtypes are tested in order with instanceof. Null matches no branch and throws, as does any
     * subtype not listed. A new PaymentError subtype needs a branch here.
     */
    public static final Outcome toOutcome(PaymentError paymentError) {
        Outcome outcome;
        PaymentResult paymentResult;
        if (paymentError instanceof PaymentError.InvalidArguments) {
            paymentResult = new PaymentResult.Dismissed();
        } else if (paymentError instanceof PaymentError.ReaderDisconnected) {
            // TechnicalError labels are plain string literals, not taken from the class. Renaming
            // a PaymentError subtype does not change what is reported.
            paymentResult = new PaymentResult.TechnicalError("ReaderDisconnected");
        } else if (paymentError instanceof PaymentError.CantFetchDescriptors) {
            paymentResult = new PaymentResult.TechnicalError("CantFetchDescriptors");
        } else if (paymentError instanceof PaymentError.NoInitTransactionCommand) {
            paymentResult = new PaymentResult.TechnicalError("NoInitTransactionCommand");
        } else if (paymentError instanceof PaymentError.NoCaptureGratuityCommand) {
            paymentResult = new PaymentResult.TechnicalError("NoInitTransactionCommand");
        } else if (paymentError instanceof PaymentError.GratuityError) {
            paymentResult = new PaymentResult.TechnicalError("GratuityError");
        } else if (paymentError instanceof PaymentError.InitializationFailed) {
            paymentResult = new PaymentResult.TechnicalError("InitializationFailed");
        } else if (paymentError instanceof PaymentError.EmptyResponse) {
            paymentResult = new PaymentResult.TechnicalError("EmptyResponse");
        } else if (paymentError instanceof PaymentError.BackendError) {
            paymentResult = new PaymentResult.TechnicalError("BackendError");
        } else if (paymentError instanceof PaymentError.CanceledByBackend) {
            // A cancel from the backend is handled like a user or reader cancel: no result is
            // reported.
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.EmptyContext) {
            paymentResult = new PaymentResult.TechnicalError("EmptyContext");
        } else if (paymentError instanceof PaymentError.EmptyPayload) {
            paymentResult = new PaymentResult.TechnicalError("EmptyPayload");
        } else if (paymentError instanceof PaymentError.UnsupportedConversation) {
            paymentResult = new PaymentResult.TechnicalError("UnsupportedConversation");
        } else if (paymentError instanceof PaymentError.NetworkError) {
            // A network error is reported as Pending, not as a technical error, because the
            // outcome is still unknown.
            paymentResult = new PaymentResult.Pending();
        } else if (paymentError instanceof PaymentError.AboveMaximum) {
            paymentResult = new PaymentResult.Approved();
        } else if (paymentError instanceof PaymentError.BelowMinimum) {
            paymentResult = new PaymentResult.Declined();
        } else if (paymentError instanceof PaymentError.RequireBankVerification) {
            paymentResult = new PaymentResult.TechnicalError("RequireBankVerification");
        } else if (paymentError instanceof PaymentError.EmptyConfiguration) {
            paymentResult = new PaymentResult.TechnicalError("EmptyConfiguration");
        } else if (paymentError instanceof PaymentError.EmptyMinimumAmount) {
            paymentResult = new PaymentResult.TechnicalError("EmptyMinimumAmount");
        } else if (paymentError instanceof PaymentError.PaymentMethodNotSupported) {
            paymentResult = new PaymentResult.TechnicalError("PaymentMethodNotSupported");
        } else if (paymentError instanceof PaymentError.CurrencyNotSupported) {
            paymentResult = new PaymentResult.TechnicalError("CurrencyNotSupported");
        } else if (paymentError instanceof PaymentError.AuthRequired) {
            // An auth requirement ends as Cancelled rather than as a TechnicalError.
            paymentResult = new PaymentResult.Cancelled();
        } else if (paymentError instanceof PaymentError.OutdatedSoftware) {
            paymentResult = new PaymentResult.TechnicalError("OutdatedSoftware");
        } else if (paymentError instanceof PaymentError.GratuityTimeout) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.GratuityCanceledByReader) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.CanceledByUser) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.CanceledByReader) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.SignatureTimeout) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.SignatureCanceled) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else if (paymentError instanceof PaymentError.InstallmentsTimeout) {
            outcome = new Outcome.Ignored();
            return outcome;
        } else {
            // Reached only for a null or unlisted PaymentError.
            throw new NoWhenBranchMatchedException();
        }
        // Reached only from branches that set paymentResult. Every Ignored branch returns earlier.
        return new Outcome.ErrorOutcome(paymentResult);
    }
}
