package app.remoteconfig;

import android.content.Context;

import logging.Logger;
import net.belrato.BackendService;
import storage.AuthStorage;
import tasks.TaskRunner;

/** Builds the user-config repository. */
public final class GrupoFactory {
    private GrupoFactory() {
    }

    public static Grupo create(Context context, TaskRunner taskRunner, BackendService backend, AuthStorage storage, Logger logger) {
        return new Grupo(taskRunner, backend, storage, logger);
    }
}
