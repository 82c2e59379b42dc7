/*
 * Holds one record of the Realm class "Pedido", keyed by a random UUID string stored as
 * "pedidoId", with two dates, an archived flag stored as "sincronizado" and three nullable
 * strings. Its entries field is the inverse of Section.entries, so getFirstItem returns a Section
 * whose entries list holds this Reminder, or null when there is none. The constructor sets
 * archived to true and stamps updatedAt. The getters at the end expose first, second, note,
 * createdAt and archived under other names.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ReminderRealmProxyInterface;

import java.util.Date;
import java.util.UUID;

@RealmClass(name = "Pedido")
public class Reminder extends RealmObject implements app_model_ReminderRealmProxyInterface {


    @RealmField(name = "ultimaSincronizacion")
    public Date updatedAt;
    @RealmField(name = "estampa")
    public Date createdAt;
    @RealmField(name = "sincronizado")
    public boolean archived;
    @PrimaryKey
    @RealmField(name = "pedidoId")
    public String id;

    @RealmField(name = "telefono")
    public String second;
    @RealmField(name = "motivoCancelacion")
    public String note;
    @RealmField(name = "direccion")
    public String first;
    /**
     * Shares its Java name with Section.entries, the forward list it mirrors; Realm supplies the
     * contents, and setItems replaces only the reference.
     */
    @LinkingObjects("entries")
    private RealmResults<app.model.Section> entries;

    public Reminder() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString());
        // createdAt is set now; first, second and note are set to null.
        realmSet$createdAt(new Date());
        realmSet$first(null);
        realmSet$second(null);
        realmSet$note(null);
        // archived starts true, so isSynced reports true for a new instance until
        // realmSet$archived(false) is called.
        realmSet$archived(true);
        // createdAt and updatedAt come from two separate new Date() calls, so they can differ by a
        // millisecond or so.
        realmSet$updatedAt(new Date());
        setItems(null);
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(Date _updatedAt) {
        this.updatedAt = _updatedAt;
    }


    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(Date _createdAt) {
        this.createdAt = _createdAt;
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
    public boolean realmGet$archived() {
        return archived;
    }

    @Override
    public void realmSet$archived(boolean _archived) {
        this.archived = _archived;
    }


    @Override
    public String realmGet$id() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public String realmGet$first() {
        return first;
    }

    @Override
    public void realmSet$first(String _first) {
        this.first = _first;
    }

    @Override
    public String realmGet$second() {
        return second;
    }

    @Override
    public void realmSet$second(String _second) {
        this.second = _second;
    }


    public Section getFirstItem() {
        if (getItems() != null && getItems().size() > 0) {
            return (Section) getItems().first();
        } else {
            return null;
        }
    }

    public RealmResults getItems() {
        return entries;
    }

    public void setItems(RealmResults entries) {
        this.entries = entries;
    }

    public String getId() {
        return id;
    }
    public String getAddress() {
        return first;
    }
    public String getPhone() {
        return second;
    }
    public String getCancelReason() {
        return note;
    }
    public Date getDate() {
        return createdAt;
    }
    public boolean isSynced() {
        return archived;
    }
}
