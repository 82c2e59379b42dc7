/*
 * Holds nine device and app descriptors as strings, each tagged with an upper-case JSON key used
 * when the object is serialized.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import json.JsonName

@Keep
internal data class ClientInfo(
    @field:JsonName("DEVICE_NAME")
    val deviceName: String,
    @field:JsonName("DEVICE_MODEL")
    val deviceModel: String,
    @field:JsonName("DEVICE_PLATFORM")
    val devicePlatform: String,
    @field:JsonName("DEVICE_LOCALE")
    val deviceLocale: String,
    @field:JsonName("DEVICE_IDIOM")
    val deviceIdiom: String,
    @field:JsonName("SYSTEM_VERSION")
    val osVersion: String,
    @field:JsonName("APP_VERSION")
    val appVersion: String,
    @field:JsonName("APP_LANGUAGE")
    val appLanguage: String,
    @field:JsonName("UNIQUE_DEVICE_ID")
    val uniqueDeviceId: String,
)
