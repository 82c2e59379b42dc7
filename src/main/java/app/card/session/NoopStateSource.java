/*
 * Mode resolver for terminals without a pinpad; it returns the idle accessibility state on each
 * call.
 */
package app.card.session;

import accessibility.ModeResolver;
import app.payment.AccessibilityState;

public final class NoopStateSource implements ModeResolver {
    @Override
    public AccessibilityState resolve() {
        return AccessibilityState.IdleState.INSTANCE;
    }
}
