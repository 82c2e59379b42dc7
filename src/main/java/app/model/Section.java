package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.f2_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model with a name, a description and a list of Reminder entries.
 */
public class Section extends RealmObject implements f2_2 {

    public String name;

    public String description;
    public RealmList<Reminder> entries;

    public Section() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Name and description default to empty. Entries stays null until v0 is called.
        setName("");
        b("");
    }

    @Override
    public String N() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }


    @Override
    public String a() {
        return description;
    }

    @Override
    public void b(String _description) {
        this.description = _description;
    }

    @Override
    public RealmList I() {
        return entries;
    }

    @Override
    public void v0(RealmList _entries) {
        this.entries = _entries;
    }

}
