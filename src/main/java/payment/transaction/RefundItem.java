package payment.transaction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A refund the card backend made (app.emv2.PaymentParser): the amount asked for, the amount
 * refunded, the refunded card payment and its card.
 */
public final class RefundItem implements Parcelable {
    public static final Creator<RefundItem> CREATOR = new Creator<RefundItem>() {
        @Override
        public RefundItem createFromParcel(Parcel parcel) {
            return new RefundItem(parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public RefundItem[] newArray(int size) {
            return new RefundItem[size];
        }
    };

    private final long requestedAmount;
    private final long amount;
    private final String cardPaymentUuid;
    private final String cardType;
    private final String maskedPan;

    public RefundItem(long requestedAmount, long amount, String cardPaymentUuid, String cardType, String maskedPan) {
        this.requestedAmount = requestedAmount;
        this.amount = amount;
        this.cardPaymentUuid = cardPaymentUuid;
        this.cardType = cardType;
        this.maskedPan = maskedPan;
    }

    public final long getRequestedAmount() {
        return this.requestedAmount;
    }

    public final long getAmount() {
        return this.amount;
    }

    public final String getCardPaymentUuid() {
        return this.cardPaymentUuid;
    }

    public final String getCardType() {
        return this.cardType;
    }

    public final String getMaskedPan() {
        return this.maskedPan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.requestedAmount);
        parcel.writeLong(this.amount);
        parcel.writeString(this.cardPaymentUuid);
        parcel.writeString(this.cardType);
        parcel.writeString(this.maskedPan);
    }

    @Override
    public String toString() {
        return "RefundItem(" + this.cardPaymentUuid + ", " + this.amount + ")";
    }
}
