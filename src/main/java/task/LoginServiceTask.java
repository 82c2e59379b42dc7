package task;

import app.core.ActivityRequest;
import app.core.AuthType;
import app.core.LoginService;

/** Signing in through the login service's page. */
public final class LoginServiceTask extends BrowserAuthTask<LoginService> {
    public LoginServiceTask(String id, AuthTaskFactory services) {
        super(id, services);
    }

    @Override
    protected ActivityRequest request() {
        return getSpec();
    }

    @Override
    protected String[] scopes() {
        return getSpec().getScopes();
    }

    @Override
    protected AuthType type() {
        return AuthType.LOGIN;
    }
}
