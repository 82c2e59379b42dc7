/*
 * Defines a Realm object stored under the class name "Venta". Its Java fields are persisted under
 * the names in their @RealmField annotations, and it is keyed by a UUID string. Both constructors
 * inject the proxy context first, then seed every scalar through the realmSet$ accessors: a random
 * key, zero amounts, sortIndex 1, the current date and null inverse links. The seven-argument
 * constructor then overwrites the amounts, label and sortIndex. Three inverse relations (Order,
 * Session, Team) are read through getters, and the getFirst helpers return their first element or
 * null.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.app_model_ProjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;

import java.util.Date;
import java.util.UUID;

/**
 * The persisted schema names this class "Venta" rather than Project.
 */
@RealmClass(name = "Venta")
public class Project extends RealmObject implements app_model_ProjectRealmProxyInterface
{

    /**
     * Both constructors assign a fresh random UUID string, so two projects built in a row get
     * distinct keys unless setUuid replaces one.
     */
    @PrimaryKey
    @RealmField(name = "folio")
    public java.lang.String uuid;
    @RealmField(name = "instrucciones")
    public java.lang.String label;
    @RealmField(name = "dateCreated")
    public Date createdAt;
    @RealmField(name = "impreso")
    public boolean archived;
    @RealmField(name = "cancelado")
    public boolean hidden;
    /**
     * Starts at 1 from the no-argument constructor, not 0 like the numeric fields; the
     * seven-argument constructor replaces it with its index argument.
     */
    @RealmField(name = "plato")
    public int sortIndex;
    @RealmField(name = "importe")
    public double spentAmount;
    @RealmField(name = "importePrecioRegistrado")
    public double totalAmount;
    @RealmField(name = "precioBase")
    public double baseCost;
    @RealmField(name = "precioVenta")
    public double unitCost;
    @RealmField(name = "cantidad")
    public double marginRate;
    @RealmField(name = "descuento")
    public double rateAdjustment;
    @RealmField(name = "adicionado")
    public double weightScore;
    @RealmField(name = "adicionadoCancelado")
    public double discount;

/**
 * Modelo de Relaciones del Objeto.
 */
    @RealmField(name = "complementos")
    public RealmList<Cart> tasks;
    /**
     * Inverse relations are not stored themselves. On a managed object Realm computes them from
     * the named field of Order, Session and Team. On an unmanaged object they hold whatever the
     * setters put there, which the constructors set to null.
     */
    @LinkingObjects("tags")
    private RealmResults<Order> milestones;
    @LinkingObjects("projects")
    private RealmResults<Session> sessions;
    @LinkingObjects("members")
    private RealmResults<Team> budgets;

