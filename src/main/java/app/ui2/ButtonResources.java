/*
 * Holds the fixed string and layout resource ids that the activation screen reads through
 * ActivationConfig. The ids are copied from ButtonIds into static fields when the class loads. One
 * shared INSTANCE serves every caller, because the private constructor allows no others. The close
 * and cancel labels sit outside the interface; PaymentFragment reads them to label its legal text
 * view.
 */
package app.ui2;

import activation.ActivationConfig;
import resources.ButtonIds;

public final class ButtonResources implements ActivationConfig {
    /**
     * Kept as a nullable Integer, which is why getErrorIconRes has an Integer return type and
     * returns null.
     */
    private static final Integer errorIconRes = null;
    /**
     * The constructor reads no fields, so building INSTANCE before the id fields below are set
     * does no harm. The getters read the static fields only when they are called.
     */
    public static final ButtonResources INSTANCE = new ButtonResources();
    private static final int title = ButtonIds.title;
    private static final int buttonTextRes = ButtonIds.buttonText;
    private static final int checkedLabelRes = ButtonIds.checkedLabel;
    private static final int uncheckedLabelRes = ButtonIds.uncheckedLabel;
    private static final int checkedDescriptionRes = ButtonIds.checkedDescription;
    private static final int checkedTitleRes = ButtonIds.checkedTitle;
    private static final int errorTitleRes = ButtonIds.errorTitle;
    private static final int stepTitle = ButtonIds.stepTitle;
    private static final int stepOneRes = ButtonIds.stepOne;
    private static final int descriptionRes = ButtonIds.description;
    private static final int errorSubtitleRes = ButtonIds.errorSubtitle;
    private static final int errorTextRes = ButtonIds.errorText;
    private static final int layoutRes = ButtonIds.layout;
    private static final int closeLabel = ButtonIds.closeLabel;
    private static final int cancelLabel = ButtonIds.cancelLabel;

    private ButtonResources() {}

    @Override
    public int getStepTitle() {
        return stepTitle;
    }

    @Override
    public int getCheckedTitleRes() {
        return checkedTitleRes;
    }

    @Override
    public int getCheckedLabelRes() {
        return checkedLabelRes;
    }

    @Override
    public int getStepOneRes() {
        return stepOneRes;
    }

    @Override
    public int getUncheckedLabelRes() {
        return uncheckedLabelRes;
    }

    @Override
    public int getErrorTitleRes() {
        return errorTitleRes;
    }

    /**
     * This is the one getter in the class that returns null instead of an int id.
     */
    @Override
    public Integer getErrorIconRes() {
        return errorIconRes;
    }

    @Override
    public int getTitle() {
        return title;
    }

    @Override
    public int getLayoutRes() {
        return layoutRes;
    }

    @Override
    public int getErrorSubtitleRes() {
        return errorSubtitleRes;
    }

    @Override
    public int getErrorTextRes() {
        return errorTextRes;
    }

    @Override
    public int getDescriptionRes() {
        return descriptionRes;
    }

    @Override
    public int getButtonTextRes() {
        return buttonTextRes;
    }

    @Override
    public int getCheckedDescriptionRes() {
        return checkedDescriptionRes;
    }

    /**
     * Not part of ActivationConfig. PaymentFragment passes this label's string as the last
     * argument when it creates the legal text view.
     */
    public final int getCancelLabel() {
        return cancelLabel;
    }

    /**
     * Not part of ActivationConfig. PaymentFragment passes this label's string as the second
     * argument when it creates the legal text view.
     */
    public final int getCloseLabel() {
        return closeLabel;
    }
}
