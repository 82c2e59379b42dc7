/*
 * Defines a Realm object stored under the class name "Ticket", keyed by a random UUID string. Its
 * numeric and flag fields are renamed through @RealmField, and it holds a list of Project lines
 * and a to-one link to a Reminder. The no-argument constructor injects the proxy context, then
 * seeds every field through realmSet$ accessors: zeros, false flags, both dates set to now, null
 * title, notes and location, and an empty projects list. Five inverse relations are exposed by
 * getters and getFirst helpers that return the first element or null. getRemainingHours derives a
 * clamped difference of two amounts.
 */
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
 * Persisted under the schema name "Ticket", not Session.
 */
@RealmClass(name = "Ticket")
public class Session extends RealmObject implements app_model_SessionRealmProxyInterface
{

    /**
     * Primary key, persisted as "folio"; the constructor fills it with a random UUID string.
     */
    @PrimaryKey
    @RealmField(name = "folio")
    public java.lang.String uuid;
    /**
     * Datos del Objeto.
     */
    @RealmField(name = "transaccionId")
    public java.lang.String notes;
    /**
     * title and notes are separate fields: getNote returns title, persisted as "nota", while
     * getPaymentReference returns notes.
     */
    @RealmField(name = "nota")
    public java.lang.String title;
    /**
     * An int counter, unlike the boolean field that Project persists under the same name
     * "impreso"; the constructor starts it at 0.
     */
    @RealmField(name = "impreso")
    public int revision;
    @RealmField(name = "ficha")
    public int priority;
    /**
     * order is an int though persisted as "impuestoPorcentaje", so it cannot hold a fractional
     * value.
     */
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
    /**
     * To-one link to a Reminder, persisted as "pedido"; it starts null, and getLocation returns
     * null until one is set.
     */
    @RealmField(name = "pedido")
    public Reminder location;
    @RealmField(name = "ultimaSincronizacion")
    public Date dueDate;
    @RealmField(name = "estampa")
    public Date startDate;
    @RealmField(name = "afectarInventario")
    public boolean shared;
    /**
     * rate and cost are boxed Double, so unlike the double amounts they can hold null. The
     * constructor sets both to 0.0, so null appears only if a caller stores it.
     */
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
    /**
     * Five inverse relations, computed by Realm on a managed session from the named field of each
     * source class; Category and Category2 both link through a field named "items". On an
     * unmanaged session the constructor leaves them null.
     */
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

