/*
 * Registers device geofences around active stores and keeps a fused location feed writing into
 * MyLocation.location. initLocalization and initGeoFence check the config flag and permissions,
 * then pass through a client step that startClient completes at once through onClientConnected.
 * startGeoFenceMonitoring first waits for a real device fix and for the store list. The notify
 * methods clear the matching waiting flag and call startGeoFenceMonitoring again. All state lives
 * in this singleton's fields, and addGeoFence sets the store list back to null after each
 * registration, so the next start fetches it again.
 */
package br.com.mibevel.base.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import androidx.core.app.ActivityCompat
import br.com.mibevel.base.GeofenceService
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.storepresenter.StoreCallback
import br.com.mibevel.storepresenter.StoreService
import br.com.mibevel.utils.base.MyLocation
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import java.util.Collections

object GeoFenceManager {

    private val TAG = GeoFenceManager::class.java.simpleName
    /**
     * When there are more stores than this, only the nearest ones by distance from the current
     * location are registered.
     */
    private const val MAX_GEO_FENCE_POINTS = 100

    /**
     * Built once in startGeoFenceMonitoring and reused, so removeGeoFence can clear earlier fences
     * registered against the same intent.
     */
    private var geoFencePendingIntent: PendingIntent? = null
    /**
     * Active stores waiting to be registered; null means they must be fetched, and addGeoFence
     * sets it back to null after building the fences.
     */
    private var stores: MutableList<StoreLocation>? = null

    private var isClientConnecting: Boolean = false
    private var isClientConnected: Boolean = false
    private var isLocationInitialized: Boolean = false
    private var isLocationWaitingGoogleClient: Boolean = false
    /**
     * Each waiting flag names the prerequisite that a pending start is blocked on, and it is
     * cleared only by the step that supplies that prerequisite.
     */
    private var isGeoFenceInitialized: Boolean = false
    private var isGeoFenceWaitingGoogleClient: Boolean = false
    private var isGeoFenceWaitingStoreLocations: Boolean = false
    private var isGeoFenceWaitingDeviceLocation: Boolean = false

    val permissionLocalization: MutableSet<String> = HashSet()
    // Shares the same set instance as permissionLocalization
    val permissionGeoFence: MutableSet<String> = permissionLocalization

    /**
     * Also true while a start is queued behind the client step, so a pending start counts as
     * started.
     */
    val isLocalizationStarted: Boolean
        get() = isLocationInitialized || isLocationWaitingGoogleClient

    val isGeoFenceStarted: Boolean
        get() = isGeoFenceInitialized || isGeoFenceWaitingGoogleClient
                || isGeoFenceWaitingStoreLocations || isGeoFenceWaitingDeviceLocation

    /**
     * Set by startClient and cleared by onClientConnected, or by startClient after too many
     * retries.
     */
    private var clientConnecting: Boolean = false

    /**
     * Long-lived callback that stores each result's last location, or null for a null result.
     */
    private val locationListener = object : LocationCallback() {
        override fun onLocationResult(p0: LocationResult?) {
            super.onLocationResult(p0)
            MyLocation.location = p0?.lastLocation
        }
    }

