/*
 * Maps one Realm record of class Complemento: a primary-key id, a name, a code, a price held in
 * total and a text held in currency, each under the field name given in its annotation. Two
 * backlink results follow links into this cart. lines lists the Device objects whose events list
 * holds it, and events lists the Project objects whose tasks field does. getFirstLine reads the
 * first of the former. The no-argument constructor fills defaults through the accessors, and the
 * plain getters at the end read the fields directly.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_CartRealmProxyInterface;

// The realmGet$/realmSet$ accessors implement the generated Realm proxy interface.
@RealmClass(name = "Complemento")
public class Cart extends RealmObject implements app_model_CartRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    public long cartId;
    @RealmField(name = "nombre")
    public String name;
    @RealmField(name = "orden")
    public String code;
    @RealmField(name = "precio")
    public double total;
    @RealmField(name = "descripcion")
    public String currency;
    /**
     * Realm fills this with every Device whose events list contains this cart; the constructor
     * resets it to null, so it stays null on an instance Realm does not manage.
     */
    @LinkingObjects("events")
    private RealmResults<Device> lines;
    @LinkingObjects("tasks")
    private RealmResults<Project> events;

    public Cart() {
        // Context injection comes before the default setters so that, on a proxy, those setters
        // already run with the object context in place.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        this.setCartId(0L);
        this.realmSet$name("");
        this.realmSet$code((String)null);
        this.realmSet$total(0.0);
        this.realmSet$currency((String)null);
        this.setLines((RealmResults)null);
        this.setEvents((RealmResults)null);
    }

    /**
     * Returns the first backlinked Device, or null when lines is null (as on a new unmanaged cart)
     * or empty, so callers must handle a null result.
     */
    public Device getFirstLine() {
        return this.getLines() != null && this.getLines().size() > 0 ? (Device)this.getLines().first() : null;
    }

    @Override
    public double realmGet$total() {
        return this.total;
    }

    public RealmResults getLines() {
        return this.lines;
    }

    public void setLines(RealmResults lines) {
        this.lines = lines;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setEvents(RealmResults events) {
        this.events = events;
    }

    @Override
    public void realmSet$currency(String currency) {
        this.currency = currency;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public long realmGet$cartId() {
        return this.cartId;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public String realmGet$code() {
        return this.code;
    }

    @Override
    public void realmSet$total(double total) {
        this.total = total;
    }

    /**
     * realmGet$currency() returns the currency String.
     */
    @Override
    public String realmGet$currency() {
        return this.currency;
    }

    public long getId() {
        return cartId;
    }
    public String getName() {
        return name;
    }
    public double getPrice() {
        return total;
    }
    /** Description. */
    public String getCurrency() {
        return currency;
    }
}
