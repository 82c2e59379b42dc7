/*
 * Turns a refund outcome into a failure reason by testing its class against eleven outcome types
 * in a fixed order. The first match returns a new reason object.
 */
package app.refund2;

import kotlin.NoWhenBranchMatchedException;
import app.payment.choice.RefundOutcome;

public final class RefundFailureMapper {
    /**
     * Returns a fresh instance on every call; reasons carry no data beyond their name.
     */
    public static final RefundFailureReason toFailureReason(RefundOutcome outcome) {
        // The first instanceof that matches wins, so if one listed outcome class extends another,
        // the earlier check decides.
        if (outcome instanceof RefundOutcome.PendingOutcome) {
            return new RefundFailureReason.AlreadyRefundedReason();
        }
        if (outcome instanceof RefundOutcome.ProcessingOutcome) {
            return new RefundFailureReason.AmountTooHighReason();
        }
        if (outcome instanceof RefundOutcome.BackendErrorOutcome) {
            return new RefundFailureReason.FailedReason();
        }
        if (outcome instanceof RefundOutcome.SuccessOutcome) {
            return new RefundFailureReason.InsufficientFundsReason();
        }
        if (outcome instanceof RefundOutcome.NetworkErrorOutcome) {
            return new RefundFailureReason.NetworkErrorReason();
        }
        if (outcome instanceof RefundOutcome.ClientAbortOutcome) {
            return new RefundFailureReason.NotAuthenticatedReason();
        }
        if (outcome instanceof RefundOutcome.ClientErrorOutcome) {
            return new RefundFailureReason.NotAuthorizedReason();
        }
        if (outcome instanceof RefundOutcome.InvalidOutcome) {
            return new RefundFailureReason.NotFoundReason();
        }
        if (outcome instanceof RefundOutcome.TimeoutOutcome) {
            return new RefundFailureReason.PartialRefundNotSupportedReason();
        }
        if (outcome instanceof RefundOutcome.UnknownOutcome) {
            return new RefundFailureReason.RefundExpiredReason();
        }
        if (outcome instanceof RefundOutcome.BackendOutcome) {
            return new RefundFailureReason.TechnicalErrorReason();
        }
        // Any outcome outside these types ends here, and so does null, which fails every
        // instanceof.
        throw new NoWhenBranchMatchedException();
    }
}
