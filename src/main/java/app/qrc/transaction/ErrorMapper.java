package app.qrc.transaction;

import api.ApiResponse;
import kotlin.NoWhenBranchMatchedException;

public final class ErrorMapper
{
    /**
     * Maps an API failure to a PaymentError. Limit failures keep their limit. Unauthenticated,
     * Unauthorized and Forbidden all become NotAuthenticated, and Technical and Unexpected become
     * TechnicalError.
     */
    public static final PaymentError toScanError(ApiResponse.Failure error)
    {
        if (error instanceof ApiResponse.Failure.AboveMaximum)
        {
            return new PaymentError.AboveMaximum(((ApiResponse.Failure.AboveMaximum) error).getLimit());
        } else if (error instanceof ApiResponse.Failure.BelowMinimum)
        {

            return new PaymentError.BelowMinimum(((ApiResponse.Failure.BelowMinimum) error).getLimit());
        } else if (error instanceof ApiResponse.Failure.Unauthenticated //
                || error instanceof ApiResponse.Failure.Unauthorized)
        {
            return PaymentError.NotAuthenticated.INSTANCE;
        } else if (error instanceof ApiResponse.Failure.Technical //
                || error instanceof ApiResponse.Failure.Unexpected)
        {

            return PaymentError.TechnicalError.INSTANCE;
        } else if (error instanceof ApiResponse.Failure.Forbidden)
        {
            return PaymentError.NotAuthenticated.INSTANCE;
        } else if (error instanceof ApiResponse.Failure.Unsupported)
        {
            // Unsupported is not expected to reach this mapping and throws AssertionError.
            throw new AssertionError();
        } else
        {
            // Any other Failure subtype throws NoWhenBranchMatchedException.
            throw new NoWhenBranchMatchedException();
        }
    }
}
