/*
 * Maps a Realm record of class Categoria keyed by a random UUID string, with a label, a nullable
 * Integer limit stored as cantidadMaxima, and a list of Cart objects stored as complementos.
 * Cart's lines backlink follows that list back to this device. Realm fills orders with each Order
 * whose payments list holds this device.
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
import io.realm.app_model_DeviceRealmProxyInterface;

import java.util.UUID;

// The realmGet$/realmSet$ accessors implement the generated Realm proxy interface.
@RealmClass(name = "Categoria")
public class Device extends RealmObject implements app_model_DeviceRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    public String uuid;
    @RealmField(name = "nombre")
    public String label;
    /**
     * Declared as Integer so it can hold null; getMaxQuantity turns null into 0.
     */
    @RealmField(name = "cantidadMaxima")
    public Integer count;
    /**
     * Realm fills this with the Order objects whose payments list contains this device; the
     * constructor resets it to null.
     */
    @LinkingObjects("payments")
    private RealmResults<Order> orders;
    @RealmField(name = "complementos")
    public RealmList<Cart> events;


    public Device() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Every new instance gets a fresh random UUID string, and realmGet$uuid() returns it. setUuid replaces
        // it.
        this.setUuid(UUID.randomUUID().toString());
        this.realmSet$label("");
        this.realmSet$count(0);
        this.setOrders((RealmResults)null);
    }


    public void setOrders(RealmResults orders) {
        this.orders = orders;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    @Override
    public RealmList realmGet$events() {
        return this.events;
    }

    @Override
    public void realmSet$events(RealmList events) {
        this.events = events;
    }

    @Override
    public String realmGet$label() {
        return this.label;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public String realmGet$uuid() {
        return this.uuid;
    }

    @Override
    public Integer realmGet$count() {
        return this.count;
    }

    @Override
    public void realmSet$count(Integer count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }
    /** How many complements of this category one line may take; 0 is no limit. */
    public Integer getMaxQuantity() {
        // Unboxes with a null check: count null gives 0, count 5 gives 5, so the result itself is
        // never null.
        return count == null ? 0 : count;
    }
    public RealmList<Cart> getEvents() {
        return events;
    }
}
