/*
 * Holds one record of the Realm class "EstadoPedido", keyed by a string stored as "llave", with a
 * name and a RealmList of Reminder stored as "pedidos". Reminder declares
 * @LinkingObjects("entries") over this list, so adding a Reminder here makes this Section appear
 * in that Reminder's getFirstItem.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_SectionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "EstadoPedido")
public class Section extends RealmObject implements app_model_SectionRealmProxyInterface {

    @RealmField(name = "nombre")
    public String name;

    @PrimaryKey
    @RealmField(name = "llave")
    public String description;
    @RealmField(name = "pedidos")
    public RealmList<Reminder> entries;

    public Section() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Name and description default to empty. Entries stays null until realmSet$entries is called.
        setName("");
        // description is the primary key, so two new Sections keep the same key until one of them
        // is given another description.
        realmSet$description("");
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }


    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String _description) {
        this.description = _description;
    }

    @Override
    public RealmList realmGet$entries() {
        return entries;
    }

    @Override
    public void realmSet$entries(RealmList _entries) {
        this.entries = _entries;
    }

    /** Key such as EST_ENPROCESO. */
    public String getCode() {
        return description;
    }
    public String getName() {
        return name;
    }
}
