package task;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import app.core.AuthUriProvider;
import app.core.ClientData;
import app.core.WebLauncher;
import tasks.TaskRunner;
import token.RefreshTokenHandler;

/** Makes auth tasks of a given kind, each with the services it needs. */
public final class AuthTaskFactory {
    private final TaskRunner executor;
    private final RefreshTokenHandler tokenManager;
    private final AuthUriProvider authUriProvider;
    private final WebLauncher webLauncher;
    private final ClientData clientData;

    public AuthTaskFactory(TaskRunner executor, RefreshTokenHandler tokenManager, AuthUriProvider authUriProvider, WebLauncher webLauncher, ClientData clientData) {
        this.executor = executor;
        this.tokenManager = tokenManager;
        this.authUriProvider = authUriProvider;
        this.webLauncher = webLauncher;
        this.clientData = clientData;
    }

    public <T extends AuthTask<?>> T create(String id, KClass<T> type) {
        Class<T> kind = JvmClassMappingKt.getJavaClass(type);
        AuthTask<?> task;
        if (kind == VerifyTask.class) {
            task = new VerifyTask(id, this);
        } else if (kind == VerifySpecTask.class) {
            task = new VerifySpecTask(id, this);
        } else if (kind == LoginServiceTask.class) {
            task = new LoginServiceTask(id, this);
        } else if (kind == TokenTask.class) {
            task = new TokenTask(id, this);
        } else {
            throw new IllegalArgumentException("No auth task of type " + kind);
        }
        return kind.cast(task);
    }

    TaskRunner getExecutor() {
        return executor;
    }

    RefreshTokenHandler getTokenManager() {
        return tokenManager;
    }

    AuthUriProvider getAuthUriProvider() {
        return authUriProvider;
    }

    WebLauncher getWebLauncher() {
        return webLauncher;
    }

    ClientData getClientData() {
        return clientData;
    }
}
