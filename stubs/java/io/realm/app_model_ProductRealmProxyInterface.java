package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Product (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ProductRealmProxyInterface {
    long realmGet$code();
    Double realmGet$discount();
    void realmSet$discount(Double _discount);
    boolean realmGet$enabled();
    void realmSet$enabled(boolean _enabled);
    RealmList realmGet$variants();
    void realmSet$variants(RealmList _variants);
    String realmGet$title();
    void realmSet$title(String _title);
    String realmGet$subtitle();
    void realmSet$subtitle(String _subtitle);
    Double realmGet$price();
    void realmSet$price(Double _price);
}
