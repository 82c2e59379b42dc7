package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Team (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_TeamRealmProxyInterface {
    long c();
    String a();
    void b(String _label);
    RealmList s();
    void n(RealmList _members);
    String i0();
    void S0(String _subtitle);
    String V0();
    void f1(String _detail);
}
