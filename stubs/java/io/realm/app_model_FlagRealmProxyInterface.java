package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Flag (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_FlagRealmProxyInterface {
    long c();
    String Y();
    void r0(String _label);
    boolean g();
    void h(boolean _enabled);
}
