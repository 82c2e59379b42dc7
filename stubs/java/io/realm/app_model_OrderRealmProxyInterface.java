package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Order (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_OrderRealmProxyInterface {
    Double realmGet$total();
    RealmList realmGet$payments();
    String realmGet$state();
    String realmGet$label();
    void realmSet$payments(RealmList payments);
    void realmSet$total(Double total);
    void realmSet$label(String label);
    long realmGet$orderId();
    void realmSet$reference(String reference);
    String realmGet$reference();
    long realmGet$createdAt();
    void realmSet$createdAt(long createdAt);
    int realmGet$priority();
    void realmSet$tags(RealmList tags);
    String realmGet$note();
    void realmSet$priority(int priority);
    RealmList realmGet$tags();
    void realmSet$note(String note);
    void realmSet$state(String state);
}
