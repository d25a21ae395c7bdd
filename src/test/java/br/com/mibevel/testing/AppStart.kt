package br.com.mibevel.testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.store.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app opened as a phone opens it, up to Home, the screen menus, banners, links and pushes start from. */
object AppStart {

    /** Opens the app from its launcher icon, or from [link] as a browser hands it over; returns Home. */
    fun home(link: String? = null): HomeActivity {
        // the splash loads the store once per process; each test starts from a fresh load
        InitializedScreen::class.java.getDeclaredField("appOpen").apply { isAccessible = true }.setBoolean(null, false)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        val splash = AppTest.launch(MainActivity::class.java, intent).get()
        AppTest.waitUntil { splash.isFinishing }
        return opened(splash, HomeActivity::class.java)
    }

    /** The screen of class [cls] that [from] started, driven to RESUMED; the system's own screens are passed over. */
    fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        val started = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }
                ?: error("nothing started")
        check(started.component?.className == cls.name) { "started ${started.component?.className}" }
        return Robolectric.buildActivity(cls, started).setup().get()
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
}
