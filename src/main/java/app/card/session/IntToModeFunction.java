/*
 * Maps native accessibility mode codes to enum values: 1 to HighContrast and 2 to Speech. Other
 * codes give null, which mapNotNull callers drop, so [2, 9] becomes [Speech].
 */
package app.card.session;

import app.cardreader.AccessibilityMode;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IntToModeFunction extends Lambda implements Function1 {
    public static final IntToModeFunction INSTANCE = new IntToModeFunction();

    public IntToModeFunction() {
        super(1);
    }

    public final AccessibilityMode mapMode(int num) {
        AccessibilityMode accessibilityMode;
        switch(num) {
            case 1:
                accessibilityMode = AccessibilityMode.HighContrast;
                break;
            case 2:
                accessibilityMode = AccessibilityMode.Speech;
                break;
            default:
                accessibilityMode = (AccessibilityMode)null;
        }

        return accessibilityMode;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Number; anything else throws ClassCastException.
        return this.mapMode(((Number) obj).intValue());
    }
}
