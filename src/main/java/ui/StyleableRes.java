package ui;

import com.telrirex.vendeya.R;

/**
 * Resource holder (select control styleable): the names the UI components read, pointing at the generated R.
 */
public final class StyleableRes {
    public static final int[] SelectControlComponent = R.styleable.SelectControlComponent;
    public static final int SelectControlComponent_label = R.styleable.SelectControlComponent_selectControlLabel;
    public static final int SelectControlComponent_enabled = R.styleable.SelectControlComponent_selectControlEnabled;
    public static final int SelectControlComponent_errorState = R.styleable.SelectControlComponent_selectControlErrorState;
    public static final int SelectControlComponent_checked = R.styleable.SelectControlComponent_selectControlChecked;
    public static final int SelectControlComponent_focusable = R.styleable.SelectControlComponent_selectControlFocusable;
    public static final int SelectControlComponent_defaultDescription = R.styleable.SelectControlComponent_selectControlDefaultDescription;
    public static final int SelectControlComponent_errorDescription = R.styleable.SelectControlComponent_selectControlErrorDescription;
}
