/*
 * Stores one record of the Realm class "Gasto", and @RealmField maps each Java field to its own
 * stored column. The constructor gives each new instance a random UUID string key, the current
 * time in createdAt and updatedAt, a score of 0.0 and verified false, all written through the
 * realmSet$ accessors. The items field is an inverse link: Realm fills it with the Group2 objects
 * whose owners list holds this record, and getFirstItem reads the first of them. The plain getters
 * at the end expose id, score, createdAt and comment under other names.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_Account2RealmProxyInterface;

import java.util.Date;
import java.util.UUID;

@RealmClass(name = "Gasto")
public class Account2 extends RealmObject implements app_model_Account2RealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "gastoId")
    public String id;

    @RealmField(name = "monto")
    public Double score;
    @RealmField(name = "fecha")
    public Date createdAt;
    @RealmField(name = "sincronizado")
    public boolean verified;
    @RealmField(name = "descripcion")
    public String comment;
    @RealmField(name = "ultimaSincronizacion")
    public Date updatedAt;
    @LinkingObjects("owners")
    private RealmResults<app.model.Group2> items;

    public Account2() {
        super();
        // Lets a proxy subclass bind its object context before the setters below run, so values
        // written through the realmSet$ calls reach that context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A fresh random UUID string gives each new instance its own key unless setId later
        // replaces it.
        setId(UUID.randomUUID().toString());
        realmSet$createdAt(new Date());
        realmSet$score(0.0);
        realmSet$comment(null);
        realmSet$verified(false);
        realmSet$updatedAt(new Date());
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
    public Double realmGet$score() {
        return score;
    }

    @Override
    public void realmSet$score(Double _score) {
        this.score = _score;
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
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(Date _updatedAt) {
        this.updatedAt = _updatedAt;
    }


    @Override
    public String realmGet$comment() {
        return comment;
    }

    @Override
    public void realmSet$comment(String _comment) {
        this.comment = _comment;
    }


    @Override
    public boolean realmGet$verified() {
        return verified;
    }

    @Override
    public void realmSet$verified(boolean _verified) {
        this.verified = _verified;
    }


    /**
     * Returns null both when items is null, as right after the constructor's setItems(null), and
     * when no Group2 links here. Otherwise it returns the first result in the order the
     * RealmResults holds.
     */
    public Group2 getFirstItem() {
        if (getItems() != null && getItems().size() > 0) {
            return (Group2) getItems().first();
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
    public Double getAmount() {
        return score;
    }
    public Date getDate() {
        return createdAt;
    }
    public String getDescription() {
        return comment;
    }
}
