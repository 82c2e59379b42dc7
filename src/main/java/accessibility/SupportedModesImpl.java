package accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import app.cardreader.AccessibilityMode;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The reader's accessibility modes that the device's set-up can use: Speech only while a screen
 * reader (touch exploration) is on, HighContrast always. The reader is asked each time.
 */
final class SupportedModesImpl implements SupportedModes {
    private final Context context;
    private final Function0<? extends List<? extends AccessibilityMode>> get;

    SupportedModesImpl(Context context, Function0<? extends List<? extends AccessibilityMode>> get) {
        this.context = context;
        this.get = get;
    }

    @Override
    public List<AccessibilityMode> getModes() {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean screenReader = manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
        List<AccessibilityMode> modes = new ArrayList<>();
        for (AccessibilityMode mode : get.invoke()) {
            if (mode != AccessibilityMode.Speech || screenReader) {
                modes.add(mode);
            }
        }
        return modes;
    }
}
