package app.remoteconfig

import androidx.annotation.VisibleForTesting
import app.auth.model.UrlPool
import app.core.CodecUtilsKt
import app.http.Url
import auth.errors.NotLoggedInException
import com.zalsavel.android.auth.dto.decodeAsJwtOrNull
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.ResultKt
import net.belrato.RequestHeadersApi
import java.util.Locale

/**
 * Caches parsed URL pools per user id, taken from the access token. Each pool is keyed by its
 * header name in upper case.
 */
class RemoteConfigRepository(
    private val mobileService: RequestHeadersApi,
    private val accessTokenResolver: () -> String?
) : ConfigSource {

    private val userCache = mutableMapOf<String, Map<String, UrlPool>>()

    @VisibleForTesting
    internal val cache: Map<String, Map<String, UrlPool>>
        get() = userCache

    /**
     * On failure, such as no logged-in user, nothing is marked. On success the URL is marked
     * failed in every header's pool for the current user.
     */
    override fun notifyUrlChanged(url: Url) {
        val result = loadConfigs()
        if (result is Success) {
            result.value.values.forEach {
                it.markFailed(url)
            }
        }
    }

    /**
     * The lock covers the cache read, the fetch and the cache write, so callers cannot interleave
     * on the plain mutable map.
     */
    @Synchronized
    override fun loadConfigs(refresh: Boolean): Result<Map<String, UrlPool>, Throwable> {
        val accessToken = accessTokenResolver()
        // No token, or a token that does not decode, leaves userId null and reports
        // NotLoggedInException.
        val userId = accessToken?.decodeAsJwtOrNull()?.user?.userId

        if (userId == null) {
            return ResultKt.asFailure(NotLoggedInException())
        }

        val cachedResponse = userCache[userId]

        if (refresh || cachedResponse == null) {
            return when (val response = mobileService.getHeadersFor(accessToken)) {
                is Success -> {
                    val entityWithPath = response.value
                    // Locale.ROOT keeps the upper-casing independent of the device locale. A
                    // response without urls becomes a failure via toCredentials and is not cached.
                    entityWithPath.body?.let { urls ->
                        urls
                            .mapKeys { it.key.uppercase(Locale.ROOT) }
                            .mapValues { urlsForHeader ->
                                UrlPool.Companion.INSTANCE.create(
                                    urlsForHeader.value.map {
                                        Url.factory.create(it)
                                    }
                                )
                            }.also { resultValue ->
                                userCache[userId] = resultValue
                            }
                            .let { ResultKt.asSuccess<Map<String, UrlPool>, Throwable>(it) }
                    } ?: ResultKt.asFailure<Map<String, UrlPool>, Throwable>(CodecUtilsKt.toCredentials(entityWithPath))
                }
                else -> ResultKt.asFailure(ResultKt.getError(response))
            }
        }

        return ResultKt.asSuccess(cachedResponse)
    }
}
