package accessibility;

import android.content.Context;

import app.cardreader.AccessibilityMode;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The accessibility modes the reader offers, asked from the reader's controller on every call.
 */
final class SupportedModesImpl implements SupportedModes {
    private final Function0<? extends List<? extends AccessibilityMode>> get;

    SupportedModesImpl(Context context, Function0<? extends List<? extends AccessibilityMode>> get) {
        this.get = get;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AccessibilityMode> getModes() {
        return (List<AccessibilityMode>) get.invoke();
    }
}
