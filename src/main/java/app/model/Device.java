package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_DeviceRealmProxyInterface;

import java.util.UUID;

// The single-letter accessors implement the generated Realm proxy interface.
@RealmClass(name = "Categoria")
public class Device extends RealmObject implements app_model_DeviceRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    public String uuid;
    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "cantidadMaxima")
    public Integer count;
    @LinkingObjects("payments")
    private RealmResults<Order> orders;
    @RealmField(name = "complementos")
    public RealmList<Cart> events;


    public Device() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Every new instance gets a fresh random UUID string, and c() returns it. setUuid replaces
        // it.
        this.setUuid(UUID.randomUUID().toString());
        this.b("");
        // count is a boxed Integer that starts at 0, not null.
        this.q0(0);
        // orders starts null, and nothing shown here sets it apart from setOrders.
        this.setOrders((RealmResults)null);
    }


    public void setOrders(RealmResults orders) {
        this.orders = orders;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public RealmList Q() {
        return this.events;
    }

    @Override
    public void X(RealmList events) {
        this.events = events;
    }

    @Override
    public String a() {
        return this.label;
    }

    @Override
    public void b(String label) {
        this.label = label;
    }

    @Override
    public String c() {
        return this.uuid;
    }

    @Override
    public Integer f2() {
        return this.count;
    }

    @Override
    public void q0(Integer count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }
    /** How many complements of this category one line may take; 0 is no limit. */
    public Integer getMaxQuantity() {
        return count == null ? 0 : count;
    }
    public RealmList<Cart> getEvents() {
        return events;
    }
}
