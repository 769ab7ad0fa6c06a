/*
 * Exposes a "location" tool whose execute dispatches on an action argument to either a one-shot
 * position fix or a status report, both returned as Chinese text inside an ApiResult. A get
 * request first checks permission and that GPS or network is enabled, then findLocation tries GPS
 * and, if that fix is missing or coarse, compares it with a network fix. Each provider request
 * reuses a recent accurate cached fix or waits up to 15 s for a fresh update. The chosen
 * coordinates are reverse-geocoded with a Chinese locale, and a geocoding failure only replaces
 * the address line rather than failing the call. The only state held is the Context; each call
 * looks up the LocationManager again.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Per-device location tool — get current GPS coordinates.
 *
 * Uses Android LocationManager API for 5-30m accuracy positioning.
 */
class LocationTool(private val context: Context) : Tool {

    override val name = "location"
    val displayName = "定位"
    // Two 15 s provider requests (GPS, then network) and the address lookup fit in this.
    override val timeoutMs = 45000L
    
    override val description = """
        Get the device's current GPS location with high accuracy (5-30m).
        
        Uses Android LocationManager API for precise positioning, much more accurate than shell GPS commands (which have 500m-2km error).
        
        Actions:
        - get: Get current location (latitude, longitude, accuracy, address)
        - status: Check location service and permission status
        
        Returns:
        - Latitude / Longitude (WGS84)
        - Accuracy in meters
        - Reverse-geocoded address (country, province, city, district, street)
        - Provider used (GPS, Network, Fused)
        
        Examples:
        - location action=get
        - location action=status
    """.trimIndent()

    override val params = listOf(
        ToolParam("action", "string", "操作: get|status", true, null)
    )

    companion object {}

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        // A missing or non-string action becomes an Error that lists the valid actions, instead of
        // an exception.
        val action = args["action"] as? String
            ?: return ApiResult.Error("缺少 action 参数。可用: get|status")
        
