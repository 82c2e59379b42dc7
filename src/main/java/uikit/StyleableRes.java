package uikit;

import com.telrirex.vendeya.R;

/**
 * Resource holder (illustration styleable): the names the UI components read, pointing at the generated R.
 */
public final class StyleableRes {
    public static final int[] OttoIllustrationStyle = R.styleable.OttoIllustration;
}
