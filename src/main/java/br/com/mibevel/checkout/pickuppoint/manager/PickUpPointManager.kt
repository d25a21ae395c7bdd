package br.com.mibevel.checkout.pickuppoint.manager

import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * Both arguments default to null, so callers may omit the cart id and the callback.
 */
interface PickUpPointManager {

    /**
     * Get Pick Up Point availables to user by cart.
     */
    fun getStores(cartId: String? = null, callback: ServiceObserver<List<StoreLocation>>? = null)
}
