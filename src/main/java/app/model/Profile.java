package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.v1_2;

import java.util.Date;
import java.util.UUID;

// The single-letter accessors implement the generated Realm proxy interface.
public class Profile extends RealmObject implements v1_2 {
    public String token;
    public String displayName;
    public String phone;
    public String city;
    public String postalCode;
    public String region;
    public String website;
    public String bio;
    public boolean verified;
    public RealmList<Session> tags;
    public Date createdAt;

    /**
     * The Realm object context is injected before the setters below run.
     */
    public Profile() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Every new profile gets a random UUID string as its token, and T2() returns it.
        this.setToken(UUID.randomUUID().toString());
        // Phone starts empty. City, postal code, region, website and bio start null. displayName
        // is never set here, so it stays null.
        this.b("");
        this.d((String)null);
        this.q((String)null);
        this.r((String)null);
        this.G1((String)null);
        this.b3((String)null);
        // New profiles start verified and carry the time they were constructed.
        this.h(true);
        this.j(new Date());
    }

    @Override
    public String D() {
        return this.displayName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void G1(String website) {
        this.website = website;
    }

    @Override
    public String R1() {
        return this.bio;
    }

    @Override
    public void S(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String T2() {
        return this.token;
    }


    @Override
    public String a() {
        return this.phone;
    }

    @Override
    public void b(String phone) {
        this.phone = phone;
    }

    @Override
    public void b3(String bio) {
        this.bio = bio;
    }

    @Override
    public void d(String city) {
        this.city = city;
    }

    @Override
    public String e() {
        return this.city;
    }

    @Override
    public RealmList f() {
        return this.tags;
    }

    @Override
    public String f0() {
        return this.website;
    }

    @Override
    public boolean g() {
        return this.verified;
    }

    @Override
    public void h(boolean verified) {
        this.verified = verified;
    }

    @Override
    public void i(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void j(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Date k() {
        return this.createdAt;
    }


    @Override
    public String m() {
        return this.postalCode;
    }

    @Override
    public String o() {
        return this.region;
    }

    @Override
    public void q(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public void r(String region) {
        this.region = region;
    }

}
