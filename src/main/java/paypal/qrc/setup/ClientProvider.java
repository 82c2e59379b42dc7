/*
 * Hands the registry the presenter of the activation service built at installation, fetching it
 * from the service on each invoke; scope and arguments are unused.
 */
package paypal.qrc.setup;

import activation2.ActivationPresenter;
import activation2.ActivationService;

import inject.Arguments;
import inject.Scope;

import kotlin.jvm.internal.Lambda;

public final class ClientProvider extends Lambda<ActivationPresenter> implements kotlin.jvm.functions.Function2<Scope, Arguments, ActivationPresenter> {

    public final ActivationService activationService;

    public ClientProvider(ActivationService activationService) {
        // Arity 2 for the scope and arguments pair.
        super(2);
        this.activationService = activationService;
    }

    @Override
    public final ActivationPresenter invoke(Scope scope, Arguments it) {
        return this.activationService.getPresenter();
    }
}
