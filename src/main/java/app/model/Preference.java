package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_PreferenceRealmProxyInterface;

import java.util.UUID;

/**
 * Realm model keyed by a random UUID string, holding three flags, a rank and a text.
 */
@RealmClass(name = "Gerente")
public class Preference extends RealmObject implements app_model_PreferenceRealmProxyInterface {

    @RealmField(name = "miNegocio")
    public boolean starred;
    @RealmField(name = "inventario")
    public boolean done;
    @RealmField(name = "gasto")
    public boolean hidden;
    /**
     * Rank is a boxed Integer, so Z2(null) stores null, and callers unboxing P2() must handle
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
        // Rank starts at 0, autoboxed to Integer, and done, hidden and starred start false. Text
        // gets no default and stays null.
        Z2(0);
        n1(false);
        d0(false);
        s3(false);
    }


    @Override
    public String k1() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public boolean d1() {
        return starred;
    }

    @Override
    public void s3(boolean _starred) {
        this.starred = _starred;
    }

    @Override
    public boolean H1() {
        return done;
    }

    @Override
    public void n1(boolean _done) {
        this.done = _done;
    }

    @Override
    public boolean j3() {
        return hidden;
    }

    @Override
    public void d0(boolean _hidden) {
        this.hidden = _hidden;
    }

    @Override
    public Integer P2() {
        return rank;
    }

    @Override
    public void Z2(Integer _rank) {
        this.rank = _rank;
    }

    @Override
    public String L() {
        return text;
    }

    @Override
    public void U(String _text) {
        this.text = _text;
    }


}