        // Matching is exact and case-sensitive, so "GET" falls into the unknown-action branch.
        return when (action) {
            "get" -> getCurrentLocation()
            "status" -> getStatus()
            else -> ApiResult.Error("未知操作: $action。可用: get|status")
        }
    }

    /**
     * Get current location with multi-provider support
     */
    private suspend fun getCurrentLocation(): ApiResult {
        // Check permission
        if (!hasLocationPermission()) {
            // Either fine or coarse permission passes this check; without either, the user gets
            // settings guidance before any LocationManager call can throw.
            return ApiResult.Error(
                "缺少定位权限。请在手机设置中授予 FensaVio 定位权限（精确定位）。\n" +
                "设置 → 应用 → FensaVio → 权限 → 位置信息 → 允许"
            )
        }
        
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        
        // Check if location services are enabled
        if (!isLocationEnabled(locationManager)) {
            // Reached only when both GPS and network providers are off, since isLocationEnabled
            // ORs them.
            return ApiResult.Error(
                "定位服务未开启。请在手机设置中开启位置信息。"
            )
        }
        
        // A SecurityException or other failure inside findLocation becomes an Error,
        // CancellationException is rethrown so coroutine cancellation still propagates, and a null
        // result (no fix from any provider) falls to the elvis branch with likely causes.
        val location = try {
            findLocation(locationManager)
        } catch (e: SecurityException) {
            return ApiResult.Error("定位权限被拒绝: ${e.message}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return ApiResult.Error("获取定位失败: ${e.message}")
        } ?: return ApiResult.Error(
            "无法获取定位。可能原因：\n" +
            "1. GPS 信号弱（在室内？）\n" +
            "2. 定位权限未授予\n" +
            "3. 定位服务刚开启，等待中\n" +
            "请到窗边或室外重试。"
        )
        
        // Reverse geocode for address
        val address = reverseGeocode(location.latitude, location.longitude)
        
        // Altitude and speed lines appear only when the fix carries them, and each address field
        // is skipped when null or empty, so the report length varies.
        val result = buildString {
            appendLine("📍 当前位置")
            appendLine("纬度: ${location.latitude}")
            appendLine("经度: ${location.longitude}")
            // Accuracy is printed with one decimal in the default locale, e.g. 12.345 becomes
            // "12.3".
            appendLine("精度: ${String.format("%.1f", location.accuracy)}m")
            appendLine("来源: ${location.provider}")
            if (location.hasAltitude()) appendLine("海拔: ${String.format("%.1f", location.altitude)}m")
            if (location.hasSpeed()) appendLine("速度: ${String.format("%.1f", location.speed)}m/s")
            appendLine()
            if (address != null) {
                appendLine("地址: ${formatAddress(address)}")
                if (!address.countryName.isNullOrEmpty()) {
                    appendLine("国家: ${address.countryName}")
                }
                if (!address.adminArea.isNullOrEmpty()) {
                    appendLine("省份: ${address.adminArea}")
                }
                if (!address.locality.isNullOrEmpty()) {
                    appendLine("城市: ${address.locality}")
                }
                if (!address.subLocality.isNullOrEmpty()) {
                    appendLine("区县: ${address.subLocality}")
                }
                if (!address.thoroughfare.isNullOrEmpty()) {
                    appendLine("街道: ${address.thoroughfare}")
                }
                if (!address.featureName.isNullOrEmpty()) {
                    appendLine("地标: ${address.featureName}")
                }
            } else {
                appendLine("地址: (反查失败，可能无网络)")
            }
            appendLine()
            // Last line repeats the coordinates as a single "lat,lon" pair.
            appendLine("坐标对: ${location.latitude},${location.longitude}")
        }
        
        // trim drops the trailing newline left by the final appendLine.
        return ApiResult.Success(result.trim())
    }

    /**
     * Get location service and permission status
     */
    private fun getStatus(): ApiResult {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Status is reported even without permission; the last-known location is read only when
        // permission is held.
        val hasPermission = hasLocationPermission()
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        
        return ApiResult.Success(
            buildString {
                appendLine("📍 定位状态")
                appendLine("权限: ${if (hasPermission) "✅ 已授权" else "❌ 未授权"}")
                appendLine("GPS: ${if (gpsEnabled) "✅ 已开启" else "❌ 未开启"}")
                appendLine("网络定位: ${if (networkEnabled) "✅ 已开启" else "❌ 未开启"}")
                if (!hasPermission) {
                    appendLine()
                    appendLine("⚠️ 需要授权：设置 → 应用 → FensaVio → 权限 → 位置信息")
                }
                // The enable warning appears only when both providers are off, the same condition
                // that makes get fail early.
                if (!gpsEnabled && !networkEnabled) {
                    appendLine()
                    appendLine("⚠️ 需要开启：设置 → 位置信息 → 开启")
                }
                
                // Last known location (only if permission granted) — pick best across all providers
                if (hasPermission) {
                    try {
                        val lastLoc = getBestLastKnownLocation(locationManager)
                        if (lastLoc != null) {
                            appendLine()
                            appendLine("最后已知位置:")
                            appendLine("  纬度: ${lastLoc.latitude}")
                            appendLine("  经度: ${lastLoc.longitude}")
                            appendLine("  精度: ${String.format("%.1f", lastLoc.accuracy)}m")
                            // Age is whole minutes by integer division, e.g. a fix 150000 ms old
                            // shows 2.
                            appendLine("  更新: ${(System.currentTimeMillis() - lastLoc.time) / 60000}分钟前")
                        }
                    } catch (_: SecurityException) {
                        // ignore
                    }
                }
            }.trim()
        )
    }

    /** Check if any location permission is granted */
    private fun hasLocationPermission(): Boolean {
        val fineLocation = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocation = context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        return fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED
    }

    /** Check if location services are enabled */
    private fun isLocationEnabled(locationManager: LocationManager): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
               locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Select the most accurate last-known location across all enabled providers.
     */
    private fun getBestLastKnownLocation(locationManager: LocationManager): Location? {
        // getProviders(true) lists only enabled providers; a provider that throws
        // SecurityException is skipped rather than aborting the scan.
        val providers = locationManager.getProviders(true)
        var best: Location? = null
        for (provider in providers) {
            try {
                val loc = locationManager.getLastKnownLocation(provider) ?: continue
                // A smaller accuracy value means a tighter fix; on a tie the earlier provider's
                // fix is kept.
                if (best == null || loc.accuracy < best.accuracy) best = loc
            } catch (_: SecurityException) {}
        }
        return best
    }

    /**
     * Find location using the best strategy.
     *
     * Priority: GPS > Network (requires permission).
     * A GPS fix with poor accuracy is compared against a network fix.
     */
    private suspend fun findLocation(locationManager: LocationManager): Location? {
        // Decision trace: a GPS fix of 20 m returns at once without asking network; GPS at 80 m
        // with network at 30 m returns the network fix; GPS null with network off returns null. In
        // the worst case GPS and network each wait their full 15 s one after the other.
        return if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val gpsLoc = requestProviderLocation(locationManager, LocationManager.GPS_PROVIDER)
            // Only accept if accuracy is actually good (< 50m)
            if (gpsLoc != null && gpsLoc.accuracy < 50f) return gpsLoc
            // GPS returned but poor accuracy — try network for better result
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                betterLocation(gpsLoc, requestProviderLocation(locationManager, LocationManager.NETWORK_PROVIDER))
            } else {
                gpsLoc
            }
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            requestProviderLocation(locationManager, LocationManager.NETWORK_PROVIDER)
        } else {
            null
        }
    }

    /** Pick the more accurate of two locations; a null one loses. */
    private fun betterLocation(a: Location?, b: Location?): Location? {
        // On equal accuracy b is returned, so in findLocation a tie goes to the network fix.
        if (a == null) return b
        if (b == null) return a
        return if (a.accuracy < b.accuracy) a else b
    }

    /**
     * Request a location from a single provider
     */
    @SuppressLint("MissingPermission", "NewApi")
    private suspend fun requestProviderLocation(
        locationManager: LocationManager,
        provider: String
    ): Location? {
        // First try last known location
        try {
            // Cache shortcut: a fix under 30 s old and under 50 m accuracy skips waiting, e.g. 10
            // s old at 20 m is used, while 40 s old or 60 m falls through to a live request.
            val lastLoc = locationManager.getLastKnownLocation(provider)
            if (lastLoc != null) {
                val age = System.currentTimeMillis() - lastLoc.time
                // Use cached location if less than 30 seconds old AND accuracy is reasonable
                if (age < 30_000 && lastLoc.accuracy < 50f) {
                    Log.d("LocationTool", "使用缓存位置: $provider, 精度=${lastLoc.accuracy}m, ${age/1000}秒前")
                    return lastLoc
                }
            }
        } catch (_: SecurityException) {
            // Permission issue - fall through to request update
        }
        
        // Request fresh location with timeout fallback
        return try {
            // On timeout withTimeoutOrNull yields null instead of throwing, which callers treat as
            // no fix from this provider.
            withTimeoutOrNull(15_000L) {
                // Updates are requested with zero minimum time and distance and delivered on the
                // main looper, so the first available fix completes the wait.
                suspendCancellableCoroutine<Location?> { cont ->
                    val listener = object : LocationListener {
                        // The listener unregisters itself on the first fix; the isActive check
                        // prevents resuming twice if another callback arrives or the wait was
                        // already cancelled.
                        override fun onLocationChanged(location: Location) {
                            locationManager.removeUpdates(this)
                            if (cont.isActive) cont.resume(location)
                        }
                        // A provider switched off mid-wait ends the wait with an exception, which
                        // the generic catch below turns into null.
                        override fun onProviderDisabled(provider: String) {
                            locationManager.removeUpdates(this)
                            if (cont.isActive) cont.resumeWithException(
                                Exception("定位提供者 $provider 已禁用")
                            )
                        }
                        override fun onProviderEnabled(provider: String) {}
                        @Deprecated("Deprecated in Java")
                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    }
                    
                    // On timeout or caller cancellation the listener is unregistered so no further
                    // updates are delivered to it.
                    cont.invokeOnCancellation {
                        try {
                            locationManager.removeUpdates(listener)
                        } catch (_: Exception) {}
                    }
                    
                    // Request with no minimum time/distance for immediate update
                    locationManager.requestLocationUpdates(
                        provider,
                        0L,    // minTime: 0ms = immediate
                        0f,    // minDistance: 0m = any change
                        listener,
                        Looper.getMainLooper()
                    )
                }
            }
        } catch (e: SecurityException) {
            // Permission failure for this provider yields null so findLocation can still try the
            // other provider.
            Log.e("LocationTool", "定位权限被拒绝: ${e.message}")
            null
        } catch (e: CancellationException) {
            // Rethrown so outer cancellation is not swallowed as a null fix.
            throw e
        } catch (e: Exception) {
            Log.e("LocationTool", "请求定位失败: ${e.message}")
            null
        }
    }

    /**
     * Reverse geocode coordinates to address
     */
    @Suppress("DEPRECATION")
    private fun reverseGeocode(latitude: Double, longitude: Double): Address? {
        return try {
            // Locale.CHINA asks the geocoder for Chinese place names.
            val geocoder = Geocoder(context, Locale.CHINA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+ async
                runBlocking {
                    // runBlocking blocks the calling thread until the geocoder listener fires,
                    // turning the callback API into a plain return value.
                    suspendCancellableCoroutine<Address?> { cont ->
                        geocoder.getFromLocation(latitude, longitude, 1, object : Geocoder.GeocodeListener {
                            override fun onGeocode(addresses: MutableList<Address>) {
                                // At most one result was requested, so only the first address is
                                // used; an empty list gives null.
                                cont.resume(addresses.firstOrNull())
                            }
                            // Without this the blocking wait would never end on a geocoding error
                            override fun onError(errorMessage: String?) {
                                cont.resume(null)
                            }
                        })
                    }
                }
            } else {
                // Legacy sync
                val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                // The legacy call may return null or an empty list; both yield null.
                addresses?.firstOrNull()
            }
        } catch (e: Exception) {
            // Any geocoder failure, such as no network, yields null and the report shows the
            // fallback address line.
            Log.w("LocationTool", "反查地址失败: ${e.message}")
            null
        }
    }

    /**
     * Format address for display: prioritize Chinese city/district info
     */
    private fun formatAddress(address: Address): String {
        // Components are concatenated with no separators in country-to-landmark order, e.g.
        // country 中国 then province 广东省 gives 中国广东省; null or empty parts are skipped.
        return buildString {
            // Chinese address format: Country -> Province -> City -> District -> Street
            address.countryName?.let { if (it.isNotEmpty()) append(it) }
            address.adminArea?.let { if (it.isNotEmpty()) append(it) }
            address.locality?.let { if (it.isNotEmpty()) append(it) }
            address.subLocality?.let { if (it.isNotEmpty()) append(it) }
            address.thoroughfare?.let { if (it.isNotEmpty()) append(it) }
            address.featureName?.let { if (it.isNotEmpty()) append(it) }
        }
    }
}
