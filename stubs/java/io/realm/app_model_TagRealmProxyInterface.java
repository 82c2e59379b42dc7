package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Tag (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_TagRealmProxyInterface {
    long c();
    String a();
    void b(String _label);
    RealmList f();
    void i(RealmList _members);
}
