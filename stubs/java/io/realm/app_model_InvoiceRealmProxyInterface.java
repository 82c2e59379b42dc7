package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Invoice (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_InvoiceRealmProxyInterface {
    long realmGet$code();
    Double realmGet$amount();
    void realmSet$amount(Double _amount);
    boolean realmGet$paid();
    void realmSet$paid(boolean _paid);
    String realmGet$description();
    void realmSet$description(String _description);
    Double realmGet$tax();
    void realmSet$tax(Double _tax);
    Date realmGet$dueDate();
    void realmSet$dueDate(Date _dueDate);
    String realmGet$title();
    void realmSet$title(String _title);
    String realmGet$subtitle();
    void realmSet$subtitle(String _subtitle);
}
