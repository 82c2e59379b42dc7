/*
 * Shows one of three states of a setting inside a ConstraintLayout: a numbered step with a
 * progress bar, an error with a button, or an on/off switch. All text comes from string resources
 * supplied through ViewResources. FACTORY.create builds the view and assigns those resources, and
 * this must happen before setScreenState, because every update reads viewResources and throws
 * while it is unset. setScreenState fills the texts, then sets child visibility, then applies
 * accessibility roles. Button clicks and switch changes go to one OnActionListener, which
 * bindLifecycle sets and clears when that lifecycle is destroyed.
 */
package activation;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewGroupKt;
import androidx.lifecycle.LifecycleOwner;

import accessibility.AccessibilityUtils;

import app.resources.ids.Drawables;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.settings2.AccessibilityConfigurator;
import app.settings2.FontScaleUtil;

import activation2.ActivationError;

import com.zalsavel.android.qrc.ui.observer.LifecycleObserverExtKt;
import com.zalsavel.ui.components.selectcontrol.SwitchComponent;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;

public final class SelectControlView extends ConstraintLayout {

    /**
     * Resolved once from the context at construction; it chooses the inflated layout and, when
     * Accessibility, hides the title in the error state.
     */
    private final ActivationLayoutType mode;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button button;
    private final ProgressBar progressBar;
    private final SwitchComponent switchView;
    /**
     * Sole receiver of button clicks and switch changes; while it is null, both kinds of event are
     * dropped.
     */
    private OnActionListener listener;
    /**
     * Assigned only through assignViewResources; each update method throws an
     * uninitialized-property exception if it runs while this is still null.
     */
    private ViewResources viewResources;
    /**
     * Registered on the switch in the constructor; it reads listener at the moment of each change,
     * so a listener bound later still receives switch events.
     */
    private final app.selectcontrol.SelectControlView.OnCheckedChangeListener checkChangeListener;
    /**
     * Single entry point that builds the view and gives it its resources in one step.
     */
    public static final ViewFactory FACTORY = new ViewFactory(null);

    /**
     * Target of the button's click lambda; the clicked view is not used, and the click is ignored
     * when no listener is bound.
     */
    private static final void handleButtonClick(SelectControlView self, View view) {
        OnActionListener listener = self.listener;
        if (listener != null)
            listener.onButtonClick();
    }

    /**
     * Called by ViewFactory.create; replacing the resources later changes nothing on screen until
     * the next setScreenState.
     */
    private final void assignViewResources(ViewResources resources) {
        viewResources = resources;
    }

    /**
     * Fills the switch state. The switch is touched only when its state differs from checked, and
     * then the title, subtitle and content description are rebuilt from the checked or unchecked
     * resources.
     */
    private final void updateForChecked(boolean checked) {
        if (switchView.isChecked() != checked)
            switchView.setChecked(checked);
        ViewResources resources;
        String title;
        String description;
        int textColor;
        if (checked) {
            resources = viewResources;
            if (resources == null)
                Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        } else {
            resources = viewResources;
            if (resources == null)
                Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        }
        // Checked picks getCheckedLabelRes; unchecked picks getUncheckedLabelRes.
        title = getResources().getString(checked ? resources.getCheckedLabelRes() : resources.getUncheckedLabelRes());
        if (checked) {
            resources = viewResources;
            if (resources == null)
                Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        } else {
            resources = viewResources;
            if (resources == null)
                Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        }
        // Checked shows getCheckedDescriptionRes; unchecked shows getCheckedTitleRes.
        description = getResources().getString(checked ? resources.getCheckedDescriptionRes() : resources.getCheckedTitleRes());
        // Resets the subtitle to the normal text color, undoing the error color that
        // updateForError may have applied.
        textColor = ContextCompat.getColor(getContext(), Drawables.colorText);
        // Shows the title again in case the error state hid it in Accessibility mode.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        subtitleView.setText(description);
        subtitleView.setTextColor(textColor);
        StringBuilder sb = new StringBuilder();
        Resources resources1 = getResources();
        ViewResources viewResources2 = viewResources;
        if (viewResources2 == null)
            Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        // Spoken text joins the title, the label and the description with ". "; for example, title
        // Location, label On and description Sharing enabled give "Location. On. Sharing enabled".
        setContentDescription(sb.append(resources1.getString(viewResources2.getTitle())).append(". ").append(title).append(". ").append(description).toString());
    }

