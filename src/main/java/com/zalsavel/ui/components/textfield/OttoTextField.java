/*
 * Wraps a Material TextInputLayout and its TextInputEditText, inflated from one of two layouts,
 * into a field with default, success, error and disabled looks. The constructor reads styled
 * attributes into a ComponentAttributes, inflates, then pushes each attribute onto the child
 * views. The shared state field decides which icon path runs. ERROR draws through the layout's
 * error-icon slot, the other states through the end-icon slot, and input type 129 sends both to
 * the password toggle. Text watchers and focus listeners redraw icons as the user types or moves
 * focus. Saved state is one Bundle with text, state and error.
 */
package com.zalsavel.ui.components.textfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import component.ComponentAttributes;
import component.ComponentState;

import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import res.FontRes;
import res.IdRes;
import res.IdRes2;
import res.LayoutRes;
import res.StringRes;
import res.StyleableRes;

import util.CopyPasteHelper;

public final class OttoTextField extends ConstraintLayout {

    public static final Companion Companion = new Companion();

    public final static class Companion {
        private Companion() {
        }

    }

	/**
	 * Accessibility delegate that reports a fixed description, the typed text or the hint as the
	 * node text, and marks the node invalid when the layout shows an error.
	 */
	public static final class HintAccessibilityDelegate extends TextInputLayout.AccessibilityDelegate {
        private final String contentDescription;
        private final TextInputLayout textInputLayout;

		public HintAccessibilityDelegate(TextInputLayout textInputLayout, String contentDescription) {
			super(textInputLayout);
            this.textInputLayout = textInputLayout;
            this.contentDescription = contentDescription;
        }

