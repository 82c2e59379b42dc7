package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Flag (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_FlagRealmProxyInterface {
    long realmGet$code();
    String realmGet$label();
    void realmSet$label(String _label);
    boolean realmGet$enabled();
    void realmSet$enabled(boolean _enabled);
}
