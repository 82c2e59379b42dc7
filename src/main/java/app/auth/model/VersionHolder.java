/*
 * Carries one ConfigVersion through an Android Parcel as its constant name. The Parcel constructor
 * looks the name up among all ConfigVersion constants and throws when none match, and
 * writeToParcel writes name() back. CREATOR rebuilds instances. equals accepts any
 * VersionedParcelable that holds the same version.
 */
package app.auth.model;

import android.os.Parcel;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class VersionHolder implements VersionedParcelable {
   public static final VersionHolder.ParcelCreator CREATOR = new VersionHolder.ParcelCreator(null);
   private final ConfigVersion version;

   public VersionHolder(Parcel parcel) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      // A null string from readString matches no name(), so it also leads to the exception below.
      String name = parcel.readString();
      ConfigVersion[] versions = ConfigVersion.values();
      ConfigVersion match;
      byte index = 0;

      ConfigVersion candidate;
      while(true) {
         // Every ConfigVersion constant is compared; a name matching none of them counts
         // as unknown.
         if (index >= versions.length) {
            match = null;
            break;
         }

         candidate = versions[index];
         // The scan stops at the first constant whose name equals the string exactly, so case
         // matters.
         if (kotlin.jvm.internal.Intrinsics.areEqual(candidate.name(), name)) {
            match = candidate;
            break;
         }

         ++index;
      }

      // Unknown version names are rejected
      if (match == null) {
         // The exception escapes the constructor, so createFromParcel fails instead of returning
         // an instance.
         throw new NoSuchElementException("Array contains no element matching the predicate.");
      } else {
         this.version = match;
      }
   }

   public VersionHolder(ConfigVersion version) {
      // Rejecting null keeps getVersion non-null, which writeToParcel relies on when it calls
      // name().
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(version, "version");
      this.version = version;
   }

   public ConfigVersion getVersion() {
      return this.version;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
      parcel.writeString(this.getVersion().name());
   }

   public boolean equals(Object other) {
      boolean result;
      // Enum constants are compared by identity with ==.
      if (other instanceof VersionedParcelable && ((VersionedParcelable)other).getVersion() == this.getVersion()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public int hashCode() {
      return Objects.hash(this.getVersion());
   }

   public static final class ParcelCreator implements android.os.Parcelable.Creator<VersionHolder> {
      private ParcelCreator() {
      }

      public VersionHolder createFromParcel(Parcel parcel) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new VersionHolder(parcel);
      }

      public VersionHolder[] newArray(int size) {
         return new VersionHolder[size];
      }

      public ParcelCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
