/*
 * Holds one record of the Realm class "FormaPago", keyed by a long code stored as "id", with two
 * Doubles, a flag, two strings and a RealmList of Session stored as "tickets". The constructor
 * sets code to 0, title and subtitle to empty strings, price and discount to 0.0 and enabled to
 * false, leaving variants null. The getters at the end rename fields: getName returns title,
 * getCode returns subtitle, getCommissionPercent returns discount and isCommissionApplied returns
 * enabled.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ProductRealmProxyInterface;

@RealmClass(name = "FormaPago")
public class Product extends RealmObject implements app_model_ProductRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;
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
    /**
     * price is stored as "montoFijo" and has no renamed getter; it is read through realmGet$price
     * or the public field.
     */
    @RealmField(name = "montoFijo")
    public Double price;

    public Product() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setCode(0L);
        realmSet$title("");
        realmSet$subtitle("");
        realmSet$price(0.0);
        realmSet$discount(0.0);
        realmSet$enabled(false);
    }

    @Override
    public long realmGet$code() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }

    @Override
    public Double realmGet$discount() {
        return discount;
    }

    @Override
    public void realmSet$discount(Double _discount) {
        this.discount = _discount;
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public void realmSet$enabled(boolean _enabled) {
        this.enabled = _enabled;
    }

    @Override
    public RealmList realmGet$variants() {
        return variants;
    }

    @Override
    public void realmSet$variants(RealmList _variants) {
        this.variants = _variants;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String _title) {
        this.title = _title;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public void realmSet$subtitle(String _subtitle) {
        this.subtitle = _subtitle;
    }

    @Override
    public Double realmGet$price() {
        return price;
    }

    @Override
    public void realmSet$price(Double _price) {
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
        // Unlike the Order2 getters, this one passes discount through unchanged, so it returns
        // null if discount was set to null.
        return discount;
    }
    /** Commission charged to the customer. */
    public boolean isCommissionApplied() {
        return enabled;
    }
}
