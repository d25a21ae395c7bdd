/*
 * Shows a cart item's offerings, passed in as JSON, in a single horizontally scrolling row and
 * turns the user's choice into cart changes through CartService. The save handler either removes
 * the bundled offering when "none" is chosen, or adds the chosen offering. Before adding, it first
 * removes any other offering still selected, then runs again on the refreshed item. Every final
 * request reports to the shared cartReturn callback, which saves the returned cart and closes with
 * RESULT_OK, or shows an error toast.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.adapter.OfferingAdapter
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Offering
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

class OfferingActivity : ToolbarActivityHelper() {

    private var adapter: OfferingAdapter? = null
    /**
     * Starts as the item parsed from the OFFERINGS extra, and is replaced by the matching item
     * from the returned cart after a preliminary removal.
     */
    private var cartItem: CartItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offering)

        setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.label_offering)

        val oferringRecycler = findViewById<RecyclerView>(R.id.oferring_recycler)
        // A span count of 1 with HORIZONTAL orientation gives one row that scrolls sideways.
        val layoutManager = GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)

        oferringRecycler.layoutManager = layoutManager

        findViewById<MibevelButton>(R.id.save_offering_button).setOnClickListener { saveOfferingClick() }

        val gson = Gson()
        if (intent != null) {
            cartItem = gson.fromJson(intent.getStringExtra(OFFERINGS), CartItem::class.java)
            // The !! assumes the OFFERINGS extra holds a CartItem JSON.
            adapter = OfferingAdapter(this, cartItem!!)
            oferringRecycler.adapter = adapter

        }
        if (intent != null && intent.getBooleanExtra(SUGGEST_HIGH_PRICE_EXTRA, false)) {
            val pos = adapter!!.selectHighestPrice()
            // A position of -1 is treated as nothing to scroll to.
            if (pos != -1) {
                oferringRecycler.scrollToPosition(pos)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Initialised on each resume and disposed in onPause, so the two calls pair up per
        // foreground period.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_offering))
    }

    override fun onPause() {
        super.onPause()
        ExternalApis.dispose(this)

    }

    private fun saveOfferingClick() {
        val returnOffering = adapter!!.selectedOffering
        // Choosing "none", in any letter case, removes the offering whose id is the first bundle's
        // skuId. With no bundles there is nothing to remove, so the screen closes without setting
        // a result.
        if (returnOffering.offeringId.equals("none", ignoreCase = true)) {
            if (cartItem!!.bundles == null || cartItem!!.bundles!!.size == 0) {
                finish()
                return
            }
            val item: CartItem? = cartItem!!.bundles[0] as CartItem
            val offering = Offering()
            offering.cartId = CartManager.getCartId()
            offering.offeringId = item!!.skuId
            CartService.getInstance(this).removeOffering(offering, cartReturn)
        } else {
            cartItem?.let {
                // Another offering is still selected: remove it first, then retry with the refreshed item
                val offeringToRemove = cartItem?.offerings?.firstOrNull { offering -> offering.isSelected && offering.offeringId != returnOffering.offeringId }
                if (offeringToRemove != null) {
                    CartService.getInstance(this).removeOffering(offeringToRemove, object : CartCallback.CartReturn {
                        override fun returnSuccess(result: Cart) {
                            // If no item with the same id comes back, cartItem becomes null and
                            // the retry skips this check and goes straight to adding.
                            cartItem = result.items?.firstOrNull{ item -> item?.id == cartItem?.id }
                            saveOfferingClick()
                        }

                        override fun returnError(error: MibevelError) {
                            cartReturn.returnError(error)
                        }
                    })
                    // Returning here skips showLoadingDialog, so the dialog is shown only by the
                    // retried call.
                    return
                }
            }

            ExternalApis.sendInsertExtendedWarranty(returnOffering.name)

            // The cart id is filled in only when the offering lacks one.
            if (TextUtils.isEmpty(returnOffering.cartId)) {
                returnOffering.cartId = CartManager.getCartId()
            }
            CartService.getInstance(this).addOffering(returnOffering, cartReturn)
        }

        // Shown after the request is sent; the callback dismisses it.
        showLoadingDialog()
    }

    /**
     * Shared by the add and remove paths. On error the screen stays open, so the user can choose
     * again.
     */
    internal val cartReturn: CartCallback.CartReturn = object : CartCallback.CartReturn {
        override fun returnSuccess(result: Cart) {
            dismissLoadingDialog()
            CartManager.saveCart(result)
            consumeCartMessages()
            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun returnError(error: MibevelError) {
            dismissLoadingDialog()
            Toast.makeText(this@OfferingActivity, MibevelErrorMessage.getMessage(this@OfferingActivity, error), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        var OFFERINGS = "offerings"
        val SUGGEST_HIGH_PRICE_EXTRA = "SuggestHighPriceExtra"
        private val LOG_TAG = "OfferingActivity"
    }
}
