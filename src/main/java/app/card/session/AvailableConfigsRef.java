package app.card.session;

import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityModeType;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Bound reference to availableConfigurationsForAccessibilityMode. Given a mode, it asks the
 * controller at call time which configurations that mode offers.
 */
public final class AvailableConfigsRef extends FunctionReferenceImpl implements Function1<AccessibilityModeType, List<? extends AccessibilityConfig>> {
    public AvailableConfigsRef(Object accessibilityControllerImpl) {
        super(1, accessibilityControllerImpl, AccessibilityControllerImpl.class, "availableConfigurationsForAccessibilityMode", "availableConfigurationsForAccessibilityMode(Lcom/zalsavel/payments/android/readers/core/AccessibilityModeType;)Ljava/util/List;", 0);
    }

    @Override
    public final List<AccessibilityConfig> invoke(AccessibilityModeType accessibilityMode) {
        return ((AccessibilityControllerImpl) receiver).availableConfigurationsForAccessibilityMode(accessibilityMode);
    }
}
