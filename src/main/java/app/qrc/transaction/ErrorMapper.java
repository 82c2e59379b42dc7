/*
 * Translates a failed payment lookup into a PaymentError. Amount-range failures keep their limit;
 * unauthenticated, unauthorized and forbidden failures all become NotAuthenticated, and technical
 * or unexpected failures become TechnicalError.
 */
package app.qrc.transaction;

import payments.PaymentRepository.LookupResult;
import kotlin.NoWhenBranchMatchedException;

public final class ErrorMapper
{
    public static final PaymentError toScanError(LookupResult.Failure error)
    {
        if (error instanceof LookupResult.Failure.AboveMaximum)
        {
            return new PaymentError.AboveMaximum(((LookupResult.Failure.AboveMaximum) error).getLimit());
        } else if (error instanceof LookupResult.Failure.BelowMinimum)
        {

            return new PaymentError.BelowMinimum(((LookupResult.Failure.BelowMinimum) error).getLimit());
        } else if (error instanceof LookupResult.Failure.Unauthenticated //
                || error instanceof LookupResult.Failure.Unauthorized)
        {
            return PaymentError.NotAuthenticated.INSTANCE;
        } else if (error instanceof LookupResult.Failure.Technical //
                || error instanceof LookupResult.Failure.Unexpected)
        {

            return PaymentError.TechnicalError.INSTANCE;
        } else if (error instanceof LookupResult.Failure.Forbidden)
        {
            return PaymentError.NotAuthenticated.INSTANCE;
        } else if (error instanceof LookupResult.Failure.Unsupported)
        {
            // An Unsupported failure is treated as impossible here and stops with an
            // AssertionError instead of producing a PaymentError.
            throw new AssertionError();
        } else
        {
            // Reached by a null error or by any other Failure subtype.
            throw new NoWhenBranchMatchedException();
        }
    }
}
