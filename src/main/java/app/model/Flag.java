/*
 * Holds one record of the Realm class "Terminal", keyed by a long stored as "id", with a string
 * stored as "tokenNotificacion" and a flag stored as "sincronizado". The constructor sets the key
 * to 1, so instances built here all share key 1 until setCode changes it. getToken and
 * isTokenRegistrado expose label and enabled.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_FlagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "Terminal")
public class Flag extends RealmObject implements app_model_FlagRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    @RealmField(name = "sincronizado")
    public boolean enabled;
    @RealmField(name = "tokenNotificacion")
    public String label;

    public Flag() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Key 1, where the other long-keyed classes in this package start at 0.
        setCode(1L);
        realmSet$label("");
        realmSet$enabled(false);
    }


    @Override
    public long realmGet$code() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }


    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$label(String _label) {
        this.label = _label;
    }


    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public void realmSet$enabled(boolean _enabled) {
        this.enabled = _enabled;
    }

    public String getToken() {
        return label;
    }
    public boolean isTokenRegistrado() {
        return enabled;
    }
}
