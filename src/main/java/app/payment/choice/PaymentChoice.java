/*
 * Lets one of five kinds of choice travel through an Android Parcel as a final subclass with no
 * fields: CardChoice, ManualChoice, SignatureChoice, PinChoice or AppChoice. Each subclass writes
 * only the int 1, and its CREATOR reads and discards that int before returning a new instance. So
 * the class of the object, picked by whichever CREATOR the reader uses, is the only information
 * carried.
 */
package app.payment.choice;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PaymentChoice implements Parcelable {

    /**
     * Private, so the five nested final classes are the only possible subclasses; an instanceof
     * chain over them sees every case.
     */
    private PaymentChoice() {
        // Do nothing.
    }

    public static final class CardChoice extends PaymentChoice {
        /**
         * Android looks up a public static field named CREATOR when unparceling, so each subclass
         * declares its own.
         */
        public static final Parcelable.Creator<CardChoice> CREATOR = new CardChoiceCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // With no fields to write, the int 1 is all that goes out; CardChoiceCreator must read
            // exactly one int to keep the Parcel aligned for whatever follows.
            parcel.writeInt(1);
        }

        public static final class CardChoiceCreator implements Parcelable.Creator<CardChoice> {

            @Override
            public final CardChoice createFromParcel(Parcel parcel) {
                // The value read is ignored, so any int yields a CardChoice.
                parcel.readInt();
                // A new object every time, unlike GratuityChoice.NoGratuity. Neither this class
                // nor PaymentChoice overrides equals, so two CardChoice objects from separate
                // reads are unequal and must be told apart by type with instanceof.
                return new CardChoice();
            }

            @Override
            public final CardChoice[] newArray(int size) {
                return new CardChoice[size];
            }
        }
    }

    /**
     * Same Parcel layout as CardChoice: one int 1 written, one int read and discarded, and a new
     * instance returned.
     */
    public static final class ManualChoice extends PaymentChoice {
        public static final Parcelable.Creator<ManualChoice> CREATOR = new ManualChoiceCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final class ManualChoiceCreator implements Parcelable.Creator<ManualChoice> {

            @Override
            public final ManualChoice createFromParcel(Parcel preChoice) {
                preChoice.readInt();
                return new ManualChoice();
            }

            @Override
            public final ManualChoice[] newArray(int size) {
                return new ManualChoice[size];
            }
        }
    }

    /**
     * Parcels exactly as CardChoice does; only the class separates the choices.
     */
    public static final class SignatureChoice extends PaymentChoice {
        public static final Parcelable.Creator<SignatureChoice> CREATOR = new SignatureChoiceCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final class SignatureChoiceCreator implements Parcelable.Creator<SignatureChoice> {

            @Override
            public final SignatureChoice createFromParcel(Parcel preSign) {
                preSign.readInt();
                return new SignatureChoice();
            }

            @Override
            public final SignatureChoice[] newArray(int size) {
                return new SignatureChoice[size];
            }
        }
    }

    /**
     * Parcels exactly as CardChoice does, with the same single int and a new instance on each
     * read.
     */
    public static final class PinChoice extends PaymentChoice {
        public static final Parcelable.Creator<PinChoice> CREATOR = new PinChoiceCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final class PinChoiceCreator implements Parcelable.Creator<PinChoice> {

            @Override
            public final PinChoice createFromParcel(Parcel prePin) {
                prePin.readInt();
                return new PinChoice();
            }

            @Override
            public final PinChoice[] newArray(int size) {
                return new PinChoice[size];
            }
        }
    }

    /**
     * Parcels exactly as CardChoice does; equality is by identity, as for the other choices.
     */
    public static final class AppChoice extends PaymentChoice {
        public static final Parcelable.Creator<AppChoice> CREATOR = new AppChoiceCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(1);
        }

        public static final class AppChoiceCreator implements Parcelable.Creator<AppChoice> {

            @Override
            public final AppChoice createFromParcel(Parcel preApp) {
                preApp.readInt();
                return new AppChoice();
            }

            @Override
            public final AppChoice[] newArray(int size) {
                return new AppChoice[size];
            }
        }
    }
}
