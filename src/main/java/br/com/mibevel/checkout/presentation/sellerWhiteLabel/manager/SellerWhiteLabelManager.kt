/*
 * Declares the seller white label contract: whether the feature is configured or a seller is
 * chosen, fetching and filtering the stores whose postal code ranges cover an address, keeping the
 * chosen and default stores, and binding a seller to the cart. getInstance always returns the
 * single SellerWhiteLabelRepository object, so every caller shares its saved state.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.DefaultPostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.utils.ServiceObserver

interface SellerWhiteLabelManager {

    fun hasSellerWhiteLabel(): Boolean

    fun isCheckSellerWhiteLabel(): Boolean

    fun getRangePostalCode(postalCode: String?, defaultStore: Boolean, callback: ServiceObserver<RangePostalCodeSwlModel>?)

    fun getSavedRangeStoresSellerWhiteLabel() : RangePostalCodeSwlModel?

    fun returnDefaultPostalCode(): DefaultPostalCodeSwlModel?

    fun saveSellerWhiteLabelStore(defaultStore: StoreSwlModel?)

    fun getSellerWhiteLabelStore(): StoreSwlModel?

    fun clearDefaultSellerWhiteLabelStore()

    fun saveDefaultSellerWhiteLabelStore(defaultStore: StoreSwlModel?)

    fun getDefaultSellerWhiteLabelStore(): StoreSwlModel?

    fun setHeaderSalesChannel(selectedPostalCode: String, storeSwlModel: StoreSwlModel?, callback: ServiceObserver<ResponseMessageSwlModel>?)

    /**
     * Callers react to the returned RangeTypes value, for example whether a store picker is
     * needed.
     */
    fun verifySellerWhiteLabelAddress(actualPostalCode: String, rangeStoreList: RangePostalCodeSwlModel?) : SellerWhiteLabelRepository.RangeTypes

    companion object {
        /**
         * No new instance is built; the repository object itself is the implementation.
         */
        fun getInstance(): SellerWhiteLabelManager {
            return SellerWhiteLabelRepository
        }
    }
}
