package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Cart (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_CartRealmProxyInterface {
    double realmGet$total();
    void realmSet$currency(String currency);
    String realmGet$name();
    void realmSet$name(String name);
    long realmGet$cartId();
    void realmSet$code(String code);
    String realmGet$code();
    void realmSet$total(double total);
    String realmGet$currency();
}
