package app.refund2;

import kotlin.NoWhenBranchMatchedException;
import app.payment.choice.RefundOutcome;

public final class RefundFailureMapper {
    /**
     * Turns a refund outcome into a failure reason, creating a new instance per call. The first
     * matching instanceof wins, so branch order only matters if outcome types extend one another.
     */
    public static final RefundFailureReason toFailureReason(RefundOutcome outcome) {
        if (outcome instanceof RefundOutcome.PendingOutcome) {
            return new RefundFailureReason.AlreadyRefundedReason();
        }
        if (outcome instanceof RefundOutcome.ProcessingOutcome) {
            return new RefundFailureReason.AmountTooHighReason();
        }
        if (outcome instanceof RefundOutcome.FailureOutcome) {
            return new RefundFailureReason.FailedReason();
        }
        if (outcome instanceof RefundOutcome.SuccessOutcome) {
            return new RefundFailureReason.InsufficientFundsReason();
        }
        if (outcome instanceof RefundOutcome.NetworkErrorOutcome) {
            return new RefundFailureReason.NetworkErrorReason();
        }
        if (outcome instanceof RefundOutcome.AuthenticationErrorOutcome) {
            return new RefundFailureReason.NotAuthenticatedReason();
        }
        if (outcome instanceof RefundOutcome.AuthorizationErrorOutcome) {
            return new RefundFailureReason.NotAuthorizedReason();
        }
        if (outcome instanceof RefundOutcome.NotFoundOutcome) {
            return new RefundFailureReason.NotFoundReason();
        }
        if (outcome instanceof RefundOutcome.PartialOutcome) {
            return new RefundFailureReason.PartialRefundNotSupportedReason();
        }
        if (outcome instanceof RefundOutcome.TimeoutOutcome) {
            return new RefundFailureReason.RefundExpiredReason();
        }
        if (outcome instanceof RefundOutcome.InvalidStateOutcome) {
            return new RefundFailureReason.TechnicalErrorReason();
        }
        // Reached for null and for any outcome type not listed above. A new outcome subtype needs
        // its own branch here.
        throw new NoWhenBranchMatchedException();
    }
}
