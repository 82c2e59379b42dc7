package task;

/** Kinds of auth tasks. */
public final class AuthTasks {
    private AuthTasks() {
    }

    /** True for a sign-in task (the web sign-in for an AuthorizationRequest). */
    public static boolean isVerify(AuthTask<?> task) {
        return task instanceof VerifyTask;
    }
}
