/*
 * Carries a refund's amount source, reference and description as a Parcelable, so it can be passed
 * through a Bundle or an Intent. writeToParcel and createFromParcel must handle the three fields
 * in the same order, because Parcel values are read back by position.
 */
package app.refund;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment.choice.GratuityChoice;

public final class RefundInfo implements Parcelable {

    public static final Creator<RefundInfo> CREATOR = new RefundInfoCreator();
    private final GratuityChoice amountSource;
    private final String reference;
    private final String description;

    public RefundInfo(GratuityChoice amountSource, String reference, String description) {
        this.amountSource = amountSource;
        this.reference = reference;
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final GratuityChoice getAmountSource() {
        return amountSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getReference() {
        return reference;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order must match the argument order in createFromParcel.
        parcel.writeParcelable(amountSource, i);
        parcel.writeString(reference);
        parcel.writeString(description);
    }

    public static final class RefundInfoCreator implements Creator<RefundInfo> {

        @Override
        public final RefundInfo createFromParcel(Parcel parcel) {
            // RefundInfo's class loader is used to locate the concrete GratuityChoice class. The
            // two strings are read back in the order they were written.
            return new RefundInfo(parcel.readParcelable(RefundInfo.class.getClassLoader()), parcel.readString(), parcel.readString());
        }

        @Override
        public final RefundInfo[] newArray(int i) {
            return new RefundInfo[i];
        }
    }
}
