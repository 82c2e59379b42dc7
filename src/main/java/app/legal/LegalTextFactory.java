/*
 * Decides which country the legal texts follow and builds the LegalTextProvider that reads them.
 * Every getter of that provider calls resolveCountry, so the flag check and the session lookup run
 * again on each text request.
 */
package app.legal;

import android.content.Context;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import app.auth.model.CountryCode;
import app.auth.model.UserConfig;
import app.core.AuthClient;

import kotlin.NoWhenBranchMatchedException;

import app.common.Flags;

/**
 * Creates a [LegalText]
 */
public final class LegalTextFactory {

    public static final CountryCode resolveCountry(AuthClient sessionManager, Flags preferenceStore) {
        // A preference can force the US variant of the legal texts
        if (preferenceStore.getBoolean("PayPalQrc: Simulate UI for US user", false)) {
            return CountryCode.US;
        }
        // A Success is rewrapped as a Success holding the user's country code, and a Failure goes
        // unchanged to getOrNull. Any other Result subtype throws.
        Result result = sessionManager.getCurrentUser();
        if (result instanceof Success) {
            CountryCode countryCode = ((UserConfig) ((Success) result).getValue()).getUserInfo().getCountryCode();
            result = new Success<>(countryCode);
        } else if (!(result instanceof Failure)) {
            throw new NoWhenBranchMatchedException();
        }
        return (CountryCode) ResultKt.getOrNull(result);
    }

    /**
     * Returns a new provider on each call, holding the given preferences, session and context.
     */
    public static final LegalText createLegalText(LegalText.Singleton singleton, Flags preferenceStore, AuthClient sessionManager, Context context) {
        return new LegalTextProvider(preferenceStore, sessionManager, context);
    }
}
