/*
 * Wraps an activation service and a scheduler in a new ActivationPresenterImpl, passing null, 4
 * and null as its remaining arguments.
 */
package activation2;

import threads.Scheduler;

public final class ButtonFactory {
    public static final ActivationPresenter create(ActivationPresenter.Defaults defaults, ActivationService pattern, Scheduler eventLoop) {
        return new ActivationPresenterImpl(pattern, eventLoop, null, 4, null);
    }
}