    /**
     * Fills the step state: the title comes from getStepTitle and the subtitle depends on step.
     */
    private final void updateForStep(int step) {
        Resources resources = getResources();
        ViewResources viewResources2 = viewResources;
        if (viewResources2 == null)
            Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        String title = resources.getString(viewResources2.getStepTitle());
        ViewResources viewResources3;
        String description;
        int textColor;
        // Step 1 shows getStepOneRes and step 2 shows getDescriptionRes; any other value, such as
        // 0, 3 or a negative number, shows getErrorTitleRes.
        switch (step) {
            case 1:
                viewResources3 = viewResources;
                if (viewResources3 == null)
                    Intrinsics.throwUninitializedPropertyAccessException("viewResources");
                description = getResources().getString(viewResources3.getStepOneRes());
                break;
            case 2:
                viewResources3 = viewResources;
                if (viewResources3 == null)
                    Intrinsics.throwUninitializedPropertyAccessException("viewResources");
                description = getResources().getString(viewResources3.getDescriptionRes());
                break;
            default:
                viewResources3 = viewResources;
                if (viewResources3 == null)
                    Intrinsics.throwUninitializedPropertyAccessException("viewResources");
                description = getResources().getString(viewResources3.getErrorTitleRes());
        }
        textColor = ContextCompat.getColor(getContext(), Drawables.colorText);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        subtitleView.setText(description);
        subtitleView.setTextColor(textColor);
        // The content description is the title plus getDescriptionRes whatever the step, so it can
        // differ from the subtitle shown.
        StringBuilder sb = new StringBuilder();
        sb.append(title)
                .append(". ");
        Resources resources1 = getResources();
        ViewResources viewResources4 = viewResources;
        if (viewResources4 == null)
            Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        setContentDescription(sb.append(resources1.getString(viewResources4.getDescriptionRes()))
                .toString());
    }

    /**
     * Fills the error state. A null error is valid input and shows the generic error title, with
     * an optional extra string, instead of error-specific text.
     */
    private final void updateForError(ActivationError error) {
        Resources resources = getResources();
        ViewResources viewResources2 = viewResources;
        ViewResources viewResource3 = null;
        if (viewResources2 == null)
            Intrinsics.throwUninitializedPropertyAccessException("viewResources");
        String title = resources.getString(viewResources2.getTitle());
        SpannableStringBuilder subtitle = new SpannableStringBuilder();
        if (error != null) {
            int errorTextRes;
            ViewResources viewResources4;
            // LocationFetchFailedError gets getErrorTextRes and any other error gets
            // getErrorSubtitleRes; neither gets the extra icon string.
            if (error instanceof ActivationError.LocationFetchFailedError) {
                viewResources4 = viewResources;
                if (viewResources4 == null)
                    Intrinsics.throwUninitializedPropertyAccessException("viewResources");
                errorTextRes = viewResources4.getErrorTextRes();
            } else {
                viewResources4 = viewResources;
                if (viewResources4 == null)
                    Intrinsics.throwUninitializedPropertyAccessException("viewResources");
                errorTextRes = viewResources4.getErrorSubtitleRes();
            }
            subtitle.append(getContext().getString(errorTextRes));
        } else {
            ViewResources viewResources4 = viewResources;
            if (viewResources4 == null)
                Intrinsics.throwUninitializedPropertyAccessException("viewResources");
            subtitle.append(getContext().getString(viewResources4.getErrorTitleRes()));
            viewResources4 = viewResources;
            if (viewResources4 == null)
                Intrinsics.throwUninitializedPropertyAccessException("viewResources");
            Integer errorIconResId;
            // A null getErrorIconRes means nothing is appended after the error title.
            if ((errorIconResId = viewResources4.getErrorIconRes()) != null) {
                subtitle.append(" ");
                // Plain text when a screen reader or large font is in use, highlighted otherwise
                if (AccessibilityUtils.isAccessibilityEnabled(getContext()) || FontScaleUtil.isLargeFontScale(getContext())) {
                    subtitle.append(getContext().getString(errorIconResId.intValue()));
                } else {

                    int colorHighlight = ContextCompat.getColor(getContext(), Drawables.colorHighlight);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighlight);
                    // The span runs from the length before the append to the length after it, so
                    // only the appended string is colored; "Failed" plus the space gives start 7,
                    // and appending "Retry" ends the span at 12.
                    int start = subtitle.length();
                    subtitle.append(getContext().getString(errorIconResId.intValue()));
                    subtitle.setSpan(foregroundColorSpan, start, subtitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                }
            }
        }
        int colorRes;
        // This switch has only a default branch, so its body always runs; the subtitle color is
        // colorError for a non-null error and colorText for a null one.
        switch (error != null ? Drawables.colorError : Drawables.colorText) {
            default:
                colorRes = ContextCompat.getColor(getContext(), error != null ? Drawables.colorError : Drawables.colorText);
                // Accessibility mode hides the title here; the step and checked updates make it
                // visible again.
                if (mode == ActivationLayoutType.Accessibility)
                    titleView.setVisibility(View.GONE);
                titleView.setText(title);
                subtitleView.setText(subtitle);
                subtitleView.setTextColor(colorRes);
                // The button's label comes from getButtonTextRes; setupVisibilities shows and
                // enables the button afterwards.
                TextView textView = button;
                ViewResources viewResources5 = viewResources;
                if (viewResources5 == null)
                    Intrinsics.throwUninitializedPropertyAccessException("viewResources");
                 else
                    viewResource3 = viewResources5;
                textView.setText(viewResource3.getButtonTextRes());
        }
    }

