/*
 * Stores a latitude and longitude pair and passes it through an Android Parcel as two doubles,
 * latitude first.
 */
package payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class Coordinates implements Parcelable {
   public static final Parcelable.Creator<Coordinates> CREATOR = new Coordinates.Creator();
   private final double latitude;
   private final double longitude;

   public Coordinates(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
   }

   public final double getLatitude() {
      return this.latitude;
   }

   public final double getLongitude() {
      return this.longitude;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeDouble(this.latitude);
      parcel.writeDouble(this.longitude);
   }

   public static final class Creator implements android.os.Parcelable.Creator<Coordinates> {
      @Override
      public final Coordinates createFromParcel(Parcel parcel) {
         // Java evaluates arguments left to right, so the first double read becomes latitude,
         // which matches writeToParcel's order; swapping the writes without the reads would
         // silently swap the axes.
         return new Coordinates(parcel.readDouble(), parcel.readDouble());
      }

      @Override
      public final Coordinates[] newArray(int size) {
         return new Coordinates[size];
      }
   }
}
