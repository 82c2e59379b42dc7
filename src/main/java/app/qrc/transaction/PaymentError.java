/*
 * Defines the closed set of reasons a payment can fail, since the private constructor lets only
 * the nested classes extend it. Reasons without data are singletons reached through INSTANCE.
 * AboveMaximum and BelowMinimum are created per failure, holding the limit that ErrorMapper copies
 * from the lookup failure. The label is returned by toString and never includes the limit.
 */
package app.qrc.transaction;

public abstract class PaymentError
{
    /**
     * Fixed text per variant; for example, an AboveMaximum with any limit prints as AboveMaximum.
     */
    private final String label;

    /**
     * Private so that no subclass can be declared outside this class, which keeps instanceof
     * chains over PaymentError exhaustive.
     */
    private PaymentError(final String label)
    {
        this.label = label;
    }

    public String toString()
    {
        return label;
    }

    public static final class CancelledByBuyer
            extends PaymentError
    {

        /**
         * Shared instance; equals is inherited from Object, so comparing by identity and comparing
         * by equals give the same answer for each singleton variant.
         */
        public final static CancelledByBuyer INSTANCE = new CancelledByBuyer();

        private CancelledByBuyer()
        {
            super("CancelledByBuyer");
        }
    }

    public static final class CancelledByMerchant
            extends PaymentError
    {

        public final static CancelledByMerchant INSTANCE = new CancelledByMerchant();

        private CancelledByMerchant()
        {
            super("CancelledByMerchant");
        }
    }

    public static final class Timeout
            extends PaymentError
    {

        public final static Timeout INSTANCE = new Timeout();

        private Timeout()
        {
            super("Timeout");
        }
    }

    /**
     * This is ErrorMapper's result for both technical and unexpected lookup failures.
     */
    public static final class TechnicalError
            extends PaymentError
    {

        public final static TechnicalError INSTANCE = new TechnicalError();

        private TechnicalError()
        {
            super("TechnicalError");
        }
    }

    public static final class NetworkError
            extends PaymentError
    {

        public final static NetworkError INSTANCE = new NetworkError();

        private NetworkError()
        {
            super("NetworkError");
        }
    }

    /**
     * Returned by ErrorMapper for unauthenticated, unauthorized and forbidden lookup failures
     * alike, so callers cannot tell these apart.
     */
    public static final class NotAuthenticated
            extends PaymentError
    {

        public final static NotAuthenticated INSTANCE = new NotAuthenticated();

        private NotAuthenticated()
        {
            super("NotAuthenticated");
        }
    }

    public static final class ActivationNotCompleted
            extends PaymentError
    {

        public final static ActivationNotCompleted INSTANCE = new ActivationNotCompleted();

        private ActivationNotCompleted()
        {
            super("ActivationNotCompleted");
        }
    }

    public static final class LocationFetchFailed
            extends PaymentError
    {

        public final static LocationFetchFailed INSTANCE = new LocationFetchFailed();

        private LocationFetchFailed()
        {
            super("LocationFetchFailed");
        }
    }

    public static final class ProductWithoutDescription
            extends PaymentError
    {

        public final static ProductWithoutDescription INSTANCE = new ProductWithoutDescription();

        private ProductWithoutDescription()
        {
            super("ProductWithoutDescription");
        }
    }

    public static final class BackendError
            extends PaymentError
    {

        public final static BackendError INSTANCE = new BackendError();

        private BackendError()
        {
            super("BackendError");
        }
    }

    public static final class SellerDataError
            extends PaymentError
    {

        public final static SellerDataError INSTANCE = new SellerDataError();

        private SellerDataError()
        {
            super("SellerDataError");
        }
    }

    public static final class FeatureNotEnabled
            extends PaymentError
    {

        public final static FeatureNotEnabled INSTANCE = new FeatureNotEnabled();

        private FeatureNotEnabled()
        {
            super("FeatureNotEnabled");
        }
    }

    public static final class AboveMaximum
            extends PaymentError
    {
        /**
         * Taken unchanged from the lookup failure's getLimit, with no conversion.
         */
        private final long limit;

        /**
         * Not a singleton, so two AboveMaximum errors with equal limits are still different
         * objects under equals.
         */
        public AboveMaximum(long limit)
        {
            super("AboveMaximum");
            this.limit = limit;
        }

        public final long getLimit()
        {
            return limit;
        }
    }

    public static final class BelowMinimum
            extends PaymentError
    {
        /**
         * Taken unchanged from LookupResult.Failure.BelowMinimum.getLimit by ErrorMapper.
         */
        private final long limit;

        public BelowMinimum(long limit)
        {
            super("BelowMinimum");
            this.limit = limit;
        }

        public final long getLimit()
        {
            return limit;
        }
    }
}
