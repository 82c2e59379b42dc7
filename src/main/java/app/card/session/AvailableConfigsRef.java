/*
 * Function reference to a controller's availableConfigurationsForAccessibilityMode. It is passed
 * to the mode resolver factory, which can then list colour schemes per mode while the controller
 * is called only when the reference is invoked.
 */
package app.card.session;

import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class AvailableConfigsRef extends FunctionReferenceImpl implements Function1 {
    public AvailableConfigsRef(Object accessibilityControllerImpl) {
        super(1, accessibilityControllerImpl, AccessibilityControllerImpl.class, "availableConfigurationsForAccessibilityMode", "availableConfigurationsForAccessibilityMode(Lcom/zalsavel/payments/android/readers/core/AccessibilityModeType;)Ljava/util/List;", 0);
    }

    public final List<ColorScheme> invoke(AccessibilityMode accessibilityMode) {
        return ((AccessibilityControllerImpl) receiver).availableConfigurationsForAccessibilityMode(accessibilityMode);
    }

    @Override
    public Object invoke(Object accessibilityMode) {
        // Untyped Function1 entry; it casts the argument to AccessibilityMode, so any other type
        // throws ClassCastException.
        return invoke((AccessibilityMode) accessibilityMode);
    }
}
