package br.com.mibevel.testing

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.core.content.FileProvider
import br.com.mibevel.service.MibevelApplication
import com.android.volley.RequestQueue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.StoreBackend

/**
 * Runs the app's own code against the stand-in backend: replies arrive on Volley's threads and
 * reach the app when the main looper idles.
 */
object AppTest {

    /** The previous test's queue: replies it still has in flight would reach this test's main looper. */
    private var queue: RequestQueue? = null

    /** Starts the stand-in backend with its data files; the host gets a device id as a phone has. */
    fun backend(): StoreBackend {
        val app = RuntimeEnvironment.getApplication()
        queue?.run { cancelAll(RequestQueue.RequestFilter { true }); stop() }
        queue = (app as MibevelApplication).requestQueue
        // FileProvider keeps the roots it resolved once a process; each test has its own files dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        if (System.getProperty("app.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        return StoreBackend.start().apply { reset() }
    }

    /** Idles the main looper until [done] holds, or fails after [seconds]. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Idles until the replies to every request the app has sent have reached it, as a user waits for a screen to load. */
    fun settle() {
        val sent = RequestQueue::class.java.getDeclaredField("mCurrentRequests").apply { isAccessible = true }.get(queue) as Set<*>
        waitUntil { synchronized(sent) { sent.isEmpty() } }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
            Robolectric.buildActivity(cls, intent).setup()

    /** The activity [from] started last, driven to RESUMED, once its start-up replies have arrived. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val started = shadowOf(from).nextStartedActivity ?: error("nothing started")
        check(started.component?.className == cls.name) { "started ${started.component?.className}" }
        return Robolectric.buildActivity(cls, started).setup().get().also { settle() }
    }
}
