/*
 * Static helpers that resolve colour values from theme attributes through MaterialAttributes and
 * combine ARGB colours with androidx ColorUtils. The blend path resolves two attributes from a
 * view, scales the overlay's alpha, then composites the overlay over the background.
 */
package ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;
import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    /**
     * The existing alpha is scaled rather than replaced, using integer division. With alpha 128
     * and factor 128, the result is 16384/255, which truncates to 64.
     */
    public static int withAlphaFactor(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int resolveThemeAttr(Context context, int attr, int defaultValue) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        // If the attribute cannot be resolved, defaultValue is returned. Otherwise the raw data
        // field is returned.
        return typedValue != null ? typedValue.data : defaultValue;
    }

    public static int resolveNamedAttr(Context context, int attr, String attrName) {
        return MaterialAttributes.resolveOrThrow(context, attr, attrName);
    }

    public static int resolveViewAttr(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    public static int resolveViewAttrOrDefault(View view, int attr, int defaultValue) {
        return resolveThemeAttr(view.getContext(), attr, defaultValue);
    }

    public static boolean isLight(int color) {
        // A value of 0 is never treated as light. Otherwise, luminance must be strictly above 0.5.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int composite(int background, int overlay) {
        // compositeColors takes the foreground first, so the arguments are swapped relative to
        // this method's order.
        return ColorUtils.compositeColors(overlay, background);
    }

    public static int blendWithRatio(int background, int overlay, float overlayAlpha) {
        // An overlay with alpha 200 and an overlayAlpha of 0.5 gets round(100.0), which is 100,
        // before compositing.
        return composite(background, ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * overlayAlpha)));
    }

    public static int blendViewColors(View view, int backgroundAttr, int overlayAttr, float overlayAlpha) {
        return blendWithRatio(resolveViewAttr(view, backgroundAttr), resolveViewAttr(view, overlayAttr), overlayAlpha);
    }
}
