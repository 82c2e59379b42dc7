/*
 * Callback that receives a value delivered by an observable state.
 */
package app.state2;

public interface ValueListener<T> {

    void onChanged(T value);
}
