package app.refund;

import di.Registry;
import di.Key;

import login.LoginHandler;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Runs on the first getApi call and resolves LoginHandler from the Registry by its type key, with
 * the given definition.
 */
public final class RefundApiInitializer extends Lambda implements Function0 {

    public final Registry $receiver$inlined;
    public final Function0 $definition$inlined;

    public RefundApiInitializer(Registry receiver, Function0 definition) {
        super(0);
        this.$receiver$inlined = receiver;
        this.$definition$inlined = definition;
    }

    @Override
    public final Object invoke() {
        return $receiver$inlined
                .resolve(new Key<>(LoginHandler.class), $definition$inlined);
    }

}
