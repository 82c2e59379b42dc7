/*
 * Holds one record of the Realm class "Gerente", keyed by a random UUID string stored as "userId".
 * It has three boolean flags, a boxed Integer rank stored as "rolId" and a string stored as "nip".
 * The constructor sets rank to 0 and all three flags to false, leaving text null. Unlike the other
 * classes in this package, it offers only the realmGet$/realmSet$ accessors and no renamed
 * getters, so callers reach its values through those or the public fields.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_PreferenceRealmProxyInterface;

import java.util.UUID;

@RealmClass(name = "Gerente")
public class Preference extends RealmObject implements app_model_PreferenceRealmProxyInterface {

    @RealmField(name = "miNegocio")
    public boolean starred;
    @RealmField(name = "inventario")
    public boolean done;
    @RealmField(name = "gasto")
    public boolean hidden;
    /**
     * Rank is a boxed Integer, so realmSet$rank(null) stores null, and callers unboxing realmGet$rank() must handle
     * that.
     */
    @RealmField(name = "rolId")
    public Integer rank;
    @RealmField(name = "nip")
    public String text;

    @PrimaryKey
    @RealmField(name = "userId")
    public String id;

    public Preference() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString());
        // rank starts at 0 rather than null, so unboxing a fresh instance's rank does not fail.
        realmSet$rank(0);
        realmSet$done(false);
        realmSet$hidden(false);
        realmSet$starred(false);
    }


    @Override
    public String realmGet$id() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public boolean realmGet$starred() {
        return starred;
    }

    @Override
    public void realmSet$starred(boolean _starred) {
        this.starred = _starred;
    }

    @Override
    public boolean realmGet$done() {
        return done;
    }

    @Override
    public void realmSet$done(boolean _done) {
        this.done = _done;
    }

    @Override
    public boolean realmGet$hidden() {
        return hidden;
    }

    @Override
    public void realmSet$hidden(boolean _hidden) {
        this.hidden = _hidden;
    }

    @Override
    public Integer realmGet$rank() {
        return rank;
    }

    @Override
    public void realmSet$rank(Integer _rank) {
        this.rank = _rank;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String _text) {
        this.text = _text;
    }


}
