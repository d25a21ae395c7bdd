/*
 * Walks the app from its launch intent through each activity it starts, so the last screen can be
 * examined. The loop waits on the current activity until it finishes, queues another start, or is
 * no longer a MainActivity. It then moves on to the first queued intent that names a component.
 * When the queue has no such intent, the loop stops and the final activity is both dumped and
 * drawn.
 */
package br.com.mibevel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.mibevel.testing.AppTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.io.FileOutputStream

/**
 * The start: launches the app as a phone's launcher would (or with -Dlaunch.uri=... as a browser
 * hands over a deep link) against the stand-in backend, follows each activity it starts, prints
 * the view tree of the last one and saves target/screenshots/<Activity>.png.
 * Run with: mvn -q test -Dtest=AppLauncher [-Dlaunch.uri=eletrum://product/1]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        AppTest.backend()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // When launch.uri is set, the launcher intent is replaced by an ACTION_VIEW intent for
        // that URI. The launcher's component is kept, so the same entry activity receives the link
        // as its data.
        System.getProperty("launch.uri")?.let { intent = Intent(Intent.ACTION_VIEW, Uri.parse(it)).setComponent(intent.component) }
        var activity: Activity = start(intent)
        while (true) {
            val current = activity
            // current pins the activity this pass looks at, so the wait and the queue below read
            // the same one while activity is reassigned at the end of the pass.
            AppTest.waitUntil(30) { current.isFinishing || shadowOf(current).peekNextStartedActivity() != null ||
                    !current.javaClass.name.endsWith("MainActivity") }
            // the system's own screens (e.g. the permission request) have no component: not followed
            val next = generateSequence { shadowOf(current).nextStartedActivity }
                    .onEach { if (it.component == null) println("system screen ${it.action}") }
                    .firstOrNull { it.component != null } ?: break
            // Each followed activity replaces the previous one. The loop ends only at the break
            // above, when no queued intent names a component.
            activity = start(next)
        }
        dump(activity.window.decorView, 0)
        save(activity)
    }

    private fun start(intent: Intent): Activity {
        println("started ${intent.component?.className}")
        // The component must be set, which the caller ensures by filtering on it. The class is
        // loaded by name and setup() drives it through its lifecycle until it is visible.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun dump(v: View, depth: Int) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // getResourceEntryName can throw for ids that have no resource entry, so a failed lookup
        // just prints no #id.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun save(activity: Activity) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. With 360x640dp at xhdpi (density 2), a
        // full-screen decor view is 720x1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/${activity.javaClass.simpleName}.png")
        // mkdirs creates target/screenshots on the first run. A later run for the same activity
        // name overwrites its file.
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
