/*
 * Supplies the default state holder for an activation service: given a change callback, it creates
 * a MutableState that starts at InitialState.
 */
package activation2;

import app.state2.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class DefaultStateFactory extends Lambda implements Function1 {
    public static final DefaultStateFactory INSTANCE = new DefaultStateFactory();

    public DefaultStateFactory() {
        super(1);
    }

    public final MutableState<ActivationService.ServiceState> invoke(Function2<? super ActivationService.ServiceState, ? super ActivationService.ServiceState, Unit> it) {
        return MutableState.Companion.create(ActivationService.ServiceState.InitialState.INSTANCE, it);
    }

    /**
     * This untyped bridge is what Function1 callers reach. It casts the argument to Function2, so
     * any other argument type throws ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        return invoke((Function2) o);
    }
}
