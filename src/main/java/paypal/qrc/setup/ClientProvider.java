package paypal.qrc.setup;

import activation2.ActivationPresenter;
import activation2.ActivationService;

import inject.Arguments;
import inject.Scope;

import sb.p_2;

public final class ClientProvider extends p_2<ActivationPresenter> implements rb.p_2<Scope, Arguments, ActivationPresenter> {

    public final ActivationService activationService;

    public ClientProvider(ActivationService activationService) {
        super(2);
        this.activationService = activationService;
    }

    /**
     * Asks the activation service on every call instead of keeping the presenter from
     * construction.
     */
    @Override
    public final ActivationPresenter n(Scope scope, Arguments it) {
        return this.activationService.getPresenter();
    }
}