    /**
     * Both names refer to one set, so after init it holds both the fine and the coarse permission.
     */
    init {
        permissionGeoFence.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissionLocalization.add(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("GeoFenceManager.isLocalizationEnabled()", "br.com.mibevel.base.utils.GeoFenceManager"))
    fun isLocalizationEnabled(context: Context): Boolean {
        return isLocalizationEnabled()
    }

    fun isLocalizationEnabled(): Boolean {
        // Enabled unless the store config flag disableAppLocalization is true.
        return !StoreConfig.getBoolean(ConfigurationEnum.disableAppLocalization)
    }

    fun canInitLocalization(context: Context): Boolean {
        return isLocalizationEnabled() && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun initLocalization(context: Context) {
        // Returns early when already running, queued or not allowed, so repeated calls do nothing.
        if (isLocationInitialized || isLocationWaitingGoogleClient || !canInitLocalization(context)) {
            return
        }

        // Queues the start and kicks off the client step; onClientConnected later calls
        // startLocationMonitoring.
        if (!isClientConnected) {
            isLocationWaitingGoogleClient = true
            if (!isClientConnecting) {
                startClient(context.applicationContext, 0)
            }
            return
        }

        startLocationMonitoring(context.applicationContext)
    }

    @SuppressLint("MissingPermission")
    private fun startLocationMonitoring(context: Context) {
        if (isLocationInitialized) {
            return
        }

        try {
            // Set before the request so re-entry returns early, and reset on SecurityException so
            // a later call can try again.
            isLocationInitialized = true

            // Updates every 10 s, at most every 5 s, at high accuracy.
            val request = LocationRequest.create().setInterval(10000).setFastestInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            LocationServices.getFusedLocationProviderClient(context)?.requestLocationUpdates(request, object : LocationCallback() {
                override fun onLocationResult(p0: LocationResult?) {
                    super.onLocationResult(p0)
                    locationListener.onLocationResult(p0)

                    // After the first fix, the one-shot callback swaps itself for locationListener
                    // on the same request, so later fixes only update MyLocation.
                    LocationServices.getFusedLocationProviderClient(context)?.removeLocationUpdates(this)
                    LocationServices.getFusedLocationProviderClient(context)?.requestLocationUpdates(request, locationListener, null)

                    // Resumes a geofence start that was blocked on a real device location.
                    if (isGeoFenceWaitingDeviceLocation) {
                        notifyGeoFenceDeviceLocation(context)
                    }
                }
            }, null)
        } catch (e: SecurityException) {
            isLocationInitialized = false
            Log.e(TAG, "Falha ao inciar o serviço de localização")
        }
    }

    fun initGeoFence(context: Context) {
        if (isGeoFenceInitialized
                || isGeoFenceWaitingGoogleClient
                || isGeoFenceWaitingStoreLocations
                || isGeoFenceWaitingDeviceLocation) return

        if (!canInitGeoFence(context)) return

        if (!isClientConnected) {
            isGeoFenceWaitingGoogleClient = true
            if (!isClientConnecting) {
                startClient(context.applicationContext, 0)
            }
            return
        }

        startGeoFenceMonitoring(context.applicationContext)
    }

    @Deprecated("Does not need Context anymore", ReplaceWith("GeoFenceManager.isGeoFenceEnabled()", "br.com.mibevel.base.utils.GeoFenceManager"))
    fun isGeoFenceEnabled(context: Context): Boolean {
        return isGeoFenceEnabled()
    }

    /**
     * Geofencing has no switch of its own and follows the localization flag and permissions.
     */
    fun isGeoFenceEnabled(): Boolean {
        return isLocalizationEnabled()
    }

    fun canInitGeoFence(context: Context): Boolean {
        return canInitLocalization(context)
    }

    private fun notifyGeoFenceGoogleClientIsConnected(context: Context) {
        isGeoFenceWaitingGoogleClient = false
        startGeoFenceMonitoring(context)
    }

    internal fun notifyGeoFenceStoreLocations(context: Context, stores: MutableList<StoreLocation>) {
        this.stores = stores

        // Also saves the list as JSON in shared preferences under GeofenceService.TAG_STORES.
        MibevelConfig.getOurInstance().getSharedPreferences(context)
                .edit()
                .putString(GeofenceService.TAG_STORES, Gson().toJson(stores))
                .apply()

        isGeoFenceWaitingStoreLocations = false
        startGeoFenceMonitoring(context)
    }

    internal fun notifyGeoFenceDeviceLocation(context: Context) {
        isGeoFenceWaitingDeviceLocation = false
        startGeoFenceMonitoring(context)
    }

    @SuppressLint("MissingPermission")
    private fun startGeoFenceMonitoring(context: Context) {
        // Returns while fences are registered or a prerequisite is still outstanding; each notify
        // method clears its flag before calling back in.
        if (isGeoFenceInitialized || isGeoFenceWaitingStoreLocations || isGeoFenceWaitingDeviceLocation) return

        // May instead mark the start as waiting for a device location and begin location updates,
        // see requestStoreLocations.
        if (stores == null) {
            requestStoreLocations(context.applicationContext)
        }

        // A real fix is needed even when stores are present, because addGeoFence measures
        // distances from MyLocation.location.
        if (!MyLocation.isRealLocation) {
            isGeoFenceWaitingDeviceLocation = true
        }

        if (stores == null || isGeoFenceWaitingStoreLocations || isGeoFenceWaitingDeviceLocation) {
            return
        }

        // A nonzero globalCooldown is saved under GLOBAL_COOLDOWN_KEY; zero leaves any earlier
        // saved value unchanged.
        val cooldown = StoreConfig.getInteger(ConfigurationEnum.globalCooldown)
        if (cooldown != 0) {
            MibevelConfig.getInstance().getSharedPreferences(context).edit().putInt("GLOBAL_COOLDOWN_KEY", cooldown).apply()
        }

        if (geoFencePendingIntent == null) {
            geoFencePendingIntent = PendingIntent.getService(context,
                    0,
                    Intent(context, GeofenceService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // Clears the previous registration for this intent before adding the new set.
        removeGeoFence(context)
        addGeoFence(context)
    }

    @SuppressLint("MissingPermission")
    private fun requestStoreLocations(context: Context) {
        val applicationContext = context.applicationContext
        // Defers the store fetch; the first fix calls notifyGeoFenceDeviceLocation, which comes
        // back through startGeoFenceMonitoring and then fetches.
        if (!MyLocation.isRealLocation) {
            isGeoFenceWaitingDeviceLocation = true
            startLocationMonitoring(context)
            return
        }

        isGeoFenceWaitingStoreLocations = true
        StoreService.getStores(applicationContext, object : StoreCallback.StoresReturn {
            override fun returnError(error: MibevelError) {
                // Nothing retries here; stores stays null and every started flag is false, so a
                // later initGeoFence fetches again.
                isGeoFenceWaitingStoreLocations = false
            }

            override fun returnSuccess(result: List<StoreLocation>) {
                // Only stores marked active are passed on.
                val activeLocations = ArrayList<StoreLocation>()

                result.forEach {
                    if (it.isActive) {
                        activeLocations.add(it)
                    }
                }

                notifyGeoFenceStoreLocations(applicationContext, activeLocations)
            }
        })
    }

    private fun removeGeoFence(context: Context) {
        if (geoFencePendingIntent == null) {
            return
        }

        try {
            val geofencingClient = LocationServices.getGeofencingClient(context.applicationContext)
            // Failures are logged and swallowed so addGeoFence still runs afterwards.
            geofencingClient.removeGeofences(geoFencePendingIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Error while removing GeoFences")
            e.printStackTrace()
        }
    }

    private fun addGeoFence(context: Context) {
        // Example: 150 stores with 10 missing an id or coordinates leaves 140, which are sorted by
        // distance so that the first 100 get fences.
        if (stores!!.size > MAX_GEO_FENCE_POINTS) {

            val currentLocation = MyLocation.location
            // One Location object is reused for each store's coordinates.
            val storeLocation = Location("")
            val iterator = stores!!.listIterator()
            for (obj in iterator) {
                if (obj.id == null || obj.latitude == null || obj.longitude == null) {
                    iterator.remove()
                    continue
                }

                storeLocation.latitude = obj.latitude!!
                storeLocation.longitude = obj.longitude!!

                obj.geoProximity = currentLocation!!.distanceTo(storeLocation)
            }

            // Nearest stores first
            Collections.sort(stores!!, object : Comparator<StoreLocation> {
                override fun compare(a: StoreLocation, b: StoreLocation): Int {
                    // Orders by geoProximity, smallest distance first.
                    if (b.geoProximity > a.geoProximity) {
                        return -1
                    }
                    return if (b.geoProximity < a.geoProximity) {
                        1
                    } else 0

                }
            })

        } else {
            // At or below the limit, only entries missing an id or coordinates are removed, and
            // the order is kept.
            val iterator = stores!!.listIterator()
            for (obj in iterator) {
                if (obj.id == null || obj.latitude == null || obj.longitude == null) {
                    iterator.remove()
                }
            }
        }

        val geoFences = ArrayList<Geofence>()
        // Example: 30 valid stores give 30 fences, and 140 give 100.
        val geoFenceCount = Math.min(stores!!.size, MAX_GEO_FENCE_POINTS)

        for (i in 0 until geoFenceCount) {
            geoFences.add(Geofence.Builder()
                    .setRequestId(stores!![i].id!!.toString())
                    .setCircularRegion(stores!![i].latitude!!.toDouble(), stores!![i].longitude!!.toDouble(), Math.max(stores!![i].pushRadius, 50f))
                    .setExpirationDuration(-1)
                    .setNotificationResponsiveness(1000)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build())
        }

        // Cleared so the next start fetches a fresh list.
        stores = null

        // With no valid stores nothing is registered, and isGeoFenceInitialized stays false.
        if (geoFences.size == 0) return

        val geoFencingRequest = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geoFences)
                .build()

        try {
            // Set before the async result; reset on failure or SecurityException, while a
            // cancellation is only logged.
            isGeoFenceInitialized = true
            val geofencingClient = LocationServices.getGeofencingClient(context.applicationContext)
            geofencingClient.addGeofences(geoFencingRequest, geoFencePendingIntent)
                    .addOnSuccessListener { Log.d(TAG, geoFences.size.toString() + " GeoFences added successfully") }
                    .addOnCanceledListener { Log.e(TAG, "Error while adding " + geoFences.size.toString() + " GeoFences: canceled") }
                    .addOnFailureListener { e ->
                        isGeoFenceInitialized = false
                        Log.e(TAG, "Error while adding " + geoFences.size.toString() + " GeoFences", e)
                    }
        } catch (e: SecurityException) {
            isGeoFenceInitialized = false
        }


    }

    // Marks the client as connected right away and resumes the waiting tasks
    private fun startClient(context: Context, retryCount: Int) {
        // All callers pass 0, so this gives up only after more than 3 attempts.
        if (retryCount > 3) {
            clientConnecting = false
            Log.e(TAG, "GoogleApi Client connection failed")
            return
        }
        clientConnecting = true

        // Marks the client connected synchronously and resumes waiting tasks straight away.
        isClientConnected = true

        onClientConnected(context.applicationContext)
    }

    private fun onClientConnected(context: Context) {
        clientConnecting = false

        // Clears the flag before starting, so startLocationMonitoring runs only once per queued
        // request.
        if (isLocationWaitingGoogleClient) {
            isLocationWaitingGoogleClient = false
            startLocationMonitoring(context)
        }

        // The geofence path clears its own flag inside notifyGeoFenceGoogleClientIsConnected.
        if (isGeoFenceWaitingGoogleClient) {
            notifyGeoFenceGoogleClientIsConnected(context)
        }
    }

}
