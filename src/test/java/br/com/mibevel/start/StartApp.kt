package br.com.mibevel.start

import android.location.Location
import br.com.mibevel.base.utils.GeoFenceManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.DefaultPostalCodeSwlModel
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.MyLocation
import com.google.gson.Gson
import com.google.gson.JsonElement
import sun.misc.Unsafe

/**
 * The process-wide state the start-up routes leave behind, which one JVM shares across tests,
 * and the device's location they start from.
 */
object StartApp {

    /** The device's location, as the location services report it. */
    fun deviceAt(latitude: Double, longitude: Double) {
        MyLocation.location = Location("test").apply { this.latitude = latitude; this.longitude = longitude }
    }

    /**
     * The seller white label the repository holds: it reads the store's config once a process,
     * and one test process runs many starts.
     */
    fun sellerWhiteLabel(config: JsonElement?) {
        SellerWhiteLabelRepository.hasSellerWhiteLabel()   // its own start first, or it would overwrite this
        val field = SellerWhiteLabelRepository::class.java.getDeclaredField("defaultPostalCode")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field),
                config?.let { Gson().fromJson(it, DefaultPostalCodeSwlModel::class.java) })
    }

    /** Forgets what the routes keep in memory: channel, host, seller, telesales, location. */
    fun forget() {
        MibevelServiceConfig.salesChannel = null
        MibevelServiceConfig.url = null
        MibevelServiceConfig.whiteLabelId = null
        MibevelServiceConfig.whiteLabelSelectedPostalCode = null
        MibevelServiceConfig.teleSalesCredentials = null
        MibevelServiceConfig.clientToken = null
        sellerWhiteLabel(null)
        // where the location and geofence start stopped
        for (field in GeoFenceManager::class.java.declaredFields) {
            field.isAccessible = true
            if (field.type == Boolean::class.javaPrimitiveType) field.setBoolean(GeoFenceManager, false)
            if (field.name == "stores" || field.name == "geoFencePendingIntent") field.set(GeoFenceManager, null)
        }
        // MyLocation ignores null, as a device never loses its last location.
        MyLocation::class.java.getDeclaredField("location").apply { isAccessible = true }.set(null, null)
    }
}
