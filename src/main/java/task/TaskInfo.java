package task;

import kotlin.reflect.KClass;

/** Which task a redirect belongs to: its id, its kind and the activity it was started from. */
public final class TaskInfo {
    private final String taskId;
    private final KClass<? extends AuthTask<?>> taskType;
    private final KClass<?> callingActivityClass;

    public TaskInfo(String taskId, KClass<? extends AuthTask<?>> taskType, KClass<?> callingActivityClass) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.callingActivityClass = callingActivityClass;
    }

    public String getTaskId() {
        return taskId;
    }

    public KClass<? extends AuthTask<?>> getTaskType() {
        return taskType;
    }

    public KClass<?> getCallingActivityClass() {
        return callingActivityClass;
    }
}