    /**
     * Only assigns the field; the constructor uses these setters to null every inverse relation.
     */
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
    public boolean realmGet$flagged() {
        return flagged;
    }
    @Override
    public Reminder realmGet$location() {
        return location;
    }
    @Override
    public void realmSet$location(Reminder location) {
        this.location = location;
    }
    @Override
    public void realmSet$flagged(boolean flagged) {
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
    public String realmGet$notes() {
        return notes;
    }

    @Override
    public void realmSet$rate(Double rate) {
        this.rate = rate;
    }

    @Override
    public void realmSet$title(java.lang.String title) {
        this.title = title;
    }
    @Override
    public boolean realmGet$pinned() {
        return pinned;
    }

    @Override
    public void realmSet$pinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean realmGet$archived() {
        return archived;
    }

    @Override
    public void realmSet$archived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public boolean realmGet$billable() {
        return billable;
    }

    @Override
    public void realmSet$billable(boolean billable) {
        this.billable = billable;
    }

    @Override
    public boolean realmGet$notified() {
        return notified;
    }

    @Override
    public void realmSet$notified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public boolean realmGet$locked() {
        return locked;
    }

    @Override
    public void realmSet$locked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void realmSet$dueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public Date realmGet$dueDate() {
        return dueDate;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public boolean realmGet$shared() {
        return shared;
    }

    @Override
    public void realmSet$shared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public int realmGet$revision() {
        return revision;
    }

    @Override
    public void realmSet$revision(int revision) {
        this.revision = revision;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$notes(String notes) {
        this.notes = notes;
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public double realmGet$spentHours() {
        return spentHours;
    }

    @Override
    public void realmSet$spentHours(double spentHours) {
        this.spentHours = spentHours;
    }

    @Override
    public double realmGet$completedHours() {
        return completedHours;
    }

    @Override
    public void realmSet$completedHours(double completedHours) {
        this.completedHours = completedHours;
    }

    /**
     * Returns target minus completed, clamped at zero. Example: targetHours 100 and completedHours
     * 85.5 give 14.5, while 50 and 80 give -30, which is returned as 0.
     */
    public double getRemainingHours() {
        // Reads through realmGet$targetHours() and realmGet$completedHours() rather than the fields, so it sees the same values the
        // interface accessors report.
        final double value = realmGet$targetHours() - realmGet$completedHours();
        // A NaN difference fails value > 0 and so also returns 0.
        return value > 0 ? value : 0;
    }

    @Override
    public double realmGet$targetHours() {
        return targetHours;
    }

    @Override
    public void realmSet$targetHours(double targetHours) {
        this.targetHours = targetHours;
    }

    @Override
    public double realmGet$budget() {
        return budget;
    }

    @Override
    public void realmSet$budget(double budget) {
        this.budget = budget;
    }

    @Override
    public double realmGet$plannedHours() {
        return plannedHours;
    }

    @Override
    public void realmSet$plannedHours(double plannedHours) {
        this.plannedHours = plannedHours;
    }

    @Override
    public double realmGet$adjustedHours() {
        return adjustedHours;
    }

    @Override
    public void realmSet$adjustedHours(double adjustedHours) {
        this.adjustedHours = adjustedHours;
    }

    @Override
    public RealmList realmGet$projects() {
        return projects;
    }

    @Override
    public void realmSet$projects(RealmList projects) {
        this.projects = projects;
    }

    /**
     * OBTENER CATEGORIA.
     */
    public Category getFirstTag() {
        // Same guard as the other getFirst helpers: returns null for an unmanaged session whose
        // tags are null, and for an empty result, where first() would throw.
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
        // Returns the first Tag whose "members" field links this session, or null.
        if (getReminders() != null && getReminders().size() > 0) {
            return getReminders().first();
        } else {
            return null;
        }
    }

    /**
     * First Category2 linking through "items", or null; Category, a different class, links through
     * a field of the same name.
     */
    public Category2 getFirstAttachment() {
        if (getAttachments() != null && getAttachments().size() > 0) {
            return getAttachments().first();
        } else {
            return null;
        }
    }

    /**
     * First Product linking through "variants", or null.
     */
    public Product getFirstLabel() {
        if (getLabels() != null && getLabels().size() > 0) {
            return getLabels().first();
        } else {
            return null;
        }
    }

    /**
     * First Profile linking through "tags", or null.
     */
    public Profile getFirstComment() {
        if (getComments() != null && getComments().size() > 0) {
            return getComments().first();
        } else {
            return null;
        }
    }

    @Override
    public java.lang.String realmGet$uuid() {
        return uuid;
    }

    @Override
    public java.lang.String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$cost(Double cost) {
        this.cost = cost;
    }

    @Override
    public Double realmGet$rate() {
        return rate;
    }

    @Override
    public Double realmGet$cost() {
        return cost;
    }



    /**
     * Constructor OBJETO SESSION() + REALM
     */
    public Session() {
        // Must precede the realmSet$ calls so that a proxy instance has its Realm context before
        // the accessors write; a plain instance skips it.
        if(this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
        // Each constructed session gets a fresh random key.
        setUuid(UUID.randomUUID().toString());
        realmSet$priority(0);
        realmSet$plannedHours(0);
        realmSet$order(0);
        realmSet$spentHours(0);
        realmSet$adjustedHours(0);
        realmSet$targetHours(0);
        realmSet$completedHours(0);
        // Title, notes and location start null, not empty, so readers of realmGet$title(), realmGet$notes() and realmGet$location() must
        // handle null.
        realmSet$title(null);
        // startDate and dueDate each get their own new Date, so both hold roughly the construction
        // time, and mutating one Date leaves the other alone.
        realmSet$startDate(new Date());
        realmSet$archived(false);
        realmSet$pinned(false);
        realmSet$billable(false);
        realmSet$notified(false);
        realmSet$revision(0);
        realmSet$locked(false);
        realmSet$shared(false);
        realmSet$budget(0);
        realmSet$dueDate(new Date());
        realmSet$location(null);
        realmSet$flagged(false);
        realmSet$notes(null);
        // Autoboxed to Double 0.0 here, so getRate and getCost return a non-null zero on a new
        // session.
        realmSet$rate(0.00);
        realmSet$cost(0.00);
        // Inverse relations start null and only Realm fills them on a managed object, which is why
        // the getFirst helpers check for null.
        setLabels(null);
        setTags(null);
        setReminders(null);
        setComments(null);
        setAttachments(null);
        // The one relation that starts non-null, so realmGet$projects() returns an empty list on a new session.
        realmSet$projects(new RealmList<Project>());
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
        // Returns startDate, which the constructor sets to the construction time.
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
        // Can return null, unlike the double getters, if null was stored through realmSet$rate.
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
        // archived, persisted as "activo", starts false in the constructor.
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
        // Typed view of the same field that realmGet$projects returns raw; each Project in it
        // resolves back to this session through Project.getSale.
        return projects;
    }
}
