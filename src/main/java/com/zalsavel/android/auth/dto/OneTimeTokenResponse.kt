/*
 * Carries one token string read from the "one_time_token" JSON parameter.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import json.JsonParamName

@Keep
internal data class OneTimeTokenResponse(
        @JsonParamName("one_time_token")
        val oneTimeToken: String
)
