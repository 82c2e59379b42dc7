package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Profile (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ProfileRealmProxyInterface {
    String realmGet$displayName();
    void realmSet$website(String website);
    String realmGet$bio();
    void realmSet$displayName(String displayName);
    String realmGet$token();
    String realmGet$phone();
    void realmSet$phone(String phone);
    void realmSet$bio(String bio);
    void realmSet$city(String city);
    String realmGet$city();
    RealmList realmGet$tags();
    String realmGet$website();
    boolean realmGet$verified();
    void realmSet$verified(boolean verified);
    void realmSet$tags(RealmList tags);
    void realmSet$createdAt(Date createdAt);
    Date realmGet$createdAt();
    String realmGet$postalCode();
    String realmGet$region();
    void realmSet$postalCode(String postalCode);
    void realmSet$region(String region);
}
