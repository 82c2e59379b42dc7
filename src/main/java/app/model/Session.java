package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_SessionRealmProxyInterface;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

import java.util.Date;
import java.util.UUID;

/**
 * Every relation list except projects starts null, so callers must null-check before reading them;
 * the getFirst* helpers already do.
 */
@RealmClass(name = "Ticket")
public class Session extends RealmObject implements app_model_SessionRealmProxyInterface
{

    @PrimaryKey
    @RealmField(name = "folio")
    public java.lang.String uuid;
    /**
     * Datos del Objeto.
     */
    @RealmField(name = "transaccionId")
    public java.lang.String notes;
    @RealmField(name = "nota")
    public java.lang.String title;
    @RealmField(name = "impreso")
    public int revision;
    @RealmField(name = "ficha")
    public int priority;
    @RealmField(name = "impuestoPorcentaje")
    public int order;
    @RealmField(name = "activo")
    public boolean archived;
    @RealmField(name = "impuestoIncluido")
    public boolean pinned;
    @RealmField(name = "cancelado")
    public boolean billable;
    @RealmField(name = "sincronizado")
    public boolean notified;
    @RealmField(name = "cuentaPorCobrar")
    public boolean locked;
    @RealmField(name = "cobrarComisionCliente")
    public boolean flagged;
    @RealmField(name = "pedido")
    public Reminder location;
    @RealmField(name = "ultimaSincronizacion")
    public Date dueDate;
    @RealmField(name = "estampa")
    public Date startDate;
    @RealmField(name = "afectarInventario")
    public boolean shared;
    @RealmField(name = "montoComisionFormaPago")
    public Double rate;
    @RealmField(name = "porcentajeComisionFormaPago")
    public Double cost;

    /**
     * Variables Numericas.
     */
    @RealmField(name = "descuentoAplicado")
    public double adjustedHours;
    @RealmField(name = "efectivo")
    public double targetHours;
    @RealmField(name = "impuestoAplicado")
    public double spentHours;
    @RealmField(name = "total")
    public double completedHours;
    @RealmField(name = "subtotal")
    public double plannedHours;
    @RealmField(name = "costoEnvio")
    public double budget;


    /*
     * Modelo de Relaciones del Objeto.
     */

    @RealmField(name = "ventas")
    public RealmList<Project> projects;
    @LinkingObjects("variants")
    private RealmResults<Product> labels;
    @LinkingObjects("items")
    private RealmResults<Category> tags;
    @LinkingObjects("members")
    private RealmResults<Tag> reminders;
    @LinkingObjects("tags")
    private RealmResults<Profile> comments;
    @LinkingObjects("items")
    private RealmResults<Category2> attachments;

    public void setTags(RealmResults<Category> tags) {
        this.tags = tags;
    }

    public RealmResults<Profile> getComments() {
        return comments;
    }

    public void setComments(RealmResults<Profile> comments) {
        this.comments = comments;
    }

    public RealmResults<Category2> getAttachments() {
        return attachments;
    }

    public void setAttachments(RealmResults<Category2> attachments) {
        this.attachments = attachments;
    }

    public RealmResults<Tag> getReminders() {
        return reminders;
    }

    public void setReminders(RealmResults<Tag> reminders) {
        this.reminders = reminders;
    }


    @Override
    public boolean T() {
        return flagged;
    }
    @Override
    public Reminder F2() {
        return location;
    }
    @Override
    public void Z0(Reminder location) {
        this.location = location;
    }
    @Override
    public void x(boolean flagged) {
        this.flagged = flagged;
    }

    public void setUuid(java.lang.String uuid) {
        this.uuid = uuid;
    }

    public RealmResults<Product> getLabels() {
        return labels;
    }

    public void setLabels(RealmResults<Product> labels) {
        this.labels = labels;
    }

    @Override
    public String l1() {
        return notes;
    }

    @Override
    public void w2(Double rate) {
        this.rate = rate;
    }

    @Override
    public void t(java.lang.String title) {
        this.title = title;
    }
    @Override
    public boolean K() {
        return pinned;
    }

