/*
 * Holds one record of the Realm class "Sucursal", keyed by a long code stored as "id", with two
 * Double and two Long counters. Its events field is the inverse of Event.participants, so it lists
 * the Events that hold this Order2; only setItems touches it here. The public getters wrap the
 * boxed fields and substitute 0 for null, so getBilling, getTaxBilling, getTicketCount and
 * getTotalArticulos never return null even though the fields can be null.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_Order2RealmProxyInterface;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "Sucursal")
public class Order2 extends RealmObject implements app_model_Order2RealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "facturacion")
    public Double weight;
    @RealmField(name = "facturacionIva")
    public Double height;
    /**
     * Rank and count are boxed Longs, so realmGet$rank() and realmGet$count() return null once set to null, and unboxing
     * callers must check.
     */
    @RealmField(name = "tickets")
    public Long rank;
    @RealmField(name = "articulos")
    public Long count;
    /**
     * No getter returns events, and setItems(null) in the constructor clears only the Java
     * reference, because Realm derives the contents from Event.participants.
     */
    @LinkingObjects("participants")
    private RealmResults<Event> events;

    public Order2() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // As in the other long-keyed classes, the key defaults to 0, so each instance needs its
        // own code before more than one is stored.
        setCode(0L);
        realmSet$label("");
        realmSet$weight(0.0);
        realmSet$height(0.0);
        realmSet$rank(0L);
        realmSet$count(0L);
        setItems(null);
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
    public Double realmGet$weight() {
        return weight;
    }

    @Override
    public void realmSet$weight(Double _weight) {
        this.weight = _weight;
    }


    @Override
    public Double realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$height(Double _height) {
        this.height = _height;
    }


    @Override
    public Long realmGet$rank() {
        return rank;
    }

    @Override
    public void realmSet$rank(Long _rank) {
        this.rank = _rank;
    }


    @Override
    public Long realmGet$count() {
        return count;
    }

    @Override
    public void realmSet$count(Long _count) {
        this.count = _count;
    }


    public void setItems(RealmResults events) {
        this.events = events;
    }

    public String getName() {
        return label;
    }
    public Double getBilling() {
        return weight == null ? 0d : weight;
    }
    public Double getTaxBilling() {
        return height == null ? 0d : height;
    }
    /**
     * rank is stored as "tickets"; a rank of null yields 0L and a rank of 5 yields 5L.
     */
    public Long getTicketCount() {
        return rank == null ? 0L : rank;
    }
    public Long getTotalArticulos() {
        return count == null ? 0L : count;
    }
}
