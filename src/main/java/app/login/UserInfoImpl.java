/*
 * Immutable view data built by LoginPresenter.toUserInfo from a SessionInfo and carried inside
 * ShowDialog states. Its getters return the stored fields under different names. equals and
 * hashCode cover the six values those getters return, and UserInfoUpdater uses equals to tell
 * whether a fresh mapping differs from the data already shown.
 */
package app.login;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import app.auth.model.CountryCode;
import app.auth.model.Currency2;
import app.auth.model.TimeZoneId;

public final class UserInfoImpl implements LoginService.ViewData {
    /**
     * Returned by getActionLabel, while displayName is returned by getTitle and email by
     * getDescription.
     */
    private final String userName;
    private final String displayName;
    private final LoginService.SizeUrls status;
    private final String email;
    /**
     * Returned by getImage, while tier is returned by getAction and accountKind by getStatus.
     */
    private final TimeZoneId market;
    private final CountryCode tier;
    private final Currency2 accountKind;

    public UserInfoImpl(String userName, String displayName, LoginService.SizeUrls status, String email, TimeZoneId market, CountryCode tier, Currency2 accountKind) {
        this.userName = userName;
        this.displayName = displayName;
        this.status = status;
        this.email = email;
        this.market = market;
        this.tier = tier;
        this.accountKind = accountKind;
    }

    @Override
    public String getActionLabel() {
        return this.userName;
    }

    @Override
    public String getTitle() {
        return this.displayName;
    }

    @Override
    public String getDescription() {
        return this.email;
    }

    @Override
    public TimeZoneId getImage() {
        return this.market;
    }

    @Override
    public CountryCode getAction() {
        return this.tier;
    }

    @Override
    public Currency2 getStatus() {
        return this.accountKind;
    }

    @Override
    public int hashCode() {
        // Hashes the six getter values in a fixed order, and Objects.hash accepts nulls among
        // them.
        String actionLabel = this.getActionLabel();
        String title = this.getTitle();
        String description = this.getDescription();
        TimeZoneId image = this.getImage();
        CountryCode action = this.getAction();
        Currency2 kind = this.getStatus();
        return Objects.hash(actionLabel, title, description, image, action, kind);
    }

    @Override
    public boolean equals( Object other) {
        boolean result;
        if (this == other) {
            result = true;
        } else {
            // Any ViewData implementation can compare equal, not only UserInfoImpl, because only
            // getter results are compared.
            boolean isViewData = other instanceof LoginService.ViewData;

            if (!isViewData) {
                return false;
            }

            // The three strings are compared with null-safe equals. The TimeZoneId, CountryCode
            // and Currency2 values must be the very same instances, since != compares references.
            result = !Intrinsics.areEqual(this.getActionLabel(), ((LoginService.ViewData)other).getActionLabel()) || !Intrinsics.areEqual(this.getTitle(), ((LoginService.ViewData)other).getTitle()) || !Intrinsics.areEqual(this.getDescription(), ((LoginService.ViewData)other).getDescription()) || this.getImage() != ((LoginService.ViewData)other).getImage() || this.getAction() != ((LoginService.ViewData)other).getAction() || this.getStatus() != ((LoginService.ViewData)other).getStatus() ? false : true;
        }

        return result;
    }
}
