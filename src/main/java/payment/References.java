/*
 * Marks a parcelable map from string keys to string values.
 */
package payment;

import android.os.Parcelable;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface References extends Map<String, String>, Parcelable, KMappedMarker {

}
