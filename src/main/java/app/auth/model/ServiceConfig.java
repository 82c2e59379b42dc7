package app.auth.model;

import android.os.Parcelable;

import java.util.Map;
import java.util.Set;

/**
 * getGroups maps each currency to Range values keyed by name.
 */
public interface ServiceConfig extends Parcelable {
   Set<String> getKeys();

   Map<Currency2, Map<String, Range>> getGroups();
}
