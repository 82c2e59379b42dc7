/*
 * Holds one record of the Realm class "Grupo", keyed by a long code stored as "id". It has an int
 * level stored as "orden", a label, a note, and a RealmList of Order stored as "articulos". Each
 * realmGet$/realmSet$ pair reads or writes its field directly, and getId, getName and getEntries
 * expose code, label and entries.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_PlayerRealmProxyInterface;

@RealmClass(name = "Grupo")
public class Player extends RealmObject implements app_model_PlayerRealmProxyInterface {


    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    /**
     * level is a primitive int and cannot be null, unlike the boxed counters in Order2.
     */
    @RealmField(name = "orden")
    public int level;
    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "articulos")
    public RealmList<Order> entries;
    @RealmField(name = "descripcion")
    public String note;

    public Player() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code and level start at 0, label empty and note null. Entries stays null until
        // realmSet$entries is called.
        setCode(0L);
        realmSet$label("");
        realmSet$note(null);
        realmSet$level(0);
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
    public RealmList realmGet$entries() {
        return entries;
    }

    @Override
    public void realmSet$entries(RealmList _entries) {
        this.entries = _entries;
    }


    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public void realmSet$note(String _note) {
        this.note = _note;
    }


    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public void realmSet$level(int _level) {
        this.level = _level;
    }

    public long getId() {
        return code;
    }
    public String getName() {
        return label;
    }
    /**
     * Returns the same reference as realmGet$entries, typed as RealmList<Order> instead of a raw
     * RealmList.
     */
    public RealmList<Order> getEntries() {
        return entries;
    }
}
