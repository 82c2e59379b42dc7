package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_Order2RealmProxyInterface;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model with a numeric code, a label, measurements, counters and a private events field.
 */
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
     * Rank and count are boxed Longs, so f() and J() return null once set to null, and unboxing
     * callers must check.
     */
    @RealmField(name = "tickets")
    public Long rank;
    @RealmField(name = "articulos")
    public Long count;
    /**
     * Events is private and is written only through setItems.
     */
    @LinkingObjects("participants")
    private RealmResults<Event> events;

    public Order2() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code starts at 0, label empty, weight and height 0.0, rank and count 0L, and events
        // null.
        setCode(0L);
        b("");
        U2(0.0);
        s2(0.0);
        u3(0L);
        o1(0L);
        setItems(null);
    }

    @Override
    public long c() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }


    @Override
    public String a() {
        return label;
    }

    @Override
    public void b(String _label) {
        this.label = _label;
    }


    @Override
    public Double v2() {
        return weight;
    }

    @Override
    public void U2(Double _weight) {
        this.weight = _weight;
    }


    @Override
    public Double Q2() {
        return height;
    }

    @Override
    public void s2(Double _height) {
        this.height = _height;
    }


    @Override
    public Long f() {
        return rank;
    }

    @Override
    public void u3(Long _rank) {
        this.rank = _rank;
    }


    @Override
    public Long J() {
        return count;
    }

    @Override
    public void o1(Long _count) {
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
    public Long getTicketCount() {
        return rank == null ? 0L : rank;
    }
    public Long getTotalArticulos() {
        return count == null ? 0L : count;
    }
}
