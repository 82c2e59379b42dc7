/*
 * Shows a checkbox-like control that inflates its own label and indicator children and drives them
 * from its checked and error states. The constructor reads styled attributes into a
 * SelectControlComponentAttributes, inflates the layout into itself, then binds those values to
 * the children, in that order. Changes from clicks, toggle or setChecked go through
 * setCheckedAction, which notifies listeners, updates the indicator and refreshes drawable state.
 * Error state picks the active content description and adds a custom drawable state. Accessibility
 * reports the checked state and a text taken from the description, the label or the class name.
 */
package app.selectcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.zalsavel.ui.components.selectcontrol.CheckableImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import ui.AttrRes;
import ui.IdRes;
import ui.LayoutRes;
import ui.StyleableRes;

import util.CopyPasteHelper;

/**
 * Select control component that behaves as a checkbox.
 */
public class SelectControlView extends LinearLayoutCompat implements Checkable {
    /**
     * Recycled right after it is obtained in the constructor; the values the view uses come from
     * the separate array that loadAttributes obtains.
     */
    private final TypedArray typedArray;


    /**
     * setCheckedAction calls these in registration order, and a listener added twice is called
     * twice. Adding one from inside a callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    private final List<OnCheckedChangeListener> listeners;

    /**
     * Set by loadAttributes and read by bindAttributes, so the constructor must call
     * loadAttributes first.
     */
    private SelectControlComponentAttributes componentAttributes;

            public static final Companion Companion;

            /**
             * Custom state merged into the drawable state while errorState is true.
             */
            private static final int[] ERROR_STATE_SET = new int[]{AttrRes.state_error};

            private static final int[] CHECKED_STATE_SET = new int[]{16842912};


            /**
             * Both texts are stored separately so that setErrorState can switch between them.
             */
            private String defaultContentDescription;
            private String errorContentDescription;

            private String labelText;

             /**
              * The description that is active now, set by whichever setter ran last. It is kept in
              * this class and read only as node text in onInitializeAccessibilityNodeInfo.
              */
             private String contentDescription;

            private boolean errorState;

            /**
             * Written by setCheckedAction, or directly by setIsChecked during binding.
             */
            private boolean checked;

            /**
             * Mask 4 resets only defStyleAttr, so this becomes the three-argument constructor with
             * attrs kept and defStyleAttr 0.
             */
            public SelectControlView(Context context, AttributeSet attrs) {
                this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
            }


            public SelectControlView(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);


