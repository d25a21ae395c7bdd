package br.com.mibevel.testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.configurationpresenter.ConfigurationCallback
import br.com.mibevel.configurationpresenter.ConfigurationService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.store.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app opened as a phone opens it, up to Home, the screen menus, banners, links and pushes start from. */
object AppStart {

    /** Launches the splash with [intent], as the launcher does when it is null, and returns it once it has routed on. */
    fun launch(intent: Intent? = null): MainActivity {
        // the splash loads the store once per process; each test starts from a fresh load
        InitializedScreen::class.java.getDeclaredField("appOpen").apply { isAccessible = true }.setBoolean(null, false)
        val splash = AppTest.launch(MainActivity::class.java, intent).get()
        AppTest.waitUntil { splash.isFinishing }
        return splash
    }

    /** Opens the app from its launcher icon, or from [link] as a browser hands it over; returns Home. */
    fun home(link: String? = null): HomeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        return opened(launch(intent), HomeActivity::class.java)
    }

    /** The next screen [from] started, past the system's own (the permission request). */
    fun started(from: Activity): Intent? =
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }

    /** The screen of class [cls] that [from] started, driven to RESUMED once its start-up replies have arrived; the system's own screens are passed over. */
    fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        val started = started(from) ?: error("nothing started")
        check(started.component?.className == cls.name) { "started ${started.component?.className}" }
        return Robolectric.buildActivity(cls, started).setup().get().also { AppTest.settle() }
    }

    /** Loads the store config and theme from the stand-in, as the splash does. */
    fun loadStore() {
        var loaded = 0
        val service = ConfigurationService.getInstance(RuntimeEnvironment.getApplication())
        service.getStorePreference(object : ConfigurationCallback.StorePreferenceReturn {
            override fun returnSuccess(result: StorePreference) {
                StoreConfig.updateConfig(result); loaded++
            }

            override fun returnError(error: MibevelError) = error("config: ${error.message}")
        })
        service.getMibevelTheme(object : ConfigurationCallback.MibevelThemeReturn {
            override fun returnSuccess(result: MibevelTheme) {
                StoreTheme.getInstance().mibevelTheme = result; loaded++
            }

            override fun returnError(error: MibevelError) = error("theme: ${error.message}")
        })
        AppTest.waitUntil { loaded == 2 }
    }

    /** Taps the text [text] shown in [view], or the nearest row around it that takes taps. */
    fun click(view: View, text: String): Boolean = when {
        view is TextView && view.isShown && view.text.toString() == text ->
            generateSequence<View>(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        view is ViewGroup -> (0 until view.childCount).any { click(view.getChildAt(it), text) }
        else -> false
    }

    /** The texts shown in [view] and its children, in order. */
    fun texts(view: View?): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every view under [root], depth first. */
    fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The shown view whose text is [text]. */
    fun withText(root: View, text: String): View =
            views(root).first { it is TextView && it.isShown && it.text.toString() == text }
}
