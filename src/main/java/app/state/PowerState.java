/*
 * Two-valued power reading; MirivoStatus yields PowerOn only when its power bits equal 1.
 */
package app.state;

public enum PowerState {
    PowerOff,
    PowerOn;
}
