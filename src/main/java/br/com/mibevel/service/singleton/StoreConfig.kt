/*
 * Gives typed, process-wide access to the configuration list held in one StorePreference.
 * updateConfig replaces the held value; while none is held, a read loads it from Cache. The typed
 * getters go through getValue, which finds the first item whose key equals the enum constant's
 * name and drops JSON nulls. They then turn the JsonElement into a boolean, text, a number or a
 * Gson-decoded object, with a fixed default when the key is absent.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.provider.enumeration.ShoppingListEnum
import br.com.mibevel.provider.model.ConfigurationItem
import br.com.mibevel.provider.model.Contact
import br.com.mibevel.provider.model.CustomMenu
import br.com.mibevel.provider.model.CustomPage
import br.com.mibevel.provider.model.DTOStorePreferenceData
import br.com.mibevel.provider.model.SalesChannelList
import br.com.mibevel.provider.model.StorePreference
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * The store configuration (GET /storepreference/config): each ConfigurationItem is a key named as
 * a ConfigurationEnum constant with a JSON value.
 */
object StoreConfig {

    /**
     * When Cache has nothing either, the field stays null and the next read tries Cache again.
     */
    private var storePreference: StorePreference? = null
        // A new process reads the last configuration the splash saved.
        get() = field ?: Cache().storePreference.also { field = it }

    @JvmStatic
    fun getInstance(context: Context): StoreConfig = this

    @JvmStatic
    fun updateConfig(preference: StorePreference) {
        storePreference = preference
    }

    /**
     * The default argument reads the held configuration; getNavigationMenu passes another list to
     * search instead. When a key appears twice, the first match wins.
     */
    private fun getValue(key: ConfigurationEnum, configuration: List<ConfigurationItem>? = storePreference?.configuration): JsonElement? =
            configuration?.firstOrNull { it.key == key.name }?.value?.takeUnless { it.isJsonNull }

    @JvmStatic
    fun getBoolean(key: ConfigurationEnum): Boolean {
        val value = getValue(key) ?: return false
        // Only a primitive whose text is true in any case counts, so true, TRUE and the string
        // "true" give true, while 1, objects and arrays give false.
        return value.isJsonPrimitive && value.asString.equals("true", ignoreCase = true)
    }

    @JvmStatic
    fun getString(key: ConfigurationEnum): String? {
        val value = getValue(key) ?: return null
        // Primitives give their plain text, so a JSON string loses its quotes; objects and arrays
        // come back as their JSON text.
        return if (value.isJsonPrimitive) value.asString else value.toString()
    }

    @JvmStatic
    fun getInteger(key: ConfigurationEnum): Int = getString(key)?.toIntOrNull() ?: 0

    @JvmStatic
    fun getKey(key: ConfigurationEnum): String = getString(key) ?: ""

    /**
     * The value as JSON text; a value sent as a string is taken as JSON text itself.
     */
    @JvmStatic
    fun getJson(key: ConfigurationEnum): String? = getString(key)

    @JvmStatic
    fun getObjectAny(key: ConfigurationEnum): Any? = getJson(key)?.let { Gson().fromJson(it, Any::class.java) }

    @JvmStatic
    fun getJsonAsMap(key: ConfigurationEnum): Map<String, String>? =
            getJson(key)?.let { Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type) }

    @JvmStatic
    fun getConfigurationSalesChannels(key: ConfigurationEnum): SalesChannelList? =
            getJson(key)?.let { Gson().fromJson(it, SalesChannelList::class.java) }

    /** None when the store names no shopping list service. */
    @JvmStatic
    val configurationShoppingListType: ShoppingListEnum
        get() = ShoppingListEnum.values().firstOrNull { it.name == getString(ConfigurationEnum.shoppingListType) } ?: ShoppingListEnum.None

    fun getConfigurationDisplayType(): DisplayEnum =
            DisplayEnum.values().firstOrNull { it.name == getString(ConfigurationEnum.displayType) } ?: DisplayEnum.Grid

    fun getCustomPages(): List<CustomPage> =
            getJson(ConfigurationEnum.customPages)?.let { Gson().fromJson<List<CustomPage>>(it, object : TypeToken<List<CustomPage>>() {}.type) } ?: emptyList()

    @JvmStatic
    fun getStorePreferenceData(): DTOStorePreferenceData? = storePreference?.data

    @JvmStatic
    fun getContacts(): List<Contact> = storePreference?.contacts ?: emptyList()

    @JvmStatic
    fun getNavigationMenu(): CustomMenu? = getNavigationMenu(storePreference?.configuration)

    @JvmStatic
    fun getNavigationMenu(configuration: List<ConfigurationItem>?): CustomMenu? =
            getValue(ConfigurationEnum.NavigationMenu, configuration)?.let {
                // Same conversion as getString, so the menu may arrive either as a JSON object or
                // as JSON text inside a string.
                Gson().fromJson(if (it.isJsonPrimitive) it.asString else it.toString(), CustomMenu::class.java)
            }

    fun getConfigurationBoolean(key: ConfigurationEnum): Boolean = getBoolean(key)

    fun getConfigurationString(key: ConfigurationEnum): String? = getString(key)

    fun getConfigurationInteger(key: ConfigurationEnum): Int = getInteger(key)

    fun getConfigurationJson(key: ConfigurationEnum): Map<String, String>? = getJsonAsMap(key)
}
