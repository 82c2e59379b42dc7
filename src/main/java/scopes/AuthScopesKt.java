package scopes;

import java.util.Locale;

import net.ixrino.TransactionType;

/** The OAuth scopes a sign-in asks for, by what the user is about to do. */
public final class AuthScopesKt {
    private AuthScopesKt() {
    }

    /** The user's own info, plus the right to make the transaction (e.g. WRITE:PAYMENT). */
    public static String[] names(TransactionType type) {
        return new String[]{"READ:USERINFO", "WRITE:" + type.name().toUpperCase(Locale.ROOT)};
    }
}
