package storage;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A batch of changes to an AuthStorage. commit writes them all at once and reports the outcome;
 * the onError handler is also told of a failed commit.
 */
public final class StorageEditor {
    private final SharedPreferences.Editor editor;
    private Function1<? super Throwable, ?> onError;

    public StorageEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public StorageEditor putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public StorageEditor putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public StorageEditor remove(String key) {
        editor.remove(key);
        return this;
    }

    public StorageEditor clear() {
        editor.clear();
        return this;
    }

    public void onError(Function1<? super Throwable, ?> handler) {
        this.onError = handler;
    }

    public Result<Unit, Throwable> commit() {
        if (editor.commit()) {
            return ResultKt.asSuccess(Unit.INSTANCE);
        }
        Throwable error = new IllegalStateException("Could not write the auth storage");
        if (onError != null) {
            onError.invoke(error);
        }
        return ResultKt.asFailure(error);
    }
}
