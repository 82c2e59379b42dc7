/*
 * Supplies a BackendEnvironment whose base URL is the lookup address passed through
 * BackendHosts.resolve and whose service pools come from EndpointRegistry. Both are computed once
 * in the constructor, and the getters return them unchanged afterwards.
 */
package app.core;

import app.auth.model.EndpointRegistry;
import app.auth.model.UrlPool;
import java.util.Map;

/**
 * Well-known lookup endpoint.
 */
public final class LookupConfig implements BackendEnvironment {

    private final String clientId;

    private final String lookupUrl;

    private final Map<String, UrlPool> services;

    public LookupConfig(String clientId) {
        // A null clientId is rejected before the URL or the service pools are computed.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clientId, "clientId");
        this.clientId = clientId;
        this.lookupUrl = app.auth.model.BackendHosts.resolve("https://service-lookup.example/");
        this.services = EndpointRegistry.createEndpoints();
    }

    @Override
    public String getBaseUrl() {
        return lookupUrl;
    }

    @Override
    public Map<String, UrlPool> getServices() {
        return services;
    }

    @Override
    public String getLoginUrl() {
        return clientId;
    }
}
