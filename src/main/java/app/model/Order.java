/*
 * Maps a Realm record of class Articulo: id, name, note, a code, a reference, a category id, an
 * order position and a nullable Double price. It also holds a Project list stored as ventas and a
 * Device list stored as categorias. The lines backlink holds the Player objects whose entries
 * field refers to this order, and getFirstLine returns the first of them. The getters at the end
 * read fields whose Java names differ from the stored ones: getCode reads state and getCategoryId
 * reads createdAt.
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
import io.realm.app_model_OrderRealmProxyInterface;

// The realmGet$/realmSet$ accessors implement the generated Realm proxy interface.
@RealmClass(name = "Articulo")
public class Order extends RealmObject implements app_model_OrderRealmProxyInterface {
    /**
     * Nullable Double price; getPrice turns null into 0, while realmGet$total returns the raw
     * value, null included.
     */
    @RealmField(name = "precio")
    public Double total;
    @LinkingObjects("entries")
    private RealmResults<Player> lines;
    @RealmField(name = "ventas")
    public RealmList<Project> tags;
    /**
     * Device list stored as categorias; Device.orders is the reverse view of this list.
     */
    @RealmField(name = "categorias")
    public RealmList<Device> payments;
    @PrimaryKey
    @RealmField(name = "id")
    public long orderId;
    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "nota")
    public String note;
    @RealmField(name = "codigo")
    public String state;
    @RealmField(name = "referencia")
    public String reference;
    /**
     * A long stored as categoriaId; getCategoryId returns it, and the constructor starts it at 0.
     */
    @RealmField(name = "categoriaId")
    public long createdAt;
    @RealmField(name = "orden")
    public int priority;

    public Order() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Defaults leave state and reference null but label and note empty, so getCode() and
        // getReference() return null on a new order while getName() returns an empty string.
        this.setOrderId(0L);
        this.realmSet$label("");
        this.realmSet$note("");
        this.realmSet$state((String)null);
        this.realmSet$reference((String)null);
        this.realmSet$total(0.0);
        this.realmSet$createdAt(0L);
        this.realmSet$priority(0);
        this.setLines((RealmResults)null);
    }

    /**
     * Returns the first backlinked Player, or null when lines is null or has no elements.
     */
    public Player getFirstLine() {
        return this.getLines() != null && this.getLines().size() > 0 ? (Player)this.getLines().first() : null;
    }

    @Override
    public Double realmGet$total() {
        return this.total;
    }

    public RealmResults getLines() {
        return this.lines;
    }

    public void setLines(RealmResults lines) {
        this.lines = lines;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }


    @Override
    public RealmList realmGet$payments() {
        return this.payments;
    }

    @Override
    public String realmGet$state() {
        return this.state;
    }

    @Override
    public String realmGet$label() {
        return this.label;
    }

    @Override
    public void realmSet$payments(RealmList payments) {
        this.payments = payments;
    }

    @Override
    public void realmSet$total(Double total) {
        this.total = total;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public long realmGet$orderId() {
        return this.orderId;
    }

    @Override
    public void realmSet$reference(String reference) {
        this.reference = reference;
    }

    @Override
    public String realmGet$reference() {
        return this.reference;
    }

    @Override
    public long realmGet$createdAt() {
        return this.createdAt;
    }

    @Override
    public void realmSet$createdAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int realmGet$priority() {
        return this.priority;
    }

    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public String realmGet$note() {
        return this.note;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public RealmList realmGet$tags() {
        return this.tags;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }

    public long getId() {
        return orderId;
    }
    public String getName() {
        return label;
    }
    public double getPrice() {
        // Guards the unboxing: a null total returns 0.0, and a total of 12.5 returns 12.5.
        return total == null ? 0d : total;
    }
    /** Description shown under the name. */
    public String getReference() {
        return reference;
    }
    /** Barcode. */
    public String getCode() {
        return state;
    }
    /** Complement category of the article. */
    public long getCategoryId() {
        return createdAt;
    }
}
