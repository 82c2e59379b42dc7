package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.l2_2;

/**
 * Realm model with a numeric code, a label and a list of Group2 children.
 */
public class Chapter extends RealmObject implements l2_2 {

    public long code;

    public String label;
    public RealmList<Group2> children;

    public Chapter() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code starts at 0 and label empty. Children stays null until h0 is called.
        setCode(0L);
        b("");
    }

    @Override
    public long c() {
        return code;
    }

    public void setCode(long _code) {
        this.code = _code;
    }


    @Override
    public String a() {
        return label;
    }

    @Override
    public void b(String _label) {
        this.label = _label;
    }

    @Override
    public RealmList z0() {
        return children;
    }

    @Override
    public void h0(RealmList _children) {
        this.children = _children;
    }

}
