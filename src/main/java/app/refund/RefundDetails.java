package app.refund;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a finished QR refund hands back: the payment's type and amount, the refunded amount, the
 * refund's description and the paid transaction's id (null when the payment has no order).
 */
public final class RefundDetails implements Parcelable {
    private final String type;
    private final long transactionAmount;
    private final long amount;
    private final String description;
    private final String reference;

    public RefundDetails(String type, long transactionAmount, long amount, String description, String reference) {
        this.type = type;
        this.transactionAmount = transactionAmount;
        this.amount = amount;
        this.description = description;
        this.reference = reference;
    }

    public String getType() {
        return type;
    }

    public long getTransactionAmount() {
        return transactionAmount;
    }

    public long getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeLong(transactionAmount);
        dest.writeLong(amount);
        dest.writeString(description);
        dest.writeString(reference);
    }

    public static final Parcelable.Creator<RefundDetails> CREATOR = new Parcelable.Creator<RefundDetails>() {
        @Override
        public RefundDetails createFromParcel(Parcel in) {
            return new RefundDetails(in.readString(), in.readLong(), in.readLong(), in.readString(), in.readString());
        }

        @Override
        public RefundDetails[] newArray(int size) {
            return new RefundDetails[size];
        }
    };
}