		@Override
		public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(view, info);
            EditText editText = this.textInputLayout.getEditText();
            CharSequence text = editText != null ? editText.getText() : null;
            CharSequence charSequence = this.contentDescription;
            boolean showingHintText = false;
            // A configured content description is announced instead of the typed text
            if ((charSequence == null || charSequence.length() == 0 ? 1 : 0) == 0) {
                text = this.contentDescription;
            }
            CharSequence hint = this.textInputLayout.getHint();
            CharSequence error = this.textInputLayout.getError();
            boolean hasText = !TextUtils.isEmpty(text);
            boolean hasHint = !TextUtils.isEmpty(hint);
            boolean hasError = !TextUtils.isEmpty(error);
            // The node text prefers the description, then the typed text, then the hint. For an
            // empty field with hint "Name" and no description, the text and hint are both "Name"
            // and showingHintText is true. Once the user types "Al", the text is "Al" and
            // showingHintText is false.
            if (hasText) {
                info.setText(text);
            } else if (hasHint) {
                info.setText(hint);
            }
            if (hasHint) {
                info.setHintText(hint);
                if (!hasText && hint != null) {
                    showingHintText = true;
                }
                info.setShowingHintText(showingHintText);
            }
            // An error adds its message and flags the content invalid, whichever of text or hint
            // was chosen above.
            if (hasError) {
                info.setError(error);
                info.setContentInvalid(true);
            }
        }
    }

    /**
     * Filled once by readAttributes before inflation. The icon and click logic keeps reading input
     * type, left and right icon and the clear-button flag from here rather than from the edit
     * text, so later setInputType calls do not change which icon path runs.
     */
    private ComponentAttributes componentAttributes;

    /**
     * These descriptions are only stored. The icon methods read them each time they swap the end
     * or error icon, so a new value shows on the next redraw.
     */
    private String clearIconContentDescription;
    private String hidePasswordIconContentDescription;
    private String rightIconContentDescription;

    private String showPasswordIconContentDescription;

    /**
     * Only a request flag. The look changes when updateDisabledState runs and sees it set.
     */
    private boolean disabled = false;
    private boolean passwordVisible;
    /**
     * Current look. Every icon method branches on it, so it must be assigned before an icon is
     * redrawn.
     */
    private ComponentState state = ComponentState.DEFAULT;

    public OttoTextField(Context context, AttributeSet attributeSet) {
        // Passes IdRes2.text_field_default as defStyleAttr to the three-argument constructor.
        this(context, attributeSet, IdRes2.text_field_default);
    }

    /**
     * Runs once from the constructor, after inflation. Descriptions are stored before the icons
     * are drawn so the icon methods read them. setTfcDisabled only records the flag, and
     * updateDisabledState at the end applies it after the initial text is in place.
     */
    private final void applyAttributes() {
        // Loading the font is skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            getTextInputLayout().setTypeface(ResourcesCompat.getFont(getContext(), FontRes.text_field_font));
        }
        // The state must come from the attributes before applyIcons, which branches on it.
        this.state = this.componentAttributes.getState();
        setLeftIconContentDescription(this.componentAttributes.getLeftIconContentDescription());
        setRightIconContentDescription(this.componentAttributes.getRightIconContentDescription());
        setClearIconContentDescription(this.componentAttributes.getClearIconContentDescription());
        setShowPasswordIconContentDescription(this.componentAttributes.getShowPasswordIconContentDescription());
        setHidePasswordIconContentDescription(this.componentAttributes.getHidePasswordIconContentDescription());
        setTextFieldContentDescription(this.componentAttributes.getTextFieldContentDescription());
        setDisableCopyPaste(this.componentAttributes.getDisableCopyPaste());
        setSandboxMode(this.componentAttributes.getSandboxMode());
        setInputType(this.componentAttributes.getInputType());
        setHintText(this.componentAttributes.getHintText());
        setEnableClearButton(this.componentAttributes.getEnableClearButton());
        setTfcDisabled(this.componentAttributes.getTfcDisabled());
        setRequestFocus(this.componentAttributes.getRequestFocus());
        applyStartIcon(this.componentAttributes.getLeftIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_default));
        applyIcons(this.componentAttributes.getRightIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_default));
        setHelperText(this.componentAttributes.getHelperText());
        setTextValue(this.componentAttributes.getTextValue());
        updateDisabledState();
    }

    /**
     * Draws the end-icon slot. ERROR matches no branch, so endIcon stays null and the slot is
     * hidden. For example, SUCCESS with iconRes 0 shows ic_success tinted icon_success and ignores
     * tintColor, while SUCCESS with a positive iconRes shows that icon tinted tintColor.
     */
    private final void applyEndIconDrawable(int iconRes, int tintColor) {
        // Activated and not-activated map to the same colour, so the tint is tintColor in both
        // states.
        int[] activated = {android.R.attr.state_activated};
        int[] notActivated = {-android.R.attr.state_activated};
        int[][] states = {activated, notActivated};
        int[] colors = {tintColor, tintColor};
        Drawable endIcon = null;
        // 129 is a text password input type
        if (this.componentAttributes.getInputType() == 129) {
            // iconRes must name a vector drawable here, since it is loaded without the > 0 check used
            // by the other states.
            Resources resources = getContext().getResources();
            VectorDrawableCompat vector = VectorDrawableCompat.create(resources, iconRes, getContext().getTheme());
            endIcon = DrawableCompat.wrap(Objects.requireNonNull(vector)).mutate();
        } else if (this.state == ComponentState.DEFAULT) {
            if (iconRes > 0) {
                Resources resources = getContext().getResources();
                VectorDrawableCompat vector = VectorDrawableCompat.create(resources, iconRes, getContext().getTheme());
                endIcon = DrawableCompat.wrap(Objects.requireNonNull(vector)).mutate();
            }
        } else if (this.state == ComponentState.SUCCESS) {
            if (iconRes > 0) {
                Resources resources = getContext().getResources();
                VectorDrawableCompat vector = VectorDrawableCompat.create(resources, iconRes, getContext().getTheme());
                endIcon = DrawableCompat.wrap(Objects.requireNonNull(vector)).mutate();
            } else {
                endIcon = ContextCompat.getDrawable(getContext(), DrawableRes.ic_success);
                colors = new int[]{ContextCompat.getColor(getContext(), ColorRes.icon_success), ContextCompat.getColor(getContext(), ColorRes.icon_success)};
            }
        } else if (this.state == ComponentState.DISABLED) {
            if (iconRes > 0) {
                Resources resources = getContext().getResources();
                VectorDrawableCompat vector = VectorDrawableCompat.create(resources, iconRes, getContext().getTheme());
                endIcon = DrawableCompat.wrap(Objects.requireNonNull(vector)).mutate();
            }
            // DISABLED always tints with the disabled colour, whatever tintColor was.
            colors = new int[]{ContextCompat.getColor(getContext(), ColorRes.icon_disabled), ContextCompat.getColor(getContext(), ColorRes.icon_disabled)};
        }
        TextInputLayout textInputLayout2 = getTextInputLayout();
        if (endIcon != null) {
            // -1 is the custom end icon mode, 0 hides the end icon
            textInputLayout2.setEndIconMode(-1);
            getTextInputLayout().setEndIconDrawable(endIcon);
            getTextInputLayout().setEndIconTintList(new ColorStateList(states, colors));
            getTextInputLayout().setEndIconContentDescription(this.rightIconContentDescription);
        } else {
            textInputLayout2.setEndIconMode(0);
        }
        // Password fields always get the toggle. Other fields get the clear action only when the
        // clear button is enabled, the edit text is focused and holds text. Otherwise the method
        // returns and the earlier click listener stays.
        if (this.componentAttributes.getInputType() == 129) {
            getTextInputLayout().setEndIconOnClickListener(view -> togglePasswordVisibility());
        } else {
            if (!this.componentAttributes.getEnableClearButton() || !getTextInputEditText().isFocused() || getText().length() <= 0) {
                return;
            }
            getTextInputLayout().setEndIconContentDescription(this.clearIconContentDescription);
            getTextInputLayout().setEndIconOnClickListener(view -> setTextValue(""));
        }
    }

    /**
     * Draws the error icon slot: the password toggle while focused, a custom icon when iconRes > 0,
     * otherwise the error icon, and wires what tapping it does.
     */
    private final void applyErrorIconDrawable(int iconRes, int tintColor) {
        String iconDescription;
        Drawable drawable;
        int[] activated = {android.R.attr.state_activated};
        int[] notActivated = {-android.R.attr.state_activated};
        int[][] states = {activated, notActivated};
        // Both checks use the attribute input type, not the edit text's current type, which
        // updatePasswordInputType switches.
        boolean isPassword = this.componentAttributes.getInputType() == 129;
        String rightDescription = this.rightIconContentDescription;
        Drawable errorIcon = ContextCompat.getDrawable(getContext(), DrawableRes.ic_error);
        // A focused password field shows the toggle icon for the current visibility, and the error
        // icon otherwise.
        if (isPassword && getTextInputEditText().isFocused()) {
            if (this.passwordVisible) {
                errorIcon = ContextCompat.getDrawable(getContext(), DrawableRes.ic_password_unmasked);
                iconDescription = this.hidePasswordIconContentDescription;
            } else {
                errorIcon = ContextCompat.getDrawable(getContext(), DrawableRes.ic_password_masked);
                iconDescription = this.showPasswordIconContentDescription;
            }
        } else {
            iconDescription = rightDescription;
        }
        // A positive iconRes replaces the icon chosen above, so updatePasswordInputType passes the
        // exact masked or unmasked icon it wants.
        if (iconRes > 0) {
            Resources resources = getContext().getResources();
            VectorDrawableCompat vector = VectorDrawableCompat.create(resources, iconRes, getContext().getTheme());
            drawable = DrawableCompat.wrap(Objects.requireNonNull(vector)).mutate();
        } else {
            drawable = errorIcon;
        }
        int[] colors = {tintColor, tintColor};
        getTextInputLayout().setEndIconMode(-1);
        getTextInputLayout().setErrorIconDrawable(drawable);
        getTextInputLayout().setErrorIconTintList(new ColorStateList(states, colors));
        TextInputLayout textInputLayout = getTextInputLayout();
        // With no stored description, the slot falls back to the generic error-icon text.
        if (iconDescription == null) {
            iconDescription = getResources().getString(StringRes.error_icon_description);
        }
        setErrorIconDescription(textInputLayout, iconDescription);
        // The clear action is checked before the password toggle, so a focused password field with
        // text and the clear button enabled gets clear on tap, not toggle.
        if (this.componentAttributes.getEnableClearButton() && getTextInputEditText().isFocused() && getText().length() > 0) {
            setErrorIconDescription(getTextInputLayout(), this.clearIconContentDescription);
            getTextInputLayout().setErrorIconOnClickListener(view -> setTextValue(""));
        } else if (isPassword) {
            if (getTextInputEditText().isFocused()) {
                getTextInputLayout().setErrorIconOnClickListener(view -> {
                    requestFocus();
                    togglePasswordVisibility();
                });
            }
            // Replaces any focus listener on the edit text, including the one from
            // setClearTextFieldButton. On each focus change it redraws the error icon, but only
            // while the state is still ERROR.
            getTextInputEditText().setOnFocusChangeListener((view, hasFocus) -> {
                if (state == ComponentState.ERROR) {
                    applyErrorIconDrawable(componentAttributes.getRightIcon(),
                            ContextCompat.getColor(getContext(), ColorRes.icon_error));
                }
            });
        } else {
            // The no-op listener replaces whatever listener an earlier call installed, so tapping
            // the error icon does nothing.
            getTextInputLayout().setErrorIconOnClickListener(NoOpClickListener.INSTANCE);
        }
    }

    /**
     * Used when restoring saved state. DISABLED only takes effect if the disabled flag is already
     * set.
     */
    private final void applyState(ComponentState componentState, String errorText) {
        if (componentState == ComponentState.DEFAULT) {
            clearState();
        } else if (componentState == ComponentState.SUCCESS) {
            setSuccessState();
        } else if (componentState == ComponentState.ERROR) {
            setErrorState(errorText);
        } else if (componentState == ComponentState.DISABLED) {
            updateDisabledState();
        }
    }

    /**
     * A non-positive iconRes leaves the current start icon and tint as they are.
     */
    public final void applyStartIcon(int iconRes, int tintColor) {
        if (iconRes > 0) {
            Resources resources = getContext().getResources();
            VectorDrawableCompat vector = VectorDrawableCompat.create(resources, iconRes, getContext().getTheme());
            Drawable r = DrawableCompat.wrap(Objects.requireNonNull(vector)).mutate();
            int[] activated = {android.R.attr.state_activated};
            int[] notActivated = {-android.R.attr.state_activated};
            int[][] states = {activated, notActivated};
            int[] colors = {tintColor, tintColor};
            getTextInputLayout().setStartIconDrawable(r);
            getTextInputLayout().setStartIconTintList(new ColorStateList(states, colors));
        }
    }

    /**
     * Input type 129 takes precedence over state, so password fields ignore iconRes and tintColor
     * here and draw the toggle for passwordVisible instead.
     */
    public final void applyIcons(int iconRes, int tintColor) {
        if (this.componentAttributes.getInputType() == 129) {
            updatePasswordInputType();
        } else if (this.state == ComponentState.ERROR) {
            applyErrorIconDrawable(iconRes, tintColor);
        } else if (this.state == ComponentState.DEFAULT || this.state == ComponentState.SUCCESS
                || this.state == ComponentState.DISABLED) {
            applyEndIconDrawable(iconRes, tintColor);
        }
    }

    /**
     * Must run after readAttributes, because the layout choice comes from componentAttributes.
     */
    private final void inflateLayout(Context context) {
        int layoutRes;
        if (this.componentAttributes.getUseAlternateLayout()) {
            layoutRes = LayoutRes.text_field_alternate;
        } else {
            layoutRes = LayoutRes.text_field;
        }
        inflate(context, layoutRes, this);
    }

    /**
     * The TypedArray is handed to ComponentAttributes, which supplies every value the field later
     * reads.
     */
    private final void readAttributes(AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, StyleableRes.otto_text_field);
        this.componentAttributes = new ComponentAttributes(obtainStyledAttributes);
    }

    /**
     * Redraws the right icon in the colour of the current state. DISABLED falls to the default
     * colour, but applyEndIconDrawable then tints it with the disabled colour anyway.
     */
    private final void resetIcons() {
        // Tapping the error icon only refocuses the field until a later icon method installs a
        // different listener.
        getTextInputLayout().setErrorIconOnClickListener(view -> requestFocus());
        int colorRes = ColorRes.icon_default;
        if (this.state == ComponentState.SUCCESS) {
            colorRes = ColorRes.icon_success;
        } else if (this.state == ComponentState.ERROR) {
            colorRes = ColorRes.icon_error;
        }
        applyIcons(this.componentAttributes.getRightIcon(), ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Needs the layout to contain a view with IdRes.text_input_error_icon, since the result is
     * used without a null check.
     */
    private final void setErrorIconDescription(TextInputLayout textInputLayout, CharSequence charSequence) {
        View findViewById = textInputLayout.findViewById(IdRes.text_input_error_icon);
        findViewById.setContentDescription(charSequence);
    }

    /**
     * Adds a watcher that changes state from typed keywords.
     */
    private final void setSandboxTextListener(TextInputEditText textInputEditText) {
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // A null editable makes requireNonNull throw. Empty text does nothing, so clearing
                // the field keeps the current state.
                Boolean hasText = editable != null ? editable.length() > 0 : null;
                if (Objects.requireNonNull(hasText)) {
                    // Typing a keyword switches the field's state for testing
                    if (editable.toString().contains("success")) {
                        setSuccessState();
                    } else if (editable.toString().contains("error")) {
                        setErrorState(StringRes.sandbox_error);
                    } else if (state == ComponentState.ERROR || state == ComponentState.SUCCESS) {
                        resetToDefault();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
    }

    /**
     * Called by the clear-button watcher only in ERROR state. For example, focused with "abc" it
     * shows ic_clear in the default colour and taps clear the text, while unfocused or empty it
     * shows the right icon in the error colour.
     */
    private final void updateEndIconState() {
        int[] activated = {android.R.attr.state_activated};
        int[] notActivated = {-android.R.attr.state_activated};
        int[][] states = {activated, notActivated};
        if (getTextInputLayout().hasFocus() && (getText().length() > 0)) {
            int defaultColor = ContextCompat.getColor(getContext(), ColorRes.icon_default);
            int[] defaultColors = {defaultColor, defaultColor};
            applyErrorIconDrawable(DrawableRes.ic_clear, defaultColor);
            getTextInputLayout().setEndIconContentDescription(this.clearIconContentDescription);
            TextInputLayout textInputLayout = getTextInputLayout();
            ColorStateList colorStateList = new ColorStateList(states, defaultColors);
            // applyErrorIconDrawable has already set a tint. This overwrites it with the default
            // colour so the clear icon does not look like an error.
            textInputLayout.setErrorIconTintList(colorStateList);
            getTextInputLayout().setErrorIconOnClickListener(view -> setTextValue(""));
            return;
        }
        int errorColor = ContextCompat.getColor(getContext(), ColorRes.icon_error);
        int[] errorColors = {errorColor, errorColor};
        getTextInputLayout().setEndIconContentDescription(this.rightIconContentDescription);
        applyErrorIconDrawable(this.componentAttributes.getRightIcon(), errorColor);
        // Reapplies the error tint after applyErrorIconDrawable for the unfocused or empty case.
        getTextInputLayout().setErrorIconTintList(new ColorStateList(states, errorColors));
    }

    /**
     * Sets the edit text's input type from passwordVisible and draws the matching icon into the
     * error slot in ERROR state, or into the end slot otherwise.
     */
    private final void updatePasswordInputType() {
        String iconDescription;
        if (!this.passwordVisible) {
            getTextInputEditText().setInputType(129);
            if (this.state == ComponentState.ERROR) {
                applyErrorIconDrawable(DrawableRes.ic_password_masked, ContextCompat.getColor(getContext(), ColorRes.icon_error));
            } else {
                applyEndIconDrawable(DrawableRes.ic_password_masked, ContextCompat.getColor(getContext(), ColorRes.icon_default));
            }
            iconDescription = this.hidePasswordIconContentDescription;
        } else {
            // While the password is shown, the edit text leaves type 129.
            getTextInputEditText().setInputType(128);
            if (this.state == ComponentState.ERROR) {
                applyErrorIconDrawable(DrawableRes.ic_password_unmasked, ContextCompat.getColor(getContext(), ColorRes.icon_error));
            } else {
                applyEndIconDrawable(DrawableRes.ic_password_unmasked, ContextCompat.getColor(getContext(), ColorRes.icon_default));
            }
            iconDescription = this.showPasswordIconContentDescription;
        }
        // Overrides the end-icon description that applyEndIconDrawable set from the right-icon
        // text.
        getTextInputLayout().setEndIconContentDescription(iconDescription);
        CharSequence text = getTextInputEditText().getText();
        if (text != null) {
            // Puts the cursor after the last character once the input type has changed.
            getTextInputEditText().setSelection(text.length());
        }
    }

    private final void togglePasswordVisibility() {
        // XOR with true flips the flag.
        this.passwordVisible ^= true;
        updatePasswordInputType();
    }

    public final void clearState() {
        resetToDefault();
    }

    public final boolean getDisabled() {
        return this.disabled;
    }

    public final TextInputEditText getEditTextView() {
        return getTextInputEditText();
    }

    public final String getText() {
        Editable text = getTextInputEditText().getText();
        return String.valueOf(text);
    }

    /**
     * Looks the child up by id on every call, so it returns a usable view only after inflateLayout
     * has run.
     */
    public final TextInputEditText getTextInputEditText() {
        View findViewById = findViewById(IdRes.text_field_edit_text);
        return (TextInputEditText) findViewById;
    }

    public final TextInputLayout getTextInputLayout() {
        View findViewById = findViewById(IdRes.text_field_layout);
        return (TextInputLayout) findViewById;
    }

    public final TextInputLayout getTextInputLayoutView() {
        return getTextInputLayout();
    }

    /**
     * Gaining focus with the clear button enabled and text present shows ic_clear. Gaining focus
     * with the clear button disabled changes nothing. Losing focus, or gaining it on an empty
     * field, calls resetIcons.
     */
    private final void onFocusChanged(boolean hasFocus, Editable editable) {
        if (hasFocus) {
            if (!this.componentAttributes.getEnableClearButton()) {
                return;
            }
            if (editable != null && editable.length() != 0) {
                applyIcons(DrawableRes.ic_clear, ContextCompat.getColor(getContext(), ColorRes.icon_default));
                return;
            }
        }
        resetIcons();
    }

    /**
     * Forces DEFAULT even on a field that was disabled, and leaves the disabled flag as it is.
     */
    public final void resetToDefault() {
        this.state = ComponentState.DEFAULT;
        getTextInputLayout().setBoxStrokeColor(ContextCompat.getColor(getContext(), ColorRes.default_stroke));
        getTextInputLayout().setHintTextAppearance(IdRes2.hint_text_default);
        getTextInputLayout().setHelperTextTextAppearance(IdRes2.helper_text_default);
        // Turning error display off removes the error text and error icon, so applyIcons below
        // draws into the end slot again.
        getTextInputLayout().setErrorEnabled(false);
        getTextInputLayout().setEndIconContentDescription(this.rightIconContentDescription);
        applyIcons(this.componentAttributes.getRightIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_default));
        applyStartIcon(this.componentAttributes.getLeftIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_default));
    }

    public final void setRequestFocus(boolean focus) {
        if (focus) {
            getTextInputEditText().requestFocus();
        }
    }

    /**
     * One-way switch. It runs only when the flag is set and the state is not yet DISABLED.
     * Clearing the flag later does not re-enable the edit text.
     */
    public final void updateDisabledState() {
        if (this.disabled && this.state != ComponentState.DISABLED) {
            this.state = ComponentState.DISABLED;
            TextInputEditText textInputEditText = getTextInputEditText();
            // Stops focus by touch, taps, long presses and input on the edit text.
            textInputEditText.setFocusableInTouchMode(false);
            textInputEditText.setClickable(false);
            textInputEditText.setLongClickable(false);
            textInputEditText.setEnabled(false);
            getTextInputLayout().setBoxBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.disabled_background));
            getTextInputLayout().setBoxStrokeColor(ContextCompat.getColor(getContext(), ColorRes.disabled_stroke));
            applyIcons(this.componentAttributes.getRightIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_disabled));
            applyStartIcon(this.componentAttributes.getLeftIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_disabled));
        }
    }

    /**
     * The children's own states are neither saved nor restored. Text and state travel only in this
     * view's bundle.
     */
    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> sparseArray) {
        dispatchThawSelfOnly(sparseArray);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> sparseArray) {
        dispatchFreezeSelfOnly(sparseArray);
    }

    /**
     * Reads the keys written by onSaveInstanceState. Anything that is not a Bundle goes straight
     * to super.
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            // The text is restored before the state, because the icon logic in applyState checks
            // text length and focus.
            setTextValue(bundle.getString("textValue"));
            String string = bundle.getString("state");
            if (string != null) {
                applyState(ComponentState.valueOf(string), bundle.getString("errorTextValue"));
            }
            // Unwraps the parent's own parcel so super gets what it saved.
            parcelable = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(parcelable);
    }

    /**
     * Bundles the text, the error and the state name with the parent's state. The keys must match
     * onRestoreInstanceState.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putString("textValue", getText());
        TextInputLayout textInputLayoutView = getTextInputLayoutView();
        // The error goes through String.valueOf, so a missing error is stored as text.
        bundle.putString("errorTextValue", String.valueOf(textInputLayoutView.getError()));
        bundle.putString("state", this.state.name());
        return bundle;
    }

    public final void setClearIconContentDescription(String description) {
        this.clearIconContentDescription = description;
    }

    /**
     * Both branches hand the edit text to CopyPasteHelper, so the setting can be turned on or off
     * again.
     */
    public final void setDisableCopyPaste(boolean disable) {
        if (disable) {
            CopyPasteHelper.disableCopyPaste(getTextInputEditText());
        } else {
            CopyPasteHelper.enableCopyPaste(getTextInputEditText());
        }
    }

    /**
     * Only records the flag. Call updateDisabledState to apply it.
     */
    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Only installs listeners. Passing false does not remove ones added earlier.
     */
    public final void setEnableClearButton(boolean enable) {
        if (enable) {
            setClearTextFieldButton(getTextInputEditText());
        }
    }

    /**
     * An empty resource string leaves the state unchanged.
     */
    public final void setErrorState(int messageRes) {
        CharSequence string = getContext().getString(messageRes);
        if (string.length() > 0) {
            setErrorState(getContext().getString(messageRes));
        }
    }

    /**
     * Null or blank text leaves any existing helper text in place rather than clearing it.
     */
    public final void setHelperText(CharSequence charSequence) {
        boolean hasText = true;
        if (charSequence == null || isBlank(charSequence)) {
            hasText = false;
        }
        if (hasText) {
            getTextInputLayout().setHelperTextEnabled(true);
            getTextInputLayout().setHelperText(charSequence);
            ((AppCompatTextView) findViewById(IdRes.helper_text)).setPadding(0, (int) getResources().getDimension(DimenRes.helper_text_top_padding), 0, 0);
        }
    }

    // True when the text is empty or consists only of whitespace
    private static boolean isBlank(CharSequence charSequence) {
        // Checks both predicates because isWhitespace excludes non-breaking spaces that
        // isSpaceChar accepts. Empty input returns true.
        for (int i = 0; i < charSequence.length(); i++) {
            char c = charSequence.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    public final void setHidePasswordIconContentDescription(String description) {
        this.hidePasswordIconContentDescription = description;
    }

    /**
     * Also resets the hint appearance to default, replacing a success look applied earlier.
     */
    public final void setHintText(String hintText) {
        TextInputLayout textInputLayout = getTextInputLayout();
        textInputLayout.setHint(hintText);
        textInputLayout.setHintTextAppearance(IdRes2.hint_text_default);
    }

    public final void setInputType(int inputType) {
        getTextInputEditText().setInputType(inputType);
    }

    public final void setLeftIconContentDescription(String description) {
        getTextInputLayout().setStartIconContentDescription(description);
    }

    /**
     * Unlike the other description setters, this one also applies the text to the current end icon
     * at once.
     */
    public final void setRightIconContentDescription(String description) {
        this.rightIconContentDescription = description;
        getTextInputLayout().setEndIconContentDescription(description);
    }

    public final void setSandboxMode(boolean sandboxMode) {
        if (sandboxMode) {
            setSandboxTextListener(getTextInputEditText());
        }
    }

    public final void setShowPasswordIconContentDescription(String description) {
        this.showPasswordIconContentDescription = description;
    }

    /**
     * Calls applyEndIconDrawable directly, so for type 129 the password branch inside it still
     * decides the icon. Error display is not turned off here.
     */
    public final void setSuccessState() {
        this.state = ComponentState.SUCCESS;
        getTextInputLayout().setBoxStrokeColor(ContextCompat.getColor(getContext(), ColorRes.success_stroke));
        getTextInputLayout().setHintTextAppearance(IdRes2.hint_text_success);
        getTextInputLayout().setHelperTextTextAppearance(IdRes2.helper_text_success);
        applyEndIconDrawable(this.componentAttributes.getRightIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_success));
        applyStartIcon(this.componentAttributes.getLeftIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_success));
    }

    /**
     * A null or empty description lets the typed text be announced.
     */
    public final void setTextFieldContentDescription(String description) {
        getTextInputLayout().setTextInputAccessibilityDelegate(new HintAccessibilityDelegate(getTextInputLayout(), description));
    }

    /**
     * Setting the text fires any installed watchers, so the clear-button icons and sandbox
     * keywords react to it. The clear action calls this with "".
     */
    public final void setTextValue(String value) {
        getTextInputEditText().setText(value);
        CharSequence text = getTextInputEditText().getText();
        if (text != null) {
            getTextInputEditText().setSelection(text.length());
        }
    }

    /**
     * Same effect as setDisabled.
     */
    public final void setTfcDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * The order matters: inflation reads the attributes, and applyAttributes needs the inflated
     * children.
     */
    public OttoTextField(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(attributeSet);
        inflateLayout(context);
        applyAttributes();
    }

    /**
     * After each text change the watcher redraws the clear or right icon for the current state.
     * DISABLED matches no branch, so its icons stay as they are.
     */
    private final void setClearTextFieldButton(TextInputEditText textInputEditText) {
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    // Any text shows ic_clear in DEFAULT and SUCCESS, and ERROR delegates to
                    // updateEndIconState.
                    if (state == ComponentState.DEFAULT || state == ComponentState.SUCCESS) {
                        applyEndIconDrawable(DrawableRes.ic_clear,
                                ContextCompat.getColor(textInputEditText.getContext(), ColorRes.icon_default));
                    } else if (state == ComponentState.ERROR) {
                        updateEndIconState();
                    }
                } else {
                    // With the text emptied, the right icon comes back in the colour of the state.
                    if (state == ComponentState.DEFAULT) {
                        applyEndIconDrawable(componentAttributes.getRightIcon(),
                                ContextCompat.getColor(textInputEditText.getContext(), ColorRes.icon_default));
                    } else if (state == ComponentState.SUCCESS) {
                        applyEndIconDrawable(componentAttributes.getRightIcon(),
                                ContextCompat.getColor(textInputEditText.getContext(), ColorRes.icon_success));
                    } else if (state == ComponentState.ERROR) {
                        updateEndIconState();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        // Focus changes pass the current text to onFocusChanged so it can choose between the clear
        // icon and the regular icons.
        textInputEditText.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(hasFocus, textInputEditText.getText()));
    }

    /**
     * A null or empty message is ignored and the state is left as it was.
     */
    public final void setErrorState(String message) {
        if (!(message == null || message.length() == 0)) {
            // ERROR is set first because applyErrorIconDrawable and the focus listener it may
            // install read the state.
            this.state = ComponentState.ERROR;
            int[] activated = {android.R.attr.state_activated};
            int[] notActivated = {-android.R.attr.state_activated};
            int[][] states = {activated, notActivated};
            int[] strokeColors = {ContextCompat.getColor(getContext(), ColorRes.error_stroke), ContextCompat.getColor(getContext(), ColorRes.error_stroke)};
            int[] textColors = {ContextCompat.getColor(getContext(), ColorRes.error_text), ContextCompat.getColor(getContext(), ColorRes.error_text)};
            int[] iconColors = {ContextCompat.getColor(getContext(), ColorRes.icon_error), ContextCompat.getColor(getContext(), ColorRes.icon_error)};
            getTextInputLayout().setBoxStrokeErrorColor(new ColorStateList(states, strokeColors));
            getTextInputLayout().setErrorTextColor(new ColorStateList(states, textColors));
            getTextInputLayout().setError(message);
            applyErrorIconDrawable(this.componentAttributes.getRightIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_error));
            // Reapplies the error tint after applyErrorIconDrawable has drawn the icon.
            getTextInputLayout().setErrorIconTintList(new ColorStateList(states, iconColors));
            applyStartIcon(this.componentAttributes.getLeftIcon(), ContextCompat.getColor(getContext(), ColorRes.icon_error));
            // The error text view is looked up by id and may be absent, hence the null check
            // before padding it.
            AppCompatTextView appCompatTextView = (AppCompatTextView) findViewById(IdRes.error_text);
            if (appCompatTextView != null) {
                appCompatTextView.setPadding(0, (int) getResources().getDimension(DimenRes.helper_text_top_padding), 0, 0);
            }
        }
    }
}
