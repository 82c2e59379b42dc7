package app.auth.model;

import android.os.Parcelable;

import java.util.Map;
import java.util.Set;

/**
 * getUrls maps each EndpointGroup to RangeSpec values keyed by name.
 */
public interface ServiceConfig extends Parcelable {
   Set<String> getKeys();

   Map<EndpointGroup, Map<String, RangeSpec>> getUrls();
}
