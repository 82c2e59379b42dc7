/*
 * Coordinates sign-in and sign-out: it keeps the current AuthEvent, pushes each change to login
 * listeners on the foreground, and builds auth tasks through the task factory and registry. A task
 * is started by startTask, given tokens by login, or completed by authorize after the OAuth
 * redirect. In authorize the code is exchanged for tokens on the executor and routed back through
 * login to the same registered task. Every task made here re-checks isLoggedIn when it yields a
 * result, so the published state settles to LOGGED_IN or LOGGED_OUT after each attempt.
 * Construction starts that check and a one-time backfill of the stored user uuid, and logout
 * clears tokens, user config and storage in one commit.
 */
package app.core;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;
import auth.errors.CodedLoginException;
import oauth.ParsedAuthUri;

import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import logging.LauncherLogger;
import logging.LogFileManager;
import logging.Logger;

import app.auth.model.AuthData;
import app.auth.model.OAuthTokens;
import app.auth.model.UserConfig;

import app.remoteconfig.Grupo;
import app.remoteconfig.UserConfigRequest;

import tasks.TaskRunner;

import storage.AuthStorage;
import storage.StorageEditor;
import storage.StorageHelper;

import task.AuthResultEvent;
import task.AuthTask;
import task.AuthTaskFactory;
import task.AuthTasks;
import task.LoginServiceTask;
import task.OAuthParams;
import task.TaskRegistry;
import com.zalsavel.android.auth.tasks.OAuthState;
import task.TokenTask;
import task.VerifySpecTask;
import task.VerifyTask;

import token.RefreshTokenHandler;
import token.TokenManager;
import token.TokenRequest;

public final class AuthManager implements AuthService, LauncherLogger {
    private final TaskRunner executor;
    private final TokenManager tokenManager;
    private final Grupo userConfigRepository;
    private final AuthUriProvider oAuthUriManager;
    private final AuthTaskFactory abstractAuthTaskFactory;
    private final TaskRegistry taskRegistry;
    private final AuthStorage authStorage;
    private final LogFileManager logFileManager;
    private final Logger logger;
    private final String tag = "AuthManagerImpl";
    /**
     * Receives an AuthResultEvent for every result of a task that login() created; copy-on-write
     * lets the list be iterated inside a task callback while another thread adds to it.
     */
    private final List<Function1<AuthResultEvent, Unit>> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Notified by setState on the foreground; copy-on-write so a listener added during dispatch
     * does not break the loop that is running.
     */
    private final List<Function1<? super AuthEvent, Unit>> loginListeners = new CopyOnWriteArrayList<>();

    /**
     * Stays INITIALIZING until the isLoggedIn check launched by the constructor resolves it;
     * addLoginListener hands this value to each new listener.
     */
    private AuthEvent state = AuthEvent.INITIALIZING;

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    /**
     * Every dependency must be non-null; the Intrinsics checks throw at once with the parameter
     * name otherwise.
     */
    public AuthManager(TaskRunner executor, TokenManager tokenManager, AuthUriProvider oAuthUriManager, Grupo userConfigRepository, TaskRegistry taskRegistry, AuthTaskFactory abstractAuthTaskFactory, AuthStorage authStorage, LogFileManager logFileManager, Logger logger) {
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(tokenManager, "tokenManager");
        Intrinsics.checkNotNullParameter(oAuthUriManager, "oAuthUriManager");
        Intrinsics.checkNotNullParameter(userConfigRepository, "userConfigRepository");
        Intrinsics.checkNotNullParameter(taskRegistry, "taskRegistry");
        Intrinsics.checkNotNullParameter(abstractAuthTaskFactory, "abstractAuthTaskFactory");
        Intrinsics.checkNotNullParameter(authStorage, "authStorage");
        Intrinsics.checkNotNullParameter(logFileManager, "logFileManager");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.executor = executor;
        this.tokenManager = tokenManager;
        this.oAuthUriManager = oAuthUriManager;
        this.userConfigRepository = userConfigRepository;
        this.taskRegistry = taskRegistry;
        this.abstractAuthTaskFactory = abstractAuthTaskFactory;
        this.authStorage = authStorage;
        this.logFileManager = logFileManager;
        this.logger = logger;
        // Resolves the initial INITIALIZING state in the background.
        observeLoginState();
        // Backfills the stored uuid from the remote user config when none is stored yet.
        retrofitUuid();
    }

