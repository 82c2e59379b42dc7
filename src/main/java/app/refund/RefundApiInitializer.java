package app.refund;

import di.Injector;
import di.TypeKey;

import login.LoginHandler;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Runs on the first getApi call and resolves LoginHandler from the Injector by its type key, with
 * the given definition.
 */
public final class RefundApiInitializer extends Lambda implements Function0 {

    public final Injector $receiver$inlined;
    public final Function0 $definition$inlined;

    public RefundApiInitializer(Injector receiver, Function0 definition) {
        super(0);
        this.$receiver$inlined = receiver;
        this.$definition$inlined = definition;
    }

    @Override
    public final Object invoke() {
        return $receiver$inlined
                .get(new TypeKey<>(LoginHandler.class), $definition$inlined);
    }

}
