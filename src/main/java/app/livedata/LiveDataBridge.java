/*
 * Wraps an ObservableState in a LiveDataAdapter and returns it typed as read-only LiveData.
 */
package app.livedata;

import androidx.lifecycle.LiveData;

import app.state2.ObservableState;

public final class LiveDataBridge {

    public static final <T> LiveData<T> toLiveData(ObservableState<T> state) {
        return new LiveDataAdapter<>(state);
    }
}
