/*
 * Maps a Realm record of class Canal: primary-key id, name, description, a sort position, an
 * active flag persisted as pedidos, and a list of Session objects persisted under tickets. The
 * constructor injects the proxy context before setting defaults. The short getters at the end read
 * the fields directly rather than through the realmGet$ accessors.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_CategoryRealmProxyInterface;

// The realmGet$/realmSet$ accessors implement the generated Realm proxy interface.
@RealmClass(name = "Canal")
public class Category extends RealmObject implements app_model_CategoryRealmProxyInterface {
    /**
     * Session list persisted as tickets; getItems() and realmGet$items() both hand out this one
     * list reference rather than a copy.
     */
    @RealmField(name = "tickets")
    public RealmList<Session> items;
    @PrimaryKey
    @RealmField(name = "id")
    public long categoryId;
    @RealmField(name = "nombre")
    public String name;
    @RealmField(name = "descripcion")
    public String description;
    @RealmField(name = "orden")
    public int sortOrder;
    /**
     * The active flag has only the realmGet$/realmSet$ accessors and no plain getter among the
     * ones at the end.
     */
    @RealmField(name = "pedidos")
    public boolean active;


    public Category() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Defaults: id 0, empty name, null description, sortOrder 0 and inactive. items stays null
        // until realmSet$items() assigns it.
        this.setCategoryId(0L);
        this.realmSet$name("");
        this.realmSet$description((String)null);
        this.realmSet$sortOrder(0);
        this.realmSet$active(false);
    }


    /**
     * Writes the primary key field directly, with no realmSet$ accessor in between; the
     * constructor uses it to give id 0.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean realmGet$active() {
        return this.active;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public long realmGet$categoryId() {
        return this.categoryId;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public RealmList realmGet$items() {
        return this.items;
    }

    @Override
    public void realmSet$items(RealmList items) {
        this.items = items;
    }

    @Override
    public int realmGet$sortOrder() {
        return this.sortOrder;
    }

    @Override
    public void realmSet$sortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    public long getId() {
        return categoryId;
    }
    public String getName() {
        return name;
    }
    /** Tickets of the channel. */
    public RealmList<Session> getItems() {
        return items;
    }
}
