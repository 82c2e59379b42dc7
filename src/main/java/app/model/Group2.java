package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.n2_2;

import java.util.UUID;

/**
 * Realm model keyed by a random UUID string, holding Account2 owners and a private items field.
 */
public class Group2 extends RealmObject implements n2_2 {

    public String id;

    public RealmList<Account2> owners;
    public String label;
    private RealmResults<app.model.Chapter> items;

    public Group2() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Label starts empty and items null. Owners is left unset.
        setId(UUID.randomUUID().toString());
        b("");
        setItems(null);
    }


    @Override
    public String h3() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public RealmList y2() {
        return owners;
    }

    @Override
    public void t3(RealmList _owners) {
        this.owners = _owners;
    }


    @Override
    public String a() {
        return label;
    }

    @Override
    public void b(String _label) {
        this.label = _label;
    }


    /**
     * Returns null when items is null or empty, else the first element cast to Chapter. The cast
     * fails if items holds any other type.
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

}
