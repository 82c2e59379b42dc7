package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_InvoiceRealmProxyInterface;

import java.util.Date;

/**
 * Realm model with a numeric code, money fields, a paid flag and a due date.
 */
@RealmClass(name = "Inventario")
public class Invoice extends RealmObject implements app_model_InvoiceRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    /**
     * Amount and tax are boxed Doubles and may be set to null after construction.
     */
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
        // Code starts at 0, title and subtitle empty, description null, and amount and tax 0.0.
        setCode(0L);
        b("");
        Y0("");
        y(null);
        P1(0.0);
        w3(0.0);
        // h(true) marks a new invoice as paid by default. j sets dueDate to the moment of
        // construction.
        h(true);
        j(new Date());
    }

    @Override
    public long c() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }

    @Override
    public Double n0() {
        return amount;
    }

    @Override
    public void P1(Double _amount) {
        this.amount = _amount;
    }


    @Override
    public boolean g() {
        return paid;
    }

    @Override
    public void h(boolean _paid) {
        this.paid = _paid;
    }


    @Override
    public String M() {
        return description;
    }

    @Override
    public void y(String _description) {
        this.description = _description;
    }


    @Override
    public Double u() {
        return tax;
    }

    @Override
    public void w3(Double _tax) {
        this.tax = _tax;
    }


    @Override
    public Date k() {
        return dueDate;
    }

    @Override
    public void j(Date _dueDate) {
        this.dueDate = _dueDate;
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
    public String D2() {
        return subtitle;
    }

    @Override
    public void Y0(String _subtitle) {
        this.subtitle = _subtitle;
    }

    public long getId() {
        return code;
    }
    /** Stock known from the server. */
    public double getExistencias() {
        return amount == null ? 0d : amount;
    }
    /** Stock added here and not yet synced. */
    public double getQuantity() {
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
    public boolean isSynced() {
        return paid;
    }
}
