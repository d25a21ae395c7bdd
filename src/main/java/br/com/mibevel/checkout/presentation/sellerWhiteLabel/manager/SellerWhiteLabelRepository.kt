/*
 * Implements the seller white label contract as one shared object backed by the app's
 * SharedPreferences, Gson and HTTP calls through Service. The chosen store, the default store and
 * the filtered range list are kept as JSON under fixed keys, so a later read sees what an earlier
 * save wrote. Binding a seller runs as a callback chain: empty a non-empty cart, refetch it, make
 * sure a cart id exists, save the seller id and postal code, then post to the setseller endpoint.
 * Any error along the chain goes to the caller's callback and stops it.
 * verifySellerWhiteLabelAddress compares a postal code with store ranges, saves the stores that
 * match, and returns a RangeTypes value.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.DefaultPostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

object SellerWhiteLabelRepository : SellerWhiteLabelManager {

    /**
     * The first two keys hold the default store and the chosen store as JSON.
     */
    const val DEFAULT_SAVED_SWL_STORE = "DEFAULT_SAVED_SWL_STORE"
    const val SAVED_SWL_STORE = "SAVED_SWL_STORE"
    const val CHOOSE_ANOTHER_STORE = "CHOOSE_ANOTHER_STORE"
    const val RANGE_STORES_SWL = "RANGESTORESWL"


    /**
     * Read once, when the object is first used, from the store configuration JSON. It is null when
     * that entry is absent, which turns the feature off through hasSellerWhiteLabel.
     */
    private val defaultPostalCode: DefaultPostalCodeSwlModel? =
        StoreConfig.getJson(ConfigurationEnum.defaultPostalCodeSellerWhiteLabel)?.let { Gson().fromJson(it, DefaultPostalCodeSwlModel::class.java) }

    private var changeRangeStoresSwl = listOf<StoreSwlModel>()


    override fun hasSellerWhiteLabel(): Boolean {
        return defaultPostalCode != null
    }

    override fun isCheckSellerWhiteLabel(): Boolean {
        // This is true once postSellerWhiteLabel has stored a seller id, or once whiteLabelId was
        // set some other way.
        return !MibevelServiceConfig.whiteLabelId.isNullOrEmpty()
    }

    override fun getRangePostalCode(postalCode: String?, defaultStore: Boolean, callback: ServiceObserver<RangePostalCodeSwlModel>?) {
        // Kotlin templates write a null postalCode as the text "null", so the request still goes
        // out.
        val url = getBaseUrl() + "/cart/RangePostalCode?cep=$postalCode&DefaultStore=$defaultStore"

        Service.get(url, object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                // The raw response text goes straight to the caller, with no parsing here.
                callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun getSavedRangeStoresSellerWhiteLabel() : RangePostalCodeSwlModel? {
        val storeJson = getSharedPreference().getString(RANGE_STORES_SWL, "")
        return Gson().fromJson(storeJson, RangePostalCodeSwlModel::class.java)
    }

    override fun returnDefaultPostalCode(): DefaultPostalCodeSwlModel? {
        return defaultPostalCode
    }

    override fun saveSellerWhiteLabelStore(defaultStore: StoreSwlModel?) {
        // Gson serializes a null store as the JSON literal null, so saving null still writes a
        // value under the key.
        val json = Gson().toJson(defaultStore)
        getSharedPreference().edit().putString(SAVED_SWL_STORE, json).apply()
    }

    override fun getSellerWhiteLabelStore(): StoreSwlModel? {
        val storeJson = getSharedPreference().getString(SAVED_SWL_STORE, "")
        return Gson().fromJson(storeJson, StoreSwlModel::class.java)
    }

    override fun clearDefaultSellerWhiteLabelStore() {
        // Only the default store key is removed; the chosen store under SAVED_SWL_STORE stays.
        getSharedPreference().edit().remove(DEFAULT_SAVED_SWL_STORE).apply()
    }

    override fun saveDefaultSellerWhiteLabelStore(defaultStore: StoreSwlModel?) {
        val json = Gson().toJson(defaultStore)
        getSharedPreference().edit().putString(DEFAULT_SAVED_SWL_STORE, json).apply()
    }

    override fun getDefaultSellerWhiteLabelStore(): StoreSwlModel? {
        val storeJson = getSharedPreference().getString(DEFAULT_SAVED_SWL_STORE, "")
        return Gson().fromJson(storeJson, StoreSwlModel::class.java)
    }


    /**
     * The order matters: the cart is emptied and refetched before the seller is set. A failure to
     * delete items or to refetch the cart reaches the callback, and then no seller is set.
     */
    override fun setHeaderSalesChannel(selectedPostalCode: String, storeSwlModel: StoreSwlModel?, callback: ServiceObserver<ResponseMessageSwlModel>?) {
        val cart = CartManager.getCart()

        if (cart != null && cart.items != null && !cart.items.isEmpty()) {
            // the cart is emptied before switching the seller
            CartService.getInstance(getContext()).deleteProducts(CartManager.getCart()?.items, object: CartCallback.CartReturn {
                override fun returnSuccess(result: Cart) {
                    CartManager.clearCart()

                    CartRepository.getInstance().forceGetCart(object : ServiceObserver<Any>(Cart::class.java) {
                        override fun onSuccess(result: Any?) {
                            val cart = result as Cart
                            // The refetched cart is not passed on; setSellerWhiteLabel reads the
                            // cart id again.
                            setSellerWhiteLabel(selectedPostalCode, storeSwlModel, callback)
                        }

                        override fun onError(error: MibevelError) {
                            callback?.onError(error)
                        }

                    })
                }

                override fun returnError(error: MibevelError) {
                    callback?.onError(error)
                }

            })

        } else {
            setSellerWhiteLabel(selectedPostalCode, storeSwlModel, callback)
        }
    }

    /**
     * The post needs a cart id. When none is held locally, the cart is fetched and its id is used.
     */
    private fun setSellerWhiteLabel(selectedPostalCode: String, storeSwlModel: StoreSwlModel?, callback: ServiceObserver<ResponseMessageSwlModel>?) {
        val cartId = CartManager.getCartId()
        if (cartId.isNullOrEmpty()) {
            CartRepository.getInstance().forceGetCart(object : ServiceObserver<Any>(Cart::class.java) {
                override fun onSuccess(result: Any?) {
                    val cart = result as Cart
                    postSellerWhiteLabel(cart.id, selectedPostalCode, storeSwlModel, callback)
                }

                override fun onError(error: MibevelError) {
                    Log.e("error_get_cart", error.message)
                    callback?.onError(error)
                }

            })
        } else {
            postSellerWhiteLabel(cartId, selectedPostalCode, storeSwlModel, callback)
        }

    }

    /**
     * The seller id and postal code are written to MibevelServiceConfig and to preferences before
     * the request. They therefore stay set even if the post fails. A null store writes a null id.
     */
    private fun postSellerWhiteLabel(cartId: String, selectedPostalCode: String, storeSwlModel: StoreSwlModel?, callback: ServiceObserver<ResponseMessageSwlModel>?) {
        //the Seller id
        MibevelServiceConfig.whiteLabelId = storeSwlModel?.idSw
        getSharedPreference().edit().putString("MibevelServiceConfigWhiteLabelKey", storeSwlModel?.idSw).apply()

        //the postal code
        MibevelServiceConfig.whiteLabelSelectedPostalCode = selectedPostalCode
        getSharedPreference().edit().putString("MibevelServiceConfigWhiteLabelPostalCode", selectedPostalCode).apply()

        // Both the cart id and the postal code go into the path as given, hyphen included.
        val url = getBaseUrl() + "/cart/setseller/$cartId/$selectedPostalCode"

        Service.post(url, null, object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) {
                    callback?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                    callback?.onError(error)
            }
        })
    }

    /**
     * The result is NOACTION when no store is saved, or when the saved store's idSw is in the
     * list. Otherwise stores are filtered by range. Example: "01310-100" becomes 1310100, which
     * falls inside a store with cepStart "01000000" and cepEnd "01599999", since those parse to
     * 1000000 and 1599999.
     */
    override fun verifySellerWhiteLabelAddress(postalCode: String, rangeStoreList: RangePostalCodeSwlModel?) : RangeTypes {
        val currentStore = getSellerWhiteLabelStore()
        if(currentStore?.idSw.isNullOrEmpty())
            return RangeTypes.NOACTION
        else {
            var added = false
            rangeStoreList?.storeList?.forEach {
                it.idSw?.apply {
                    // The saved store counts as present only when an idSw equals the saved one.
                    if(this == currentStore?.idSw){
                        added = true
                    }
                }
            }
            if(added)
                return RangeTypes.NOACTION
            else{ //verify all ranges based on actual added postal code
                // A null rangeStoreList, a null storeList or an empty list gives NORANGEFOUND.
                if(rangeStoreList?.storeList.isNullOrEmpty())
                    return RangeTypes.NORANGEFOUND
                else run {
                    try {
                        var count = 0
                        val newList = arrayListOf<StoreSwlModel>()
                        rangeStoreList?.storeList?.forEach {
                            // Only hyphens are stripped. Any other non-digit makes toLong throw,
                            // and the catch below handles it.
                            val actualPostal = postalCode.replace("-", "").toLong()
                            val startPostal = it?.cepStart?.toLong()
                            val endPostal = it?.cepEnd?.toLong()
                            // Both bounds are inclusive. A store with a null cepStart or cepEnd
                            // makes the !! throw, so the catch handles it too.
                            if(actualPostal >= startPostal!! && actualPostal <= endPostal!!){
                                newList.add(it)
                                count++
                            }
                        }
                        if(count == 0)
                            return RangeTypes.NORANGEFOUND
                        // The address fields are copied from the response, but the list holds only
                        // the matching stores and the last field is null.
                        val postalCodeChangeStores = RangePostalCodeSwlModel(
                                rangeStoreList?.postalCode,
                                rangeStoreList?.street,
                                rangeStoreList?.neighbourhood,
                                rangeStoreList?.city,
                                rangeStoreList?.state,
                                ArrayList(newList),
                                null
                        )


                        val gson = Gson().toJson(postalCodeChangeStores)
                        // This list is only saved when at least one store matched;
                        // getSavedRangeStoresSellerWhiteLabel reads it back.
                        getSharedPreference().edit().putString(RANGE_STORES_SWL, gson).apply()
                        // A count of 0 has already returned above, so this is exactly one match.
                        return if(count <= 1) //if found only one we dont show pop-up
                                    RangeTypes.JUSTONERANGEFOUND
                                else
                                    RangeTypes.MORETHANONERANGEFOUND
                    } catch (e: Exception){
                        // A parse failure or a missing bound gives RANGEFOUND, and no list is
                        // saved.
                        return RangeTypes.RANGEFOUND
                    }
                }
            }
        }
    }

    //private
    private fun getBaseUrl(): String {
        // This throws if no service URL was configured.
        return MibevelServiceConfig.url!!
    }
    private fun getContext() = MibevelApplication.getInstance() as Context
    /**
     * Preferences come from MibevelConfig through the application instance, so this works without
     * any Activity.
     */
    private fun getSharedPreference(): SharedPreferences = MibevelConfig.getInstance().getSharedPreferences(getContext())

    /**
     * NOACTION means the saved store still applies. NORANGEFOUND means no store covers the code.
     * JUSTONERANGEFOUND and MORETHANONERANGEFOUND give how many stores matched. RANGEFOUND comes
     * only from the exception path.
     */
    enum class RangeTypes {
        NOACTION, NORANGEFOUND, RANGEFOUND, JUSTONERANGEFOUND, MORETHANONERANGEFOUND
    }
}
