package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Player (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_PlayerRealmProxyInterface {
    long realmGet$code();
    String realmGet$label();
    void realmSet$label(String _label);
    RealmList realmGet$entries();
    void realmSet$entries(RealmList _entries);
    String realmGet$note();
    void realmSet$note(String _note);
    int realmGet$level();
    void realmSet$level(int _level);
}
