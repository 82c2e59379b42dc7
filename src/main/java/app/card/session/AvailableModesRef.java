/*
 * Zero-argument function reference to a controller's availableAccessibilityModes. It is passed to
 * the supported-modes factory, and each invocation queries the native API again.
 */
package app.card.session;

import app.cardreader.AccessibilityMode;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class AvailableModesRef extends FunctionReferenceImpl implements Function0 {
    public AvailableModesRef(Object accessibilityControllerImpl) {
        super(0, accessibilityControllerImpl, AccessibilityControllerImpl.class, "availableAccessibilityModes", "availableAccessibilityModes()Ljava/util/List;", 0);
    }

    @Override
    public final List<AccessibilityMode> invoke() {
        return ((AccessibilityControllerImpl) receiver).availableAccessibilityModes();
    }
}
