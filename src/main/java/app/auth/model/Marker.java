package app.auth.model;

import android.os.Parcelable;

/**
 * A marker interface.
 */
public interface Marker extends Parcelable {
}
