package br.com.mibevel.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.store.MainActivity
import br.com.mibevel.testing.AppTest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens Home as the app does, and finds what it shows. */
object HomeScreens {

    /** Starts the app as the launcher does, or as a browser hands it [uri], and returns the Home it opens. */
    fun open(uri: String? = null): HomeActivity {
        // The splash skips loading once the process has opened the app.
        InitializedScreen::class.java.getDeclaredField("appOpen").apply { isAccessible = true }.setBoolean(null, false)
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (uri != null) intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(intent.component)
        val splash = AppTest.launch(MainActivity::class.java, intent).get()
        AppTest.waitUntil { splash.isFinishing }
        return AppTest.next(splash, HomeActivity::class.java)
    }

    /** The next screen [from] started, past the system's own (the permission request). */
    fun started(from: Activity): Intent? =
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }

    /** Every view under [root], depth first. */
    fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The shown view whose text is [text]. */
    fun withText(root: View, text: String): View =
            views(root).first { it is TextView && it.isShown && it.text.toString() == text }
}
