package app.resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (announcements of the reader selection fragment), pointing at the generated R.
 */
public final class AccessibilityIds {
    public static final int readerSelectionAnnouncement = R.string.payui_readerSelectionAnnouncement;
}
