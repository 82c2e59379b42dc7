/*
 * Chooses the Default layout only when the secondary_attr boolean resource is true, no
 * accessibility service is enabled and the font scale is not large. If any of these conditions
 * fails, it returns Accessibility.
 */
package activation;

import android.content.Context;

import accessibility.AccessibilityUtils;
import resources.Bools;
import app.settings2.FontScaleUtil;

public final class ActivationLayoutResolver {
  public static ActivationLayoutType resolveLayoutType(Context context) {
    final boolean hasSecondaryAttribute = context.getResources().getBoolean(Bools.secondary_attr);
    final boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityEnabled(context);
    final boolean isLargeSize = FontScaleUtil.isLargeFontScale(context);

    if (hasSecondaryAttribute && !isAccessibilityEnabled && !isLargeSize) {
      return ActivationLayoutType.Default;
    } else {
      return ActivationLayoutType.Accessibility;
    }
  }
}
