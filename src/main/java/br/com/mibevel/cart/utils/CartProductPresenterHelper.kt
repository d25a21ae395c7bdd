/*
 * Wraps a CartProductManager and adds UI feedback around each cart operation, handing the actual
 * work to the wrapped manager. Every add, remove and update call shows a loading dialog and a
 * begin notification, then delegates with its own ServiceObserver. On success that observer
 * dismisses the dialog, toasts and clears any cart messages, sends the success notification and
 * passes the cart to the caller's optional callback. On error it dismisses the dialog, sends the
 * failure notification and shows the error, and the caller's callback is not called. Attachment
 * calls follow the same loading and error path but send no notifications and leave cart messages
 * untouched.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface
import io.reactivex.Observable

/**
 * This helper util all actions on cart and notify each step on process though interface.
 *
 * @property loading the loading action to show and dismiss on operations.
 * @property errorHandler the error handler to use when something go wrong
 * @property toast a util to show toasts
 * @property notification the implementation of notifications to observe steps
 * @property manager the [CartProductManager], only for internal implementation
 */
class CartProductPresenterHelper(
    val loading: LoadingDialogInterface,
    val errorHandler: ErrorHandlerInterface,
    private val toast: MibevelToastInterface,
    private val notification: CartProductNotificationInterface,
    private val manager: CartProductManager
) : CartProductManager {

    /**
     * Only the caller's onSuccess is ever called, so a caller that must react to failures has to
     * listen through the notification interface; origin is passed to the manager unchanged.
     */
    override fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        this.loading.showLoadingDialog()
        this.notification.beginAddProduct()

        this.manager.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                // The dialog is dismissed before any toast, notification or callback runs, so it
                // is already closed even if one of those later steps throws.
                loading.dismissLoadingDialog()

                // Messages are consumed before notifying, so listeners and the callback get a cart
                // whose messages are already null and saved.
                consumeCartMessages(result)

                notification.successAddProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                // The failure notification goes out before the error is shown; the same order is
                // used by every add, remove and update method.
                notification.failAddProduct(error)

                errorHandler.showError(error)
            }
        }, origin)
    }

    /**
     * Each Triple holds product, sku and quantity. It uses the same begin, success and fail add
     * notifications as the single-product call, so listeners cannot tell a batch add from a single
     * add.
     */
    override fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) {
        this.loading.showLoadingDialog()
        this.notification.beginAddProduct()

        this.manager.addProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                consumeCartMessages(result)

                notification.successAddProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                notification.failAddProduct(error)

                errorHandler.showError(error)
            }
        }, origin)
    }

    /**
     * Takes ready-built CartItems, such as those from toCartItem, and unlike the other add methods
     * it has no origin to pass on.
     */
    override fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()
        this.notification.beginAddProduct()

        this.manager.addProductItems(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                consumeCartMessages(result)

                notification.successAddProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                notification.failAddProduct(error)

                errorHandler.showError(error)
            }
        })
    }

    /**
     * The line to remove is identified by its product and sku only, with no quantity, and the
     * remove notifications are used instead of the add ones.
     */
    override fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()
        this.notification.beginRemoveProduct()

        this.manager.removeProduct(product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                consumeCartMessages(result)

                notification.successRemoveProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                notification.failRemoveProduct(error)

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Each Pair names one product and sku to remove. A single begin and a single success or fail
     * notification cover the whole list.
     */
    override fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()
        this.notification.beginRemoveProduct()

        this.manager.removeProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                consumeCartMessages(result)

                notification.successRemoveProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                notification.failRemoveProduct(error)

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Same flow as removeProducts, but for CartItems the caller already holds.
     */
    override fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()
        this.notification.beginRemoveProduct()

        this.manager.removeProductItems(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                consumeCartMessages(result)

                notification.successRemoveProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                notification.failRemoveProduct(error)

                errorHandler.showError(error)
            }
        })
    }

    /**
     * The quantity is passed through without checks, so what zero or negative values do is decided
     * by the wrapped manager.
     */
    override fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()
        this.notification.beginUpdateProduct()

        this.manager.updateProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                consumeCartMessages(result)

                notification.successUpdateProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                notification.failUpdateProduct(error)

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Attachments are addressed by an integer position. There is no notification and no message
     * consumption, so any messages in the returned cart are neither toasted nor cleared here.
     */
    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()

        this.manager.setProductAttachments(position, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Each Pair holds a position and the attachment list for it, all sent in one call.
     */
    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()

        this.manager.setProductsAttachments(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Same as setProductAttachments, but the target is a CartItem instead of a position.
     */
    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()

        this.manager.setProductItemAttachments(item, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Batch form of setProductItemAttachments; each Pair holds a CartItem and its attachment list.
     */
    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        this.loading.showLoadingDialog()

        this.manager.setProductItemsAttachments(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()

                errorHandler.showError(error)
            }
        })
    }

    /**
     * Reads straight from the CartManager object rather than the wrapped manager, so it does not
     * depend on which manager was injected.
     */
    override fun getCartProductQuantityObservable(): Observable<Cart> {
        return CartManager
            .getCartProductQuantityObservable()
    }

    /**
     * Converts the data without calling the service, so no loading dialog or notification is
     * involved.
     */
    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem {
        return this.manager.toCartItem(product, sku, quantity)
    }

    /**
     * All messages are shown in a single toast call, then cleared and the cart saved. For example,
     * a cart with two messages gives one showToast call with both, after which messages is null
     * and that cart is saved through CartManager.
     */
    private fun consumeCartMessages(cart: Cart) {
        // A null or empty list skips the toast and the save, so carts without messages are not
        // saved again.
        if (cart.messages != null && cart.messages.size > 0) {
            this.toast.showToast(cart.messages!!)
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }
}
