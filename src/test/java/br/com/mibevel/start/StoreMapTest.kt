/*
 * Checks two start-up routes under Robolectric: a map deep link that goes through home to the
 * store list, and a geofence entry that raises a store notification whose tap reopens that store.
 * Each test first clears the process-wide start state with StartApp.forget, then grants location
 * permissions and places the device, so every route starts from the same position. The helpers
 * pull started intents off the application's shadow, walk the RecyclerView row by row, and build
 * the geofence intent that Location Services would deliver. The assertions read the backend's
 * request log, shared preferences and the shadow NotificationManager.
 */
package br.com.mibevel.start

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.GeofenceService
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.StoresActivity
import br.com.mibevel.base.fragment.StoresMapFragment
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.store.MainActivity
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import com.google.android.gms.location.Geofence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend

@RunWith(RobolectricTestRunner::class)
class StoreMapTest {

    private lateinit var backend: StoreBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The backend comes first and forget follows, because forget sets MyLocation's location
        // back to null; deviceAt must run after it, or the device would have no position.
        backend = AppTest.backend()
        StartApp.forget()
        // Both location permissions are granted, so route code that checks permission goes on to
        // read the location and register fences.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        StartApp.deviceAt(-23.5600, -46.6550)   // on Avenida Paulista
    }

    /**
     * Clears again after each test, so a later class that never calls forget does not inherit this
     * test's channel, seller, fences or location.
     */
    @After
    fun tearDown() = StartApp.forget()

    /** The store list once it has loaded, row by row as it scrolls. */
    private fun listed(stores: StoresActivity): List<String> {
        // The item count is read once the first child exists. Each position is then scrolled into
        // view, because RecyclerView binds only visible rows and findViewHolderForAdapterPosition
        // returns null for unbound ones.
        val list = stores.findViewById<RecyclerView>(R.id.stores_list)
        AppTest.waitUntil { list.childCount > 0 }
        return (0 until list.adapter!!.itemCount).map { position ->
            list.scrollToPosition(position)
            AppTest.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.adapter_stores_title).text.toString()
        }
    }

    /** The started activity of class [cls] among those the app started last. */
    private fun started(cls: Class<*>): Intent =
            generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == cls.name }

    @Test
    fun aMapLinkOpensTheStoresNearestFirstOnTheOneItNames() {
        AppStart.launch(Intent(Intent.ACTION_VIEW, Uri.parse("eletrum://map/2")))
        // The started helper drains nextStartedActivity until it finds HomeActivity. Intents it
        // skips are consumed, and if none matches, first throws.
        val home = Robolectric.buildActivity(HomeActivity::class.java, started(HomeActivity::class.java)).setup().get()
        // Home starts StoresActivity on its own. The -1 default makes a missing StoreKeyId extra
        // fail the next check rather than pass as 0.
        val open = shadowOf(home).nextStartedActivity
        assertEquals(StoresActivity::class.java.name, open.component?.className)
        assertEquals(2, open.getIntExtra("StoreKeyId", -1))

        val stores = Robolectric.buildActivity(StoresActivity::class.java, open).setup().get()
        // The expected order is the distance order from the point that setUp gives the device, so
        // moving that point changes this list.
        assertEquals(listOf("Loja Paulista", "Loja Centro", "Quiosque Aeroporto", "Loja Campinas", "Loja Online - Retirada"), listed(stores))
        assertTrue(stores.supportFragmentManager.findFragmentById(R.id.stores_map_container) is StoresMapFragment)
    }

    /** What Location Services hand the app's geofence service when the device enters [storeId]'s fence. */
    private fun entered(storeId: Int): Intent {
        // The request id carries the store id as text. The 50 m circle and never-expiring enter
        // transition mirror a registered fence.
        val fence = Geofence.Builder().setRequestId(storeId.toString()).setCircularRegion(-23.5614, -46.6559, 50f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        // A built Geofence is Parcelable. marshall copies its bytes into the extra list, so the
        // parcel can be recycled right after.
        val parcel = Parcel.obtain()
        (fence as android.os.Parcelable).writeToParcel(parcel, 0)
        return Intent(app, GeofenceService::class.java)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
                .also { parcel.recycle() }
    }

    /** Runs the geofence service on that event until it is done. */
    private fun enter(storeId: Int) {
        // startCommand uses flags 0 and startId 1. The wait is on stopSelf, because the service
        // finishes its work asynchronously.
        val service = Robolectric.buildService(GeofenceService::class.java, entered(storeId)).create().startCommand(0, 1).get()
        AppTest.waitUntil { shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun enteringAStoresFenceNotifiesOnceAndTheNotificationOpensThatStore() {
        AppStart.launch()
        // the start registers the active stores' fences
        val saved = { MibevelConfig.getInstance().getSharedPreferences(app).getString(GeofenceService.TAG_STORES, "") }
        // The preference read falls back to an empty string, so saved()!! never throws, and the
        // wait ends as soon as the start writes the list.
        AppTest.waitUntil { saved()!!.isNotEmpty() }
        assertTrue(backend.requests().any { it.path() == "/cart/getstores" })
        assertTrue(saved()!!.contains("Loja Paulista") && !saved()!!.contains("Quiosque Aeroporto"))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        enter(2)
        // single() fails on zero notifications as well as on more than one, so a duplicate from
        // the same entry would be caught.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("A Loja Paulista está a poucos passos: retire seu pedido sem fila.",
                notification.extras.getString("android.text"))
        // dismissed, and the store's cooldown holds the next one back
        manager.cancelAll()
        // A second entry for store 2 right after the first must post nothing.
        enter(2)
        assertEquals(0, shadowOf(manager).allNotifications.size)

        // The notification object outlives cancelAll, so its PendingIntent's saved intent can
        // still be read and launched.
        val tapped = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component?.className)
        AppStart.launch(tapped)
        val open = started(StoresActivity::class.java)
        assertEquals(2, open.getIntExtra("StoreKeyId", -1))
    }
}
