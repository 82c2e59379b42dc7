package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Cart (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_CartRealmProxyInterface {
    double F();
    void T1(String currency);
    String a();
    void b(String name);
    long c();
    void d(String code);
    String e();
    void g1(double total);
    String l();
}
