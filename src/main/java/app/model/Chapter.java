/*
 * Holds one record of the Realm class "GastoCategoria", keyed by a long code stored as "id", with
 * a label and a children list of Group2 stored as "conceptos". Group2 declares
 * @LinkingObjects("children"), so adding a Group2 to this list is what makes this Chapter appear
 * in that Group2's items and its getFirstItem.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ChapterRealmProxyInterface;

@RealmClass(name = "GastoCategoria")
public class Chapter extends RealmObject implements app_model_ChapterRealmProxyInterface {

    @PrimaryKey
    @RealmField(name = "id")
    public long code;

    @RealmField(name = "nombre")
    public String label;
    /**
     * Forward side of the Group2.items inverse link; removing an entry here also drops this
     * Chapter from that Group2's results.
     */
    @RealmField(name = "conceptos")
    public RealmList<Group2> children;

    public Chapter() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code starts at 0 and label empty. Children stays null until realmSet$children is called.
        setCode(0L);
        realmSet$label("");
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
    public RealmList realmGet$children() {
        return children;
    }

    @Override
    public void realmSet$children(RealmList _children) {
        this.children = _children;
    }

    public String getLabel() {
        return label;
    }
}
