package app.livedata;

import androidx.lifecycle.MutableLiveData;

import app.state2.ObservableState;
import app.state2.ValueListener;

/**
 * onActive adds this adapter as an observer of state and onInactive removes it, so the subscription exists only
 * between those calls. Each change is passed to setValue.
 */
public final class LiveDataAdapter<T> extends MutableLiveData<T> implements ValueListener<T> {

    private final ObservableState<T> state;

    public LiveDataAdapter(ObservableState<T> state) {
        this.state = state;
    }

    @Override
    public void onInactive() {
        super.onInactive();
        this.state.removeObserver(this);
    }

    @Override
    public void onActive() {
        super.onActive();
        this.state.addObserver(this);
    }

    @Override
    public void onChanged(T t) {
        setValue(t);
    }
}
