package payment.qrc;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment.provider.PaymentProvider;

/**
 * The finished QR refund handed back to the caller (QrcPaymentResult.Completed of the refund
 * screen), from RefundDetails: the wallet, the amounts as RefundDetails holds them, the description
 * (the caller's refund reference) and the provider's transaction id.
 */
public final class TransactionRecord implements Parcelable {
    public static final Creator<TransactionRecord> CREATOR = new Creator<TransactionRecord>() {
        @Override
        public TransactionRecord createFromParcel(Parcel in) {
            return new TransactionRecord(PaymentProvider.valueOf(in.readString()), in.readLong(), in.readLong(), in.readString(), in.readString());
        }

        @Override
        public TransactionRecord[] newArray(int size) {
            return new TransactionRecord[size];
        }
    };

    private final PaymentProvider provider;
    private final long amount;
    private final long transactionAmount;
    private final String description;
    private final String reference;

    public TransactionRecord(PaymentProvider provider, long amount, long transactionAmount, String description, String reference) {
        this.provider = provider;
        this.amount = amount;
        this.transactionAmount = transactionAmount;
        this.description = description;
        this.reference = reference;
    }

    public PaymentProvider getProvider() { return provider; }
    public long getAmount() { return amount; }
    public long getTransactionAmount() { return transactionAmount; }
    public String getDescription() { return description; }
    public String getReference() { return reference; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider.name());
        dest.writeLong(amount);
        dest.writeLong(transactionAmount);
        dest.writeString(description);
        dest.writeString(reference);
    }
}
