package component;

import android.content.res.TypedArray;
import android.text.InputType;

import com.telrirex.vendeya.R;

/**
 * Reads the text field's styleable attributes once and recycles the array.
 */
public final class ComponentAttributes {
    private final ComponentState state;
    private final String leftIconContentDescription;
    private final String rightIconContentDescription;
    private final String clearIconContentDescription;
    private final String showPasswordIconContentDescription;
    private final String hidePasswordIconContentDescription;
    private final String textFieldContentDescription;
    private final boolean disableCopyPaste;
    private final boolean sandboxMode;
    private final int inputType;
    private final String hintText;
    private final boolean enableClearButton;
    private final boolean tfcDisabled;
    private final boolean requestFocus;
    private final int leftIcon;
    private final int rightIcon;
    private final String helperText;
    private final String textValue;
    private final boolean useAlternateLayout;

    public ComponentAttributes(TypedArray array) {
        try {
            state = ComponentState.fromValue(array.getInt(R.styleable.OttoTextField_textFieldState, 0));
            leftIconContentDescription = array.getString(R.styleable.OttoTextField_textFieldLeftIconContentDescription);
            rightIconContentDescription = array.getString(R.styleable.OttoTextField_textFieldRightIconContentDescription);
            clearIconContentDescription = array.getString(R.styleable.OttoTextField_textFieldClearIconContentDescription);
            showPasswordIconContentDescription = array.getString(R.styleable.OttoTextField_textFieldShowPasswordIconContentDescription);
            hidePasswordIconContentDescription = array.getString(R.styleable.OttoTextField_textFieldHidePasswordIconContentDescription);
            textFieldContentDescription = array.getString(R.styleable.OttoTextField_textFieldContentDescription);
            disableCopyPaste = array.getBoolean(R.styleable.OttoTextField_textFieldDisableCopyPaste, false);
            sandboxMode = array.getBoolean(R.styleable.OttoTextField_textFieldSandboxMode, false);
            inputType = array.getInt(R.styleable.OttoTextField_android_inputType, InputType.TYPE_CLASS_TEXT);
            hintText = array.getString(R.styleable.OttoTextField_textFieldHintText);
            enableClearButton = array.getBoolean(R.styleable.OttoTextField_textFieldEnableClearButton, false);
            tfcDisabled = array.getBoolean(R.styleable.OttoTextField_textFieldDisabled, false);
            requestFocus = array.getBoolean(R.styleable.OttoTextField_textFieldRequestFocus, false);
            leftIcon = array.getResourceId(R.styleable.OttoTextField_textFieldLeftIcon, 0);
            rightIcon = array.getResourceId(R.styleable.OttoTextField_textFieldRightIcon, 0);
            helperText = array.getString(R.styleable.OttoTextField_textFieldHelperText);
            textValue = array.getString(R.styleable.OttoTextField_textFieldTextValue);
            useAlternateLayout = array.getBoolean(R.styleable.OttoTextField_textFieldUseAlternateLayout, false);
        } finally {
            array.recycle();
        }
    }

    public ComponentState getState() {
        return state;
    }

    public String getLeftIconContentDescription() {
        return leftIconContentDescription;
    }

    public String getRightIconContentDescription() {
        return rightIconContentDescription;
    }

    public String getClearIconContentDescription() {
        return clearIconContentDescription;
    }

    public String getShowPasswordIconContentDescription() {
        return showPasswordIconContentDescription;
    }

    public String getHidePasswordIconContentDescription() {
        return hidePasswordIconContentDescription;
    }

    public String getTextFieldContentDescription() {
        return textFieldContentDescription;
    }

    public boolean getDisableCopyPaste() {
        return disableCopyPaste;
    }

    public boolean getSandboxMode() {
        return sandboxMode;
    }

    public int getInputType() {
        return inputType;
    }

    public String getHintText() {
        return hintText;
    }

    public boolean getEnableClearButton() {
        return enableClearButton;
    }

    public boolean getTfcDisabled() {
        return tfcDisabled;
    }

    public boolean getRequestFocus() {
        return requestFocus;
    }

    public int getLeftIcon() {
        return leftIcon;
    }

    public int getRightIcon() {
        return rightIcon;
    }

    public String getHelperText() {
        return helperText;
    }

    public String getTextValue() {
        return textValue;
    }

    public boolean getUseAlternateLayout() {
        return useAlternateLayout;
    }
}
