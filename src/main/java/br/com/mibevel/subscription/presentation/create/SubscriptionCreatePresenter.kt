/*
 * Drives a screen that puts a product in the cart and lets the user pick a subscription option for
 * that cart line. The product entry point works on a background task and always finishes on the
 * thread that called it. It either reuses a cart line that already holds enough of the product, or
 * adds the product and records the line's earlier quantity. Both paths end in the item entry
 * point, which hands the option values to the view. selectOption needs the item entry point to
 * have run first, and close undoes an addition that no successful selection followed.
 */
package br.com.mibevel.subscription.presentation.create

import android.os.AsyncTask
import android.os.Handler

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.manager.CartSubscriptionManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.data.extensions.findItem

class SubscriptionCreatePresenter(private val view: SubscriptionCreateContract.View) : SubscriptionCreateContract.Presenter {

    private var product: Product? = null
    private var sku: Sku? = null
    private var quantity: Int = 0
    private var hadAddProduct: Boolean = false
    private var previousQuantity: Int = 0

    private lateinit var item: CartItem

    override fun init(item: CartItem) {
        this.item = item
        // Stays -1 when nothing is selected or the selected id matches no option; with option ids
        // 7 and 9 and selected id 9 it becomes 1.
        var selectedIndex = -1
        if (this.item.subscription?.selected != null) {
            val options = this.item.subscription?.options
            if (options != null) {
                for ((index, option) in options.withIndex()) {
                    if (option.id == this.item.subscription!!.selected!!.id) {
                        selectedIndex = index
                        break
                    }
                }
            }
        }
        // A null value is shown as an empty string rather than dropped, so list positions stay
        // equal to the option indices that selectOption receives.
        view.setOptionsList(this.item.subscription?.options?.map { it.value ?: "" } ?: listOf(), selectedIndex)
    }

    override fun init(product: Product, sku: Sku, quantity: Int) {
        view.showLoadingDialog()
        // Created on the calling thread, so view calls made from the background task and the
        // service callbacks are posted back to that thread.
        val handler = Handler()
        AsyncTask.execute {
            this@SubscriptionCreatePresenter.product = product
            this@SubscriptionCreatePresenter.sku = sku
            this@SubscriptionCreatePresenter.quantity = quantity

            var item: CartItem? = CartRepository.getInstance().getCart()?.findItem(product, sku)

            // Asking for 2 when the line already holds 3 reuses the line without adding, and
            // hadAddProduct stays false, so close leaves the cart alone.
            if (item != null && item.quantity >= quantity) {
                handler.post {
                    view.dismissLoadingDialog()
                    init(item!!)
                }
            } else {
                // Lets close restore this quantity; 0 means the product had no line before, so
                // close removes it.
                previousQuantity = item?.quantity ?: 0
                CartProductManager.getInstance().addProduct(product, sku, quantity,
                        object : ServiceObserver<Cart>(Cart::class.java) {
                            override fun onSuccess(result: Cart) {
                                // The line is looked up again in the repository's cart after the
                                // add, so init gets the line as it stands in the updated cart.
                                item = CartRepository.getInstance().getCart()?.findItem(product, sku)
                                handler.post {
                                    view.dismissLoadingDialog()
                                    if (item != null) {
                                        // Set only on this path, which is also where product and
                                        // sku were stored, so the non-null assertions in close
                                        // hold.
                                        hadAddProduct = true
                                        init(item!!)
                                    } else {
                                        view.errorWhileAddingProductToCart()
                                    }
                                }
                            }

                            override fun onError(error: MibevelError) {
                                handler.post {
                                    view.dismissLoadingDialog()
                                    view.showError(error)
                                    view.errorWhileAddingProductToCart()
                                }
                            }
                        }, "magazine")
            }
        }
    }

    override fun selectOption(option: Int) {
        // Returns without a call when there are no options; the local shadows the field, which the
        // next line reaches through the qualified this.
        val item = item.subscription?.options?.get(option) ?: return
        view.showLoadingDialog()
        CartSubscriptionManager.getInstance().setSubscription(this@SubscriptionCreatePresenter.item, item, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                // Clearing it means a later close keeps the added product in the cart with its
                // chosen subscription.
                hadAddProduct = false
                view.dismissLoadingDialog()
                view.onSelectComplete()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun close() {
        // Takes back what init added to the cart when no option was selected afterwards: a line
        // the cart held before goes back to its old quantity, a new line is removed.
        if (hadAddProduct) {
            view.showLoadingDialog()
            // The view closes even if the change fails.
            val callback = object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                    view.close()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.close()
                }
            }
            if (previousQuantity > 0) CartProductManager.getInstance().updateProduct(product!!, sku!!, previousQuantity, callback)
            else CartProductManager.getInstance().removeProduct(product!!, sku!!, callback)
        } else {
            view.close()
        }
    }
}