    /**
     * This constructor never calls realmSet$tasks(), so tasks stays null until it is set, unlike the
     * seven-argument constructor.
     */
    public Project() {
        // Must run before any realmSet$ call: when Realm builds this object as a proxy subclass,
        // the accessors need the injected context. For a plain unmanaged instance the check is
        // false and the setters just write fields.
        if(this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
        setUuid(UUID.randomUUID().toString());
        realmSet$baseCost(0);
        realmSet$unitCost(0);
        realmSet$marginRate(0);
        realmSet$spentAmount(0);
        realmSet$totalAmount(0);
        realmSet$label(null);
        realmSet$rateAdjustment(0);
        // The only non-zero numeric default; every amount above starts at 0.
        realmSet$sortIndex(1);

        realmSet$weightScore(0);
        realmSet$discount(0);
        realmSet$archived(false);
        realmSet$hidden(false);
        // Each new project is stamped with its construction time, not the time it is stored.
        realmSet$createdAt(new Date());
        setMilestones(null);
        setSessions(null);
        setBudgets(null);
    }

    /**
     * The null check covers an unmanaged project, whose milestones the constructors leave null.
     * The size check covers an empty result, so callers get null instead of the exception that
     * first() raises on empty RealmResults.
     */
    public Order getFirstMilestone() {
        if (getMilestones() != null && getMilestones().size() > 0) {
            return getMilestones().first();
        } else {
            return null;
        }
    }

    /**
     * datos del objeto.
     */
    public RealmResults<Order> getMilestones() {
        return milestones;
    }
    @Override
    public int realmGet$sortIndex() {
        return sortIndex;
    }

    /**
     * FIRST[equipos de trabajo] type(array)
     */
    public Team getFirstBudget() {
        // Same null-or-empty guard as getFirstMilestone, over the Team objects linking here
        // through "members".
        if (getBudgets() != null && getBudgets().size() > 0) {
            return getBudgets().first();
        } else {
            return null;
        }
    }
    @Override
    public boolean realmGet$hidden() {
        return hidden;
    }

    public RealmResults<Team> getBudgets() {
        return budgets;
    }
    @Override
    public double realmGet$marginRate() {
        return marginRate;
    }

    /**
     * FIRST[sesiones,sessions] type(array)
     */
    public Session getFirstSession() {
        // Returns the first Session whose "projects" list holds this project, or null; getSale
        // relies on this.
        if (getSessions() != null && getSessions().size() > 0) {
            return getSessions().first();
        } else {
            return null;
        }
    }
    @Override
    public double realmGet$rateAdjustment() {
        return rateAdjustment;
    }
    @Override
    public java.lang.String realmGet$uuid() {
        return uuid;
    }

    /**
     * datos del objeto.
     */
    public RealmResults<Session> getSessions() {
        return sessions;
    }
    public void setMilestones(RealmResults<Order> milestones) {
        this.milestones = milestones;
    }

    /**
     * PROPIEDAD[titulo,label] TYPE[string,text]
     */
    @Override
    public java.lang.String realmGet$label() {
        return label;
    }
    public void setUuid(java.lang.String uuid) {
        this.uuid = uuid;
    }
    public void setBudgets(RealmResults<Team> budgets) {
        this.budgets = budgets;
    }
    public void setSessions(RealmResults<Session> sessions) {
        this.sessions = sessions;
    }

    @Override
    public boolean realmGet$archived() {
        return archived;
    }

    @Override
    public double realmGet$totalAmount() {
        return totalAmount;
    }

    @Override
    public double realmGet$unitCost() {
        return unitCost;
    }

    /**
     * Returns the raw RealmList for the proxy interface; getTasks returns the same field typed as
     * RealmList<Cart>.
     */
    @Override
    public RealmList realmGet$tasks() {
        return tasks;
    }

    /**
     * datos del objeto.
     */
    @Override
    public void realmSet$tasks(RealmList tasks) {
        this.tasks = tasks;
    }

    @Override
    public void realmSet$label(java.lang.String label) {
        this.label = label;
    }

    @Override
    public double realmGet$baseCost() {
        return baseCost;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$baseCost(double baseCost) {
        this.baseCost = baseCost;
    }

    @Override
    public double realmGet$discount() {
        return discount;
    }



    @Override
    public double realmGet$spentAmount() {
        return spentAmount;
    }

    @Override
    public double realmGet$weightScore() {
        return weightScore;
    }

    @Override
    public void realmSet$discount(double discount) {
        this.discount = discount;
    }

    @Override
    public void realmSet$archived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void realmSet$sortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public void realmSet$spentAmount(double spentAmount) {
        this.spentAmount = spentAmount;
    }

    @Override
    public void realmSet$weightScore(double weightScore) {
        this.weightScore = weightScore;
    }

    @Override
    public void realmSet$marginRate(double marginRate) {
        this.marginRate = marginRate;
    }

    @Override
    public void realmSet$rateAdjustment(double rateAdjustment) {
        this.rateAdjustment = rateAdjustment;
    }

    @Override
    public void realmSet$unitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    @Override
    public void realmSet$totalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Runs the same default sequence as the no-argument constructor, then overwrites it, so five
     * amounts, label and sortIndex end up equal to the arguments. Example: new Project(10, 12, 2,
     * 24, 24, "x", 3) gives baseCost 10, unitCost 12, marginRate 2, spentAmount 24, totalAmount 24
     * and sortIndex 3. It leaves weightScore, discount and rateAdjustment at 0 and archived false.
     */
    public Project(double baseCost, double unitCost, double marginRate, double spentAmount, double totalAmount, String label, int index) {

        if(this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
        setUuid(UUID.randomUUID().toString());
        realmSet$baseCost(0);
        realmSet$unitCost(0);
        realmSet$marginRate(0);
        realmSet$spentAmount(0);
        realmSet$totalAmount(0);
        realmSet$label(null);
        realmSet$rateAdjustment(0);
        realmSet$sortIndex(1);

        realmSet$weightScore(0);
        realmSet$discount(0);
        realmSet$archived(false);
        realmSet$hidden(false);
        realmSet$createdAt(new Date());
        setMilestones(null);
        setSessions(null);
        setBudgets(null);

        // Arguments are applied after the defaults; swapping the two blocks would reset them to 0
        // and null.
        realmSet$baseCost(baseCost);
        realmSet$unitCost(unitCost);
        realmSet$marginRate(marginRate);
        realmSet$spentAmount(spentAmount);
        realmSet$totalAmount(totalAmount);
        realmSet$label(label);
        realmSet$sortIndex(index);
        // Re-applies values already set by the default block above, so these three calls leave
        // them unchanged.
        realmSet$weightScore(0.00);
        realmSet$discount(0.00);
        realmSet$archived(false);
        // Only this constructor gives tasks an empty list, so realmGet$tasks() returns non-null only for
        // projects built this way.
        realmSet$tasks(new RealmList<Cart>());

    }

    /**
     * Neither constructor sets this field, so a new project holds false until it is assigned.
     */
    @RealmField(name = "modificado")
    public boolean modificado;

    /** Folio of the line. */
    public String getUuid() {
        return uuid;
    }
    /**
     * Alias of getUuid: both return the primary key.
     */
    public String getId() {
        return uuid;
    }
    /** Kitchen instructions. */
    public String getNote() {
        // Reads label, persisted as "instrucciones"; null for a project from the no-argument
        // constructor until it is set.
        return label;
    }
    /** Sent to the kitchen printer. */
    public boolean getArchived() {
        return archived;
    }
    /** Cancelled. */
    public boolean getHidden() {
        return hidden;
    }
    /** Changed since it was printed. */
    public boolean isModificado() {
        return modificado;
    }
    /** Plate number. */
    public int getSortIndex() {
        return sortIndex;
    }
    /** Line amount: quantity times unit price, less the discount. */
    public double getSpentAmount() {
        return spentAmount;
    }
    /** Amount at the registered price. */
    public double getTotalAmount() {
        return totalAmount;
    }
    /** Article price without complements. */
    public double getBaseCost() {
        return baseCost;
    }
    /** Unit price with complements. */
    public double getUnitCost() {
        return unitCost;
    }
    /** Quantity. */
    public double getMarginRate() {
        return marginRate;
    }
    /** Discount percent. */
    public double getRateAdjustment() {
        return rateAdjustment;
    }
    /** Quantity added since the last kitchen print. */
    public double getWeightScore() {
        return weightScore;
    }
    /** Quantity cancelled since the last kitchen print. */
    public double getDiscount() {
        return discount;
    }
    /** Chosen complements. */
    public RealmList<Cart> getTasks() {
        return tasks;
    }
    /**
     * Delegates to getFirstSession, so it returns null when no Session links here or the project
     * is unmanaged.
     */
    public Session getSale() {
        return getFirstSession();
    }
}
