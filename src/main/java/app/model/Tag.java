/*
 * Holds one record of the Realm class "EstadoTicket", keyed by a long code stored as "id", with a
 * label and a RealmList of Session stored as "tickets". It has a no-argument constructor and one
 * that takes the code and the label.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.app_model_TagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "EstadoTicket")
public class Tag extends RealmObject implements app_model_TagRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    @RealmField(name = "nombre")
    public String label;
    @RealmField(name = "tickets")
    public RealmList<Session> members;

    public Tag() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setCode(0L);
        realmSet$label("");
    }

    public Tag(long _code, String _label) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The defaults are written first and then overwritten by the arguments, so new Tag(3, "x")
        // ends with code 3 and label "x", and passing a null label leaves label null.
        setCode(0L);
        realmSet$label("");

        setCode( _code);
        realmSet$label( _label);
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

    public long getId() {
        return code;
    }
    public String getName() {
        return label;
    }
}
