/*
 * Makes the cart reachable both as a named action and as a redirect target, and supplies the badge
 * count and the stream of its changes. hasAction accepts two names. callAction handles
 * defaultStartActivity by calling redirect. For defaultRedirectObject, createObject returns this
 * controller for the caller to redirect through.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.base.CartActivity
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.utils.RedirectSimpleInterface

import com.google.gson.Gson

import io.reactivex.Observable

@Keep
open class CartController : RedirectSimpleInterface(), ControllerInterface {
    override fun hasAction(action: String): Boolean {
        return "defaultStartActivity" == action || "defaultRedirectObject" == action
    }

    /**
     * Only defaultStartActivity runs here; defaultRedirectObject passes hasAction but gets false,
     * since createObject serves it instead.
     */
    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        if ("defaultStartActivity" == action) {
            redirect(context)
            return true
        }

        return false
    }

    override fun createObject(action: String, data: Any?): Any? {
        return if ("defaultRedirectObject" == action) {
            this
        } else {
            null
        }
    }

    override fun getBadgeCount(): Int {
        val cart = CartManager.getCart()
        // A missing cart gives a badge of 0, so CartManager is never asked to count a null cart.
        return if (cart == null) {
            0
        } else {
            CartManager.getItemsCount(cart)
        }
    }

    override fun getBadgeObservable(): Observable<*>? {
        return CartManager.getCartProductQuantityObservable()
    }

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val intent = Intent(context, CartActivity::class.java)
        // A Pair with a String first becomes an extra keyed by that string, with its second
        // serialized by Gson; a Pair with a non-String key adds nothing.
        if(param is Pair<*, *>){
            if(param.first is String){
                intent.putExtra(param.first as String, Gson().toJson(param.second))
            }
        }
        // A Cart adds ExtraChangeCartId only when its id is non-null.
        if(param is Cart){
            param.id?.let {
                intent.putExtra("ExtraChangeCartId", param.id)
            }
        }
        return intent
    }

    override fun isEnabled(): Boolean {
        return true
    }
}
