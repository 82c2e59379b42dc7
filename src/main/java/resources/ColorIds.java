package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (colours) of the card payment screens, pointing at the generated R.
 */
public final class ColorIds {
    public static final int multiplierColor = R.color.payui_multiplierColor;
    public static final int progressColor = R.color.payui_progressColor;
    public static final int pulseColor = R.color.payui_pulseColor;
}
