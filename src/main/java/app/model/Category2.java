/*
 * Holds one record of the Realm class "Empleado": a UUID string key, code, label, summary, an
 * active flag, and a RealmList of Session stored as "tickets". The constructor assigns the key and
 * writes its defaults through the realmSet$ accessors, leaving label and items null. Each
 * realmGet$/realmSet$ pair reads or writes its public field directly, and getName and getCode
 * expose label and code.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_Category2RealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

@RealmClass(name = "Empleado")
public class Category2 extends RealmObject implements app_model_Category2RealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "empleadoId")
    public String id;

    @RealmField(name = "codigo")
    public String code;
    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "nip")
    public String summary;
    @RealmField(name = "activo")
    public boolean active;
    @RealmField(name = "tickets")
    public RealmList<Session> items;

    public Category2() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The key is a fresh random UUID string, so each new instance gets its own id unless setId
        // replaces it.
        setId(UUID.randomUUID().toString());
        // summary and code are set empty, and active is cleared.
        realmSet$summary("");
        realmSet$code("");
        realmSet$active(false);
    }


    @Override
    public String realmGet$id() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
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
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$code(String _code) {
        this.code = _code;
    }


    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public void realmSet$summary(String _summary) {
        this.summary = _summary;
    }


    @Override
    public boolean realmGet$active() {
        return active;
    }

    @Override
    public void realmSet$active(boolean _active) {
        this.active = _active;
    }

    @Override
    public RealmList realmGet$items() {
        return items;
    }

    @Override
    public void realmSet$items(RealmList _items) {
        this.items = _items;
    }

    public String getId() {
        return id;
    }
    /**
     * getName returns label, stored in the "nombre" column; there is no separate name field.
     */
    public String getName() {
        return label;
    }
    public String getCode() {
        return code;
    }
}
