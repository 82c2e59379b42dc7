/*
 * Lets a tip decision travel through an Android Parcel as one of two final subclasses: Gratuity
 * carries a long amount, and NoGratuity is a single shared object. Each subclass writes itself in
 * writeToParcel and is rebuilt by its own CREATOR. That creator must read back exactly what was
 * written, in the same order, or later reads from the same Parcel go out of step.
 */
package app.payment.choice;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class GratuityChoice implements Parcelable {

    /**
     * Private, so only the nested Gratuity and NoGratuity can extend this class, and both are
     * final; these two cover every instance.
     */
    private GratuityChoice() {
        //do nothing
    }

    public static final class Gratuity extends GratuityChoice {

        public static final Parcelable.Creator<Gratuity> CREATOR = new GratuityCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        private final long amount;

        public Gratuity(long value) {
            this.amount = value;
        }

        public final long getAmount() {
            return amount;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The amount is the only value written, and GratuityCreator reads it back with
            // readLong, so Gratuity(150) written here comes back as Gratuity(150).
            dest.writeLong(this.amount);
        }

        public static final class GratuityCreator implements Parcelable.Creator<Gratuity> {
            @Override
            public final Gratuity createFromParcel(Parcel in) {
                return new Gratuity(in.readLong());
            }

            @Override
            public final Gratuity[] newArray(int n) {
                return new Gratuity[n];
            }
        }
    }

    public static final class NoGratuity extends GratuityChoice {

        public static final NoGratuity INSTANCE;
        public static final Parcelable.Creator<NoGratuity> CREATOR;

        static {
            INSTANCE = new NoGratuity();
            CREATOR = new NoGratuityCreator();
        }

        private NoGratuity() {
            super();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes the int 1 although the class has no state; NoGratuityCreator reads that int
            // and discards it, so the Parcel position moves by the same amount both ways.
            parcel.writeInt(1);
        }

        public static final class NoGratuityCreator implements Parcelable.Creator<NoGratuity> {

            @Override
            public final NoGratuity createFromParcel(Parcel parcel) {
                parcel.readInt();
                // Returns the shared INSTANCE rather than a new object, so a round trip through a
                // Parcel keeps reference identity.
                return NoGratuity.INSTANCE;
            }

            @Override
            public final NoGratuity[] newArray(int n) {
                return new NoGratuity[n];
            }
        }
    }
}
