/*
 * Maps a Realm record of class Cliente keyed by a UUID string. It holds contact text fields, a
 * flag stored as sincronizado, a Date stored as ultimaSincronizacion and a list of Session objects
 * persisted as tickets. The constructor injects the proxy context, then assigns the token and
 * defaults. It leaves displayName and tags unset, so they stay null on a new unmanaged profile.
 * The getters at the end map onto fields with other Java names, such as getEmail reading region
 * and getAddress reading city.
 */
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

// The realmGet$/realmSet$ accessors implement the generated Realm proxy interface.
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
    /**
     * Session list persisted as tickets; the constructor gives it no default, and realmGet$tags
     * returns this reference as is.
     */
    @RealmField(name = "tickets")
    public RealmList<Session> tags;
    @RealmField(name = "ultimaSincronizacion")
    public Date createdAt;

    public Profile() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Every new profile gets a random UUID string as its token, and realmGet$token() returns it.
        this.setToken(UUID.randomUUID().toString());
        // phone starts as an empty string while city, postalCode, region, website and bio start
        // null, so getPhone() returns an empty string on a new profile but the other contact
        // getters return null.
        this.realmSet$phone("");
        this.realmSet$city((String)null);
        this.realmSet$postalCode((String)null);
        this.realmSet$region((String)null);
        this.realmSet$website((String)null);
        this.realmSet$bio((String)null);
        // verified is persisted as sincronizado, so isSynced() is true on a new profile.
        this.realmSet$verified(true);
        // createdAt takes the time of construction and keeps it until realmSet$createdAt replaces
        // it.
        this.realmSet$createdAt(new Date());
    }

    @Override
    public String realmGet$displayName() {
        return this.displayName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$website(String website) {
        this.website = website;
    }

    @Override
    public String realmGet$bio() {
        return this.bio;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String realmGet$token() {
        return this.token;
    }


    @Override
    public String realmGet$phone() {
        return this.phone;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$bio(String bio) {
        this.bio = bio;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public String realmGet$city() {
        return this.city;
    }

    @Override
    public RealmList realmGet$tags() {
        return this.tags;
    }

    @Override
    public String realmGet$website() {
        return this.website;
    }

    @Override
    public boolean realmGet$verified() {
        return this.verified;
    }

    @Override
    public void realmSet$verified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Date realmGet$createdAt() {
        return this.createdAt;
    }


    @Override
    public String realmGet$postalCode() {
        return this.postalCode;
    }

    @Override
    public String realmGet$region() {
        return this.region;
    }

    @Override
    public void realmSet$postalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public void realmSet$region(String region) {
        this.region = region;
    }

    public String getId() {
        return token;
    }
    public String getName() {
        return displayName;
    }
    /**
     * Reads postalCode, persisted as codigo.
     */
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
    /**
     * Reads website, persisted as descripcion.
     */
    public String getDescription() {
        return website;
    }
    /**
     * Reads bio, persisted as opcional.
     */
    public String getOptional() {
        return bio;
    }
    public boolean isSynced() {
        return verified;
    }
}
