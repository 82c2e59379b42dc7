package payment.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Currency;
import java.util.Date;
import java.util.UUID;

/**
 * A card refund to make (RefundsActivity's "RefundsActivity::Request::CardPayment" extra): its
 * own id, the amount to refund in minor units, and the card payment it refunds.
 */
public final class RefundRequest implements Parcelable {
    public static final Creator<RefundRequest> CREATOR = new Creator<RefundRequest>() {
        @Override
        public RefundRequest createFromParcel(Parcel parcel) {
            UUID id = UUID.fromString(parcel.readString());
            long amount = parcel.readLong();
            return new RefundRequest(id, amount, CardPayment.CREATOR.createFromParcel(parcel));
        }

        @Override
        public RefundRequest[] newArray(int size) {
            return new RefundRequest[size];
        }
    };

    private final UUID id;
    private final long amount;
    private final CardPayment reference;

    public RefundRequest(UUID id, long amount, CardPayment reference) {
        this.id = id;
        this.amount = amount;
        this.reference = reference;
    }

    public final UUID getId() {
        return this.id;
    }

    public final long getAmount() {
        return this.amount;
    }

    public final CardPayment getReference() {
        return this.reference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id.toString());
        parcel.writeLong(this.amount);
        this.reference.writeToParcel(parcel, flags);
    }

    /**
     * The card payment being refunded: its backend uuid, amount and currency, and the date and
     * card shown on the refund screen (each may be null).
     */
    public static final class CardPayment implements Parcelable {
        public static final Creator<CardPayment> CREATOR = new Creator<CardPayment>() {
            @Override
            public CardPayment createFromParcel(Parcel parcel) {
                String uuid = parcel.readString();
                long amount = parcel.readLong();
                Currency currency = Currency.getInstance(parcel.readString());
                long time = parcel.readLong();
                return new CardPayment(uuid, amount, currency, time == Long.MIN_VALUE ? null : new Date(time), parcel.readString(), parcel.readString());
            }

            @Override
            public CardPayment[] newArray(int size) {
                return new CardPayment[size];
            }
        };

        private final String uuid;
        private final long amount;
        private final Currency currency;
        private final Date timestamp;
        private final String cardLastDigits;
        private final String cardBrand;

        public CardPayment(String uuid, long amount, Currency currency, Date timestamp, String cardLastDigits, String cardBrand) {
            this.uuid = uuid;
            this.amount = amount;
            this.currency = currency;
            this.timestamp = timestamp;
            this.cardLastDigits = cardLastDigits;
            this.cardBrand = cardBrand;
        }

        public final String getUuid() {
            return this.uuid;
        }

        public final long getAmount() {
            return this.amount;
        }

        public final Currency getCurrency() {
            return this.currency;
        }

        public final Date getTimestamp() {
            return this.timestamp;
        }

        public final String getCardLastDigits() {
            return this.cardLastDigits;
        }

        public final String getCardBrand() {
            return this.cardBrand;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.uuid);
            parcel.writeLong(this.amount);
            parcel.writeString(this.currency.getCurrencyCode());
            parcel.writeLong(this.timestamp == null ? Long.MIN_VALUE : this.timestamp.getTime());
            parcel.writeString(this.cardLastDigits);
            parcel.writeString(this.cardBrand);
        }
    }
}
