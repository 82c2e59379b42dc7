package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Preference (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_PreferenceRealmProxyInterface {
    String k1();
    boolean d1();
    void s3(boolean _starred);
    boolean H1();
    void n1(boolean _done);
    boolean j3();
    void d0(boolean _hidden);
    Integer P2();
    void Z2(Integer _rank);
    String L();
    void U(String _text);
}
