/*
 * Keeps one or more carts in the app's SharedPreferences, each stored under a cart key, with one
 * key selected at a time so that getCart, saveCart and clearCart act on it. An empty key uses the
 * fixed "Cart" and "CartId" entries, and any other key gets its own prefixed entries. Each save
 * records a timestamp, and non-empty keys are tracked in a string set so that clearOldCarts can
 * drop carts not saved for fifteen days. Selecting a key also schedules the cleaner job.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import android.content.SharedPreferences

import br.com.mibevel.cart.job.CartsCleanerSchedule
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig

import com.google.gson.Gson

class CartsRepository: CartsManager {
    companion object {
        private const val DEFAULT_CART_ID_PREFERENCE = "CartId"
        private const val DEFAULT_CART_PREFERENCE = "Cart"

        /**
         * Fifteen days in milliseconds: 1000 * 60 * 60 * 24 * 15 = 1,296,000,000.
         */
        private const val DEFAULT_TTL_CART = 1000L * 60 * 60 * 24 * 15
        private const val PREFERENCE_SELECTED_CART_KEY = "PreferenceSelectedCartKey"
        private const val PREFERENCE_CART_KEY_LIST = "PreferenceCartKeyList"

        /**
         * Created eagerly with the companion, so every caller of getInstance shares this one
         * object.
         */
        private val instance = CartsRepository()

        fun getInstance(): CartsRepository {
            return instance
        }
    }

    override fun getCartId(): String? {
        return getSharedPreference().getString(getCartIdPreferenceByKey(getSelectedCartKey()), "")
    }

    override fun getCart(): Cart? {
        val cartJson = getSharedPreference().getString(getCartPreferenceByKey(getSelectedCartKey()), "")

        // clearCart writes an empty string, so a cleared slot reads back as no cart, as does JSON
        // that Gson cannot parse.
        return if (cartJson.isNullOrEmpty()) {
            null
        } else {
             try {
                 Gson().fromJson(cartJson, Cart::class.java)
             } catch (e: Exception) {
                 null
             }
        }
    }

    override fun saveCart(cart: Cart) {
        val editor = getSharedPreference().edit()
        // A cart without an id is saved with an empty id, which getCartId then returns as it would
        // for an empty slot.
        editor.putString(getCartIdPreferenceByKey(getSelectedCartKey()), cart.id ?: "")
        editor.putString(getCartPreferenceByKey(getSelectedCartKey()), Gson().toJson(cart))
        // clearOldCarts compares this save time against the fifteen-day limit.
        editor.putLong(getCartTimeToLivePreferenceKey(getSelectedCartKey()), System.currentTimeMillis())
        editor.apply()
    }

    override fun clearCart() {
        val editor = getSharedPreference().edit()
        editor.putString(getCartIdPreferenceByKey(getSelectedCartKey()), "")
        editor.putString(getCartPreferenceByKey(getSelectedCartKey()), "")
        // A time of 0 makes this slot count as expired once another key is selected.
        editor.putLong(getCartTimeToLivePreferenceKey(getSelectedCartKey()), 0)
        editor.apply()
    }

    override fun getCartByKey(key: String): Cart? {
        val cartJson = getSharedPreference().getString(getCartPreferenceByKey(key), "")

        return if (cartJson.isNullOrEmpty()) {
            null
        } else {
            try {
                Gson().fromJson(cartJson, Cart::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun changeCartKey(key: String) {
        CartsCleanerSchedule.schedule()

        val editor = getSharedPreference().edit()

        // The empty key is never added to the set, so clearOldCarts never removes the default
        // slot.
        if (key.isNotEmpty()) {
            val cartKeyList = getCartKeyList()
            cartKeyList?.add(key)

            cartKeyList?.let { saveCartKeyList(editor, it) }
        }

        editor.putString(PREFERENCE_SELECTED_CART_KEY, key)
        editor.apply()
    }

    override fun removeCartKey(key: String) {
        if (getSelectedCartKey() == key) {
            // Selects the empty key first so the selected key never points at data removed below.
            changeCartKey("")
        }

        val editor = getSharedPreference().edit()

        editor.remove(getCartPreferenceByKey(key))
        editor.remove(getCartIdPreferenceByKey(key))
        editor.remove(getCartTimeToLivePreferenceKey(key))

        val cartKeyList = getCartKeyList()
        cartKeyList?.remove(key)
        cartKeyList?.let { saveCartKeyList(editor, it) }

        editor.apply()
    }

    override fun getSelectedCartKey(): String {
        return getSharedPreference().getString(PREFERENCE_SELECTED_CART_KEY, "") ?: ""
    }

    /**
     * Removes every cart, except the selected one, saved longer than [DEFAULT_TTL_CART] ago.
     *
     * @return true if every saved cart key was removed
     */
    internal fun clearOldCarts(): Boolean {
        val cartKeyList = getCartKeyList()
        val removedKeyList = mutableListOf<String>()
        val selectedCartKey = getSelectedCartKey()

        // Loops over a copy, so the calls to removeCartKey, which rewrite the stored set, do not
        // change this iteration.
        cartKeyList?.forEach {
            // A cart saved at time T is removed once now exceeds T + 1,296,000,000, and a key with
            // no saved time reads 0 and is removed on the first run.
            if (it != selectedCartKey && getSharedPreference().getLong(getCartTimeToLivePreferenceKey(it), 0) + DEFAULT_TTL_CART < System.currentTimeMillis()) {
                removedKeyList.add(it)
                removeCartKey(it)
            }
        }

        // False when the set is empty, because the size check alone would compare 0 with 0.
        return cartKeyList?.size == removedKeyList.size && cartKeyList.size > 0
    }

    // Copy, since the set returned by SharedPreferences must not be modified
    private fun getCartKeyList(): MutableSet<String>? {
        return getSharedPreference().getStringSet(PREFERENCE_CART_KEY_LIST, mutableSetOf())?.toMutableSet()
    }

    private fun saveCartKeyList(editor: SharedPreferences.Editor, list: MutableSet<String>) {
        editor.putStringSet(PREFERENCE_CART_KEY_LIST, list)
    }

    private fun getContext() = MibevelApplication.getInstance() as Context

    private fun getSharedPreference() = MibevelConfig.getInstance().getSharedPreferences(getContext())

    private fun getCartPreferenceByKey(key: String): String {
        return if (key.isEmpty()) {
            DEFAULT_CART_PREFERENCE
        } else {
            "MibevelCart_$key"
        }
    }

    private fun getCartIdPreferenceByKey(key: String): String {
        return if (key.isEmpty()) {
            DEFAULT_CART_ID_PREFERENCE
        } else {
            "MibevelCart_${key}Id"
        }
    }

    private fun getCartTimeToLivePreferenceKey(key: String): String {
        // Unlike the other two entries, there is no default name here, so the empty key maps to
        // "MibevelCart_TTL".
        return "MibevelCart_${key}TTL"
    }
}
