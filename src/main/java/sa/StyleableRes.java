package sa;

import com.telrirex.vendeya.R;

/**
 * Resource holder (presentation area, section header and illustration styleables): the names the UI components read, pointing at the generated R.
 */
public final class StyleableRes {
    public static final int[] OttoPresentationAreaComponent = R.styleable.OttoPresentationAreaComponent;
    public static final int[] OttoSectionHeaderComponent = R.styleable.OttoSectionHeaderComponent;
    public static final int illustration = R.styleable.OttoIllustration_ottoIllustration;
    public static final int illustrationColor = R.styleable.OttoIllustration_ottoIllustrationColor;
}
