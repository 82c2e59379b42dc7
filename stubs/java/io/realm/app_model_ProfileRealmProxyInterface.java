package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Profile (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ProfileRealmProxyInterface {
    String D();
    void G1(String website);
    String R1();
    void S(String displayName);
    String T2();
    String a();
    void b(String phone);
    void b3(String bio);
    void d(String city);
    String e();
    RealmList f();
    String f0();
    boolean g();
    void h(boolean verified);
    void i(RealmList tags);
    void j(Date createdAt);
    Date k();
    String m();
    String o();
    void q(String postalCode);
    void r(String region);
}
