/*
 * Adapts the view model's mutate method to a two-argument Kotlin function bound to one instance.
 * The untyped invoke casts both arguments to ReadersSettingsViewModel.State, forwards them to the
 * typed invoke, and returns Unit.
 */
package app.settings;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public final class MutateReference extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    public MutateReference(Object obj) {
        // Arity 2 and the receiver obj tie the reference to mutate on that particular view model.
        super(2, obj, ReadersSettingsViewModel.class,
                "mutate",
                "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/models/readers/ReadersSettingsViewModel$State;Lcom/zalsavel/payments/android/models/readers/ReadersSettingsViewModel$State;)V",
                0);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((ReadersSettingsViewModel.State) obj, (ReadersSettingsViewModel.State) obj2);
        return Unit.INSTANCE;
    }

    public final void invoke(ReadersSettingsViewModel.State state, ReadersSettingsViewModel.State state2) {
        ((ReadersSettingsViewModel) receiver).mutate(state, state2);
    }
}
