/*
 * Holds one record of the Realm class "Inventario", keyed by a long code stored as "id", with two
 * Double amounts, a paid flag, a date and three strings. The constructor sets code to 0, title and
 * subtitle to empty strings, description to null, and both Doubles to 0.0. The getters at the end
 * rename fields and turn null Doubles into 0, so getExistencias and getQuantity return primitive
 * doubles even after realmSet$amount(null) or realmSet$tax(null).
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_InvoiceRealmProxyInterface;

import java.util.Date;

@RealmClass(name = "Inventario")
public class Invoice extends RealmObject implements app_model_InvoiceRealmProxyInterface {

    /**
     * Each new Invoice starts with code 0, so code must be set before a second instance is stored
     * in the same Realm, or the two will collide on the primary key.
     */
    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    @RealmField(name = "existencia")
    public Double amount;
    @RealmField(name = "sincronizado")
    public boolean paid;
    @RealmField(name = "codigoBarras")
    public String description;
    @RealmField(name = "cantidad")
    public Double tax;
    @RealmField(name = "ultimaSincronizacion")
    public Date dueDate;
    @RealmField(name = "nombre")
    public String title;
    @RealmField(name = "unidadMedida")
    public String subtitle;

    public Invoice() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setCode(0L);
        realmSet$title("");
        realmSet$subtitle("");
        realmSet$description(null);
        realmSet$amount(0.0);
        realmSet$tax(0.0);
        // realmSet$paid(true) marks a new invoice as paid by default. dueDate is set to the moment of
        // construction.
        realmSet$paid(true);
        realmSet$dueDate(new Date());
    }

    @Override
    public long realmGet$code() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }

    @Override
    public Double realmGet$amount() {
        return amount;
    }

    @Override
    public void realmSet$amount(Double _amount) {
        this.amount = _amount;
    }


    @Override
    public boolean realmGet$paid() {
        return paid;
    }

    @Override
    public void realmSet$paid(boolean _paid) {
        this.paid = _paid;
    }


    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String _description) {
        this.description = _description;
    }


    @Override
    public Double realmGet$tax() {
        return tax;
    }

    @Override
    public void realmSet$tax(Double _tax) {
        this.tax = _tax;
    }


    @Override
    public Date realmGet$dueDate() {
        return dueDate;
    }

    @Override
    public void realmSet$dueDate(Date _dueDate) {
        this.dueDate = _dueDate;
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

    public long getId() {
        return code;
    }
    /** Stock known from the server. */
    public double getExistencias() {
        // Maps a null amount to 0; for example, amount 12.5 returns 12.5 and a null amount returns
        // 0.0.
        return amount == null ? 0d : amount;
    }
    /** Stock added here and not yet synced. */
    public double getQuantity() {
        // Same null rule for tax, the "cantidad" column: tax 3.0 returns 3.0 and null returns 0.0.
        return tax == null ? 0d : tax;
    }
    public String getTitulo() {
        return title;
    }
    public String getUnidad() {
        return subtitle;
    }
    public String getCodigoBarras() {
        return description;
    }
    /**
     * isSynced reads paid, the column stored as "sincronizado".
     */
    public boolean isSynced() {
        return paid;
    }
}
