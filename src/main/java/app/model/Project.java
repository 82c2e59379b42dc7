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
 * sortIndex starts at 1 while every numeric field starts at 0.
 */
@RealmClass(name = "Venta")
public class Project extends RealmObject implements app_model_ProjectRealmProxyInterface
{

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
    @LinkingObjects("tags")
    private RealmResults<Order> milestones;
    @LinkingObjects("projects")
    private RealmResults<Session> sessions;
    @LinkingObjects("members")
    private RealmResults<Team> budgets;

    /**
     * This constructor never calls X(), so tasks stays null until it is set, unlike the
     * seven-argument constructor.
     */
    public Project() {
        // Runs first so that a proxy instance has its object context before the setters below
        // write to it.
        if(this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
        setUuid(UUID.randomUUID().toString());
        Y1(0);
        x3(0);
        y1(0);
        k2(0);
        s0(0);
        t(null);
        a1(0);
        // The default sort position is 1, not 0; only the seven-argument constructor replaces it,
        // using index.
        F0(1);

        d2(0);
        a0(0);
        u0(false);
        k0(false);
        // createdAt is the moment of construction, so a project rebuilt in memory gets a new
        // timestamp.
        U0(new Date());
        setMilestones(null);
        setSessions(null);
        setBudgets(null);
    }

    public Order getFirstMilestone() {
        // Null when milestones is unset or empty; all getFirst* helpers here follow the same rule.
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
    public int A2() {
        return sortIndex;
    }

    /**
     * FIRST[equipos de trabajo] type(array)
     */
    public Team getFirstBudget() {
        if (getBudgets() != null && getBudgets().size() > 0) {
            return getBudgets().first();
        } else {
            return null;
        }
    }
    @Override
    public boolean Z() {
        return hidden;
    }

    public RealmResults<Team> getBudgets() {
        return budgets;
    }
    @Override
    public double u() {
        return marginRate;
    }

    /**
     * FIRST[sesiones,sessions] type(array)
     */
    public Session getFirstSession() {
        if (getSessions() != null && getSessions().size() > 0) {
            return getSessions().first();
        } else {
            return null;
        }
    }
    @Override
    public double z() {
        return rateAdjustment;
    }
    @Override
    public java.lang.String c() {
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
    public java.lang.String R() {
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
    public boolean P() {
        return archived;
    }

    @Override
    public double W1() {
        return totalAmount;
    }

    @Override
    public double W2() {
        return unitCost;
    }

    @Override
    public RealmList Q() {
        return tasks;
    }

    /**
     * datos del objeto.
     */
    @Override
    public void X(RealmList tasks) {
        this.tasks = tasks;
    }

    @Override
    public void t(java.lang.String label) {
        this.label = label;
    }

    @Override
    public double i2() {
        return baseCost;
    }

    @Override
    public Date r2() {
        return createdAt;
    }

    @Override
    public void Y1(double baseCost) {
        this.baseCost = baseCost;
    }

    @Override
    public double b1() {
        return discount;
    }



    @Override
    public double z2() {
        return spentAmount;
    }

    @Override
    public double V2() {
        return weightScore;
    }

    @Override
    public void a0(double discount) {
        this.discount = discount;
    }

    @Override
    public void u0(boolean archived) {
        this.archived = archived;
    }

    @Override
    public void k0(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void F0(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public void k2(double spentAmount) {
        this.spentAmount = spentAmount;
    }

    @Override
    public void d2(double weightScore) {
        this.weightScore = weightScore;
    }

    @Override
    public void y1(double marginRate) {
        this.marginRate = marginRate;
    }

    @Override
    public void a1(double rateAdjustment) {
        this.rateAdjustment = rateAdjustment;
    }

    @Override
    public void x3(double unitCost) {
        this.unitCost = unitCost;
    }

    @Override
    public void s0(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public void U0(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Applies every default first, then overwrites the fields it has arguments for; rateAdjustment
     * keeps the default 0 and createdAt is still the construction time.
     */
    public Project(double baseCost, double unitCost, double marginRate, double spentAmount, double totalAmount, String label, int index) {

        if(this instanceof RealmObjectProxy) { ((RealmObjectProxy) this).realm$injectObjectContext(); }
        setUuid(UUID.randomUUID().toString());
        Y1(0);
        x3(0);
        y1(0);
        k2(0);
        s0(0);
        t(null);
        a1(0);
        F0(1);

        d2(0);
        a0(0);
        u0(false);
        k0(false);
        U0(new Date());
        setMilestones(null);
        setSessions(null);
        setBudgets(null);

        Y1(baseCost);
        x3(unitCost);
        y1(marginRate);
        k2(spentAmount);
        s0(totalAmount);
        t(label);
        // index replaces the default sortIndex of 1, so passing 0 gives 0.
        F0(index);
        d2(0.00);
        a0(0.00);
        u0(false);
        // Only this constructor gives tasks an empty list, so Q() returns non-null only for
        // projects built this way.
        X(new RealmList<Cart>());

    }

    @RealmField(name = "modificado")
    public boolean modificado;

    /** Folio of the line. */
    public String getUuid() {
        return uuid;
    }
    public String getId() {
        return uuid;
    }
    /** Kitchen instructions. */
    public String getNote() {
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
    public Session getSale() {
        return getFirstSession();
    }
}
