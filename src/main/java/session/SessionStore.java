package session;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.ServiceProvider;
import task.AuthTask;
import task.TaskRegistry;
import tasks.TaskRunner;

/** The sign-in sessions under way in this process, by task id. */
public final class SessionStore implements TaskRegistry {
    private final Map<String, AuthTask<?>> tasks = new ConcurrentHashMap<>();

    /** Built by the auth component with its context, task runner and services; it keeps none of them. */
    public SessionStore(Context context, TaskRunner taskRunner, ServiceProvider services) {
    }

    @Override
    public AuthTask<?> get(String taskId) {
        return tasks.get(taskId);
    }

    @Override
    public void add(AuthTask<?> task) {
        tasks.put(task.getId(), task);
    }

    @Override
    public void remove(AuthTask<?> task) {
        tasks.remove(task.getId());
    }
}
