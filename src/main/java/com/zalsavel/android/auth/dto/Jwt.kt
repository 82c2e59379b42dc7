package com.zalsavel.android.auth.dto

import android.util.Base64
import org.json.JSONObject

/** The user named in an access token's claims. */
class JwtUser(val userId: String?)

/** A decoded JSON Web Token: its claims, and the user they name. */
class Jwt(val claims: JSONObject) {
    val user: JwtUser
        get() = JwtUser(claims.optString("user_id").ifEmpty { claims.optString("sub") }.ifEmpty { null })
}

/** Decodes the token's payload (no signature check); null when it is not a JWT. */
fun String.decodeAsJwtOrNull(): Jwt? = try {
    val parts = split('.')
    if (parts.size < 2) {
        null
    } else {
        Jwt(JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))))
    }
} catch (e: Exception) {
    null
}
