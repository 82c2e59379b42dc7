/*
 * Parcelable type that exposes a ConfigVersion; VersionHolder implements it.
 */
package app.auth.model;

import android.os.Parcelable;

public interface VersionedParcelable extends Parcelable {
   ConfigVersion getVersion();
}