    /**
     * Sets this view's importance to the first value and each direct child's to the second. The
     * values are Android's IMPORTANT_FOR_ACCESSIBILITY constants: 1 is yes, 2 is no, and 4 is no
     * with descendants hidden.
     */
    private final void setAccessibilityImportance(int importantForAccessibility, int num1) {
        setImportantForAccessibility(importantForAccessibility);
        Iterator<View> iterator = ViewGroupKt.getChildren(this).iterator();
        while (iterator.hasNext()) {
            View next = iterator.next();
            next.setImportantForAccessibility(num1);
        }
    }

    /**
     * Does anything only while an accessibility service is on; otherwise the importance values and
     * click listener from an earlier call stay as they were.
     */
    private final void setupAccessibility(ScreenState state) {
        boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityEnabled(getContext());
        if (!isAccessibilityEnabled) return;

        if (state instanceof ScreenState.ErrorState) {
            AccessibilityConfigurator.configure(this, TextViewRoleA.INSTANCE);
            // The container gets no click handler in any of these states; the button keeps its
            // own.
            setOnClickListener(null);
            // Error state: the container is skipped (2) and each child is exposed (1), so the
            // error text and the button are reached one by one.
            setAccessibilityImportance(2, 1);
        } else {
            if (state instanceof ScreenState.StepState) {
                AccessibilityConfigurator.configure(this, TextViewRoleB.INSTANCE);
            } else {
                ScreenState.CheckedState checkedState = state instanceof ScreenState.CheckedState ? (ScreenState.CheckedState) state : null;
                // A state of any other type leaves accessibility untouched.
                if (checkedState == null) return;
                AccessibilityConfigurator.configure(this, TextViewRoleC.INSTANCE);
            }
            setOnClickListener(null);
            // Step and checked states: the container is one node (1) and its children are hidden
            // (4), so the content description built by the update method is what gets announced.
            setAccessibilityImportance(1, 4);
        }
    }

