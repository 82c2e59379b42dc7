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

/**
 * Realm model with a random string id. The accessors override interface methods, so the field each
 * one reads or writes is known only from its body.
 */
@RealmClass(name = "Datos")
public class Event extends RealmObject implements app_model_EventRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public String id;

    @RealmField(name = "negocio")
    public String title;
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
    @RealmField(name = "sucursalId")
    public long priority;

    @RealmField(name = "terminalId")
    public long timestamp;
    @RealmField(name = "sucursales")
    public RealmList<Order2> participants;

    public Event() {
        super();
        // A proxy subclass needs its Realm context injected before any setter below runs, because
        // the defaults are written through these overridable setters.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new instance gets a fresh random UUID string. To keep an existing id, call setId
        // after construction.
        setId(UUID.randomUUID().toString());
        // Defaults are 0 for timestamp and priority, and empty for title, notes, tag and owner.
        // Location, color, url and all three dates start null. Participants is never set here and
        // stays null.
        t0(0L);
        o3("");
        j1(null);
        o0(null);
        p3("");
        X0(0L);
        q("");
        r(null);
        r3("");
        K1(null);
        t2(null);
        O2(null);
    }

    @Override
    public String c() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public Date R0() {
        return endDate;
    }

    @Override
    public void t2(Date _endDate) {
        this.endDate = _endDate;
    }

    @Override
    public String L1() {
        return title;
    }

    @Override
    public void o3(String _title) {
        this.title = _title;
    }

    @Override
    public String i3() {
        return location;
    }

    @Override
    public void j1(String _location) {
        this.location = _location;
    }

    @Override
    public String m() {
        return tag;
    }

    @Override
    public void q(String _tag) {
        this.tag = _tag;
    }

    @Override
    public long X2() {
        return priority;
    }

    @Override
    public void X0(long _priority) {
        priority = _priority;
    }

    @Override
    public RealmList p0() {
        return participants;
    }

    @Override
    public void G0(RealmList _participants) {
        this.participants = _participants;
    }

    @Override
    public String m2() {
        return owner;
    }

    @Override
    public void r3(String _owner) {
        this.owner = _owner;
    }

    @Override
    public String o() {
        return url;
    }

    @Override
    public void r(String _url) {
        this.url = _url;
    }

    @Override
    public long c1() {
        return timestamp;
    }

    @Override
    public void t0(long _timestamp) {
        timestamp = _timestamp;
    }

    @Override
    public String b0() {
        return notes;
    }

    @Override
    public void p3(String _notes) {
        this.notes = _notes;
    }

    @Override
    public String i1() {
        return color;
    }

    @Override
    public void o0(String _color) {
        this.color = _color;
    }

    @Override
    public Date Z1() {
        return startDate;
    }

    @Override
    public void K1(Date _startDate) {
        this.startDate = _startDate;
    }

    @Override
    public Date X1() {
        return reminderDate;
    }

    @Override
    public void O2(Date _reminderDate) {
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
        return priority;
    }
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
