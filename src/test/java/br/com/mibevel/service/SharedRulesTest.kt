/*
 * Checks, under Robolectric, the shared pieces every screen relies on: StoreConfig reading typed
 * values out of a StorePreference, the Cache keyed per screen element, ServiceObserver turning a
 * reply into either a parsed object or a MibevelError, the fallback text of MibevelErrorMessage,
 * and the session key sent on each start. The config, cache and error-text tests need no backend.
 * The observer and session tests route requests through the StoreBackend from AppTest.backend(),
 * then poll with AppTest.waitUntil until the awaited state appears.
 */
package br.com.mibevel.service

import br.com.mibevel.base.R
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CacheElement
import br.com.mibevel.provider.model.ConfigurationItem
import br.com.mibevel.provider.model.DTOMibevelVersion
import br.com.mibevel.provider.model.Favorite
import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.store.MainActivity
import br.com.mibevel.testing.AppTest
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StoreBackend

/** The rules of the shared classes that every screen rests on. */
@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {

    /**
     * Builds a configuration entry whose value is parsed as JSON, so "true" becomes a boolean, "8"
     * a number and a quoted text a JSON string; the quoting decides the JSON type StoreConfig is
     * then asked to read.
     */
    private fun item(key: String, json: String) = ConfigurationItem().apply { this.key = key; value = JsonParser.parseString(json) }

    @Test
    fun storeConfigReadsEachKindOfValueAndDefaultsAMissingKey() {
        // Loads six entries into StoreConfig; any key read later that is not among them is one of
        // the defaults checked at the end.
        StoreConfig.updateConfig(StorePreference().apply {
            configuration = listOf(item("hasFavorite", "true"), item("giftCardName", "\"Vale\""), item("postalCodeLenght", "8"),
                    item("applicationRequiredVersion", "{\"version\":\"2.0\"}"), item("stateCombo", "{\"RJ\":\"Rio\"}"),
                    item("orderBy", "\"[1,2]\""))
        })
        assertTrue(StoreConfig.getBoolean(ConfigurationEnum.hasFavorite))
        assertEquals("Vale", StoreConfig.getString(ConfigurationEnum.giftCardName))
        assertEquals(8, StoreConfig.getInteger(ConfigurationEnum.postalCodeLenght))
        // getJson hands the object back as text, which Gson parses here into a DTOMibevelVersion
        // whose version is 2.0.
        assertEquals("2.0", Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.applicationRequiredVersion), DTOMibevelVersion::class.java).version)
        // This read goes through the instance obtained with the application context and yields an
        // object indexed by the state key.
        assertEquals("Rio", StoreConfig.getInstance(RuntimeEnvironment.getApplication()).getConfigurationJson(ConfigurationEnum.stateCombo)!!["RJ"])
        // orderBy was stored as a JSON string, not as an array, yet getJson is expected to give
        // its inner text [1,2] without the quotes.
        assertEquals("[1,2]", StoreConfig.getJson(ConfigurationEnum.orderBy))

        // For keys never loaded the test expects false, null, the empty string and 0, so getString
        // and getKey default differently for the same kind of value.
        assertFalse(StoreConfig.getBoolean(ConfigurationEnum.hasBillet))
        assertNull(StoreConfig.getString(ConfigurationEnum.titlePlaceOrder))
        assertEquals("", StoreConfig.getKey(ConfigurationEnum.facebookId))
        assertEquals(0, StoreConfig.getInteger(ConfigurationEnum.globalCooldown))
    }

    @Test
    fun cacheKeepsEachAnswerUnderItsKeyAndTellsWhenFavouritesAreStale() {
        val cache = Cache()
        cache.saveHome(Gson().fromJson("{}", Home::class.java), "7")
        assertTrue(cache.getHome("7") != null)
        // A null id finds nothing, even though a home was saved under "7".
        assertNull(cache.getHome(null))

        // Both elements share id 1 and differ only in type, so the search saved for the horizontal
        // one must not come back for the vertical one.
        val horizontal = CacheElement().apply { setId(1); setType(CacheElement.TYPE_HORIZONTAL) }
        val vertical = CacheElement().apply { setId(1); setType(CacheElement.TYPE_VERTICAL) }
        cache.saveSearch(Gson().fromJson("{\"Total\":3}", SearchResult::class.java), horizontal)
        assertEquals(3, cache.getSearch(horizontal).total)
        // An element with nothing saved still gets a non-null SearchResult whose total is null, so
        // callers read an empty result rather than null.
        assertNull(cache.getSearch(vertical).total)

        // Favourites never saved count as needing an update.
        assertTrue(cache.needUpdate(Cache.CacheType.FAVORITES))
        // The second argument marks the save as an offline change, which keeps the list flagged
        // for a fetch; the save with false that follows clears the flag.
        cache.saveFavorites(Cache.Favorites(listOf(Favorite())), true)
        assertTrue("changed offline, still to be fetched", cache.needUpdate(Cache.CacheType.FAVORITES))
        cache.saveFavorites(Cache.Favorites(listOf(Favorite())), false)
        assertFalse(cache.needUpdate(Cache.CacheType.FAVORITES))
    }

    @Test
    fun serviceObserverParsesTheReplyAndPassesTheBackendsErrorOn() {
        val backend = AppTest.backend()
        // Two routes: one answers 200 with a body whose Version field is "3", the other a 400
        // error carrying a code and a message.
        backend.route("GET", "/rules/ok") { StoreBackend.json(200, JsonParser.parseString("{\"Version\":\"3\"}")) }
        backend.route("GET", "/rules/bad") { StoreBackend.error(400, "Invalid", "Postal code not served") }
        var parsed: DTOMibevelVersion? = null
        var failed: MibevelError? = null
        // Builds an observer that stores any parsed result and passes any error to out, so each
        // request can choose what to do with a failure.
        val observer = { out: (MibevelError) -> Unit ->
            object : ServiceObserver<DTOMibevelVersion>(DTOMibevelVersion::class.java) {
                override fun onSuccess(result: DTOMibevelVersion) { parsed = result }
                override fun onError(error: MibevelError) = out(error)
            }
        }
        // Both requests go out before any wait; the test goes on only once the success and the
        // failure have both arrived, in either order.
        Service.get(MibevelServiceConfig.url + "/rules/ok", ServiceCallback.create(observer { }))
        Service.get(MibevelServiceConfig.url + "/rules/bad", ServiceCallback.create(observer { failed = it }))
        AppTest.waitUntil { parsed != null && failed != null }
        // The error keeps the HTTP status and the backend's message, and MibevelErrorMessage
        // prefers that message over any text of its own.
        assertEquals(400, failed!!.httpCode)
        assertEquals("Postal code not served", failed!!.message)
        assertEquals("Postal code not served", MibevelErrorMessage.getMessage(RuntimeEnvironment.getApplication(), failed!!))
    }

    @Test
    fun errorMessageFallsBackToTheTextOfTheCode() {
        val app = RuntimeEnvironment.getApplication()
        // These errors carry only a code and no message, so the text comes from the string
        // resource that code selects.
        assertEquals(app.getString(R.string.error_message_no_connection), MibevelErrorMessage.getMessage(app, MibevelError().apply { setCode(-2) }))
        assertEquals(app.getString(R.string.error_message_unexpected), MibevelErrorMessage.getMessage(app, MibevelError().apply { setCode(-1) }))
    }

    @Test
    fun sessionKeyIsKeptAcrossStarts() {
        val backend = AppTest.backend()
        repeat(2) {
            // appOpen is a static flag reset by reflection before each launch, so both launches
            // run the full splash load instead of skipping it.
            InitializedScreen::class.java.getDeclaredField("appOpen").apply { isAccessible = true }.setBoolean(null, false)
            val splash = AppTest.launch(MainActivity::class.java).get()
            AppTest.waitUntil { splash.isFinishing }
        }
        // Only the requests to the config endpoint count, one per launch; their SessionKey headers
        // must be non-empty and equal, so the key is made once and reused.
        val keys = backend.requests().filter { it.path() == "/storepreference/config" }.map { it.headers().getFirst("SessionKey") }
        assertEquals(2, keys.size)
        assertTrue(keys[0].isNotEmpty())
        assertEquals(keys[0], keys[1])
    }
}
