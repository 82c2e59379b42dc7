package s9;

import com.telrirex.vendeya.R;

/**
 * Background colour of a presentation area; the value is the one the style attribute takes.
 */
public enum PresentationAreaStyle {
    DEFAULT(0, R.color.otto_presentation_area_default);

    private final int value;
    private final int backgroundColor;

    PresentationAreaStyle(int value, int backgroundColor) {
        this.value = value;
        this.backgroundColor = backgroundColor;
    }

    /** Colour resource id. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** DEFAULT when no style has the value. */
    public static PresentationAreaStyle fromValue(int value) {
        for (PresentationAreaStyle style : values()) {
            if (style.value == value) {
                return style;
            }
        }
        return DEFAULT;
    }
}
