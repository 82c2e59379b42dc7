/*
 * Models why a refund failed as a fixed family of Parcelable reason classes, each carrying only a
 * constant name that the base class holds and prints in toString. None has other state, so
 * parcelling writes one placeholder int, and reading consumes it and rebuilds the reason from its
 * class alone. A reason therefore crosses between Android components by its type, not its
 * identity.
 */
package app.refund2;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reasons are told apart by subclass. equals is not overridden, so an unparcelled copy does not
 * equal the object that was written.
 */
public abstract class RefundFailureReason implements Parcelable {
    /**
     * Fixed per subclass and never parcelled; the subclass constructor restores it.
     */
    private final String reason;

    private RefundFailureReason(String reason) {
        this.reason = reason;
    }

    /**
     * The marker is unused; every subclass passes null and supplies only its name.
     */
    public RefundFailureReason(String reason, DefaultConstructorMarker marker) {
        this(reason);
    }

    /**
     * Appends the name after a fixed tag and '#', so NotFoundReason prints the tag followed by
     * #NotFound.
     */
    @Override
    public String toString() {
        return Intrinsics.stringPlus("PayPalQrcRefundFailureReason#", this.reason);
    }

    /**
     * Reason named AlreadyRefunded, which RefundFailureMapper returns for a PendingOutcome.
     */
    public static final class AlreadyRefundedReason extends RefundFailureReason {
        public static final Creator<AlreadyRefundedReason> CREATOR = new AlreadyRefundedCreator();

        public static final class AlreadyRefundedCreator implements Creator<AlreadyRefundedReason> {
            @Override
            public final AlreadyRefundedReason createFromParcel(Parcel parcel) {
                // Consumes the placeholder int written by writeToParcel so that data after it in
                // the parcel stays aligned; its value is not checked.
                parcel.readInt();
                return new AlreadyRefundedReason();
            }

            @Override
            public final AlreadyRefundedReason[] newArray(int size) {
                // Returns an array of nulls of the requested size, as the Creator contract
                // expects.
                return new AlreadyRefundedReason[size];
            }
        }

        public AlreadyRefundedReason() {
            super("AlreadyRefunded", null);
        }

