/*
 * Holds three independent booleans and carries them through an Android Parcel as one byte each, in
 * the order active, paused, archived. The Parcel constructor and writeToParcel must keep that
 * order in step. CREATOR is how the platform rebuilds instances from a Parcel. Equality and
 * hashing use all three flags.
 */
package app.auth.model;

import android.os.Parcel;

import java.util.Objects;

public final class ConsentFlags implements Marker {
   public static final ConsentFlags.ParcelCreator CREATOR = new ConsentFlags.ParcelCreator(null);
   private final boolean active;
   private final boolean paused;
   private final boolean archived;

   public ConsentFlags(Parcel parcel) {
      // Java evaluates arguments left to right, so the three reads fill active, paused and
      // archived in the order they were written; any nonzero byte reads as true.
      this(parcel.readByte() != 0, parcel.readByte() != 0, parcel.readByte() != 0);
   }

   public ConsentFlags(boolean active, boolean paused, boolean archived) {
      this.active = active;
      this.paused = paused;
      this.archived = archived;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isPaused() {
      return this.paused;
   }

   public boolean isArchived() {
      return this.archived;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      // Writes 1 for true and 0 for false, so active=true, paused=false, archived=true gives the
      // bytes 1, 0, 1.
      parcel.writeByte(this.isActive() ? (byte)1 : 0);
      parcel.writeByte(this.isPaused() ? (byte)1 : 0);
      parcel.writeByte(this.isArchived() ? (byte)1 : 0);
   }

   public boolean equals(Object other) {
      if (other instanceof ConsentFlags) {
         ConsentFlags that = (ConsentFlags)other;
         if (that.isActive() == this.isActive() && that.isPaused() == this.isPaused() && that.isArchived() == this.isArchived()) {
            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      return Objects.hash(this.isActive(), this.isPaused(), this.isArchived());
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<ConsentFlags> {
      private ParcelCreator() {
      }

      public ConsentFlags createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new ConsentFlags(parcel);
      }

      public ConsentFlags[] newArray(int size) {
         return new ConsentFlags[size];
      }

      /**
       * Takes an argument it never reads and just runs the private constructor; CREATOR passes
       * null here.
       */
      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
