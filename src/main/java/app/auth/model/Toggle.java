/*
 * Declares a Parcelable value that exposes a single allowed flag.
 */
package app.auth.model;

import android.os.Parcelable;

public interface Toggle extends Parcelable {
    boolean isAllowed();
}
