/*
 * Holds one record of the Realm class "Impresora", keyed by a long code stored as "impresoraId".
 * It has three strings and two RealmLists: members, of Project, stored as "ventas", and articles,
 * of Order, stored as "articulos". The constructor sets code to 0 and the three strings to empty,
 * leaving both lists null. getDeviceAddress and getPrinterName return detail and subtitle, the
 * "direccion" and "dispositivo" columns.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_TeamRealmProxyInterface;

@RealmClass(name = "Impresora")
public class Team extends RealmObject implements app_model_TeamRealmProxyInterface {


    @PrimaryKey
    @RealmField(name = "impresoraId")
    public long code;

    @RealmField(name = "direccion")
    public String detail;
    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "dispositivo")
    public String subtitle;
    /**
     * members has realmGet$/realmSet$ accessors here, while articles has none, so articles is read
     * and written through its public field.
     */
    @RealmField(name = "ventas")
    public RealmList<Project> members;
    /** Articles whose lines print at this point (kitchen, bar...). */
    @RealmField(name = "articulos")
    public RealmList<Order> articles;

    public Team() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code starts at 0, and label, subtitle and detail start empty. Members stays null until
        // realmSet$members is called.
        setCode(0L);
        realmSet$label("");
        realmSet$subtitle("");
        realmSet$detail("");
    }

    @Override
    public long realmGet$code() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }


    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$label(String _label) {
        this.label = _label;
    }

    @Override
    public RealmList realmGet$members() {
        return members;
    }

    @Override
    public void realmSet$members(RealmList _members) {
        this.members = _members;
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
    public String realmGet$detail() {
        return detail;
    }

    @Override
    public void realmSet$detail(String _detail) {
        this.detail = _detail;
    }

    /**
     * getId and getName return code and label unchanged.
     */
    public long getId() {
        return code;
    }
    public String getName() {
        return label;
    }
    /** Bluetooth address of the printer. */
    public String getDeviceAddress() {
        return detail;
    }
    /** Bluetooth name of the printer. */
    public String getPrinterName() {
        return subtitle;
    }
}
