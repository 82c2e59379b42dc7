package task;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.auth.model.AuthData;
import auth.errors.CancelledLoginException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One sign-in or verification, from its start until it ends with auth data or an error. Ends once;
 * a listener added after the end hears the outcome at once.
 */
public abstract class AuthTask<S> {
    private final String id;
    protected final AuthTaskFactory services;
    private final List<Function1<? super Result<AuthData, Throwable>, Unit>> listeners = new CopyOnWriteArrayList<>();
    private S spec;
    private Result<AuthData, Throwable> outcome;

    protected AuthTask(String id, AuthTaskFactory services) {
        this.id = id;
        this.services = services;
    }

    public final String getId() {
        return id;
    }

    public final S getSpec() {
        return spec;
    }

    public final void setSpec(S spec) {
        this.spec = spec;
    }

    public final boolean isDone() {
        return outcome != null;
    }

    public final void addResultListener(Function1<? super Result<AuthData, Throwable>, Unit> listener) {
        Result<AuthData, Throwable> done;
        synchronized (this) {
            done = outcome;
            if (done == null) {
                listeners.add(listener);
            }
        }
        if (done != null) {
            listener.invoke(done);
        }
    }

    /** Same as addResultListener, for the sign-in screen waiting on the redirect's outcome. */
    public final void subscribe(Function1<? super Result<AuthData, Throwable>, Unit> listener) {
        addResultListener(listener);
    }

    /** Starts the task; onResult hears how it ends. */
    public final void execute(Function1<? super Result<AuthData, Throwable>, Unit> onResult) {
        addResultListener(onResult);
        try {
            start();
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** The sign-in came back with these tokens (and the user config read with them). */
    public final void setTokens(AuthData tokens) {
        finish(ResultKt.asSuccess(tokens));
    }

    public final void fail(Throwable error) {
        finish(ResultKt.asFailure(error));
    }

    public final void cancel() {
        fail(new CancelledLoginException());
    }

    /** The activity class the task was started from, if any. */
    public Class<?> getCallingActivityClass() {
        return null;
    }

    protected abstract void start();

    private void finish(Result<AuthData, Throwable> result) {
        synchronized (this) {
            if (outcome != null) {
                return;
            }
            outcome = result;
        }
        for (Function1<? super Result<AuthData, Throwable>, Unit> listener : listeners) {
            listener.invoke(result);
        }
        listeners.clear();
    }
}
