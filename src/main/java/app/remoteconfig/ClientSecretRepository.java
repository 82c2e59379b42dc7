package app.remoteconfig;

import java.util.Locale;
import java.util.Map;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import app.auth.model.UrlPool;
import app.core.BackendEnvironment;

/**
 * Finds a service's URL pool: the signed-in user's own pools first, then the service lookup's,
 * then the environment's built-in ones.
 */
public final class ClientSecretRepository {
    public static final Factory factory = new Factory();
    private final BaseUriRepository baseUriRepository;
    private final ConfigSource configSource;
    private final BackendEnvironment environment;

    public ClientSecretRepository(BaseUriRepository baseUriRepository, ConfigSource configSource, BackendEnvironment environment) {
        this.baseUriRepository = baseUriRepository;
        this.configSource = configSource;
        this.environment = environment;
    }

    public Result<UrlPool, Throwable> findUrlPool(String service) {
        String name = service.toUpperCase(Locale.ROOT);
        Result<Map<String, UrlPool>, Throwable> own = configSource.loadConfigs(false);
        if (own instanceof Success && ((Success<Map<String, UrlPool>, Throwable>) own).getValue().containsKey(name)) {
            return ResultKt.asSuccess(((Success<Map<String, UrlPool>, Throwable>) own).getValue().get(name));
        }
        Result<UrlPool, Throwable> shared = baseUriRepository.urlPool(name);
        if (shared instanceof Success) {
            return shared;
        }
        UrlPool builtIn = environment.getServices().get(name);
        return builtIn != null ? ResultKt.asSuccess(builtIn) : shared;
    }

    public static final class Factory {
        private Factory() {
        }

        public ClientSecretRepository create(BaseUriRepository baseUriRepository, ConfigSource configSource, BackendEnvironment environment) {
            return new ClientSecretRepository(baseUriRepository, configSource, environment);
        }
    }
}
