package task;

import app.core.ActivityRequest;
import app.core.AuthType;
import app.core.Spec;
import app.core.VerifySpec;

/** Verifying the signed-in user again (the web sign-in asked to prompt). */
public final class VerifySpecTask extends BrowserAuthTask<Spec> {
    public VerifySpecTask(String id, AuthTaskFactory services) {
        super(id, services);
    }

    @Override
    protected ActivityRequest request() {
        return (VerifySpec) getSpec();
    }

    @Override
    protected String[] scopes() {
        return ((VerifySpec) getSpec()).getScopes();
    }

    @Override
    protected AuthType type() {
        return AuthType.VERIFY;
    }
}
