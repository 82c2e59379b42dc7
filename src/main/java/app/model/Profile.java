package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ProfileRealmProxyInterface;

import java.util.Date;
import java.util.UUID;

// The single-letter accessors implement the generated Realm proxy interface.
@RealmClass(name = "Cliente")
public class Profile extends RealmObject implements app_model_ProfileRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "clienteId")
    public String token;
    @RealmField(name = "nombre")
    public String displayName;
    @RealmField(name = "telefono")
    public String phone;
    @RealmField(name = "direccion")
    public String city;
    @RealmField(name = "codigo")
    public String postalCode;
    @RealmField(name = "email")
    public String region;
    @RealmField(name = "descripcion")
    public String website;
    @RealmField(name = "opcional")
    public String bio;
    @RealmField(name = "sincronizado")
    public boolean verified;
    @RealmField(name = "tickets")
    public RealmList<Session> tags;
    @RealmField(name = "ultimaSincronizacion")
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

    public String getId() {
        return token;
    }
    public String getName() {
        return displayName;
    }
    public String getCode() {
        return postalCode;
    }
    public String getAddress() {
        return city;
    }
    public String getPhone() {
        return phone;
    }
    public String getEmail() {
        return region;
    }
    public String getDescription() {
        return website;
    }
    public String getOptional() {
        return bio;
    }
    public boolean isSynced() {
        return verified;
    }
}
