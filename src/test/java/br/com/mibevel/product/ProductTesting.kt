package br.com.mibevel.product

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.provider.model.Product
import br.com.mibevel.testing.AppStart.texts
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import standin.StoreBackend
import java.time.Duration

/** What the product page tests share. */
object ProductTesting {

    fun product(backend: StoreBackend, id: String): Product =
            Gson().fromJson(backend.doc("products").getAsJsonArray("Products").first { it.asJsonObject["Id"].asString == id }, Product::class.java)

    /** Runs what is due on the main looper within [millis], frames and delayed taps included. */
    fun idle(millis: Long = 100) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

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
