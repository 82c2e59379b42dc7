/*
 * Models how a QR-code payment ends: canceled, completed with a TransactionRecord, or failed with
 * a RefundFailureReason. Each outcome is a Parcelable subclass with its own CREATOR. A reader must
 * use the CREATOR of the same subclass that wrote the parcel, because no subclass writes a tag
 * naming its type.
 */
package payment.qrc;

import android.os.Parcel;
import android.os.Parcelable;

import app.refund2.RefundFailureReason;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class QrcPaymentResult implements Parcelable {

    /**
     * Holds no members and only mirrors the generated companion object.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * The marker argument is ignored; this constructor only lets nested subclasses reach the
     * private constructor.
     */
    public QrcPaymentResult(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * Carries no data, so every instance parcels and prints the same way.
     */
    public static final class Canceled extends QrcPaymentResult {

        public static final Creator<Canceled> CREATOR = new CanceledCreator();

        public Canceled() {
            super(null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return Intrinsics.stringPlus(super.toString(), "#Canceled");
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes a single placeholder int so the parcel is not empty; CanceledCreator reads it
            // back and discards it.
            dest.writeInt(1);
        }

        public static final class CanceledCreator implements Creator<Canceled> {

            @Override
            public final Canceled createFromParcel(Parcel in) {
                // This read must stay to consume the int written by writeToParcel, or the parcel
                // position would be off for any value that follows.
                in.readInt();
                return new Canceled();
            }

            @Override
            public final Canceled[] newArray(int size) {
                return new Canceled[size];
            }
        }
    }

    /**
     * Being private, this keeps subclasses inside this class, which fixes the set of outcomes at
     * three.
     */
    private QrcPaymentResult() {
    }

    /**
     * Wraps the finished transaction and parcels only that record, with no extra header.
     */
    public static final class Completed extends QrcPaymentResult {

        public static final Creator<QrcPaymentResult.Completed> CREATOR = new QrcPaymentResult.Completed.CompletedCreator();

        private final TransactionRecord result;

        public Completed(TransactionRecord result) {
            super(null);
            this.result = result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return Intrinsics.stringPlus(super.toString(), "#Completed");
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Delegates directly to the record, so the parcel layout is exactly
            // TransactionRecord's and CompletedCreator must read it with
            // TransactionRecord.CREATOR.
            this.result.writeToParcel(parcel, i);
        }

        public static final class CompletedCreator implements Creator<QrcPaymentResult.Completed> {

            @Override
            public final QrcPaymentResult.Completed createFromParcel(Parcel parcel) {
                // Reads the record in the same order it was written and then wraps it.
                return new QrcPaymentResult.Completed(TransactionRecord.CREATOR.createFromParcel(parcel));
            }

            @Override
            public final QrcPaymentResult.Completed[] newArray(int i) {
                return new QrcPaymentResult.Completed[i];
            }
        }
    }

    /**
     * Carries the failure reason, which is parcelled together with its class name.
     */
    public static final class Failed extends QrcPaymentResult {

        public static final Creator<QrcPaymentResult.Failed> CREATOR = new QrcPaymentResult.Failed.FailedCreator();

        private final RefundFailureReason error;

        public Failed(RefundFailureReason error) {
            super(null);
            this.error = error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return Intrinsics.stringPlus(super.toString(), "#Failed");
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // writeParcelable stores the concrete class name before the data, and it also accepts
            // a null error.
            parcel.writeParcelable(this.error, i);
        }

        public static final class FailedCreator implements Creator<QrcPaymentResult.Failed> {

            @Override
            public final QrcPaymentResult.Failed createFromParcel(Parcel parcel) {
                // This class's loader is used to find the reason class named in the parcel;
                // readParcelable returns null when null was written.
                return new QrcPaymentResult.Failed((RefundFailureReason) parcel.readParcelable(QrcPaymentResult.Failed.class.getClassLoader()));
            }

            @Override
            public final QrcPaymentResult.Failed[] newArray(int i) {
                return new QrcPaymentResult.Failed[i];
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public String toString() {
        // Subclasses append a suffix such as #Failed to this fixed base name, giving log output
        // that names the outcome.
        return "PayPalQrcPaymentResult";
    }
}
