package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Chapter (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ChapterRealmProxyInterface {
    long realmGet$code();
    String realmGet$label();
    void realmSet$label(String _label);
    RealmList realmGet$children();
    void realmSet$children(RealmList _children);
}
