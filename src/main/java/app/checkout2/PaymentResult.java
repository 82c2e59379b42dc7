/*
 * Parcelable results a payment screen hands back to its caller: empty, closed, or carrying a
 * Transaction. The private constructor limits subclasses to the nested ones. Each variant has its
 * own CREATOR, so the receiver must know which class was written in order to read it back.
 */
package app.checkout2;

import android.os.Parcel;
import android.os.Parcelable;

import payment.Transaction;

public abstract class PaymentResult implements Parcelable {

    public static final Companion Companion = new Companion();

    private PaymentResult() {
    }

    public static final class EmptyResult extends PaymentResult {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i2) {
            // This single int is read and discarded by createFromParcel; both sides must change
            // together or later data in the same parcel is misread.
            parcel.writeInt(1);
        }

        public static final class EmptyResultCreator implements Parcelable.Creator<PaymentResult.EmptyResult> {
            @Override
            public final PaymentResult.EmptyResult createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new EmptyResult();
            }

            @Override
            public final PaymentResult.EmptyResult[] newArray(int i2) {
                return new PaymentResult.EmptyResult[i2];
            }
        }

        public static final Parcelable.Creator<PaymentResult.EmptyResult> CREATOR = new EmptyResultCreator();
    }

    public static final class CloseResult extends PaymentResult {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i2) {
            // Same one-int format as EmptyResult, read back and dropped in CloseResultCreator.
            parcel.writeInt(1);
        }

        public static final class CloseResultCreator implements Parcelable.Creator<PaymentResult.CloseResult> {
            @Override
            public final PaymentResult.CloseResult createFromParcel(Parcel parcel) {
                parcel.readInt();
                return new CloseResult();
            }

            @Override
            public final PaymentResult.CloseResult[] newArray(int i2) {
                return new PaymentResult.CloseResult[i2];
            }
        }

        public static final Parcelable.Creator<PaymentResult.CloseResult> CREATOR = new CloseResultCreator();
    }

    public static final class PaymentPayloadResult extends PaymentResult {

        private final Transaction payment;

        public PaymentPayloadResult(final Transaction payment) {
            this.payment = payment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i2) {
            // writeParcelable records the Transaction's class with its data so readParcelable can
            // rebuild the right type; the flags are passed through.
            parcel.writeParcelable(payment, i2);
        }

        public static final class PaymentPayloadResultCreator implements Parcelable.Creator<PaymentResult.PaymentPayloadResult> {
            @Override
            public final PaymentResult.PaymentPayloadResult createFromParcel(Parcel parcel) {
                // This class's loader is given so the Transaction class can be found; a null
                // written here reads back as null.
                return new PaymentPayloadResult((Transaction) parcel.readParcelable(PaymentPayloadResult.class.getClassLoader()));
            }

            @Override
            public final PaymentResult.PaymentPayloadResult[] newArray(int i2) {
                return new PaymentResult.PaymentPayloadResult[i2];
            }
        }

        public static final Parcelable.Creator<PaymentResult.PaymentPayloadResult> CREATOR = new PaymentPayloadResultCreator();
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
