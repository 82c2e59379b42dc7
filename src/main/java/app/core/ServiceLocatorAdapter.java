/*
 * Wraps an AuthComponent as a ServiceProvider and exposes it through the public services field.
 */
package app.core;

import app.common.ServiceProvider;

public final class ServiceLocatorAdapter implements ServiceProvider {
    public final AuthComponent services;

    public ServiceLocatorAdapter(AuthComponent authServices) {
        this.services = authServices;
    }
}
