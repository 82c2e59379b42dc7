package app.diagnostics

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import app.state2.MutableState
import platform.Clock
import platform.ClockFactory
import logging.Logger
import platform.SdkVersion
import threads.Scheduler
import java.util.concurrent.TimeUnit

/**
 * Tracks location availability through start/stop calls that are reference counted on the
 * scheduler.
 */
class LocationProvider(
    private val context: Context,
    private val environment: ClockFactory,
    private val scheduler: Scheduler
) : Monitor, BroadcastReceiver() {

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * This initializer calls getCurrentState, which reads locationManager, so locationManager must
     * stay declared above it.
     */
    private val state: MutableState<AppState.AppStateKind> =
        MutableState.Companion.INSTANCE.create(getCurrentState(), null)

    override fun getState(): MutableState<AppState.AppStateKind> = state

    private var cachedLocation: Credentials? = null

    /**
     * This may block for up to LOCATION_LISTENER_TIMEOUT_MILLIS. The update is delivered on the
     * main looper, so a caller on the main thread always times out. If the fetch gives nothing,
     * the last good location is returned.
     */
    override fun getTracker(): Credentials? =
        run {
            val freshLocation = fetchLastLocation()
            if (freshLocation != null) {
                cachedLocation = freshLocation
            }
            cachedLocation
        }

    override fun onReceive(context: Context, intent: Intent) {
        state.update(::getCurrentState)
    }

    // Refreshes the state and schedules the next check
    private fun doCheckPermission() {
        state.update(::getCurrentState)
        scheduleCheck()
    }

    /**
     * Only read or changed inside scheduler posts. The receiver is registered on the first start
     * and unregistered on the last stop.
     */
    private var listenerCount: Int = 0

    /**
     * Starts broadcast receiver and permission check poll on android 6.0 and higher
     */
    override fun start() {
        scheduler.postImmediately {
            listenerCount++
            if (listenerCount == 1) {
                state.update(::getCurrentState)
                context.registerReceiver(this, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
                if (environment.version.isAtLeast(SdkVersion.Marshmallow)) {
                    scheduleCheck()
                }
            }
        }
    }

    /**
     * Stops broadcast receiver and permission check poll on android 6.0 and higher
     */
    override fun stop() {
        scheduler.postImmediately {
            // An unmatched stop is ignored, so the count never goes negative and the receiver is
            // never unregistered twice.
            if (listenerCount == 0) return@postImmediately
            listenerCount--
            if (listenerCount == 0) {
                context.unregisterReceiver(this)
                if (environment.version.isAtLeast(SdkVersion.Marshmallow)) {
                    scheduler.cancel(LOCATION_PERMISSION_CHECK_TAG)
                }
            }
        }
    }

    /**
     * From Marshmallow on, missing fine permission gives IdleState, location off gives
     * ActiveState, and everything else gives ErrorState. Before Marshmallow, location on gives
     * ErrorState, otherwise ActiveState.
     */
    private fun getCurrentState(latestState: AppState.AppStateKind? = null): AppState.AppStateKind {
        return when {
            environment.version.isAtLeast(SdkVersion.Marshmallow) -> {
                when {
                    !hasFinePermission() -> {
                        AppState.AppStateKind.IdleState.INSTANCE
                    }
                    !isLocationEnabled() -> {
                        AppState.AppStateKind.ActiveState.INSTANCE
                    }
                    else -> {
                        AppState.AppStateKind.ErrorState.INSTANCE
                    }
                }
            }
            isLocationEnabled() -> {
                AppState.AppStateKind.ErrorState.INSTANCE
            }
            else -> {
                AppState.AppStateKind.ActiveState.INSTANCE
            }
        }
    }

    /**
     * doCheckPermission posts this again, so the poll repeats every
     * PERMISSION_CHECK_INTERVAL_MILLIS until stop cancels it by tag.
     */
    private fun scheduleCheck() {
        scheduler.postDelayed(
            LOCATION_PERMISSION_CHECK_TAG,
            PERMISSION_CHECK_INTERVAL_MILLIS,
            TimeUnit.MILLISECONDS,
            ::doCheckPermission
        )
    }

    @SuppressLint("MissingPermission")
    private fun fetchLastLocation(): Credentials? {
        return try {
            Logger.Companion.create("Location").debug("requesting last known location")
            var location: Location? =
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // When GPS has no last location or it's stale, fall back to the network provider's
            // location, and request a fresh location if that one is stale too
            if (location.isStale()) {
                location =
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            if (location.isStale()) {
                // If the fresh request times out, the stale location is kept rather than dropped.
                location = requestFreshLocation() ?: location
            }

            location?.let {
                // Accuracy is truncated to two decimals: 12.3456 becomes 1234, then 12.34.
                Credentials(
                    it.longitude,
                    it.latitude,
                    (it.accuracy * 100).toInt() / 100.0
                )
            }
        } catch (e: SecurityException) {
            Logger.Companion.create("Location").debug("Insufficient permission while getting location", e)
            null
        } catch (e: RuntimeException) {
            Logger.Companion.create("Location").error("Error while getting location", e)
            null
        }
    }

    @SuppressLint("NewApi")
    private fun hasFinePermission(): Boolean {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("NewApi")
    private fun isLocationEnabled(): Boolean {
        return if (environment.version.isAtLeast(SdkVersion.Pie)) {
            locationManager.isLocationEnabled
        } else {
            // Before Pie, either provider being enabled counts as location enabled.
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    private fun Location?.isStale(): Boolean {
        // clock.nowNanos() must share the elapsedRealtimeNanos time base for this age check to
        // hold.
        return this == null ||
            environment.clock.nowNanos() - elapsedRealtimeNanos > TimeUnit.MINUTES.toNanos(
            MINIMUM_REFRESH_INTERVAL_MINUTES
        )
    }

    /**
     * Requests a single location update and waits for it synchronously for at most
     * LOCATION_LISTENER_TIMEOUT_MILLIS.
     */
    @SuppressLint("MissingPermission")
    private fun requestFreshLocation(): Location? {
        // Should be called only from external thread
        val listener = SingleLocationListener(environment.clock)
        Logger.Companion.create("Location").debug("requesting location from system")
        val criteria = Criteria()
        criteria.run {
            accuracy = Criteria.ACCURACY_FINE
            isBearingRequired = false
            isSpeedRequired = false
            isCostAllowed = false
        }

        // The update is delivered on the main looper
        locationManager.requestSingleUpdate(
            criteria,
            listener,
            Looper.getMainLooper()
        )
        return listener.awaitLocation(LOCATION_LISTENER_TIMEOUT_MILLIS)
    }

    /**
     * Callbacks arrive on the main looper while awaitLocation blocks another thread, so result is
     * only touched under lock.
     */
    private class SingleLocationListener(private val clock: Clock) : LocationListener {

        sealed class LocationResult {
            object Waiting : LocationResult()
            object ProviderDisabled : LocationResult()
            class Found(val location: Location) : LocationResult()
        }

        private var result: LocationResult = LocationResult.Waiting
        private val lock = Object()

        fun awaitLocation(timeout: Long): Location? {
            synchronized(lock) {
                try {
                    val startTime = clock.now()
                    // The loop re-checks result after spurious wakeups. clock.now() must be in
                    // milliseconds to match timeout.
                    while (result is LocationResult.Waiting && clock.now() - startTime < timeout) {
                        lock.wait(timeout)
                    }
                    // A timeout, a disabled provider or an interrupt yields null.
                    return (result as? LocationResult.Found)?.location
                } catch (e: InterruptedException) {
                    // Interrupted while waiting: no location
                }
                return null
            }
        }

        override fun onLocationChanged(location: Location) {
            Logger.Companion.create("Location").debug("Location received " + location)
            synchronized(lock) {
                result = LocationResult.Found(location)
                lock.notifyAll()
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
            synchronized(lock) {
                result = LocationResult.ProviderDisabled
                lock.notifyAll()
            }
        }
    }

    companion object {
        private const val LOCATION_LISTENER_TIMEOUT_MILLIS: Long = 3000
        // interval between permission checks
        private const val PERMISSION_CHECK_INTERVAL_MILLIS: Long = 250
        private const val LOCATION_PERMISSION_CHECK_TAG = "LOCATION_PERMISSION_CHECK_TAG"
        private const val MINIMUM_REFRESH_INTERVAL_MINUTES = 30L
    }
}
