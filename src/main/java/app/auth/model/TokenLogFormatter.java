/*
 * Builds log strings for OAuth token sets that show the user id and masked tokens. formatSession
 * decodes the access token as a JWT to get the user id and builds a copy of the tokens object with
 * both token values masked; formatSessions applies it to each element of a list.
 */
package app.auth.model;

import com.zalsavel.android.auth.dto.Jwt;
import com.zalsavel.android.auth.dto.JwtKt;
import com.zalsavel.android.auth.dto.JwtUser;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class TokenLogFormatter {
    public static final String formatSessions(List<OAuthTokens> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(TokenLogFormatter.formatSession((OAuthTokens) it.next()));
        }
        // The list's toString joins the entries, e.g. [{userId=u1, tokens=...}, {userId=u2,
        // tokens=...}].
        return arrayList.toString();
    }

    public static final String formatSession(OAuthTokens oAuthTokens) {
        Intrinsics.checkNotNullParameter(oAuthTokens, "<this>");
        Pair[] pairArr = new Pair[2];
        String accessToken = oAuthTokens.getAccessToken();
        Jwt decodeAsJwtOrNull;
        if (accessToken == null) {
            decodeAsJwtOrNull = null;
        } else {
            decodeAsJwtOrNull = JwtKt.decodeAsJwtOrNull(accessToken);
        }
        JwtUser user;
        String userId;
        // userId stays null when there is no access token, when it does not decode as a JWT, or
        // when the JWT has no user.
        if (decodeAsJwtOrNull != null && (user = decodeAsJwtOrNull.getUser()) != null) {
            userId = user.getUserId();
        } else {
            userId = null;
        }
        pairArr[0] = TuplesKt.to("userId", userId);
        // Only the first and last two characters of each token are kept.
        String str = oAuthTokens.getAccessToken();
        // For example, "abcdef" becomes "ab***ef". A one-character token "a" becomes "a***a",
        // since take and takeLast both return the whole string.
        String maskedAccessToken = str == null ? null : StringsKt.take(str, 2) + "***" + StringsKt.takeLast(str, 2);
        String refreshToken = oAuthTokens.getRefreshToken();
        // Mask 12 marks the last two copy arguments as defaulted, so those properties come from
        // the original object unchanged and only the two token values differ in the logged string.
        pairArr[1] = TuplesKt.to("tokens", OAuthTokens.copy$default(oAuthTokens, maskedAccessToken, refreshToken != null ? StringsKt.take(refreshToken, 2) + "***" + StringsKt.takeLast(refreshToken, 2) : null, null, null, 12, null).toString());
        // Prints as {userId=..., tokens=...}, with the entries in the order of the pair array.
        return MapsKt.mapOf(pairArr).toString();
    }
}
