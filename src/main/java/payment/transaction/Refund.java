package payment.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Why a card refund failed: the id of its request and the reason (canceled, the user not
 * verified, no answer from the backend, or the backend's refusal with its status code).
 */
public final class Refund implements Parcelable {
    public static final String CANCELED = "Canceled";
    public static final String NOT_VERIFIED = "NotVerified";
    public static final String NETWORK_ERROR = "NetworkError";
    public static final String DECLINED_PREFIX = "Declined:";

    public static final Creator<Refund> CREATOR = new Creator<Refund>() {
        @Override
        public Refund createFromParcel(Parcel parcel) {
            return new Refund(UUID.fromString(parcel.readString()), parcel.readString());
        }

        @Override
        public Refund[] newArray(int size) {
            return new Refund[size];
        }
    };

    private final UUID id;
    private final String reason;

    public Refund(UUID id, String reason) {
        this.id = id;
        this.reason = reason;
    }

    public final UUID getId() {
        return this.id;
    }

    public final String getReason() {
        return this.reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id.toString());
        parcel.writeString(this.reason);
    }

    @Override
    public String toString() {
        return "Refund(" + this.id + ", " + this.reason + ")";
    }
}
