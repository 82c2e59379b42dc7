/*
 * Lists the supported reader models, each with an int code that is written to a Parcel and mapped
 * back through CREATOR. Each model also maps to and from the package names that identify its
 * reader: matchesPackageName checks a name, and packageNameFor picks one from the reader's
 * capabilities. Several methods switch on ordinal, so the order of the constants and these
 * switches must change together.
 */
package app.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum MirivoModel implements Parcelable {
    MirivoV1(1), MirivoV2(2), MirivoTouchV1(5);

    public static final MirivoModelCreator CREATOR = new MirivoModelCreator(null);
    private final int code;

    MirivoModel(int code) {
        this.code = code;
        // Codes 3 and 4 are reserved. Using either throws while the constants are created, so the
        // enum class fails to initialize.
        if (code == 3 || code == 4) {
            throw new AssertionError("these values were used for Miura, should NOT use anymore");
        }
    }

    public final boolean matchesPackageName(String packageName) {
        // Ordinal 0 is MirivoV1, which accepts two names: the plain one and the no_ctls one. Each
        // other model accepts exactly one.
        switch (this.ordinal()) {
            case 0:
                return Intrinsics.areEqual("com.zalsavel.reader.mirivo.1", packageName) ||
                        Intrinsics.areEqual("com.zalsavel.reader.mirivo.1.no_ctls", packageName);
            case 1:
                return Intrinsics.areEqual("com.zalsavel.reader.mirivo.2", packageName);
            case 2:
                return Intrinsics.areEqual("com.zalsavel.reader.mirivo.touch.1", packageName);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final String packageNameFor(ReaderCapabilities capabilities) {
        switch (this.ordinal()) {
            case 0:
                // With contactless the first name is returned, otherwise the name ending in
                // "no_ctls".
                return capabilities.getContactless() ? "com.zalsavel.reader.mirivo.1" : "com.zalsavel.reader.mirivo.1.no_ctls";
            case 1:
                return "com.zalsavel.reader.mirivo.2";
            case 2:
                return "com.zalsavel.reader.mirivo.touch.1";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns a fixed label per ordinal instead of calling name().
        switch (this.ordinal()) {
            case 0:
                return "MirivoV1";
            case 1:
                return "MirivoV2";
            case 2:
                return "DatecsTouchV1";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is skipped, and nothing is written.
        if (dest != null) {
            dest.writeInt(code);
        }
    }

    public static final class MirivoModelCreator implements Creator<MirivoModel> {
        private MirivoModelCreator() {
        }

        public MirivoModelCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public MirivoModel createFromParcel(Parcel in) {
            // fromCode returns null for an unknown code; here that case becomes an
            // IllegalStateException.
            MirivoModel model = fromCode(in.readInt());
            if (model == null) {
                throw new IllegalStateException("Should never happen");
            } else {
                return model;
            }
        }

        public final MirivoModel fromCode(int code) {
            MirivoModel[] values = MirivoModel.values();

            // Matches by code, not ordinal: 5 gives MirivoTouchV1, while 3 or any other unlisted
            // code gives null.
            for (int index = 0; index < values.length; ++index) {
                MirivoModel value = values[index];
                if (value.getCode() == code) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public MirivoModel[] newArray(int size) {
            return new MirivoModel[size];
        }
    }

}
