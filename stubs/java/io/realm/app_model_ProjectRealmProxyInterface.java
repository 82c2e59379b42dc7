package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Project (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ProjectRealmProxyInterface {
    int realmGet$sortIndex();
    boolean realmGet$hidden();
    double realmGet$marginRate();
    double realmGet$rateAdjustment();
    java.lang.String realmGet$uuid();
    java.lang.String realmGet$label();
    boolean realmGet$archived();
    double realmGet$totalAmount();
    double realmGet$unitCost();
    RealmList realmGet$tasks();
    void realmSet$tasks(RealmList tasks);
    void realmSet$label(java.lang.String label);
    double realmGet$baseCost();
    Date realmGet$createdAt();
    void realmSet$baseCost(double baseCost);
    double realmGet$discount();
    double realmGet$spentAmount();
    double realmGet$weightScore();
    void realmSet$discount(double discount);
    void realmSet$archived(boolean archived);
    void realmSet$hidden(boolean hidden);
    void realmSet$sortIndex(int sortIndex);
    void realmSet$spentAmount(double spentAmount);
    void realmSet$weightScore(double weightScore);
    void realmSet$marginRate(double marginRate);
    void realmSet$rateAdjustment(double rateAdjustment);
    void realmSet$unitCost(double unitCost);
    void realmSet$totalAmount(double totalAmount);
    void realmSet$createdAt(Date createdAt);
}
