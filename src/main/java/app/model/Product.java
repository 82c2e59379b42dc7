package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.j2_2;

/**
 * Realm model with a numeric code, price fields and a list of Session variants.
 */
public class Product extends RealmObject implements j2_2 {

    public long code;
    /**
     * Discount and price are boxed Doubles, so the setters accept null even though the constructor
     * starts both at 0.0.
     */
    public Double discount;
    public boolean enabled;
    public RealmList<Session> variants;
    public String title;
    public String subtitle;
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

}
