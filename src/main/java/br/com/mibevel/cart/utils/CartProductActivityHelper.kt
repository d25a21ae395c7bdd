/*
 * Wraps cart add, remove and update requests from an Activity with UI feedback. Each public
 * operation first shows a loading dialog and tells a CartProductNotificationInterface that the
 * change began, then delegates to CartProductManager with an observer. On success the observer
 * dismisses loading, shows and clears any cart messages, reports success and passes the cart to
 * the optional caller callback. On error it dismisses loading, reports failure, shows the error
 * and passes it on. Loading, error and toast display only happen when the Activity implements the
 * matching interface; otherwise an error is logged instead.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.util.Log
import android.view.MenuItem

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

open class CartProductActivityHelper(val activity: Activity) {

	/**
	 * Backing field for productNotification; because it is a protected var, a subclass can set it
	 * before first access, and getNotification is then never called.
	 */
	protected var mProductNotification: CartProductNotificationInterface? = null
	val productNotification: CartProductNotificationInterface
		get() {
			// Created lazily on first access and cached
			if (mProductNotification == null) {
				mProductNotification = getNotification(activity)
			}
			return mProductNotification!!
		}

	/**
	 * Open so subclasses can replace single-item adds; the "product_detail" string is handed to
	 * the manager unchanged.
	 */
	open fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null) {
		showLoading()
		productNotification.beginAddProduct()

		cartProductManager.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
			override fun onSuccess(result: Cart) {
				dismissLoading()
				consumeCartMessages(result)
				productNotification.successAddProduct(result)

				// The caller callback runs after the helper's own UI handling, so by then the
				// dialog is dismissed and the cart messages are already consumed.
				callback?.onSuccess(result)
			}

			override fun onError(error: MibevelError) {
				dismissLoading()
				productNotification.failAddProduct(error)
				showError(error)

				callback?.onError(error)
			}
		}, "product_detail")
	}

	/**
	 * Each Triple is product, SKU and quantity, all sent in one manager call, so the begin and
	 * success/fail notifications fire once for the whole batch, not per item.
	 */
	fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>? = null) {
		showLoading()
		productNotification.beginAddProduct()

		cartProductManager.addProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
			override fun onSuccess(result: Cart) {
				dismissLoading()
				consumeCartMessages(result)
				productNotification.successAddProduct(result)

				callback?.onSuccess(result)
			}

			override fun onError(error: MibevelError) {
				dismissLoading()
				productNotification.failAddProduct(error)
				showError(error)

				callback?.onError(error)
			}
		}, "product_detail")
	}

	/**
	 * Unlike the add methods, no extra string argument is passed to the manager here.
	 */
	fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>? = null) {
		showLoading()
		productNotification.beginRemoveProduct()

		cartProductManager.removeProduct(product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
			override fun onSuccess(result: Cart) {
				dismissLoading()
				consumeCartMessages(result)
				productNotification.successRemoveProduct(result)

				callback?.onSuccess(result)
			}

			override fun onError(error: MibevelError) {
				dismissLoading()
				productNotification.failRemoveProduct(error)
				showError(error)

				callback?.onError(error)
			}
		})
	}

	/**
	 * Batch removal: each Pair is product and SKU, and one notification cycle covers the whole
	 * list.
	 */
	fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>? = null) {
		showLoading()
		productNotification.beginRemoveProduct()

		cartProductManager.removeProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
			override fun onSuccess(result: Cart) {
				dismissLoading()
				consumeCartMessages(result)
				productNotification.successRemoveProduct(result)

				callback?.onSuccess(result)
			}

			override fun onError(error: MibevelError) {
				dismissLoading()
				productNotification.failRemoveProduct(error)
				showError(error)

				callback?.onError(error)
			}
		})
	}

	/**
	 * The quantity is passed to the manager as given; this method performs no range check on it.
	 */
	fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null) {
		showLoading()
		productNotification.beginUpdateProduct()

		cartProductManager.updateProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
			override fun onSuccess(result: Cart) {
				dismissLoading()
				consumeCartMessages(result)
				productNotification.successUpdateProduct(result)

				callback?.onSuccess(result)
			}

			override fun onError(error: MibevelError) {
				dismissLoading()
				productNotification.failUpdateProduct(error)
				showError(error)

				callback?.onError(error)
			}
		})
	}

	fun configureNavigationCartIcon(item: MenuItem) {
		// The created CartBadgeHelper instance is not kept by this helper.
		CartBadgeHelper(activity, item, CartManager, CartProductManager.getInstance())
	}

	/**
	 * Evaluated on every access and overridable, so subclasses can supply a different manager.
	 */
	protected open val cartProductManager: CartProductManager
		get() = CartProductManager.getInstance(activity)

	/**
	 * Messages are shown once: after the toast the list is set to null and the cart is saved
	 * through CartManager, so the stored copy no longer carries them. A null or empty list leaves
	 * the cart untouched and unsaved.
	 */
	private fun consumeCartMessages(cart: Cart) {
		if (cart.messages != null && cart.messages.size > 0) {
			showToast(cart.messages)
			cart.messages = null
			CartManager.saveCart(cart)
		}
	}

	private fun showLoading() {
		// No dialog is opened for a finishing Activity; dismissLoading has no such check.
		if (activity.isFinishing) {
			return
		}

		if (activity is LoadingDialogInterface) {
			activity.showLoadingDialog()
		} else {
			showRequireImplements(LoadingDialogInterface::class.java)
		}
	}

	private fun dismissLoading() {
		if (activity is LoadingDialogInterface) {
			activity.dismissLoadingDialog()
		} else {
			showRequireImplements(LoadingDialogInterface::class.java)
		}
	}

	private fun showError(error: MibevelError) {
		if (activity is ErrorHandlerInterface) {
			activity.showError(error)
		} else {
			showRequireImplements(ErrorHandlerInterface::class.java)
		}
	}

	private fun showToast(errors: List<MibevelError>) {
		if (activity is MibevelToastInterface) {
			activity.showToast(errors)
		} else {
			showRequireImplements(MibevelToastInterface::class.java)
		}
	}

	/**
	 * A missing interface only produces an error log tagged with this helper's class name, so the
	 * cart operation still proceeds without that UI step.
	 */
	private fun showRequireImplements(clazz: Class<*>) {
		Log.e(javaClass.simpleName, activity.javaClass.simpleName + " does not implements " + clazz.simpleName)
	}

	companion object {
		fun getNotification(activity: Activity): CartProductNotificationInterface {
			// A notification supplied by a custom module takes precedence over the store configuration
			val moduleInterface: ControllerInterface? = Controller.getModuleInterface(ModuleName.CUSTOM_CART_PRODUCT_NOTIFICATION)
			// A null module, a null result or an object of another type all yield null here, which
			// falls through to the store configuration.
			val customNotification = moduleInterface?.createObject("CREATE_CART_PRODUCT_MANAGER", activity) as? CartProductNotificationInterface
			if (customNotification != null) {
				return customNotification
			}

			// Order matters: when both flags are true, the cart-and-warranty variant wins; when
			// neither is set, the plain notification is used.
			return when {
				StoreConfig.getBoolean(ConfigurationEnum.openCartAndWarrantyAfterAddProductToCart) -> CartProductOpenCartAndExtendedWarranty(activity)
				StoreConfig.getBoolean(ConfigurationEnum.openCartAfterAddProductToCart) -> CartProductOpenCart(activity)
				else -> CartProductNotification(activity)
			}
		}
	}
}
