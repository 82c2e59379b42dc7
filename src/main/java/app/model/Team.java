package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.z2_2;

/**
 * Realm model with a numeric code, three strings and a list of LineaVenta members.
 */
public class Team extends RealmObject implements z2_2 {


    public long code;

    public String detail;
    public String label;
    public String subtitle;
    public RealmList<LineaVenta> members;

    public Team() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Code starts at 0, and label, subtitle and detail start empty. Members stays null until n
        // is called.
        setCode(0L);
        b("");
        S0("");
        f1("");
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
    public RealmList s() {
        return members;
    }

    @Override
    public void n(RealmList _members) {
        this.members = _members;
    }


    @Override
    public String i0() {
        return subtitle;
    }

    @Override
    public void S0(String _subtitle) {
        this.subtitle = _subtitle;
    }


    @Override
    public String V0() {
        return detail;
    }

    @Override
    public void f1(String _detail) {
        this.detail = _detail;
    }

}
