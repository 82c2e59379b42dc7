package sa;

import com.telrirex.vendeya.R;

/**
 * Resource holder (section header and switch colours; the illustration colours are themes): the names the UI components read, pointing at the generated R.
 */
public final class ColorRes {
    public static final int section_header_text = R.color.otto_section_header_text;
    public static final int switch_indicator_disabled = R.color.otto_switch_indicator_disabled;
    public static final int color_default = R.style.ThemeOverlay_Otto_Illustration_Default;
    public static final int color_magnetic = R.style.ThemeOverlay_Otto_Illustration_Magnetic;
    public static final int color_lilac = R.style.ThemeOverlay_Otto_Illustration_Lilac;
    public static final int color_turmeric = R.style.ThemeOverlay_Otto_Illustration_Turmeric;
    public static final int color_mint = R.style.ThemeOverlay_Otto_Illustration_Mint;
    public static final int color_salmon = R.style.ThemeOverlay_Otto_Illustration_Salmon;
}
