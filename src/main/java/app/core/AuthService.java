package app.core;

import com.zalsavel.android.core.data.result.Result;

import app.remoteconfig.Grupo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.LogFileManager;
import logging.Logger;
import oauth.ParsedAuthUri;
import session.SessionStore;
import storage.AuthStorage;
import task.AuthTask;
import task.AuthTaskFactory;
import task.OAuthParams;
import task.TaskRegistry;
import tasks.TaskRunner;
import token.RefreshTokenHandler;

/** Sign-in, sign-out and the login state. */
public interface AuthService {
    Companion Companion = new Companion();

    /** Blocking sign-out: tokens, user config and session storage are cleared. */
    Result<Unit, Throwable> logout();

    void logout(Function1<? super Result<Unit, ? extends Throwable>, Unit> onComplete);

    boolean isLoggedIn();

    void addLoginListener(Function1<? super AuthEvent, Unit> listener);

    void cancelTask(String taskId);

    AuthTask<?> startTask(Spec spec);

    AuthTask<?> login(OAuthParams oAuthParams);

    /** Ends the web sign-in the redirect answers: its code is traded for tokens, or its error ends the task. */
    AuthTask<?> authorize(ParsedAuthUri redirect);

    final class Companion {
        private Companion() {
        }

        /** A null task registry or log file manager gets the default one. */
        public AuthService create(TaskRunner executor, RefreshTokenHandler tokenManager, AuthUriProvider authUriProvider, Grupo userConfigRepository,
                                  WebLauncher webLauncher, ClientData clientData, AuthStorage storage, SessionStore session, Logger logger,
                                  TaskRegistry taskRegistry, LogFileManager logFileManager) {
            return new AuthManager(executor, tokenManager, authUriProvider, userConfigRepository,
                    taskRegistry != null ? taskRegistry : session,
                    new AuthTaskFactory(executor, tokenManager, authUriProvider, webLauncher, clientData), storage,
                    logFileManager != null ? logFileManager : new LogFileManager(logger), logger);
        }
    }
}
