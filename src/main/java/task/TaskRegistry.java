package task;

/** The auth tasks under way, by id. */
public interface TaskRegistry {
    AuthTask<?> get(String taskId);

    void add(AuthTask<?> task);

    void remove(AuthTask<?> task);
}
