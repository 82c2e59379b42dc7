/*
 * Returns the LegalText built once at installation on every resolution, ignoring scope and
 * arguments, so all lookups share that instance.
 */
package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import app.legal.LegalText;

import kotlin.jvm.internal.Lambda;

public final class StoreProvider extends Lambda<LegalText> implements kotlin.jvm.functions.Function2<Scope, Arguments, LegalText> {

    public final LegalText legalText;

    public StoreProvider(LegalText legalText) {
        super(2);
        this.legalText = legalText;
    }

    @Override
    public final LegalText invoke(Scope scope, Arguments it) {
        return this.legalText;
    }
}
