/*
 * Stores backend answers and cooldown deadlines in one private SharedPreferences file. Each cached
 * object is written as Gson JSON next to a second key, its own key plus _time, that holds the
 * moment it was saved; reads decode that JSON and give null when the key is missing or the text
 * does not parse. needUpdate compares that save time with a maximum age per type. The geofence
 * entries are different: they hold the moment until which a cooldown lasts.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import android.content.SharedPreferences
import br.com.mibevel.provider.model.CacheElement
import br.com.mibevel.provider.model.CategoryTree
import br.com.mibevel.provider.model.Favorite
import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.MibevelApplication
import com.google.gson.Gson

/**
 * Keeps the last answers of the backend (as JSON in the app's preferences), so screens open with
 * them while a new answer is on its way, and the splash can check what it loaded.
 */
class Cache {

    /**
     * Maximum age per cached kind, in milliseconds; FAVORITES is 10 × 60 × 1000 = 600 000 ms, ten
     * minutes. needUpdate reads the constant's name plus _time, so the name must equal the key the
     * data is written under, as FAVORITES does.
     */
    enum class CacheType(val maxAgeMillis: Long) {
        FAVORITES(10 * 60 * 1000L)
    }

    /**
     * Wraps the list so Gson writes and reads it as an object with a favorites field, keeping the
     * element type through the field's declared type.
     */
    class Favorites(var favorites: List<Favorite>?)

    /**
     * Each Cache instance opens the same file by name, so separately created instances share every
     * entry.
     */
    private val preferences: SharedPreferences =
            MibevelApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Stored text that Gson cannot parse is treated like a missing entry.
     */
    private fun <T> read(key: String, type: Class<T>): T? =
            preferences.getString(key, null)?.let { runCatching { gson.fromJson(it, type) }.getOrNull() }

    private fun write(key: String, value: Any?) {
        // The save time goes under the same key plus _time, e.g. HOME_42 and HOME_42_time; apply
        // commits the edit in the background.
        preferences.edit().putString(key, gson.toJson(value)).putLong(key + TIME, System.currentTimeMillis()).apply()
    }

    val storePreference: StorePreference?
        get() = read(STORE_PREFERENCE, StorePreference::class.java)

    fun saveStorePreference(storePreference: StorePreference) = write(STORE_PREFERENCE, storePreference)

    val theme: MibevelTheme?
        get() = read(THEME, MibevelTheme::class.java)

    fun saveTheme(theme: MibevelTheme) = write(THEME, theme)

    fun getCategory(): CategoryTree? = read(CATEGORY, CategoryTree::class.java)

    fun saveCategory(tree: CategoryTree) = write(CATEGORY, tree)

    /**
     * A null id maps to the plain HOME_ key, so the default home and each id-specific home are
     * cached apart.
     */
    fun getHome(id: String?): Home? = read(HOME + (id ?: ""), Home::class.java)

    fun saveHome(home: Home, id: String?) = write(HOME + (id ?: ""), home)

    /** An empty result (no products) when nothing is cached: the product lists read it unchecked. */
    fun getSearch(element: CacheElement): SearchResult = read(searchKey(element), SearchResult::class.java) ?: SearchResult()

    fun saveSearch(result: SearchResult, element: CacheElement) = write(searchKey(element), result)

    /**
     * Type, id and title together name the entry, so two searches that differ in any of them keep
     * separate results.
     */
    private fun searchKey(element: CacheElement) = "$SEARCH${element.type}_${element.id}_${element.title}"

    fun getFavorites(): Favorites? = read(FAVORITES, Favorites::class.java)

    /**
     * Favourites changed offline keep their old time, so they are fetched again.
     */
    fun saveFavorites(favorites: Favorites, offline: Boolean) {
        if (offline) preferences.edit().putString(FAVORITES, gson.toJson(favorites)).apply()
        else write(FAVORITES, favorites)
    }

    /**
     * With no save time stored, the age counts from 0 and is far above any maximum, so the answer
     * is true. Saved 11 minutes ago gives 660 000 > 600 000, also true.
     */
    fun needUpdate(type: CacheType): Boolean =
            System.currentTimeMillis() - preferences.getLong(type.name + TIME, 0) > type.maxAgeMillis

    /**
     * Returns a deadline in epoch milliseconds, or 0 when none was saved.
     */
    fun getCacheTimeGlobalGeoFence(): Long = preferences.getLong(GEOFENCE_GLOBAL, 0)

    /** Saves until when the global cooldown (in minutes) holds notifications back. */
    fun saveCacheTimeGlobalGeoFence(cooldown: Int) =
            preferences.edit().putLong(GEOFENCE_GLOBAL, System.currentTimeMillis() + cooldown * 60_000L).apply()

    fun getCacheTimeGeoFence(id: String): Long = preferences.getLong(GEOFENCE + id, 0)

    /**
     * Per geofence id, cooldown minutes become a deadline: 30 minutes saved at time t gives t + 1
     * 800 000 ms. Multiplying by 60_000L makes the product a Long, so large cooldowns don't
     * overflow Int.
     */
    fun saveCacheTimeGeofence(id: String, cooldown: Int) =
            preferences.edit().putLong(GEOFENCE + id, System.currentTimeMillis() + cooldown * 60_000L).apply()

    companion object {
        private const val FILE_NAME = "MibevelCache"
        private const val TIME = "_time"
        private const val STORE_PREFERENCE = "STORE_PREFERENCE"
        private const val THEME = "THEME"
        private const val CATEGORY = "CATEGORY"
        private const val HOME = "HOME_"
        private const val SEARCH = "SEARCH_"
        private const val FAVORITES = "FAVORITES"
        private const val GEOFENCE_GLOBAL = "GEOFENCE_GLOBAL"
        private const val GEOFENCE = "GEOFENCE_"
    }
}