    @Override
    public void C(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean V() {
        return archived;
    }

    @Override
    public void v(boolean archived) {
        this.archived = archived;
    }

    @Override
    public boolean z() {
        return billable;
    }

    @Override
    public void Q0(boolean billable) {
        this.billable = billable;
    }

    @Override
    public boolean g() {
        return notified;
    }

    @Override
    public void h(boolean notified) {
        this.notified = notified;
    }

    @Override
    public boolean h1() {
        return locked;
    }

    @Override
    public void q2(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void j(Date dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public Date k() {
        return dueDate;
    }

    @Override
    public void E(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Date B() {
        return startDate;
    }

    @Override
    public boolean P0() {
        return shared;
    }

    @Override
    public void h2(boolean shared) {
        this.shared = shared;
    }

    @Override
    public int P() {
        return revision;
    }

    @Override
    public void e1(int revision) {
        this.revision = revision;
    }

    @Override
    public int O() {
        return order;
    }

    @Override
    public void w(int order) {
        this.order = order;
    }

    @Override
    public void W0(String notes) {
        this.notes = notes;
    }

    @Override
    public int G() {
        return priority;
    }

    @Override
    public void W(int priority) {
        this.priority = priority;
    }

    @Override
    public double m3() {
        return spentHours;
    }

    @Override
    public void J1(double spentHours) {
        this.spentHours = spentHours;
    }

    @Override
    public double v3() {
        return completedHours;
    }

    @Override
    public void C0(double completedHours) {
        this.completedHours = completedHours;
    }

    /**
     * Never negative: with target 10 and completed 4 this gives 6, but with target 10 and
     * completed 12 it gives 0 rather than -2.
     */
    public double getRemainingHours() {
        // Reads through O1() and v3() rather than the fields, so it sees the same values the
        // interface accessors report.
        final double value = O1() - v3();
        return value > 0 ? value : 0;
    }

    @Override
    public double O1() {
        return targetHours;
    }

    @Override
    public void K0(double targetHours) {
        this.targetHours = targetHours;
    }

    @Override
    public double A() {
        return budget;
    }

    @Override
    public void H(double budget) {
        this.budget = budget;
    }

    @Override
    public double H0() {
        return plannedHours;
    }

    @Override
    public void V1(double plannedHours) {
        this.plannedHours = plannedHours;
    }

    @Override
    public double e0() {
        return adjustedHours;
    }

    @Override
    public void y0(double adjustedHours) {
        this.adjustedHours = adjustedHours;
    }

    @Override
    public RealmList s() {
        return projects;
    }

    @Override
    public void n(RealmList projects) {
        this.projects = projects;
    }

    /**
     * OBTENER CATEGORIA.
     */
    public Category getFirstTag() {
        // Returns null both when tags was never assigned and when it is empty, so callers cannot
        // tell the two apart.
        if (getTags() != null && getTags().size() > 0) {
            return getTags().first();
        } else {
            return null;
        }
    }
    public RealmResults<Category> getTags() {
        return tags;
    }

    /**obtener
     * Getter para este objeto.
     */
    public Tag getFirstReminder() {
        // Null for an unset or empty reminders list, same as the other getFirst* helpers.
        if (getReminders() != null && getReminders().size() > 0) {
            return getReminders().first();
        } else {
            return null;
        }
    }

    public Category2 getFirstAttachment() {
        if (getAttachments() != null && getAttachments().size() > 0) {
            return getAttachments().first();
        } else {
            return null;
        }
    }

    public Product getFirstLabel() {
        if (getLabels() != null && getLabels().size() > 0) {
            return getLabels().first();
        } else {
            return null;
        }
    }

    public Profile getFirstComment() {
        if (getComments() != null && getComments().size() > 0) {
            return getComments().first();
        } else {
            return null;
        }
    }

    @Override
    public java.lang.String u1() {
        return uuid;
    }

    @Override
    public java.lang.String R() {
        return title;
    }

    @Override
    public void C1(Double cost) {
        this.cost = cost;
    }

    @Override
    public Double J0() {
        return rate;
    }

    @Override
    public Double D1() {
        return cost;
    }



    /**
     * Constructor OBJETO SESSION() + REALM
     */
    public Session() {
        // Runs before any setter so that a proxy instance has its object context in place before
        // fields are assigned.
        if(this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
        // Each construction draws a fresh random uuid, so two new sessions never share one unless
        // it is overwritten later.
        setUuid(UUID.randomUUID().toString());
        W(0);
        V1(0);
        w(0);
        J1(0);
        y0(0);
        K0(0);
        C0(0);
        // Title, notes and location start null, not empty, so readers of R(), l1() and F2() must
        // handle null.
        t(null);
        // startDate and dueDate come from two separate new Date() calls, so they can differ by a
        // few milliseconds.
        E(new Date());
        v(false);
        C(false);
        Q0(false);
        h(false);
        e1(0);
        q2(false);
        h2(false);
        H(0);
        j(new Date());
        Z0(null);
        x(false);
        W0(null);
        // rate and cost are boxed Doubles that start at 0.00 rather than null.
        w2(0.00);
        C1(0.00);
        // These five lists stay null until a setter assigns them; only projects gets an empty list
        // here.
        setLabels(null);
        setTags(null);
        setReminders(null);
        setComments(null);
        setAttachments(null);
        // The one relation that starts non-null, so s() returns an empty list on a new session.
        n(new RealmList<Project>());
    }

    /** The folio that names the ticket. */
    public String getUuid() {
        return uuid;
    }
    /** Ficha number. */
    public int getPriority() {
        return priority;
    }
    /** Subtotal of the lines. */
    public double getPlannedHours() {
        return plannedHours;
    }
    /** Tax percent. */
    public int getOrder() {
        return order;
    }
    /** Tax amount. */
    public double getSpentHours() {
        return spentHours;
    }
    /** Discount applied. */
    public double getAdjustedHours() {
        return adjustedHours;
    }
    /** Total to pay. */
    public double getCompletedHours() {
        return completedHours;
    }
    /** Cash received. */
    public double getTargetHours() {
        return targetHours;
    }
    /** Card transaction id. */
    public String getPaymentReference() {
        return notes;
    }
    public String getNote() {
        return title;
    }
    /** Time the ticket was opened. */
    public Date getFecha() {
        return startDate;
    }
    /** Cancelled. */
    public boolean getBillable() {
        return billable;
    }
    /** Affects the inventory. */
    public boolean getShared() {
        return shared;
    }
    /** Account receivable. */
    public boolean getLocked() {
        return locked;
    }
    /** Times printed. */
    public int getRevision() {
        return revision;
    }
    /** Payment-method commission charged to the customer. */
    public boolean getFlagged() {
        return flagged;
    }
    /** Payment-method commission amount. */
    public Double getRate() {
        return rate;
    }
    /** Payment-method commission percent. */
    public Double getCost() {
        return cost;
    }
    /** Shipping cost. */
    public double getBudget() {
        return budget;
    }
    /** Active (open or receivable). */
    public boolean getArchived() {
        return archived;
    }
    /** Tax included in the prices. */
    public boolean getPinned() {
        return pinned;
    }
    /** Synced with the server. */
    public boolean getNotified() {
        return notified;
    }
    /** The online order behind the ticket, or null. */
    public Reminder getLocation() {
        return location;
    }
    /** The ticket lines. */
    public RealmList<Project> getProjects() {
        return projects;
    }
}
