/*
 * Holds one record of the Realm class "GastoConcepto" and sits between Chapter and Account2 in a
 * two-level link chain. Its owners list, stored as "gastos", links forward to Account2, and
 * Account2.items is the inverse of that list. Its own items field is the inverse of
 * Chapter.children, so getFirstItem returns a Chapter whose children list contains this object.
 * getGastos returns the forward Account2 list.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_Group2RealmProxyInterface;

import java.util.UUID;

@RealmClass(name = "GastoConcepto")
public class Group2 extends RealmObject implements app_model_Group2RealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "conceptoId")
    public String id;

    @RealmField(name = "gastos")
    public RealmList<Account2> owners;
    @RealmField(name = "nombre")
    public String label;
    /**
     * Filled from Chapter.children; the constructor's setItems(null) clears only the Java
     * reference.
     */
    @LinkingObjects("children")
    private RealmResults<app.model.Chapter> items;

    public Group2() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString());
        realmSet$label("");
        setItems(null);
    }


    @Override
    public String realmGet$id() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public RealmList realmGet$owners() {
        return owners;
    }

    @Override
    public void realmSet$owners(RealmList _owners) {
        this.owners = _owners;
    }


    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$label(String _label) {
        this.label = _label;
    }


    /**
     * Returns null when items is null or empty, else the first Chapter in the results' order.
     */
    public Chapter getFirstItem() {
        if (getItems() != null && getItems().size() > 0) {
            return (Chapter) getItems().first();
        } else {
            return null;
        }
    }

    public RealmResults getItems() {
        return items;
    }

    public void setItems(RealmResults items) {
        this.items = items;
    }

    public String getId() {
        return id;
    }
    public String getLabel() {
        return label;
    }
    public RealmList<Account2> getGastos() {
        return owners;
    }
}
