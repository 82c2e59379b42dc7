package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (section header styleable): the names the UI components read, pointing at the generated R.
 */
public final class StyleableRes {
    public static final int SectionHeaderView_size = R.styleable.OttoSectionHeaderComponent_sectionHeaderSize;
}
