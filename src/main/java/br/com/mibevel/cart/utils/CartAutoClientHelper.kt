package br.com.mibevel.cart.utils

import android.util.Log
import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.base.ClientUtils

/**
 * This class is for auto add a client to a cart.\n
 * - Checks the active client and the cart client for update and
 * auto add the active client to the cart or execute normally.
 */
class CartAutoClientHelper @JvmOverloads constructor(
        private val cartClientManager: CartClientManager = CartClientManager.getInstance(),
        private val client: ClientData? = ClientUtils.get(),
        private val callback: ServiceObserver<Cart?>?,
        private val autoSkip: Boolean = true
) : ServiceObserver<Cart>(Cart::class.java) {

  /**
   * With autoSkip on, client validation is switched off for the cart request this observer waits
   * on. With it off, the flag is left as it is and only logged.
   */
  init {
    if (autoSkip) {
      cartClientManager.setSkipClientValidation(true)
    } else {
      if (!cartClientManager.isSkipClientValidation()) {
        Log.e(this.javaClass.simpleName, "Will not skip client validation!")
      }
    }
  }

  override fun onSuccess(result: Cart) {
    // Reset before branching, so the skip flag never outlives the response.
    if (autoSkip) cartClientManager.setSkipClientValidation(false)

    // Attach the active client when the cart has no client or a different token. The callback then
    // gets the addClient result instead of this cart.
    if (client != null && (result.client == null || client.getToken() != result.client!!.getToken())) {
      val c = AddClient()
      c.token = client.getToken()
      cartClientManager.addClient(c, callback)
    } else {
      callback?.onSuccess(result)
    }
  }

  override fun onError(error: MibevelError) {
    if (autoSkip) cartClientManager.setSkipClientValidation(false)
    callback?.onError(error)
  }
}
