package accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/** Whether a screen reader is on: an enabled accessibility service that explores by touch. */
public final class AccessibilityUtils {
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    private AccessibilityUtils() {
    }
}
