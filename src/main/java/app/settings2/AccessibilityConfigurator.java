package app.settings2;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.jvm.functions.Function1;

/**
 * Lets a block fill a SettingsHolder, then reports the view to accessibility services with the
 * holder's class name as its role and the flag as whether it is clickable.
 */
public final class AccessibilityConfigurator {
    public static void configure(View view, Function1 block) {
        SettingsHolder holder = new SettingsHolder();
        block.invoke(holder);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (holder.getLabel() != null) {
                    info.setClassName(holder.getLabel());
                }
                if (holder.getFlag() != null) {
                    info.setClickable(holder.getFlag());
                }
            }
        });
    }

    private AccessibilityConfigurator() {
    }
}
