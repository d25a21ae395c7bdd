/*
 * Drives the order detail screen. init turns the incoming content into an Order, either by
 * fetching it by numeric id or by parsing it as JSON, then stores it and hands it to the view. If
 * neither works, the view closes. addAllProductsToCart later sends the stored order's products to
 * the cart manager. A loading dialog surrounds each remote call and is dismissed on both success
 * and error.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Context
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductNotificationInterface
import br.com.mibevel.cart.utils.CartProductPresenterHelper
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface
import com.google.gson.Gson

open class OrderDetailPresenter(private val view: OrderDetailContract.View, private val notification: CartProductNotificationInterface) : OrderDetailContract.Presenter {

    /**
     * Set only after the fetch succeeds or the JSON parses; calling addAllProductsToCart before
     * then does nothing.
     */
    protected lateinit var order : Order

    /**
     * Supplies the Context that ClientService.getInstance needs when fetching by id.
     */
    private val context : Context by WeakLazy { MibevelApplication.getInstance() as Context }

    /**
     * Built on the first addAllProductsToCart call; the casts always succeed because View extends
     * all three interfaces.
     */
    private val manager: CartProductManager by lazy { CartProductPresenterHelper(
            view as LoadingDialogInterface, view as ErrorHandlerInterface, view as MibevelToastInterface,
            notification, CartProductManager.getInstance()) }

    /**
     * Loads the order by its numeric id, or parses it from JSON when the content is not a number.
     */
    override fun init(content: String) {
        // The outer catch covers both a non-numeric string such as "abc" and any exception thrown
        // while starting the fetch, so either case falls through to JSON parsing.
        try {
            init(content.toInt())
        } catch (e: Exception) {
            try {
                val order = Gson().fromJson<Order>(content, Order::class.java)
                init(order)
            } catch (e: Exception) {
                // Content that is neither an id nor parseable Order JSON leaves nothing to show,
                // so the screen closes.
                view.finish()
            }
        }
    }

    override fun addAllProductsToCart() {
        if (!::order.isInitialized) return
        // Each product becomes (product, its first SKU, its quantity); a null product list skips
        // the whole block, so no loading dialog appears.
        order.products?.map { product: ProductWithExtendedWarranty -> Triple(product, product.skus[0], product.quantity) }?.let {
            view.showLoadingDialog()
            manager.addProducts(it, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            }, "my_orders")
        }
    }

    private fun init(id: Int) {
        view.showLoadingDialog()
        // The request carries only the order id as a string, e.g. 42 becomes "42".
        ClientService.getInstance(context).getOrder(Order().apply { orderId = id.toString() }, object : ClientCallback.OrderReturn {
            override fun returnSuccess(result: Order) {
                // Stored before showOrder so that a later addAllProductsToCart call has an order
                // to add.
                order = result
                view.dismissLoadingDialog()
                view.showOrder(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * No loading dialog here because the order is already in hand and no request is made.
     */
    private fun init(order: Order) {
        this.order = order
        view.showOrder(order)
    }
}
