/*
 * Supplies the backend base URL, login URL and per-service URL pools.
 */
package app.core;

import java.util.Map;

import app.auth.model.UrlPool;

public interface BackendEnvironment {
    String getBaseUrl();

    String getLoginUrl();

    Map<String, UrlPool> getServices();
}
