package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Order (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_OrderRealmProxyInterface {
    Double F();
    RealmList L0();
    String M();
    String a();
    void a2(RealmList payments);
    void a3(Double total);
    void b(String label);
    long c();
    void d(String reference);
    String e();
    long e3();
    void g3(long createdAt);
    int l();
    void n(RealmList tags);
    String n3();
    void p(int priority);
    RealmList s();
    void x0(String note);
    void y(String state);
}
