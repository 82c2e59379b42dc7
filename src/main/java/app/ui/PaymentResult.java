/*
 * Defines the set of outcomes a payment can end with, each one Parcelable so it can be carried in
 * a Bundle or Intent. Five outcomes carry no data: they write nothing to the parcel, and their
 * creators build a fresh instance without reading anything, so a round trip keeps only the type.
 * TechnicalError carries a detail string, written and read back as a single parcel string. Each
 * subclass exposes its creator in the static CREATOR field that Android looks up when
 * unparcelling.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PaymentResult implements Parcelable {
    /**
     * The no-argument constructor is private. Subclasses reach it through the public marker
     * constructor and pass null, since the marker is never read.
     */
    private PaymentResult() {
    }

    public PaymentResult(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class Approved extends PaymentResult {
        /**
         * Parcelable requires a public static field named exactly CREATOR; Android finds it by
         * reflection when it rebuilds an Approved from a parcel.
         */
        public static final ApprovedCreator CREATOR = new ApprovedCreator(null);

        public Approved() {
            super(null);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported; every outcome in
            // this file returns 0 here.
            return 0;
        }

        /**
         * Writes nothing, because the type is the whole state. The creator reads nothing back, so
         * writer and reader stay in step; adding a field means changing both.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public static final class ApprovedCreator implements Parcelable.Creator<Approved> {
            private ApprovedCreator() {
            }

            public ApprovedCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override
            public Approved createFromParcel(Parcel in) {
                // Each call returns a new object, and equals is not overridden. Two unparcelled
                // Approved results are therefore different references, so test outcomes with
                // instanceof rather than ==.
                return new Approved();
            }

            @Override
            public Approved[] newArray(int size) {
                // Returns an array of nulls of the requested length, which Parcelable.Creator
                // needs for reading typed arrays.
                return new Approved[size];
            }
        }
    }

    /**
     * Like Approved, carries no data, and a parcel round trip keeps only its type.
     */
    public static final class Pending extends PaymentResult {
        public static final PendingCreator CREATOR = new PendingCreator(null);

        public Pending() {
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public static final class PendingCreator implements Parcelable.Creator<Pending> {
            private PendingCreator() {
            }

            public PendingCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override
            public Pending createFromParcel(Parcel in) {
                return new Pending();
            }

            @Override
            public Pending[] newArray(int size) {
                return new Pending[size];
            }
        }
    }

    /**
     * Another data-free outcome: an empty parcel on write, a fresh instance on read.
     */
    public static final class Declined extends PaymentResult {
        public static final DeclinedCreator CREATOR = new DeclinedCreator(null);

        public Declined() {
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public static final class DeclinedCreator implements Parcelable.Creator<Declined> {
            private DeclinedCreator() {
            }

            public DeclinedCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override
            public Declined createFromParcel(Parcel in) {
                return new Declined();
            }

            @Override
            public Declined[] newArray(int size) {
                return new Declined[size];
            }
        }
    }

    /**
     * Data-free like the others; a parcel round trip keeps only its type.
     */
    public static final class Cancelled extends PaymentResult {
        public static final CancelledCreator CREATOR = new CancelledCreator(null);

        public Cancelled() {
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public static final class CancelledCreator implements Parcelable.Creator<Cancelled> {
            private CancelledCreator() {
            }

            public CancelledCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override
            public Cancelled createFromParcel(Parcel in) {
                return new Cancelled();
            }

            @Override
            public Cancelled[] newArray(int size) {
                return new Cancelled[size];
            }
        }
    }

    /**
     * Data-free as well; no field is written or read.
     */
    public static final class Dismissed extends PaymentResult {
        public static final DismissedCreator CREATOR = new DismissedCreator(null);

        public Dismissed() {
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public static final class DismissedCreator implements Parcelable.Creator<Dismissed> {
            private DismissedCreator() {
            }

            public DismissedCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override
            public Dismissed createFromParcel(Parcel in) {
                return new Dismissed();
            }

            @Override
            public Dismissed[] newArray(int size) {
                return new Dismissed[size];
            }
        }
    }

    /**
     * Of the six outcomes, the only one with a payload, so it is the only one whose writeToParcel
     * and createFromParcel touch the parcel.
     */
    public static final class TechnicalError extends PaymentResult {
        public static final TechnicalErrorCreator CREATOR = new TechnicalErrorCreator(null);
        /**
         * Nothing checks this value. A null detail is written with writeString and comes back as
         * null from readString.
         */
        private final String detail;

        public TechnicalError(String detail2) {
            super(null);
            this.detail = detail2;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // For example, a detail of "timeout" prints as TechnicalError[timeout], and a null
            // detail prints as TechnicalError[null].
            return "TechnicalError[" + this.detail + "]";
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // A null parcel is skipped silently: nothing is written and no exception is thrown.
            if (parcel != null) {
                parcel.writeString(this.detail);
            }
        }

        public static final class TechnicalErrorCreator implements Parcelable.Creator<TechnicalError> {
            private TechnicalErrorCreator() {
            }

            public TechnicalErrorCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override
            public TechnicalError createFromParcel(Parcel parcel) {
                String detail = parcel == null ? null : parcel.readString();
                // A null parcel comes back as null instead of a TechnicalError, so callers of
                // createFromParcel must handle null. A detail written as null stays null.
                if (parcel == null) {
                    return null;
                }
                return new TechnicalError(detail);
            }

            @Override
            public TechnicalError[] newArray(int size) {
                return new TechnicalError[size];
            }
        }
    }
}
