package app.model;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.p2_2;

import java.util.Date;
import java.util.UUID;

public class Account2 extends RealmObject implements p2_2 {

    public String id;

    public Double score;
    public Date createdAt;
    public boolean verified;
    public String comment;
    public Date updatedAt;
    /**
     * Items is private and reached only through getItems and setItems, unlike the public fields.
     */
    private RealmResults<app.model.Group2> items;

    public Account2() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString());
        // createdAt and updatedAt come from two separate new Date() calls, so they can differ by a
        // few milliseconds.
        v1(new Date());
        // Score starts at 0.0, comment null, verified false and items null.
        D0(0.0);
        d(null);
        h(false);
        j(new Date());
        setItems(null);
    }


    @Override
    public String L2() {
        return id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    @Override
    public Double z1() {
        return score;
    }

    @Override
    public void D0(Double _score) {
        this.score = _score;
    }


    @Override
    public Date N1() {
        return createdAt;
    }

    @Override
    public void v1(Date _createdAt) {
        this.createdAt = _createdAt;
    }


    @Override
    public Date k() {
        return updatedAt;
    }

    @Override
    public void j(Date _updatedAt) {
        this.updatedAt = _updatedAt;
    }


    @Override
    public String e() {
        return comment;
    }

    @Override
    public void d(String _comment) {
        this.comment = _comment;
    }


    @Override
    public boolean g() {
        return verified;
    }

    @Override
    public void h(boolean _verified) {
        this.verified = _verified;
    }


    /**
     * Returns null both when items is null and when it is empty. Otherwise it returns the first
     * element cast to Group2.
     */
    public Group2 getFirstItem() {
        if (getItems() != null && getItems().size() > 0) {
            return (Group2) getItems().first();
        } else {
            return null;
        }
    }

    public RealmResults getItems() {
        return items;
    }

    public void setItems(RealmResults items) {
        this.items = items;
    }

}