                Intrinsics.checkNotNullParameter(context, "context");
                TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableRes.SelectControlComponent);

                Intrinsics.checkNotNullExpressionValue(styledAttributes, "context.obtainStyledAttr\u2026e.SelectControlComponent)");
                this.typedArray = styledAttributes;
                styledAttributes.recycle();
                this.listeners = new ArrayList<>();
                // The order matters. loadAttributes fills componentAttributes, and inflateLayout
                // creates the children that the findViewById getters require; only then can
                // bindAttributes use both.
                this.loadAttributes(attrs);
                this.inflateLayout(context);
                this.bindAttributes();
            }

            // Constructor with default arguments: bit 2 drops attrs, bit 4 drops defStyleAttr
            public SelectControlView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
                this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
            }

            private final void inflateLayout(Context context) {
                // Passing this as the root attaches the inflated children to this view.
                inflate(context, LayoutRes.select_control_component, this);
            }

            private final void loadAttributes(AttributeSet attrs) {
                // attrs may be null, as the masked constructor can pass.
                // SelectControlComponentAttributes recycles the array, not this method.
                TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, StyleableRes.SelectControlComponent);

                Intrinsics.checkNotNullExpressionValue(attributes, "attributes");
                this.componentAttributes = new SelectControlComponentAttributes(attributes);
            }



            private final void bindAttributes() {
                SelectControlComponentAttributes attributes = this.componentAttributes;
                if (attributes == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("componentAttributes");
                }

                this.setLabelText(attributes.getLabel());
                // Both descriptions are stored first, which leaves the error one active;
                // setErrorState then re-applies the one that matches the error flag. Example: with
                // errorState false, the default description ends up active.
                this.setDefaultContentDescription(attributes.getDefaultDescription());
                this.setErrorContentDescription(attributes.getErrorDescription());
                this.setErrorState(attributes.isErrorState());
                // setIsChecked sets the initial value without notifying listeners, since none can
                // be registered yet in the constructor.
                this.setIsChecked(attributes.isChecked());
                this.setEnabled(attributes.isEnabled());
                // Clickable so that taps reach performClick, which toggles the checked state.
                this.setClickable(true);
                this.setFocusable(attributes.isFocusable());
                // Mask 1 turns the false argument into true before toggleIndicatorVisibility runs,
                // which brings the indicator in line with the initial checked state.
                toggleIndicatorVisibility$default(this, false, 1, (Object)null);
                CopyPasteHelper.install(this);
            }

            private final void setCheckedAction(boolean checked, boolean animated) {
                // Unchanged values return at once, so listeners see only real changes and the
                // indicator is not restarted.
                if (this.checked != checked) {
                    // Assigned before the callbacks, so isChecked already returns the new value
                    // inside a listener.
                    this.checked = checked;
                    Iterator<OnCheckedChangeListener> iterator = this.listeners.iterator();

                    while(iterator.hasNext()) {
                        SelectControlView.OnCheckedChangeListener listener = iterator.next();
                        listener.onCheckedChanged(this, this.checked);
                    }

                    this.toggleIndicatorVisibility(animated);
                    // Triggers onCreateDrawableState so that the checked state set is added or
                    // dropped.
                    this.refreshDrawableState();
                }

            }

            public static void setCheckedAction$default(SelectControlView view, boolean checked, boolean animated, int mask, Object superCall) {
                // Any non-null superCall throws, and mask bit 2 replaces animated with true.
                // Example: setChecked passes mask 2, so its false becomes true.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCheckedAction");
                } else {
                    if ((mask & 2) != 0) {
                        animated = true;
                    }

                    view.setCheckedAction(checked, animated);
                }
            }

            /**
             * Registers a listener that setCheckedAction calls on each real change.
             */
            public final void addOnCheckedChangeListener(OnCheckedChangeListener listener) {
                this.listeners.add(listener);
            }

            /**
             * Passes false straight to setCheckedAction, skipping the mask default that setChecked
             * goes through.
             */
            public final void setCheckedWithoutAnim(boolean checked) {
                this.setCheckedAction(checked, false);
            }

            public final void setDefaultContentDescription(String defaultDescription) {
                this.defaultContentDescription = defaultDescription;
                // Makes the default text active even while errorState is true, until setErrorState
                // runs again.
                this.contentDescription = defaultDescription;
            }

            public final void setErrorContentDescription(String errorDescription) {
                this.errorContentDescription = errorDescription;
                // Makes the error text active even outside error state, until setErrorState runs
                // again.
                this.contentDescription = errorDescription;
            }

            public final void setErrorState(boolean errorState) {
                this.errorState = errorState;
                if (errorState) {
                    // Re-applies the stored text through its setter, which makes it the active
                    // contentDescription.
                    this.setErrorContentDescription(this.errorContentDescription);
                } else {
                    this.setDefaultContentDescription(this.defaultContentDescription);
                }

                // Rebuilds the drawable state so that the error state set follows the new flag.
                this.refreshDrawableState();
            }

            public static void toggleIndicatorVisibility$default(SelectControlView view, boolean animated, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toggleIndicatorVisibility");
                } else {
                    // Bit 1 of the mask replaces animated with true; a non-null superCall throws
                    // instead.
                    if ((mask & 1) != 0) {
                        animated = true;
                    }

                    view.toggleIndicatorVisibility(animated);
                }
            }

            /**
             * Sets the flag only, with no listener calls, indicator update or drawable refresh.
             */
            private final void setIsChecked(boolean checked) {
                this.checked = checked;
            }

            // Shows the indicator and starts its drawable animation only while checked
            public void toggleIndicatorVisibility(boolean animated) {

                if (!this.checked) {
                    this.getSelectControlIndicator().setVisibility(8);
                } else {
                    this.getSelectControlIndicator().setVisibility(0);
                    // The cast throws if the indicator holds a drawable of another type, and a
                    // null drawable is skipped.
                    AnimatedVectorDrawableCompat drawable = (AnimatedVectorDrawableCompat) this.getSelectControlIndicator().getDrawable();
                    if (drawable != null) {
                        drawable.start();
                    }
                }

            }

            @Override
            public String getAccessibilityClassName() {
                // Uses the runtime class, so a subclass reports its own qualified name; this is
                // also the last fallback for node text.
                return Reflection.getOrCreateKotlinClass(this.getClass()).getQualifiedName();
            }

            public final CharSequence getLabelText() {
                // Reads the text back from the label view, not from the labelText field.
                return this.getSelectControlLabel().getText();
            }

            public final void setLabelText(String value) {
                this.labelText = value;
                this.getSelectControlLabel().setText(value);
                // Null and empty both count as empty. Example: "" hides the label, while "Agree"
                // shows it.
                boolean isEmpty = true;
                if (value != null && value.length() != 0) {
                    isEmpty = false;
                }

                CopyPasteHelper.setVisible(this.getSelectControlLabel(), !isEmpty);
            }

            public final RelativeLayout getSelectControlBackground() {
                // The view is looked up on each call with no caching. The not-null check throws if
                // the layout is not inflated yet or lacks this ID.
                View view = this.findViewById(IdRes.select_control_background);
                Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.select_control_background)");
                return (RelativeLayout) view;
            }

            public final CheckableImageView getSelectControlIndicator() {
                View view = this.findViewById(IdRes.select_control_indicator);
                Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.select_control_indicator)");
                return (CheckableImageView) view;
            }

            public final AppCompatTextView getSelectControlLabel() {
                View view = this.findViewById(IdRes.select_control_label);
                Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.select_control_label)");
                return (AppCompatTextView) view;
            }

            @Override
            public boolean isChecked() {
                return this.checked;
            }

            @Override
            public int[] onCreateDrawableState(int extraSpace) {
                // Two extra slots reserve room for the error and checked sets, one entry each;
                // merging without that room would overflow the array.
                int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
                if (this.errorState) {
                    int[] errorStateSet = ERROR_STATE_SET;
                    // mergeDrawableStates writes into drawableState in place, so the returned
                    // array can be ignored.
                    mergeErrorState(drawableState, errorStateSet);
                }

                if (this.isChecked()) {
                    mergeCheckedState(drawableState, CHECKED_STATE_SET);
                }

                Intrinsics.checkNotNullExpressionValue(drawableState, "drawableState");
                return drawableState;
            }

            @Override
            public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(event);
                if (event != null) {
                    event.setChecked(this.isChecked());
                }

            }

            @Override
            public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(info);
                if (info != null) {
                    info.setCheckable(true);
                }

                if (info != null) {
                    info.setChecked(this.isChecked());
                }

                if (info != null) {
                    // The text falls back from the active description to the label text to the
                    // class name. Example: with no descriptions and the label "Agree", the node
                    // text is "Agree".
                    String text = this.contentDescription;
                    if (text == null) {
                        text = this.labelText;
                        if (text == null) {
                            text = this.getAccessibilityClassName();
                        }
                    }

                    info.setText(text);
                }

            }

            @Override
            public boolean performClick() {
                // Toggles before calling super, so click listeners already see the new checked
                // state.
                this.toggle();
                return super.performClick();
            }

            @Override
            public void setChecked(boolean checked) {
                // Mask 2 makes animated true, so the false passed here is overridden and changes
                // animate.
                setCheckedAction$default(this, checked, false, 2, (Object) null);
            }

            @Override
            public void toggle() {
                // XOR with true flips the flag, then setChecked runs the full change path.
                this.setChecked(this.checked ^ true);
            }

            static {
                Companion = new SelectControlView.Companion((DefaultConstructorMarker)null);
            }

            /**
             * Both helpers delegate to View.mergeDrawableStates, which appends the additional
             * states after the existing entries of baseState and returns baseState.
             */
            public static final int[] mergeCheckedState(int[] baseState, int[] aditionalState) {
                return View.mergeDrawableStates(baseState, aditionalState);
            }

            public static final int[] mergeErrorState(int[] baseState, int[] aditionalState) {
                return View.mergeDrawableStates(baseState, aditionalState);
            }

            /**
             * Holds no members; the marker constructor exists for the static initializer.
             */
            public static final class Companion {
                private Companion() {
                }

                public Companion(DefaultConstructorMarker marker) {
                    this();
                }
            }


     /**
      * Receives the view and its new checked state after each real change.
      */
     public interface OnCheckedChangeListener {

        void onCheckedChanged(View view, boolean isChecked);

    }

}
