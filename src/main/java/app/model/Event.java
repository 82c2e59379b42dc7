/*
 * Holds one record of the Realm class "Datos", keyed by a random UUID string, with text, date and
 * long columns plus a RealmList of Order2 stored as "sucursales". Order2 declares
 * @LinkingObjects("participants") over this list, so each Order2 added here sees this Event in its
 * inverse results. The constructor writes its defaults through the realmSet$ accessors: empty
 * strings for title, notes, tag and owner, null for location, color, url and all three dates, and
 * zero for priority and timestamp. Three more columns, nota, infoExtra and pie, are read directly
 * by getHeaderLine4, getHeaderLine5 and getFooter, and the constructor leaves them null.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_EventRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

@RealmClass(name = "Datos")
public class Event extends RealmObject implements app_model_EventRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public String id;

    @RealmField(name = "negocio")
    public String title;
    /**
     * color is stored in the "subencabezado" column and returned by getHeaderLine2, while notes,
     * just below, is the "encabezado" column returned by getHeaderLine1.
     */
    @RealmField(name = "subencabezado")
    public String color;
    @RealmField(name = "encabezado")
    public String notes;
    @RealmField(name = "fechaDesde")
    public Date startDate;
    @RealmField(name = "fechaHasta")
    public Date endDate;

    @RealmField(name = "direccion")
    public String location;
    @RealmField(name = "telefono")
    public String tag;
    @RealmField(name = "sucursal")
    public String owner;
    @RealmField(name = "leyenda")
    public String url;
    @RealmField(name = "vigencia")
    public Date reminderDate;
    /**
     * priority holds the "sucursalId" column and timestamp holds the "terminalId" column; both are
     * primitive longs, so they cannot hold null.
     */
    @RealmField(name = "sucursalId")
    public long priority;

    @RealmField(name = "terminalId")
    public long timestamp;
    @RealmField(name = "sucursales")
    public RealmList<Order2> participants;

    public Event() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString());
        realmSet$timestamp(0L);
        // Defaults differ by field: getNegocio, getSucursal, getTelefono and getHeaderLine1 start
        // as empty strings, while getDireccion, getHeaderLine2 and getHeaderLine3 start as null,
        // so code that formats them must handle both.
        realmSet$title("");
        realmSet$location(null);
        realmSet$color(null);
        realmSet$notes("");
        realmSet$priority(0L);
        realmSet$tag("");
        realmSet$url(null);
        realmSet$owner("");
        realmSet$startDate(null);
        realmSet$endDate(null);
        realmSet$reminderDate(null);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public void realmSet$endDate(Date _endDate) {
        this.endDate = _endDate;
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
    public String realmGet$location() {
        return location;
    }

    @Override
    public void realmSet$location(String _location) {
        this.location = _location;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public void realmSet$tag(String _tag) {
        this.tag = _tag;
    }

    @Override
    public long realmGet$priority() {
        return priority;
    }

    @Override
    public void realmSet$priority(long _priority) {
        priority = _priority;
    }

    @Override
    public RealmList realmGet$participants() {
        return participants;
    }

    @Override
    public void realmSet$participants(RealmList _participants) {
        this.participants = _participants;
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    @Override
    public void realmSet$owner(String _owner) {
        this.owner = _owner;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String _url) {
        this.url = _url;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long _timestamp) {
        timestamp = _timestamp;
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    @Override
    public void realmSet$notes(String _notes) {
        this.notes = _notes;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public void realmSet$color(String _color) {
        this.color = _color;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public void realmSet$startDate(Date _startDate) {
        this.startDate = _startDate;
    }

    @Override
    public Date realmGet$reminderDate() {
        return reminderDate;
    }

    @Override
    public void realmSet$reminderDate(Date _reminderDate) {
        this.reminderDate = _reminderDate;
    }

    @RealmField(name = "nota")
    public String nota;
    @RealmField(name = "infoExtra")
    public String infoExtra;
    @RealmField(name = "pie")
    public String pie;

    public String getNegocio() {
        return title;
    }
    public String getSucursal() {
        return owner;
    }
    public String getDireccion() {
        return location;
    }
    public String getTelefono() {
        return tag;
    }
    public Date getVigencia() {
        return reminderDate;
    }
    public Date getFechaDesde() {
        return startDate;
    }
    public Date getFechaHasta() {
        return endDate;
    }
    /** Branch of the terminal. */
    public Long getEmpleadoId() {
        // Returns priority, the "sucursalId" column, autoboxed into a Long, so the result is never
        // null; a priority of 7 comes back as Long 7.
        return priority;
    }
    /**
     * The five header lines come from notes, color, url, nota and infoExtra, in that order, and
     * none of their getters replace null.
     */
    public String getHeaderLine1() {
        return notes;
    }
    public String getHeaderLine2() {
        return color;
    }
    public String getHeaderLine3() {
        return url;
    }
    public String getHeaderLine4() {
        return nota;
    }
    public String getHeaderLine5() {
        return infoExtra;
    }
    public String getFooter() {
        return pie;
    }
}
