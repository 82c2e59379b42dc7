package sa;

import com.telrirex.vendeya.R;

/**
 * Resource holder (section header text appearances): the names the UI components read, pointing at the generated R.
 */
public final class StyleRes {
    public static final int text_appearance_default = R.style.TextAppearance_Otto_SectionHeader;
    public static final int text_appearance_alternate = R.style.TextAppearance_Otto_SectionHeader_Small;
}
