package br.com.mibevel.product

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.configurationpresenter.ConfigurationCallback
import br.com.mibevel.configurationpresenter.ConfigurationService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.testing.AppTest
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend
import java.time.Duration

/** What the product page tests share. */
object ProductTesting {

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

    fun product(backend: StoreBackend, id: String): Product =
            Gson().fromJson(backend.doc("products").getAsJsonArray("Products").first { it.asJsonObject["Id"].asString == id }, Product::class.java)

    /** Runs what is due on the main looper within [millis], frames and delayed taps included. */
    fun idle(millis: Long = 100) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> find(view: View, cls: Class<T>): List<T> = when {
        cls.isInstance(view) -> listOf(cls.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** Taps the row of [list] that shows [text], as the user picks an option. */
    fun tapRow(list: RecyclerView, text: String) {
        idle()
        val row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
                ?: error("no row \"$text\" in ${(0 until list.childCount).flatMap { texts(list.getChildAt(it)) }}")
        row.performClick()
        idle()
    }
}