    /**
     * Builds a task for the given id and type through the factory and hooks it so that any result,
     * success or failure, triggers a fresh login-state check. The task is not put in the registry
     * here: startTask and authorize add it themselves, and login does not.
     */
    private final <T extends AuthTask<?>> T createTaskOf(final String id, KClass<T> kType) {
        AuthTask t = this.abstractAuthTaskFactory.create(id, kType);
        t.addResultListener(new Function1<Result<? extends AuthData, ? extends Throwable>, Unit>() {
            @Override
            public Unit invoke(Result<? extends AuthData, ? extends Throwable> result) {
                Intrinsics.checkNotNullParameter(result, "it");
                AuthManager.refreshLoginState(AuthManager.this);
                return Unit.INSTANCE;
            }
        });
        // Unchecked cast that relies on the factory returning an instance of the requested kType.
        return (T) t;
    }

    /**
     * Runs isLoggedIn on the executor and uses its boolean to publish LOGGED_IN or LOGGED_OUT
     * through setState; an intermediate state such as LOGGING_IN is replaced only when this
     * callback fires.
     */
    private final void observeLoginState() {
        // Function reference wrapper so the executor can call isLoggedIn on this instance.
        final class LoggedInReference extends FunctionReferenceImpl implements Function0 {
            LoggedInReference(AuthManager authManager) {
                super(0, authManager, AuthManager.class, "isLoggedIn", "isLoggedIn()Z", 0);
            }

            @Override
            public Object invoke() {
                return ((AuthManager) receiver).isLoggedIn();
            }
        }
        TaskRunner.DefaultArgs.run(this.executor, new LoggedInReference(this), new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isLogged) {
                AuthManager.applyState(AuthManager.this, isLogged ? AuthEvent.LOGGED_IN : AuthEvent.LOGGED_OUT);
                return Unit.INSTANCE;
            }
        }, null, 4, null);
    }

    /**
     * In the background, fetches the user config with the default request. Only when that succeeds
     * and no uuid is stored yet does it write the config's uuid and commit. A failed fetch or an
     * already stored uuid leaves storage untouched, so an existing uuid is never overwritten.
     */
    private final void retrofitUuid() {
        TaskRunner.DefaultArgs.execute(this.executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Result<UserConfig, Throwable> user = AuthManager.this.userConfigRepository.fetch(UserConfigRequest.DEFAULT);
                AuthManager authManager = AuthManager.this;
                if (user instanceof Success) {
                    UserConfig config = (UserConfig) ((Success) user).getValue();
                    if (StorageHelper.readUuid(authManager.authStorage) == null) {
                        StorageEditor edit = authManager.authStorage.edit();
                        // If this commit fails, the handler logs the error and signs the user out.
                        edit.onError(new RetrofitFailureHandler(authManager));
                        String uuid = config.getUserInfo().getUuid();
                        StorageHelper.writeUuid(edit, uuid);
                        edit.commit();
                    }
                }
                return Unit.INSTANCE;
            }
        }, null, null, 6, null);
    }

    /**
     * Records the new state at once on the caller's thread, then delivers it to every login
     * listener on the foreground. Each listener gets the event passed here, even if another
     * setState has changed the field before dispatch runs.
     */
    private final void setState(final AuthEvent event) {
        this.state = event;
        TaskRunner.DefaultArgs.executeForeground(this.executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                for (Function1<? super AuthEvent, Unit> listener : AuthManager.this.loginListeners) {
                    listener.invoke(event);
                }
                return Unit.INSTANCE;
            }
        }, null, null, 6, null);
    }

    /**
     * Blocking sign-out, also run by the asynchronous overload below. The current token is fetched
     * first only to hand it to the log file manager; if that fetch fails, sign-out still proceeds.
     */
    @Override
    public Result<Unit, Throwable> logout() {
        Result user = this.tokenManager.fetchToken(new TokenRequest.Builder().build());
        if (user instanceof Success) {
            OAuthTokens token = (OAuthTokens) ((Success) user).getValue();
            this.logFileManager.writeLog(token.getToken(), true, null);
        }
        // Clears the OAuth URI provider before the stored auth data is wiped.
        this.oAuthUriManager.clear();
        // One editor collects the token, user-config and storage changes, so a single commit
        // applies them together.
        StorageEditor edit = this.authStorage.edit();
        this.tokenManager.storeTokens(edit);
        this.userConfigRepository.clear(edit);
        StorageHelper.clearStorage(edit);
        // The commit result, success or failure, is what the caller gets back.
        Result commitResult = edit.commit();
        // Re-publishes LOGGED_IN or LOGGED_OUT based on whatever token remains after the wipe.
        observeLoginState();
        return commitResult;
    }

    @Override
    public boolean isLoggedIn() {
        // Signed in means the token manager holds a current token.
        return this.tokenManager.currentToken() != null;
    }

    /**
     * Asynchronous sign-out: publishes LOGGING_OUT right away, runs logout() on the executor and
     * passes its result to the callback. On success logout() refreshes the state itself; the error
     * handler does the same, so a thrown error does not leave the state at LOGGING_OUT.
     */
    @Override
    public void logout(Function1<? super Result<Unit, ? extends Throwable>, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "onComplete");
        setState(AuthEvent.LOGGING_OUT);
        final class LogoutReference extends FunctionReferenceImpl implements Function0 {
            LogoutReference(AuthManager authManager) {
                super(0, authManager, AuthManager.class, "logout", "logout()Lcom/zalsavel/android/core/data/result/Result;", 0);
            }

            @Override
            public final Result<Unit, Throwable> invoke() {
                return ((AuthManager) receiver).logout();
            }
        }
        this.executor.run(new LogoutReference(this), callback, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "it");
                AuthManager.refreshLoginState(AuthManager.this);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Hands the current state to the new listener first so it starts in sync, then subscribes it
     * for later changes delivered on the foreground.
     */
    @Override
    public void addLoginListener(Function1<? super AuthEvent, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listener.invoke(this.state);
        this.loginListeners.add(listener);
    }

    /**
     * An unknown id is ignored; a found task is cancelled and then dropped from the registry, so a
     * later login with that id builds a new task.
     */
    @Override
    public void cancelTask(String taskId) {
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        AuthTask task = this.taskRegistry.get(taskId);
        if (task != null) {
            task.cancel();
            this.taskRegistry.remove(task);
        }
    }

    /**
     * Gives tokens to the task whose id is in the params, creating the task when the registry has
     * none; tasks created here are not registered. Only a task created here gets the listener that
     * broadcasts to stateListeners, while a task found in the registry just receives the tokens.
     * Example: authorize passes the id of its registered task, so this finds that task and only
     * sets its tokens.
     */
    @Override
    public AuthTask<?> login(final OAuthParams oAuthParams) {
        Intrinsics.checkNotNullParameter(oAuthParams, "oAuthParams");
        String taskId = oAuthParams.getTaskInfo().getTaskId();
        AuthTask task = this.taskRegistry.get(taskId);
        if (task == null) {
            task = createTaskOf(taskId, oAuthParams.getTaskInfo().getTaskType());
            // Only a verify-type task moves the published state to LOGGING_IN.
            if (AuthTasks.isVerify(task)) {
                setState(AuthEvent.LOGGING_IN);
            }
            final AuthTask createdTask = task;
            task.addResultListener(new Function1<Result<? extends AuthData, ? extends Throwable>, Unit>() {
                @Override
                public Unit invoke(Result<? extends AuthData, ? extends Throwable> result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    for (Function1<AuthResultEvent, Unit> listener : AuthManager.this.stateListeners) {
                        // The event carries the result, the type (AuthType.LOGIN for a verify
                        // task, AuthType.VERIFY for any other) and the calling activity's Java
                        // class from the params.
                        listener.invoke(new AuthResultEvent(result, AuthTasks.isVerify(createdTask) ? AuthType.LOGIN : AuthType.VERIFY, JvmClassMappingKt.getJavaClass(oAuthParams.getTaskInfo().getCallingActivityClass())));
                    }
                    return Unit.INSTANCE;
                }
            });
        }
        // Runs for both found and new tasks and is how a pending task receives its tokens.
        task.setTokens(oAuthParams.getTokens());
        return task;
    }

    /**
     * Completes an OAuth browser redirect, using the redirect's state value as the task id. It
     * returns the task at once, and the outcome arrives later through the task's result listeners.
     */
    @Override
    public AuthTask<?> authorize(final ParsedAuthUri redirect) {
        Intrinsics.checkNotNullParameter(redirect, "redirect");
        AuthTask existing = this.taskRegistry.get(redirect.getState());
        if (existing == null) {
            // The process was restarted while the browser was open: a sign-in task takes the redirect.
            existing = createTaskOf(redirect.getState(), Reflection.getOrCreateKotlinClass(VerifyTask.class));
            this.taskRegistry.add(existing);
        }
        final AuthTask task = existing;
        // A redirect that carries an error or lacks a code fails the task with code 401 and
        // unregisters it, with no network work.
        if (redirect.getError() != null || redirect.getCode() == null) {
            task.fail(new CodedLoginException(401, redirect.getError()));
            this.taskRegistry.remove(task);
            return task;
        }
        // Loaded on the calling thread before the background step; the verifier saved under this
        // state value must match the one the authorization request used, or the code exchange
        // fails.
        final String verifier = this.oAuthUriManager.loadCodeVerifier(redirect.getState());
        // Background step: exchange the code, then fetch the user config, then pack both into
        // OAuthParams that point at this task's id and class.
        this.executor.run(new Function0<OAuthParams>() {
            @Override
            public OAuthParams invoke() {
                // Relies on tokenManager also being a RefreshTokenHandler.
                Result tokens = ((RefreshTokenHandler) AuthManager.this.tokenManager).exchangeCode(redirect.getCode(), verifier);
                if (!(tokens instanceof Success)) {
                    // The CompletionException wrapper lets the error handler below unwrap it and
                    // fail the task with the exchange's own error.
                    throw new CompletionException(ResultKt.getError((Result<?, Throwable>) tokens));
                }
                // Requested with true, unlike the DEFAULT request used by retrofitUuid; a failed
                // fetch still lets sign-in complete, with a null UserConfig in AuthData.
                Result<UserConfig, Throwable> user = AuthManager.this.userConfigRepository.fetch(new UserConfigRequest(true));
                AuthData data = new AuthData((OAuthTokens) ((Success) tokens).getValue(), (UserConfig) ResultKt.getOrNull(user));
                return new OAuthParams(new OAuthState(task.getId(), Reflection.getOrCreateKotlinClass(task.getClass()), null), data);
            }
        }, new Function1<OAuthParams, Unit>() {
            @Override
            public Unit invoke(OAuthParams params) {
                // login must run before the removal: it looks the task up by id, and after removal
                // it would create a new task instead of setting tokens on this one.
                AuthManager.this.login(params);
                AuthManager.this.taskRegistry.remove(task);
                return Unit.INSTANCE;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                // Unwraps a CompletionException that has a cause, so the task fails with, for
                // example, the token exchange's error rather than the wrapper; other errors pass
                // through unchanged.
                task.fail(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
                AuthManager.this.taskRegistry.remove(task);
                return Unit.INSTANCE;
            }
        });
        return task;
    }

    /**
     * Delegates to LauncherLogger's default implementation with this instance as the source;
     * RetrofitFailureHandler reports through it.
     */
    public void logError(String message, Throwable error) {
        LauncherLogger.DefaultImpls.logError(this, message, error);
    }

    /**
     * Starts a task for a spec under a fresh random UUID id, picks the task class from the spec's
     * runtime type, and registers the task. AuthorizationRequest maps to VerifyTask, TokenTaskSpec
     * to TokenTask, LoginService to LoginServiceTask and VerifySpec to VerifySpecTask. Any other
     * spec throws NoWhenBranchMatchedException before anything is registered or the state changes.
     */
    @Override
    public AuthTask<?> startTask(Spec authTaskSpec) {
        AuthTask<?> task;
        Intrinsics.checkNotNullParameter(authTaskSpec, "authTaskSpec");
        String taskId = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(taskId, "randomUUID().toString()");
        if (authTaskSpec instanceof AuthRequestBase) {
            AuthRequestBase request = (AuthRequestBase) authTaskSpec;
            if (request instanceof AuthorizationRequest) {
                task = (VerifyTask) createTaskOf(taskId, Reflection.getOrCreateKotlinClass(VerifyTask.class));
                ((VerifyTask) task).setSpec(authTaskSpec);
            } else if (request instanceof TokenTaskSpec) {
                task = (TokenTask) createTaskOf(taskId, Reflection.getOrCreateKotlinClass(TokenTask.class));
                ((TokenTask) task).setSpec((TokenTaskSpec) authTaskSpec);
            } else if (request instanceof LoginService) {
                task = (LoginServiceTask) createTaskOf(taskId, Reflection.getOrCreateKotlinClass(LoginServiceTask.class));
                ((LoginServiceTask) task).setSpec((LoginService) authTaskSpec);
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else if (authTaskSpec instanceof VerifySpec) {
            task = (VerifySpecTask) createTaskOf(taskId, Reflection.getOrCreateKotlinClass(VerifySpecTask.class));
            ((VerifySpecTask) task).setSpec(authTaskSpec);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // Same rule as login: only a verify-type task publishes LOGGING_IN.
        if (AuthTasks.isVerify(task)) {
            setState(AuthEvent.LOGGING_IN);
        }
        // Registered so that login, authorize and cancelTask can find it by id.
        this.taskRegistry.add(task);
        return task;
    }

    /**
     * Static bridge that lets anonymous callbacks reach the private observeLoginState.
     */
    public static final void refreshLoginState(AuthManager authManager) {
        authManager.observeLoginState();
    }

    /**
     * Static bridge that lets anonymous callbacks reach the private setState.
     */
    public static final void applyState(AuthManager authManager, AuthEvent newState) {
        authManager.setState(newState);
    }
}
