package br.com.mibevel.cart.manager

import android.content.Context

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver

import io.reactivex.Observable

import kotlin.ReplaceWith

/**
 * Manages the cart products
 */
@Suppress("UNUSED")
interface CartProductManager {

    /**
     * Callers reach the implementation through CartProductManager.getInstance() instead of naming
     * the concrete class.
     */
    companion object {
        /**
         * Key passed to createObject. A custom cart module must answer this exact string for its
         * manager to replace CartManager.
         */
        const val CREATE_CART_PRODUCT_MANAGER = "CREATE_CART_PRODUCT_MANAGER"

        /**
         * Gets an instance of the Object that implements the CartProductManager interface.
         * If a module in the Controller creates an object that implements it, that object will be returned.
         * Otherwise, the CartManager singleton object instance will be returned
         *
         * @return The  CartProductManager implementing object instance
         */
        fun getInstance(): CartProductManager {

            // The module lookup runs on every call and nothing is cached. A module registered
            // later is therefore used from the next call on.
            val moduleInterface = Controller.getModuleInterface(ModuleName.CUSTOM_CART_MANAGER)
            // The safe call leaves o null when no CUSTOM_CART_MANAGER module is registered. The
            // second argument to createObject is always null here.
            val o = moduleInterface?.createObject(CREATE_CART_PRODUCT_MANAGER, null)

            // A type check is used instead of a cast. If there is no module, or createObject
            // returns null or an unrelated type, the code falls back to CartManager instead of
            // throwing.
            val manager: CartProductManager = if ((o is CartProductManager)) {
                o
            } else {
                // CartManager is an object, so every fallback caller shares one instance.
                // CartRepository and CartSubscriptionManager always return it, even when a module
                // supplies the product manager here.
                CartManager
            }

            return manager
        }

        /**
         * {@link #getInstance()}
         */
        @Deprecated("Does not need Context", ReplaceWith("getInstance()", "br.com.mibevel.cart.manager.CartProductManager.Companion.getInstance"))
        fun getInstance(context: Context): CartProductManager = getInstance()
    }

    /**
     * Observable that can be used to observe cart product quantities changes
     */
    fun getCartProductQuantityObservable(): Observable<Cart>

    /**
     * Creates a CartItem from a given product and sku.
     *
     * @param product The product to be converted.
     * @param sku The sku of the purchased product.
     * @param quantity The quantity of the purchased product.
     *
     * @return The Cart item equivalent.
     *
     * {@link CartManager#toCartItem(Product, Sku, int)}
     */
    fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem

    /**
     * Adds a product to the Cart
     *
     * @param product The product to be added
     * @param sku The sku of the purchased product
     * @param quantity The quantity of the purchased product.
     * @param callback The callback to handle with the Cart after performing the operation
     * @param origin The origin of the operation
     *
     * {@link CartManager#addProduct(Product, Sku, int, ServiceObserver<Cart>, String)} method.
     */
    fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null, origin: String?)

    /**
     * Adds Products to the Cart
     *
     * @param products The List of Triples (Product, Sku, Quantity) of products to be added to the cart.
     * @param callback The callback to handle with the Cart after performing the operation
     * @param origin The origin of the operation
     *
     * {@link CartManager#addProducts(List, ServiceObserver<Cart>, String)} method.
     */
    fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>? = null, origin: String?)

    /**
     * Add CartItems to the Cart
     *
     * @param products The List of CartItem that will be added to the cart.
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#addProductItems(List, ServiceObserver<Cart>)} method.
     */
    fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>? = null)

    /**
     * Removes a Product from the cart.
     *
     * @param product The product to be removed.
     * @param sku The sku of the product to be removed.
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#removeProduct(Product, Sku, ServiceObserver<Cart>)} method.
     */
    fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>? = null)

    /**
     * Removes the products from the cart
     *
     * @param products A List of Products with it's skus that must be removed.
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#removeProducts(List, ServiceObserver<Cart>)} method.
     */
    fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>? = null)

    /**
     * Removes the products from the cart
     *
     * @param products A List of CartItems that must be removed.
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#removeProductItems(List, ServiceObserver<Cart>)} method.
     */
    fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>? = null)

    /**
     * Updates the product with the given quantity to the cart
     *
     * @param product The product that will have the quantity updated
     * @param sku The sku of the product that will have the quantity updated.
     * @param quantity The new quantity of the product to be updated
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#updateProduct(Product, Sku, int, ServiceObserver<Cart>)} method
     */
    fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null)

    /**
     * Set the cart's product attachments
     *
     * @param position The position of the product in the cart.
     * @param attachments The List of the CartItemAttachments of the product.
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#setProductAttachments(int, List, ServiceObserver<Cart>)} method.
     */
    fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>? = null)

    /**
     * Set the cart item's attachments
     *
     * @param item The CartItem to have the attachments set
     * @param attachments A List of CartItemAttachments to be set to the item.
     * @param callback The callback to handle with the Cart after performing the operation
     *
     * {@link CartManager#setProductItemAttachments(CartItem, List, ServiceObserver<Cart>)} method.
     */
    fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>? = null)

    /**
     * Set the attachments of multiples cart item.
     *
     * @param items The List of the Pairs(CartItem, List of Attachments) of the items that will have their attachments set.
     * @param callback The callback that will receive the cart after changing the attachments
     *
     * {@link CartManager#setProductItemsAttachments(List, ServiceObserver<Cart>)} method.
     */
    fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>? = null)

    /**
     * Sets the cart products attachments
     *
     * @param items  List of the Pair(position in the cart, list of the CartItemAttachment of the product on this position)
     * @param callback The callback that will receive the cart after changing the attachments
     *
     * {@link CartManager#setProductsAttachments(List, ServiceObserver<Cart>)} method.
     */
    fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>? = null)

}
