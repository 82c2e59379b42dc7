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

// The single-letter accessors implement the generated Realm proxy interface.
@RealmClass(name = "Articulo")
public class Order extends RealmObject implements app_model_OrderRealmProxyInterface {
    @RealmField(name = "precio")
    public Double total;
    @LinkingObjects("entries")
    private RealmResults<Player> lines;
    @RealmField(name = "ventas")
    public RealmList<Project> tags;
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
    @RealmField(name = "categoriaId")
    public long createdAt;
    @RealmField(name = "orden")
    public int priority;

    /**
     * The Realm object context is injected before any setter runs. Defaults are then set through
     * the interface setters, not by writing the fields.
     */
    public Order() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Defaults: id 0, empty label and note, null state and reference, total 0.0, createdAt 0
        // and priority 0. tags and payments stay null.
        this.setOrderId(0L);
        this.b("");
        this.x0("");
        this.y((String)null);
        this.d((String)null);
        this.a3(0.0);
        this.g3(0L);
        this.p(0);
        // lines starts null, so every reader of it must handle null.
        this.setLines((RealmResults)null);
    }

    /**
     * Returns the first Player in lines. Returns null when lines is null or empty.
     */
    public Player getFirstLine() {
        return this.getLines() != null && this.getLines().size() > 0 ? (Player)this.getLines().first() : null;
    }

    /**
     * total is a boxed Double, so it can hold null even though the constructor sets 0.0.
     */
    @Override
    public Double F() {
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
    public RealmList L0() {
        return this.payments;
    }

    @Override
    public String M() {
        return this.state;
    }

    @Override
    public String a() {
        return this.label;
    }

    @Override
    public void a2(RealmList payments) {
        this.payments = payments;
    }

    @Override
    public void a3(Double total) {
        this.total = total;
    }

    @Override
    public void b(String label) {
        this.label = label;
    }

    @Override
    public long c() {
        return this.orderId;
    }

    @Override
    public void d(String reference) {
        this.reference = reference;
    }

    @Override
    public String e() {
        return this.reference;
    }

    @Override
    public long e3() {
        return this.createdAt;
    }

    @Override
    public void g3(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int l() {
        return this.priority;
    }

    @Override
    public void n(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public String n3() {
        return this.note;
    }

    @Override
    public void p(int priority) {
        this.priority = priority;
    }

    @Override
    public RealmList s() {
        return this.tags;
    }

    @Override
    public void x0(String note) {
        this.note = note;
    }

    @Override
    public void y(String state) {
        this.state = state;
    }

    public long getId() {
        return orderId;
    }
    public String getName() {
        return label;
    }
    public double getPrice() {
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
