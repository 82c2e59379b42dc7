package app.remoteconfig

import app.auth.model.UrlPool
import app.http.Url
import com.zalsavel.android.core.data.result.Result
import net.belrato.RequestHeadersApi

/** The signed-in user's own URL pools, by service name. */
interface ConfigSource {
    fun notifyUrlChanged(url: Url)

    fun loadConfigs(refresh: Boolean = false): Result<Map<String, UrlPool>, Throwable>

    companion object factory {
        @JvmStatic
        fun create(mobileService: RequestHeadersApi, accessTokenResolver: () -> String?): ConfigSource =
            RemoteConfigRepository(mobileService, accessTokenResolver)
    }
}
