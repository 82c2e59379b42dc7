/*
 * Supplies the scan screen's resource ids to the activation screen through ActivationConfig, as a
 * singleton whose values are fixed when the class loads.
 */
package ui.scan;

import activation.ActivationConfig;

import resources.ScreenRes;

public final class ResIds implements ActivationConfig {
    /**
     * The only instance, since the constructor is private; ScanFragment uses it as its config.
     */
    public static final ResIds INSTANCE = new ResIds();

    private static final int TITLE_RES = ScreenRes.title;

    private static final int BUTTON_TEXT_RES = ScreenRes.buttonText;

    private static final int CHECKED_LABEL_RES = ScreenRes.checkedLabel;

    private static final int CHECKED_DESCRIPTION_RES = ScreenRes.checkedDescription;

    private static final int UNCHECKED_LABEL_RES = ScreenRes.uncheckedLabel;

    private static final int CHECKED_TITLE_RES = ScreenRes.checkedTitle;

    private static final int ERROR_TITLE_RES = ScreenRes.errorTitle;

    private static final int STEP_TITLE_RES = ScreenRes.stepTitle;

    private static final int STEP_ONE_RES = ScreenRes.stepOne;

    private static final int DESCRIPTION_RES = ScreenRes.description;

    private static final int ERROR_ICON_RES = ScreenRes.errorIcon;

    private static final int ERROR_SUBTITLE_RES = ScreenRes.errorSubtitle;

    private static final int ERROR_TEXT_RES = ScreenRes.errorText;

    private static final int LAYOUT_RES = ScreenRes.layout;

    private static final int EXTRA_RES = ScreenRes.extra;

    private ResIds() {
    }

    @Override
    public int getStepTitle() {
        return STEP_TITLE_RES;
    }

    @Override
    public int getCheckedTitleRes() {
        return CHECKED_TITLE_RES;
    }

    @Override
    public int getCheckedLabelRes() {
        return CHECKED_LABEL_RES;
    }

    @Override
    public int getStepOneRes() {
        return STEP_ONE_RES;
    }

    @Override
    public int getUncheckedLabelRes() {
        return UNCHECKED_LABEL_RES;
    }

    @Override
    public int getErrorTitleRes() {
        return ERROR_TITLE_RES;
    }

    /**
     * Boxed as Integer to match the interface's return type.
     */
    @Override
    public Integer getErrorIconRes() {
        return ERROR_ICON_RES;
    }

    @Override
    public int getTitle() {
        return TITLE_RES;
    }

    @Override
    public int getLayoutRes() {
        return LAYOUT_RES;
    }

    @Override
    public int getErrorSubtitleRes() {
        return ERROR_SUBTITLE_RES;
    }

    @Override
    public int getErrorTextRes() {
        return ERROR_TEXT_RES;
    }

    @Override
    public int getDescriptionRes() {
        return DESCRIPTION_RES;
    }

    @Override
    public int getButtonTextRes() {
        return BUTTON_TEXT_RES;
    }

    @Override
    public int getCheckedDescriptionRes() {
        return CHECKED_DESCRIPTION_RES;
    }

    /**
     * Not part of ActivationConfig; ScanFragment reads it for the text passed to its
     * LegalTextView.
     */
    public final int getExtraRes() {
        return EXTRA_RES;
    }
}
