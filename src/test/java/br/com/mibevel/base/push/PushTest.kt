/*
 * Feeds pushes to the app through the service its manifest declares for them, then checks the
 * inbox and where a push leads. receive() builds a payload, runs that service until it stops
 * itself and destroys it, so its work is done before the next push or the inbox opens. inbox()
 * reaches the push list from home through a redirect. The backend from setUp records the events
 * the app reports.
 */
package br.com.mibevel.base.push

import android.app.Service
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.PushImageActivity
import br.com.mibevel.base.R
import br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.push.presentation.list.PushListActivity
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.testing.AppStart
import br.com.mibevel.testing.AppTest
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class PushTest {

    /**
     * Replaced in setUp before each test and read for recorded requests.
     */
    private lateinit var backend: StoreBackend

    @Before
    fun setUp() {
        backend = AppTest.backend()
    }

    /** A push as the push service hands it over on arrival: an intent to the service the manifest declares for it. */
    private fun receive(title: String, body: String, data: String?) {
        val app = RuntimeEnvironment.getApplication()
        // The app data sits under a inside custom, and custom is put in as a JSON string, not a
        // nested object. With null data, put leaves a out.
        val push = JSONObject().put("title", title).put("alert", body).put("custom", JSONObject().put("a", data?.let(::JSONObject)).toString())
        val intent = Intent("com.onesignal.NotificationExtender").setPackage(app.packageName).putExtra("json_payload", push.toString())
        // The service is the one the manifest registers for this action. single() fails if none or
        // several are declared.
        val declared = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        // The intent is pointed explicitly at that class before the service controller receives
        // it.
        val service = Robolectric.buildService(Class.forName(declared).asSubclass(Service::class.java), intent.setClassName(app, declared))
        // startCommand(0, 1) passes no flags and start id 1.
        service.create().startCommand(0, 1)
        // The service stops itself once it has handled the push. Destroying it only after that
        // keeps its work from being cut short.
        AppTest.waitUntil { shadowOf(service.get()).isStoppedBySelf }
        service.destroy()
    }

    private fun inbox(): PushListActivity {
        val home = AppStart.home()
        RedirectEvaluator.evaluate(home, Redirect(43))
        return AppStart.opened(home, PushListActivity::class.java)
    }

    @Test
    fun receivedPushesAreListedNewestFirstAndOpeningOneFollowsItsRedirect() {
        receive("Marcas em destaque", "Conheça as marcas da estação", """{"PushId": 71, "Redirect": {"Type": 60}}""")
        // The first push has a PushId and a redirect, and the second has no app data. The inbox
        // must list the later one first.
        receive("Boas-vindas", "Obrigado por instalar o app", null)
        val inbox = inbox()
        val list = inbox.findViewById<RecyclerView>(R.id.push_list_list)
        AppTest.waitUntil { list.childCount == 2 }

        // The first text of each row is the push title, and the second is its body.
        assertEquals(listOf("Boas-vindas", "Marcas em destaque"), (0..1).map { AppStart.texts(list.getChildAt(it)).first() })
        assertEquals("Conheça as marcas da estação", AppStart.texts(list.getChildAt(1))[1])
        // The event report may come after the list shows, so the test waits for it. It must carry
        // push 71 as a string id with EventType 9, and both bodies are re-serialized through
        // JSONObject before comparing.
        AppTest.waitUntil { backend.requests().any { it.path() == "/storepreference/setevent" } }
        assertEquals(JSONObject("""{"Id": "71", "EventType": 9}""").toString(),
                JSONObject(backend.requests().single { it.path() == "/storepreference/setevent" }.body()).toString())

        // a push without app data only shows its text
        list.getChildAt(0).performClick()
        // Row 0 is the push without data, and clicking it starts no activity of the app.
        assertNull(generateSequence { shadowOf(inbox).nextStartedActivity }.firstOrNull { it.component != null })
        list.getChildAt(1).performClick()
        // Row 1 follows its redirect to BrandSpotlightActivity.
        AppStart.opened(inbox, BrandSpotlightActivity::class.java)
    }

    @Test
    fun aPushWithoutAPushIdIsListedOnce() {
        receive("Ofertas da semana", "Até 30% em calçados", """{"Redirect": {"Type": 60}}""")
        val list = inbox().findViewById<RecyclerView>(R.id.push_list_list)
        AppTest.waitUntil { list.childCount > 0 }
        // itemCount counts adapter rows, not laid-out children, so a duplicate entry would be
        // caught even off screen.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun anEmptyInboxSaysSo() {
        val inbox = inbox()
        val placeholder = inbox.findViewById<View>(R.id.push_list_placeholder)
        // With no push received, the placeholder is shown and its only text is the empty-inbox
        // message.
        assertTrue(placeholder.isShown)
        assertEquals(listOf(inbox.getString(R.string.push_list_empty)), AppStart.texts(placeholder))
    }

    @Test
    fun anImagePushShowsItsImageUnderItsTitle() {
        val home = AppStart.home()
        // The redirect is parsed from JSON the way it arrives, carrying a title and an image URL
        // served by the backend.
        val redirect = Gson().fromJson("""{"Type": 8, "Title": "Ofertas de verão", "ContentUrl": "https://127.0.0.1/img/lookbook.png"}""", Redirect::class.java)
        RedirectEvaluator.evaluate(home, redirect)
        val screen = AppStart.opened(home, PushImageActivity::class.java)
        val image = screen.findViewById<ImageView>(R.id.pushImage)

        assertEquals("Ofertas de verão", screen.title)
        // Picasso shows its placeholder, then the downloaded picture in a drawable of its own
        AppTest.waitUntil { image.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        // The picture was fetched from the backend, which recorded its path.
        assertTrue(backend.requests().any { it.path() == "/img/lookbook.png" })
    }
}
