/*
 * Keeps the locally stored cart in step with the server. Each server-calling method builds a
 * request, sends it either through CartService or as a JSON post through Service, and, apart from
 * the early exits in validate, passes a returned cart through saveCart before notifying the
 * caller's ServiceObserver. saveCart is the one place where a returned cart is checked against the
 * logged client, given a free payment method when its total is zero, stored in CartsManager and,
 * when the item count changed, pushed to quantityNotifier. Most requests read the cart id from the
 * stored cart at call time, so they depend on an earlier save. Locally rejected quantities report
 * error code -1, and unparseable responses report -3.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import android.util.Log
import br.com.mibevel.cart.R
import br.com.mibevel.cart.model.dto.DTOOpenText
import br.com.mibevel.cart.model.dto.DTOSetCartItemSubscription
import br.com.mibevel.cart.utils.CartProductHelper
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Coupon
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.DTOProductSubscription
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MultiFreightRequest
import br.com.mibevel.provider.model.MultiFreightRequestItem
import br.com.mibevel.provider.model.OpenText
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Being a Kotlin object, it holds one skipClientValidation flag and one quantity subject, shared
 * by every caller in the process.
 */
object CartManager : CartRepository,
        CartProductManager,
        CartAddressManager,
        CartOpenText,
        CartClientManager,
        CartCouponManager,
        CartSubscriptionManager,
        CartPaymentManager {

    /**
     * The application instance is resolved on first use and then serves string resources and each
     * CartService.getInstance call.
     */
    private val context: Context by lazy {
        MibevelApplication.getInstance() as Context
    }
    /**
     * This getter calls CartsManager.getInstance() on every access instead of caching the result.
     */
    private val cartsManager: CartsManager get() = CartsManager.getInstance()

    /**
     * While true, saveCart stores carts without the session check below; the flag keeps its value
     * until setSkipClientValidation changes it.
     */
    private var skipClientValidation = false

    override fun getCart(): Cart? {
        return cartsManager.getCart()
    }

    /**
     * Sends the stored cart, or an empty Cart() when nothing is stored, and saves whatever cart
     * the server returns before the callback sees it.
     */
    override fun forceGetCart(callback: ServiceObserver<Cart>) {
        CartService.getInstance(context).getCart(getCart() ?: Cart(), object : CartCallback.CartReturn {
            override fun returnSuccess(cart: Cart) {
                saveCart(cart)
                callback.onSuccess(cart)
            }

            override fun returnError(error: MibevelError) {
                callback.onError(error)
            }

        })
    }

    /**
     * Returns an empty string when no cart is stored, so requests built then carry an empty cart
     * id.
     */
    override fun getCartId(): String {
        return cartsManager.getCartId() ?: ""
    }

    override fun saveCart(cart: Cart) {
        // Counts are compared before anything is stored: a stored cart with 2 items and a new one
        // with 3 gives true, so an emission follows the save.
        val refreshQuantity = getItemsCount(cartsManager.getCart()) != getItemsCount(cart)
        // A cart that no longer matches the logged client's session logs the client out
        if (!skipClientValidation && ClientUtils.isLogged()) {
            // The client is logged out when the cart has no client, its token differs from the
            // logged client's token, or the cart's isLogged is false; the warning is appended to
            // cart.messages, which is created when null.
            if (cart.client == null || !(ClientUtils.get()?.getToken() == cart.client?.getToken()) || !cart.isLogged) {
                ClientUtils.logout()
                cart.messages = cart.messages ?: ArrayList()
                cart.messages!!.add(MibevelError(context.getString(R.string.cart_session_expired_message)).apply {
                    status = "warning"
                })
            }
        }

        // This is an exact float comparison, so only a total of exactly 0 gets the free payment
        // method.
        if (cart.getTotal() == 0F) {
            mockFreePaymentMethod(cart)
        }

        // Storing happens after the warning message and the free payment are added, so the stored
        // cart includes both.
        cartsManager.saveCart(cart)
        if (refreshQuantity) {
            quantityNotifier.onNext(cart)
        }
    }

    override fun clearCart() {
        // An empty Cart() is emitted only when the stored cart had items, which keeps observers
        // from seeing repeated zero counts.
        val refreshQuantity = getItemsCount(cartsManager.getCart()) != 0
        cartsManager.clearCart()
        if (refreshQuantity) {
            quantityNotifier.onNext(Cart())
        }
    }

    override fun validate(callback: ServiceObserver<Cart>?) {
        // Posts the whole stored cart. An empty response means the stored cart still applies: it
        // goes to the callback as is, or, if none is stored, forceGetCart runs, but only when a
        // callback exists. A non-empty body is parsed and saved like any other post.
        Service.post(baseUrl + "/cart/validate", Gson().toJson(getCart()), object : ServiceCallback {
            override fun returnSuccess(response: String) {
                if (response.isEmpty()) {
                    val cart = getCart()
                    if (cart == null) {
                        if (callback != null) {
                            forceGetCart(callback)
                        }
                    } else {
                        callback?.onSuccess(cart)
                    }
                } else {
                    defaultCartReturn(callback).returnSuccess(response)
                }
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    /**
     * Counting is delegated to CartProductHelper, and both the change check in saveCart and
     * getQuantity rely on it.
     */
    fun getItemsCount(cart: Cart?): Int {
        return CartProductHelper.getQuantity(cart)
    }

    override fun getQuantity(): Int {
        return getItemsCount(cartsManager.getCart())
    }

    override fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        // A quantity of zero or less is rejected with code -1 before the tracking event or any
        // request is sent.
        if (quantity <= 0) {
            Log.e(javaClass.simpleName, "Unable to add product to cart with quantity $quantity")
            callback?.onError(MibevelError().apply {
                code = -1
            })
            return
        }
        ExternalApis.sendAddProductToCart(product, sku, quantity, origin)
        addProductItems(listOf(toCartItem(product, sku, quantity)), callback)
    }

    /**
     * Unlike addProduct there is no quantity check; one tracking event is sent per triple, and
     * then all items go in a single request.
     */
    override fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) {
        products.forEach {
            ExternalApis.sendAddProductToCart(it.first, it.second, it.third, origin)
        }

        addProductItems(products.map { toCartItem(it.first, it.second, it.third) }, callback)
    }

    override fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        // The current cart id is read once and written into every item, replacing whatever cartId
        // the items already held.
        val cartId = getCartId()
        products.forEach {
            it.cartId = cartId
        }
        CartService.getInstance(context).addProduct(products, object : CartCallback.CartReturn {
            override fun returnSuccess(cart: Cart) {
                saveCart(cart)
                callback?.onSuccess(cart)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    fun getTotal(): Float {
        // Returns 0 when no cart is stored.
        return getCart()?.getTotal() ?: 0F
    }

    override fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        // The item is built with quantity 0 and sent to the delete call, so only its ids and
        // seller identify what is removed.
        CartService.getInstance(context).deleteProducts(listOf(toCartItem(product, sku, 0)), object : CartCallback.CartReturn {
            override fun returnSuccess(cart: Cart) {
                saveCart(cart)
                callback?.onSuccess(cart)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        // Each pair becomes a quantity-0 item, and all of them are removed in one request.
        removeProductItems(products.map { toCartItem(it.first, it.second, 0) }, callback)
    }

    override fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        CartService.getInstance(context).deleteProducts(products, object : CartCallback.CartReturn {
            override fun returnSuccess(cart: Cart) {
                saveCart(cart)
                callback?.onSuccess(cart)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        // The same guard as addProduct applies, so a quantity of zero or less fails with code -1
        // and no request is made.
        if (quantity <= 0) {
            Log.e(javaClass.simpleName, "Unable to product product in cart with quantity $quantity")
            callback?.onError(MibevelError().apply {
                code = -1
            })
            return
        }
        CartService.getInstance(context).updateProduct(listOf(toCartItem(product, sku, quantity)), object : CartCallback.CartReturn {
            override fun returnSuccess(cart: Cart) {
                saveCart(cart)
                callback?.onSuccess(cart)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        setProductsAttachments(listOf(Pair(position, attachments)), callback)
    }

    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        // Only the position is copied into each new CartItem; the items are then handed to
        // setProductItemsAttachments.
        setProductItemsAttachments(items.map {
            Pair(CartItem().also { item ->
                item.position = it.first
            }, it.second)
        }, callback)
    }

    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        setProductItemsAttachments(listOf(Pair(item, attachments)), callback)
    }

    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        // Only cartId, position and attachments are sent; every other field of the caller's
        // CartItem is left out of the payload. getCartId is read once per item.
        Service.post(baseUrl + "/cart/product/attachment", Gson().toJson(items.map {
            CartItem().also { item ->
                item.cartId = getCartId()
                item.position = it.first.position
                item.attachments = it.second
            }
        }), defaultCartReturn(callback))
    }


    /**
     * As a PublishSubject it does not replay: a subscriber receives only counts changed after it
     * subscribes. Only saveCart and clearCart emit to it.
     */
    private val quantityNotifier: PublishSubject<Cart> by lazy {
        PublishSubject.create<Cart>()
    }

    override fun getCartProductQuantityObservable(): Observable<Cart> {
        // The subject is returned typed as Observable, so callers can subscribe to it but cannot
        // emit.
        return quantityNotifier
    }


    override fun addAddress(address: ClientAddress, callback: ServiceObserver<Cart>?) {
        // The caller's address object is changed in place to carry the current cart id.
        address.cartId = getCartId()
        CartService.getInstance(context).addAddress(address, object : CartCallback.CartReturn {
            override fun returnSuccess(cart: Cart) {
                saveCart(cart)
                callback?.onSuccess(cart)
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun setFreight(skuId: List<String>, freight: Freight, callback: ServiceObserver<Cart>?) {
        // One MultiFreightRequestItem is made per sku id, and every item shares the freight's id,
        // delivery windows and pickup point. For skus ["a","b"] the request holds two items with
        // the same freight id. The receiver's name and document are taken once from the freight.
        val request = MultiFreightRequest()
        request.cartId = getCartId()
        request.receiverDocument = freight.receiverDocument
        request.receiverName = freight.receiverName
        request.freights = skuId.map {
            MultiFreightRequestItem(it, freight.id, freight.selectedDeliveryWindows, freight.pickupPointId)
        }
        Service.post(baseUrl + "/cart/multfreight/add", Gson().toJson(request), defaultCartReturn(callback))
    }

    override fun addOpenText(openText: OpenText, callback: ServiceObserver<Cart>?) {
        // DTOOpenText.fromOpenText combines the text with the current cart id.
        Service.post(baseUrl + "/cart/opentext/add", Gson().toJson(DTOOpenText.fromOpenText(openText, getCartId())), defaultCartReturn(callback))
    }

    override fun updateOpenText(openText: OpenText, callback: ServiceObserver<Cart>?) {
        // An update goes through the same add endpoint with the same payload.
        addOpenText(openText, callback)
    }

    override fun removeOpenText(openText: OpenText, callback: ServiceObserver<Cart>?) {
        Service.post(baseUrl + "/cart/opentext/remove", Gson().toJson(getCart()), defaultCartReturn(callback))
    }

    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem {
        // cartId here is the stored cart's id and is null when no cart is stored; sellerId is the
        // sku's first seller's Id, or "1" when the sku has no sellers.
        return CartItem().also { cartItem ->
            cartItem.cartId = getCart()?.id
            cartItem.id = product.realId
            cartItem.skuId = sku.id
            cartItem.sellerId = sku.sellers.firstOrNull()?.Id ?: "1"
            cartItem.quantity = quantity
        }
    }

    override fun removeClient(callback: ServiceObserver<Cart>?) {
        // The whole stored cart is posted as the request body.
        Service.post(baseUrl + "/cart/client/remove", Gson().toJson(getCart()), defaultCartReturn(callback))

    }

    override fun getClient(): AddClient {
        // Every field of the returned AddClient is null when there is no stored cart or the cart
        // has no client.
        val clientData = cartsManager.getCart()?.client
        return AddClient().apply {
            token = clientData?.getToken()
            email = clientData?.email
            newClient = clientData
        }
    }

    override fun addClient(client: AddClient, callback: ServiceObserver<Cart>?) {
        // The caller's AddClient is changed in place to carry the current cart id before it is
        // serialized.
        client.cartId = getCartId()
        Service.post(baseUrl + "/cart/client/add", Gson().toJson(client), defaultCartReturn(callback))
    }

    override fun setSkipClientValidation(skip: Boolean) {
        skipClientValidation = skip
    }

    override fun isSkipClientValidation(): Boolean {
        return skipClientValidation
    }

    override fun setCoupon(coupon: String?, callback: ServiceObserver<Cart>?) {
        // A null coupon is sent as a null code.
        Service.post(baseUrl + "/cart/coupon/add", Gson().toJson(Coupon().apply {
            cartId = getCartId()
            code = coupon
        }), defaultCartReturn(callback))
    }

    override fun setSubscription(item: CartItem, subscription: DTOProductSubscription.Item, callback: ServiceObserver<Cart>?) {
        // The cart item is identified by the cart id and its uid, and the chosen subscription goes
        // in selected.
        Service.post(baseUrl + "/cart/subscription/set", Gson().toJson(DTOSetCartItemSubscription(getCartId(), item.uid).apply {
            this.selected = subscription
        }), defaultCartReturn(callback))
    }

    override fun removeSubscription(item: CartItem, callback: ServiceObserver<Cart>?) {
        // Sends the same DTO as setSubscription but leaves selected unset.
        Service.post(baseUrl + "/cart/subscription/unset", Gson().toJson(DTOSetCartItemSubscription(getCartId(), item.uid)), defaultCartReturn(callback))
    }

    override fun setPayment(request: PaymentRequest, callback: ServiceObserver<Cart>?) {
        // The caller's request is changed in place: the cart id is set, and the stored cart's gift
        // cards are copied in when there are any, so a payment change sends them again.
        request.cartId = getCartId()

        getCart()?.getPayment()?.giftCards?.let {
            if (it.isNotEmpty()) {
                request.giftCards = it
            }
        }

        Service.post(baseUrl + "/cart/payment/set", Gson().toJson(request), defaultCartReturn(callback))
    }

    override fun setPayment(payment: List<AddPayment>, callback: ServiceObserver<Cart>?) {
        // Wraps the list in a PaymentRequest, so the gift-card handling of the overload above
        // still applies.
        setPayment(PaymentRequest().apply {
            this.payments = payment
        }, callback)
    }

    override fun setPayment(payment: AddPayment, callback: ServiceObserver<Cart>?) {
        // A single payment becomes a one-element list.
        setPayment(listOf(payment), callback)
    }

    override fun setGiftCard(card: GiftCard, callback: ServiceObserver<Cart>?) {
        // Payments are rebuilt from the stored cart's selected methods; a method with no selected
        // installment is sent with installment 1 and value 0f. payments is null when the stored
        // cart has no payment.
        val paymentRequest = PaymentRequest().apply {
            this.cartId = getCartId()
            this.payments = getCart()?.getPayment()?.selectedPaymentMethods?.map {
                AddPayment().apply {
                    this.methodId = it.id.toString()
                    this.installment = it.getSelectedInstallment()?.count ?: 1
                    this.value = it.getSelectedInstallment()?.value ?: 0f
                }
            }
        }
        // The card is attached only when its redemption code is non-empty; otherwise the request
        // carries no gift cards at all.
        if (!card.redemptionCode.isNullOrEmpty()) {
            paymentRequest.giftCards = listOf(card)
        }
        Service.post(baseUrl + "/cart/payment/set", Gson().toJson(paymentRequest), defaultCartReturn(callback))

    }

    override fun removeGiftCard(callback: ServiceObserver<Cart>?) {
        // A fresh GiftCard is passed to setGiftCard, which sends only the current payments when
        // the card's redemption code is null or empty.
        setGiftCard(GiftCard(), callback)
    }

    /**
     * This callback is shared by every Service.post in the object. It parses the body with
     * CartService's Gson; if parsing throws or yields null, code -3 is reported. Otherwise the
     * cart is saved before the callback sees it.
     */
    fun defaultCartReturn(callback: ServiceObserver<Cart>?): ServiceCallback {
        return object : ServiceCallback {
            override fun returnSuccess(response: String) {
                val cart: Cart? = try {
                    CartService.getGsonToCartService().fromJson(response, Cart::class.java)
                } catch (ex: Exception) {
                    null
                }
                if (cart == null) {
                    callback?.onError(MibevelError().apply {
                        code = -3
                    })
                } else {
                    saveCart(cart)
                    callback?.onSuccess(cart)
                }
            }

            override fun returnError(error: MibevelError) {
                callback?.onError(error)
            }
        }
    }

    // A cart with a zero total gets a single "free" payment method, available and selected
    private fun mockFreePaymentMethod(cart: Cart) {
        // A Payment is created when it is missing, so the getPayment() calls that follow have an
        // object to write to.
        if (cart.getPayment() == null) {
            cart.setPayment(Payment())
        }
        cart.getPayment().isFree = true
        val paymentMethod = PaymentMethod()
        paymentMethod.name = context.getString(R.string.label_free)
        // The id is set to the same -3 as the type, and the map below is keyed by that type as a
        // string, "-3", holding this single method.
        paymentMethod.type = -3
        paymentMethod.id = paymentMethod.type
        cart.getPayment().availablePaymentMethods = mutableMapOf(Pair(paymentMethod.type.toString(), listOf(paymentMethod)))
        cart.getPayment().selectedPaymentMethods = mutableListOf(paymentMethod)
    }

    /**
     * Re-read on every request, so a change in MibevelServiceConfig applies to the next call.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url!!
}
