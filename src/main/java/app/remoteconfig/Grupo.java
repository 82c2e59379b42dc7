package app.remoteconfig;

import com.zalsavel.android.auth.dto.UserConfigDto;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import app.auth.mapping.UserConfigMapper;
import app.auth.model.UserConfig;
import app.http.ConfigResponse;
import app.json.GenericJsonDeserializerContext;
import app.json.JsonObject;
import app.json.JsonParser;
import app.core.CodecUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.Logger;
import net.belrato.BackendService;
import storage.AuthStorage;
import storage.StorageEditor;
import tasks.TaskRunner;

/**
 * The signed-in user's config (user info and transaction config), read from the mobile backend's
 * config data and kept in the session storage; the listeners hear each newly read config on the
 * foreground executor, as the sign-in's login listeners do.
 */
public final class Grupo implements UserConfigLoader {
    static final String KEY = "USER_CONFIG";
    private final TaskRunner taskRunner;
    private final BackendService backend;
    private final AuthStorage storage;
    private final Logger logger;
    private final UserConfigMapper mapper = new UserConfigMapper(null, null, 3, null);
    /** Every caller of setUserConfigListener hears each newly read config (the sign-in's requirement stores and the shared user-config state). */
    private final java.util.List<Function1<? super UserConfig, Unit>> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Grupo(TaskRunner taskRunner, BackendService backend, AuthStorage storage, Logger logger) {
        this.taskRunner = taskRunner;
        this.backend = backend;
        this.storage = storage;
        this.logger = logger;
    }

    public void setUserConfigListener(Function1<? super UserConfig, Unit> listener) {
        this.listeners.add(listener);
    }

    /** The kept config, unless the request forces a fetch or none is kept. */
    @Override
    public Result<UserConfig, Throwable> load(UserConfigRequest request) {
        String kept = storage.getString(KEY);
        if (!request.getForceRefresh() && kept != null) {
            return ResultKt.runCatchingToResult(() -> map(kept));
        }
        return fetch(request);
    }

    public Result<UserConfig, Throwable> fetch(UserConfigRequest request) {
        Result<ConfigResponse<JsonObject>, Throwable> response = backend.configData(null);
        if (!(response instanceof Success)) {
            return ResultKt.asFailure(ResultKt.getError(response));
        }
        ConfigResponse<JsonObject> data = ((Success<ConfigResponse<JsonObject>, Throwable>) response).getValue();
        if (data.getBody() == null) {
            return ResultKt.asFailure(CodecUtilsKt.toCredentials(data));
        }
        String json = data.getBody().toString();
        UserConfig config;
        try {
            config = map(json);
        } catch (RuntimeException e) {
            logger.warn("Unreadable user config", e);
            return ResultKt.asFailure(e);
        }
        StorageEditor editor = storage.edit();
        editor.putString(KEY, json);
        editor.commit();
        tell(config);
        return ResultKt.asSuccess(config);
    }

    /** Sign-out: the kept config goes, and the listeners hear that there is none. */
    public void clear(StorageEditor editor) {
        editor.remove(KEY);
        tell(null);
    }

    private void tell(UserConfig config) {
        TaskRunner.DefaultArgs.executeForeground(taskRunner, () -> {
            for (Function1<? super UserConfig, Unit> current : listeners) {
                current.invoke(config);
            }
            return Unit.INSTANCE;
        }, null, null, 6, null);
    }

    private UserConfig map(String json) {
        GenericJsonDeserializerContext context = new GenericJsonDeserializerContext(UserConfigDto.class);
        new JsonParser().parse(json, context);
        return mapper.map((UserConfigDto) context.getDeserializedObject());
    }
}
