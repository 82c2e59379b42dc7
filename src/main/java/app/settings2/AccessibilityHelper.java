package app.settings2;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Spoken announcements of the readers screens: a text goes to the accessibility services as an
 * announcement event, and only while one of them is on.
 */
public final class AccessibilityHelper {
    public static AccessibilityManager getAccessibilityManager(Context context) {
        return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static void announce(AccessibilityManager manager, String text) {
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    /** The payment total is read out as one item (its amount), not as its separate texts. */
    public static void applyLabel(android.view.View view) {
        view.setFocusable(true);
        view.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private AccessibilityHelper() {
    }
}
