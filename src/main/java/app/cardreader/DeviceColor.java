/*
 * Enumerates device colors, each with an int code, and that code is what crosses a Parcel.
 * writeToParcel writes the code, and CREATOR reads it back through fromCode, which looks it up by
 * code rather than by ordinal. A code with no matching constant makes unparcelling throw.
 */
package app.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DeviceColor implements Parcelable {
    Unknown(0),
    White(1),
    Black(2),
    Ocean(3);

    private final int code;

    /**
     * Android looks up this static CREATOR field to rebuild values from a Parcel.
     */
    public static final DeviceColorCreator CREATOR = new DeviceColorCreator(null);

    public static final class DeviceColorCreator implements Parcelable.Creator<DeviceColor> {
        private DeviceColorCreator() {
        }

        public DeviceColorCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public DeviceColor createFromParcel(Parcel in) {
            return fromCode(in.readInt());
        }

        /**
         * Linear scan over values(); an unknown code throws instead of returning null, unlike
         * MirivoModel.
         */
        public final DeviceColor fromCode(int code) {
            // Scans values() in declaration order. The codes are distinct, so at most one constant
            // matches; for example 2 gives Black.
            DeviceColor[] values = DeviceColor.values();
            int index = 0;
            int count = values.length;
            DeviceColor found;

            while (true) {
                if (index >= count) {
                    found = null;
                    break;
                }

                DeviceColor element = values[index];
                if (element.getCode() == code) {
                    found = element;
                    break;
                }

                ++index;
            }

            DeviceColor it = found;
            if (it == null) {
                throw new RuntimeException("Unknown ordinal " + code);
            } else {
                return it;
            }
        }

        @Override
        public DeviceColor[] newArray(int size) {
            return new DeviceColor[size];
        }
    }

    DeviceColor(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is skipped, and nothing is written.
        if (dest != null) {
            dest.writeInt(code);
        }

    }

}