        @Override
        public int describeContents() {
            // Zero because the reason holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes one placeholder int, matched by the single readInt in the creator; changing
            // either side alone misreads the rest of the parcel.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named AmountTooHigh, which RefundFailureMapper returns for a ProcessingOutcome.
     */
    public static final class AmountTooHighReason extends RefundFailureReason {
        public static final Creator<AmountTooHighReason> CREATOR = new AmountTooHighCreator();

        public static final class AmountTooHighCreator implements Creator<AmountTooHighReason> {
            @Override
            public final AmountTooHighReason createFromParcel(Parcel parcel) {
                // Reads and discards the one int its writeToParcel wrote, then rebuilds the object
                // from the class alone.
                parcel.readInt();
                return new AmountTooHighReason();
            }

            @Override
            public final AmountTooHighReason[] newArray(int size) {
                return new AmountTooHighReason[size];
            }
        }

        public AmountTooHighReason() {
            super("AmountTooHigh", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The written value carries no information; only its presence keeps reads and writes
            // in step.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named Failed, which RefundFailureMapper returns for a BackendErrorOutcome.
     */
    public static final class FailedReason extends RefundFailureReason {
        public static final Creator<FailedReason> CREATOR = new FailedCreator();

        public static final class FailedCreator implements Creator<FailedReason> {
            @Override
            public final FailedReason createFromParcel(Parcel parcel) {
                // Skips the placeholder int so that later reads from the same parcel start at the
                // right place.
                parcel.readInt();
                return new FailedReason();
            }

            @Override
            public final FailedReason[] newArray(int size) {
                return new FailedReason[size];
            }
        }

        public FailedReason() {
            super("Failed", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Exactly one int, the counterpart of the creator's single readInt.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named InsufficientFunds, which RefundFailureMapper returns for a SuccessOutcome.
     */
    public static final class InsufficientFundsReason extends RefundFailureReason {
        public static final Creator<InsufficientFundsReason> CREATOR = new InsufficientFundsCreator();

        public static final class InsufficientFundsCreator implements Creator<InsufficientFundsReason> {
            @Override
            public final InsufficientFundsReason createFromParcel(Parcel parcel) {
                // The int is only consumed; any value yields the same reason.
                parcel.readInt();
                return new InsufficientFundsReason();
            }

            @Override
            public final InsufficientFundsReason[] newArray(int size) {
                return new InsufficientFundsReason[size];
            }
        }

        public InsufficientFundsReason() {
            super("InsufficientFunds", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The placeholder keeps this write symmetric with the one readInt in
            // InsufficientFundsCreator.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named NetworkError, which RefundFailureMapper returns for a NetworkErrorOutcome.
     */
    public static final class NetworkErrorReason extends RefundFailureReason {
        public static final Creator<NetworkErrorReason> CREATOR = new NetworkErrorCreator();

        public static final class NetworkErrorCreator implements Creator<NetworkErrorReason> {
            @Override
            public final NetworkErrorReason createFromParcel(Parcel parcel) {
                // Consumes the placeholder int without inspecting it and returns a new reason.
                parcel.readInt();
                return new NetworkErrorReason();
            }

            @Override
            public final NetworkErrorReason[] newArray(int size) {
                return new NetworkErrorReason[size];
            }
        }

        public NetworkErrorReason() {
            super("NetworkError", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes the placeholder that NetworkErrorCreator reads back and ignores.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named NotAuthenticated, which RefundFailureMapper returns for a ClientAbortOutcome.
     */
    public static final class NotAuthenticatedReason extends RefundFailureReason {
        public static final Creator<NotAuthenticatedReason> CREATOR = new NotAuthenticatedCreator();

        public static final class NotAuthenticatedCreator implements Creator<NotAuthenticatedReason> {
            @Override
            public final NotAuthenticatedReason createFromParcel(Parcel parcel) {
                // One readInt per object keeps reading aligned with writeToParcel.
                parcel.readInt();
                return new NotAuthenticatedReason();
            }

            @Override
            public final NotAuthenticatedReason[] newArray(int size) {
                return new NotAuthenticatedReason[size];
            }
        }

        public NotAuthenticatedReason() {
            super("NotAuthenticated", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // A single int whose value is never inspected on the way back.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named NotAuthorized, which RefundFailureMapper returns for a ClientErrorOutcome.
     */
    public static final class NotAuthorizedReason extends RefundFailureReason {
        public static final Creator<NotAuthorizedReason> CREATOR = new NotAuthorizedCreator();

        public static final class NotAuthorizedCreator implements Creator<NotAuthorizedReason> {
            @Override
            public final NotAuthorizedReason createFromParcel(Parcel parcel) {
                // Drops the placeholder int; the name comes from the constructor, not the parcel.
                parcel.readInt();
                return new NotAuthorizedReason();
            }

            @Override
            public final NotAuthorizedReason[] newArray(int size) {
                return new NotAuthorizedReason[size];
            }
        }

        public NotAuthorizedReason() {
            super("NotAuthorized", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes the placeholder that NotAuthorizedCreator consumes.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named NotFound, which RefundFailureMapper returns for an InvalidOutcome.
     */
    public static final class NotFoundReason extends RefundFailureReason {
        public static final Creator<NotFoundReason> CREATOR = new NotFoundCreator();

        public static final class NotFoundCreator implements Creator<NotFoundReason> {
            @Override
            public final NotFoundReason createFromParcel(Parcel parcel) {
                // Consumes the one int written for this reason and ignores its value.
                parcel.readInt();
                return new NotFoundReason();
            }

            @Override
            public final NotFoundReason[] newArray(int size) {
                return new NotFoundReason[size];
            }
        }

        public NotFoundReason() {
            super("NotFound", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Only the count of ints written matters here, not the value.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named PartialRefundNotSupported, which RefundFailureMapper returns for a
     * TimeoutOutcome.
     */
    public static final class PartialRefundNotSupportedReason extends RefundFailureReason {
        public static final Creator<PartialRefundNotSupportedReason> CREATOR = new PartialRefundNotSupportedCreator();

        public static final class PartialRefundNotSupportedCreator implements Creator<PartialRefundNotSupportedReason> {
            @Override
            public final PartialRefundNotSupportedReason createFromParcel(Parcel parcel) {
                // Skips the single placeholder int and rebuilds the reason without parcel data.
                parcel.readInt();
                return new PartialRefundNotSupportedReason();
            }

            @Override
            public final PartialRefundNotSupportedReason[] newArray(int size) {
                return new PartialRefundNotSupportedReason[size];
            }
        }

        public PartialRefundNotSupportedReason() {
            super("PartialRefundNotSupported", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Pairs with the one readInt in PartialRefundNotSupportedCreator.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named RefundExpired, which RefundFailureMapper returns for an UnknownOutcome.
     */
    public static final class RefundExpiredReason extends RefundFailureReason {
        public static final Creator<RefundExpiredReason> CREATOR = new RefundExpiredCreator();

        public static final class RefundExpiredCreator implements Creator<RefundExpiredReason> {
            @Override
            public final RefundExpiredReason createFromParcel(Parcel parcel) {
                // Reads past the placeholder int; its value does not affect the result.
                parcel.readInt();
                return new RefundExpiredReason();
            }

            @Override
            public final RefundExpiredReason[] newArray(int size) {
                return new RefundExpiredReason[size];
            }
        }

        public RefundExpiredReason() {
            super("RefundExpired", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes the placeholder int that RefundExpiredCreator skips.
            parcel.writeInt(1);
        }
    }

    /**
     * Reason named TechnicalError, which RefundFailureMapper returns for a BackendOutcome.
     */
    public static final class TechnicalErrorReason extends RefundFailureReason {
        public static final Creator<TechnicalErrorReason> CREATOR = new TechnicalErrorCreator();

        public static final class TechnicalErrorCreator implements Creator<TechnicalErrorReason> {
            @Override
            public final TechnicalErrorReason createFromParcel(Parcel parcel) {
                // Consumes the placeholder int so that reads after this reason stay in step.
                parcel.readInt();
                return new TechnicalErrorReason();
            }

            @Override
            public final TechnicalErrorReason[] newArray(int size) {
                return new TechnicalErrorReason[size];
            }
        }

        public TechnicalErrorReason() {
            super("TechnicalError", null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes one int, matching the single readInt in TechnicalErrorCreator.
            parcel.writeInt(1);
        }
    }
}
