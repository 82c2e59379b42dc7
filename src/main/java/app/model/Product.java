package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ProductRealmProxyInterface;

/**
 * Realm model with a numeric code, price fields and a list of Session variants.
 */
@RealmClass(name = "FormaPago")
public class Product extends RealmObject implements app_model_ProductRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;
    /**
     * Discount and price are boxed Doubles, so the setters accept null even though the constructor
     * starts both at 0.0.
     */
    @RealmField(name = "comision")
    public Double discount;
    @RealmField(name = "cobrarComisionCliente")
    public boolean enabled;
    @RealmField(name = "tickets")
    public RealmList<Session> variants;
    @RealmField(name = "nombre")
    public String title;
    @RealmField(name = "llave")
    public String subtitle;
    @RealmField(name = "montoFijo")
    public Double price;

    public Product() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code starts at 0, title and subtitle empty, price and discount 0.0, and enabled false.
        // Variants stays null.
        setCode(0L);
        b("");
        x2("");
        B0(0.0);
        g0(0.0);
        x(false);
    }

    @Override
    public long c() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }

    @Override
    public Double G2() {
        return discount;
    }

    @Override
    public void g0(Double _discount) {
        this.discount = _discount;
    }

    @Override
    public boolean T() {
        return enabled;
    }

    @Override
    public void x(boolean _enabled) {
        this.enabled = _enabled;
    }

    @Override
    public RealmList f() {
        return variants;
    }

    @Override
    public void i(RealmList _variants) {
        this.variants = _variants;
    }

    @Override
    public String a() {
        return title;
    }

    @Override
    public void b(String _title) {
        this.title = _title;
    }

    @Override
    public String N() {
        return subtitle;
    }

    @Override
    public void x2(String _subtitle) {
        this.subtitle = _subtitle;
    }

    @Override
    public Double l3() {
        return price;
    }

    @Override
    public void B0(Double _price) {
        this.price = _price;
    }

    public long getId() {
        return code;
    }
    public String getName() {
        return title;
    }
    /** Key of the method, e.g. POR_COBRAR or the card provider. */
    public String getCode() {
        return subtitle;
    }
    public Double getCommissionPercent() {
        return discount;
    }
    /** Commission charged to the customer. */
    public boolean isCommissionApplied() {
        return enabled;
    }
}
