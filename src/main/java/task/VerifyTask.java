package task;

import app.core.ActivityRequest;
import app.core.AuthType;
import app.core.AuthorizationRequest;
import app.core.Spec;

/** Signing in: the web sign-in for an AuthorizationRequest. */
public final class VerifyTask extends BrowserAuthTask<Spec> {
    public VerifyTask(String id, AuthTaskFactory services) {
        super(id, services);
    }

    @Override
    protected ActivityRequest request() {
        return (AuthorizationRequest) getSpec();
    }

    @Override
    protected String[] scopes() {
        return ((AuthorizationRequest) getSpec()).getScopes();
    }

    @Override
    protected AuthType type() {
        return AuthType.LOGIN;
    }
}
