package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Player (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_PlayerRealmProxyInterface {
    long c();
    String a();
    void b(String _label);
    RealmList J();
    void l0(RealmList _entries);
    String e();
    void d(String _note);
    int l();
    void p(int _level);
}