    /**
     * Shows the switch only for CheckedState, the button (also enabled) only for ErrorState, and
     * the progress bar only for StepState, so each of the three states shows exactly one of them.
     */
    private final void setupVisibilities(ScreenState state) {
        View switchView = this.switchView;
        boolean isChecked = state instanceof ScreenState.CheckedState;
        switchView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        Button button = this.button;
        boolean isError = state instanceof ScreenState.ErrorState;
        button.setVisibility(isError ? View.VISIBLE : View.GONE);
        button.setEnabled(isError);
        progressBar.setVisibility((state instanceof ScreenState.StepState) ? View.VISIBLE : View.GONE);

        if (isChecked) {
            switchView.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes switcherListener the only listener and adds a destroy hook to the owner's lifecycle;
     * each call adds one more hook.
     */
    public final void bindLifecycle(LifecycleOwner activity, OnActionListener switcherListener) {
        // Drops the listener when the lifecycle ends, unless another one was set meanwhile
        final class ClearListenerOnDestroy extends Lambda implements Function0 {
            public ClearListenerOnDestroy() {
                super(0);
            }

            @Override
            public Object invoke() {
                clearListener();
                return Unit.INSTANCE;
            }

            public final void clearListener() {
                // Identity check: if a later bindLifecycle replaced the listener, destruction of
                // the earlier owner leaves the newer listener in place.
                if (SelectControlView.this.listener == switcherListener) {
                    SelectControlView.this.listener = null;
                }
            }
        }

        LifecycleObserverExtKt.doOnDestroy(activity.getLifecycle(), new ClearListenerOnDestroy());

        // Replaces any previous listener; that listener's own destroy hook then finds a mismatch
        // and does nothing.
        listener = switcherListener;
    }

    /**
     * Accessibility services describe the whole control as a button, whichever state it shows.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    public final void setScreenState(ScreenState state) {
        // Null, or any ScreenState subclass other than these three, throws
        // NoWhenBranchMatchedException before anything changes.
        if (state instanceof ScreenState.StepState)
            updateForStep(((ScreenState.StepState) state).getStep());
        else if (state instanceof ScreenState.ErrorState)
            updateForError(((ScreenState.ErrorState) state).getError());
        else if (state instanceof ScreenState.CheckedState)
            updateForChecked(((ScreenState.CheckedState) state).getChecked());
        else
            throw new NoWhenBranchMatchedException();

        // Visibility and accessibility run after the texts, so the content description from the
        // update is already set when importance is applied.
        setupVisibilities(state);
        setupAccessibility(state);
    }


    /**
     * String resource IDs for every text the control shows; each is resolved with getString, so
     * each must name a string resource.
     */
    public interface ViewResources {

        int getCheckedDescriptionRes();

        int getCheckedLabelRes();

        int getDescriptionRes();

        int getButtonTextRes();

        int getCheckedTitleRes();

        /**
         * Nullable: null means the generic error state appends no extra string.
         */
        Integer getErrorIconRes();

        int getErrorSubtitleRes();

        int getErrorTextRes();

        int getErrorTitleRes();

        int getStepOneRes();

        int getStepTitle();

        int getTitle();

        int getUncheckedLabelRes();
    }


    /**
     * Receives button clicks and switch changes; at most one is bound at a time.
     */
    public interface OnActionListener {
        void onButtonClick();

        void onCheckedChanged(boolean checked);
    }

    public static final class ViewFactory {

        private ViewFactory() {
        }

        public ViewFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Mask 6 in the synthetic constructor makes the attribute set null and the style 0, so
         * only the context and these resources shape the view.
         */
        public final SelectControlView create(Context context, ViewResources viewResources) {
            SelectControlView selectControlView = new SelectControlView(context, null, 0, 6, null);
            selectControlView.assignViewResources(viewResources);
            return selectControlView;
        }
    }

    public SelectControlView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The mode must be known before inflation, because it selects the layout.
        mode = ActivationLayoutResolver.resolveLayoutType(context);
        checkChangeListener = new app.selectcontrol.SelectControlView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                OnActionListener actionListener = SelectControlView.this.listener;
                if (actionListener != null)
                    actionListener.onCheckedChanged(checked);
            }
        };
        // Ordinal 0 selects the default layout and ordinal 1 the accessibility layout; any further
        // constant throws.
        int ordinal = mode.ordinal();
        int layoutRes;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            layoutRes = Layouts.accessibilityLayout;
        } else {
            layoutRes = Layouts.defaultLayout;
        }
        // Inflation must come first, since the child lookups below search the inflated children.
        View.inflate(context, layoutRes, this);
        titleView = (TextView) SelectControlView.this.findViewById(Ids.title);
        subtitleView = (TextView) SelectControlView.this.findViewById(Ids.subtitle);
        button = (Button) SelectControlView.this.findViewById(Ids.button);
        progressBar = (ProgressBar) SelectControlView.this.findViewById(Ids.progress);
        switchView = (SwitchComponent) SelectControlView.this.findViewById(Ids.switchComponent);
        button.setOnClickListener(view -> handleButtonClick(SelectControlView.this, view));
        // The switch stays hidden until a checked state is shown.
        switchView.setVisibility(View.GONE);
        switchView.addOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * The states the control can show; each carries the one value its update method needs.
     */
    public static abstract class ScreenState {
        private ScreenState() {
        }

        public ScreenState(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class CheckedState extends ScreenState {
            private final boolean checked;

            public CheckedState(boolean checked) {
                super(null);
                this.checked = checked;
            }

            public final boolean getChecked() {
                return checked;
            }
        }

        public static final class ErrorState extends ScreenState {
            private final ActivationError error;

            /**
             * A null error is allowed and selects the generic error text in updateForError.
             */
            public ErrorState(ActivationError activationError) {
                super(null);
                this.error = activationError;
            }

            public final ActivationError getError() {
                return error;
            }
        }

        public static final class StepState extends ScreenState {
            private final int step;

            /**
             * Step number; only 1 and 2 have their own subtitle texts.
             */
            public StepState(int i) {
                super(null);
                this.step = i;
            }

            public final int getStep() {
                return step;
            }
        }
    }

    /**
     * Default-argument bridge: bit 2 of n2 replaces attributeSet with null and bit 4 replaces n
     * with 0, so n2 = 6 turns the call into (context, null, 0).
     */
    public SelectControlView(Context context, AttributeSet attributeSet, int n, int n2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (n2 & 2) != 0 ? null : attributeSet, (n2 & 4) != 0 ? 0 : n);
    }
}
