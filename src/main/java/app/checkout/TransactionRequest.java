package app.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment.provider.PaymentProvider;

/**
 * The completed QR payment handed back to the caller (QrcPaymentResult.Completed): the wallet,
 * the amount, the caller's reference and the provider's transaction id.
 */
public final class TransactionRequest implements Parcelable {
    public static final Creator<TransactionRequest> CREATOR = new Creator<TransactionRequest>() {
        @Override
        public TransactionRequest createFromParcel(Parcel in) {
            return new TransactionRequest(PaymentProvider.valueOf(in.readString()), in.readLong(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public TransactionRequest[] newArray(int size) {
            return new TransactionRequest[size];
        }
    };

    private final PaymentProvider provider;
    private final long amount;
    private final String referenceId;
    private final String transactionId;
    private final String orderTransactionId;

    public TransactionRequest(PaymentProvider provider, long amount, String referenceId, String transactionId, String orderTransactionId) {
        this.provider = provider;
        this.amount = amount;
        this.referenceId = referenceId;
        this.transactionId = transactionId;
        this.orderTransactionId = orderTransactionId;
    }

    public PaymentProvider getProvider() { return provider; }
    public long getAmount() { return amount; }
    public String getReferenceId() { return referenceId; }
    public String getTransactionId() { return transactionId; }
    public String getOrderTransactionId() { return orderTransactionId; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider.name());
        dest.writeLong(amount);
        dest.writeString(referenceId);
        dest.writeString(transactionId);
        dest.writeString(orderTransactionId);
    }
}
