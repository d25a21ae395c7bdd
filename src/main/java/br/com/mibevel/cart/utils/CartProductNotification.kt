/*
 * Shows a short in-app alert after a cart add, update or removal, describing what changed. Each
 * begin call snapshots the current cart into memorized, when notifications and memorizing are on.
 * The matching success call first checks for gift changes against that snapshot, then builds an
 * alert from the difference between the snapshot and the returned cart, and finally clears the
 * snapshot. Abort and fail calls only clear it. Clicking the alert opens the cart module and hides
 * the alert.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.DrawableRes
import br.com.mibevel.cart.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.gift.interfaces.GiftDialogBuilder
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import com.tapadoo.alerter.Alerter
import kotlin.math.abs

open class CartProductNotification(protected val activity: Activity) :
    CartProductNotificationInterface {

    companion object {
        // Pairs each changed item with its quantity change relative to the memorized cart
        fun computeDifference(cart: Cart, memorized: Cart?): List<Pair<CartItem, Int>> {
            val result = mutableListOf<Pair<CartItem, Int>>()

            cart.items?.let { items ->
                for (item in items) {
                    val oldItem = memorized?.items?.find { old ->
                        old.id == item.id && old.skuId == item.skuId
                    }
                    if (oldItem != null) {
                        // Matched items whose quantity did not change produce no entry, but they
                        // are still removed below.
                        if (oldItem.quantity != item.quantity) {
                            val difference = item.quantity - oldItem.quantity
                            result.add(Pair(item, difference))
                        }
                        memorized?.items?.remove(oldItem)
                    } else {
                        result.add(Pair(item, item.quantity))
                    }
                }
            }

            // Only unmatched old items remain here, and each is reported with its negative
            // quantity.
            memorized?.items?.let { items ->
                for (item in items) {
                    result.add(Pair(item, 0 - item.quantity))
                }
            }

            return result
        }
    }

    /**
     * When false, nothing is memorized and no alert is shown. Because memorizeCart checks this
     * flag, memorized stays null and the update and remove paths stop early.
     */
    var enabled = true

    var showQuantity: Boolean =
        StoreConfig.getBoolean(ConfigurationEnum.shouldShowMutableQuantityButton)
    var openGift = CartGiftChangeHelper.isEnabled()
    /**
     * Evaluated once at construction, so changing showQuantity or openGift later does not change
     * whether carts are memorized.
     */
    var memorize = showQuantity || openGift

    protected var memorized: Cart? = null

    override fun beginAddProduct() {
        memorizeCart()
    }

    override fun abortAddProduct() {
        clean()
    }

    override fun successAddProduct(cart: Cart) {
        // Must run before showAddedProduct, because computeDifference empties matched items out of
        // memorized and showAddedProduct then clears it.
        checkCartForGiftChange(cart)

        showAddedProduct(cart)

        clean()
    }

    override fun failAddProduct(error: MibevelError) {
        clean()
    }

    override fun beginUpdateProduct() {
        memorizeCart()
    }

    override fun abortUpdateProduct() {
        clean()
    }

    override fun successUpdateProduct(cart: Cart) {
        // Same ordering as in successAddProduct: the gift check needs the unchanged snapshot.
        checkCartForGiftChange(cart)

        showUpdatedProduct(cart)

        clean()
    }

    override fun failUpdateProduct(error: MibevelError) {
        clean()
    }

    override fun beginRemoveProduct() {
        memorizeCart()
    }

    override fun abortRemoveProduct() {
        clean()
    }

    /**
     * Removals do not trigger a gift check.
     */
    override fun successRemoveProduct(cart: Cart) {
        showRemovedProduct(cart)

        clean()
    }

    override fun failRemoveProduct(error: MibevelError) {
        clean()
    }

    protected open fun memorizeCart() {
        if (enabled && memorize) {
            memorized = CartManager.getCart()
        }
    }

    protected open fun clean() {
        memorized = null
    }

    private fun showAddedProduct(cart: Cart) {
        // Without a snapshot or with showQuantity off, a generic tap-to-open-cart message is shown
        // instead of counts.
        if (!enabled) return

        Alerter.clearCurrent(activity)

        val alerter = createAlerter().setTitle(R.string.notification_product_added_to_cart)

        if (showQuantity && memorized != null) {
            // Only increases are counted, so a single add that also dropped another item still
            // reports just the added product.
            val changes = computeDifference(cart, memorized).filter {
                it.second > 0
            }

            clean()

            when {
                // With no positive change, no alert is shown, even though the previous alert was
                // already cleared above.
                changes.isEmpty() -> {
                    Log.e(javaClass.simpleName, "Unexpected result. No changes detected")
                    return
                }
                changes.size == 1 -> alerter.setText(
                    activity.getString(
                        R.string.notification_N_of_PRODUCT,
                        changes[0].second,
                        changes[0].first.name
                    )
                )
                else -> alerter.setText(
                    activity.getString(
                        R.string.notification_N_products_were_added,
                        changes.size
                    )
                )
            }
        } else {
            alerter.setText(R.string.notification_click_to_open_cart)
        }

        alerter.show()
    }

    private fun showUpdatedProduct(cart: Cart) {
        // With no snapshot, no alert appears for updates, and any current alert is left in place.
        if (!showQuantity || memorized == null) return
        Alerter.clearCurrent(activity)

        val alerter = createAlerter()

        val changes = computeDifference(cart, memorized)

        clean()

        when {
            changes.isEmpty() -> {
                Log.e(javaClass.simpleName, "Unexpected result. No changes detected")
                return
            }
            changes.size == 1 -> {
                // For one changed item, the sign chooses added or removed, and abs turns the
                // number positive for display. Example: 3 to 1 gives -2, shown as a removal of 2.
                if (changes[0].second > 0) {
                    alerter.setTitle(R.string.notification_product_added_to_cart)
                } else {
                    alerter.setTitle(R.string.notification_product_removed_from_cart)
                }
                alerter.setText(
                    activity.getString(
                        R.string.notification_N_of_PRODUCT,
                        abs(changes[0].second),
                        changes[0].first.name
                    )
                )
            }
            else -> {
                // With several changes, increases and decreases are reported together as one
                // modified count.
                alerter.setTitle(R.string.notification_product_modified_in_cart)
                alerter.setText(
                    activity.getString(
                        R.string.notification_N_products_were_modified,
                        changes.size
                    )
                )
            }
        }

        alerter.show()
    }

    private fun showRemovedProduct(cart: Cart) {
        if (!showQuantity || memorized == null) return
        Alerter.clearCurrent(activity)

        val alerter = createAlerter().setTitle(R.string.notification_product_removed_from_cart)

        // Only decreases are kept, including items that left the cart completely.
        val changes = computeDifference(cart, memorized).filter { (_, change) ->
            change < 0
        }

        clean()

        when {
            // Unlike the add and update paths, there is no return here, so an alert with only the
            // title is still shown.
            changes.isEmpty() -> Log.e(javaClass.simpleName,
                "Unexpected result. No changes detected")
            changes.size == 1 -> alerter.setText(activity.getString(R.string.notification_N_of_PRODUCT,
                abs(changes[0].second),
                changes[0].first.name))
            else -> alerter.setText(activity
                .getString(R.string.notification_N_products_were_removed, changes.size))
        }

        alerter.show()
    }

    private fun createAlerter(): Alerter {
        // The alert lasts 3000 ms and can be swiped away. Tapping it calls the overridable
        // onClickAlerter.
        return Alerter.create(activity)
                .apply {
                    setDuration(3000L)
                    setBackgroundColorRes(R.color.add_cart_alert_background)
                    setTextAppearance(R.style.ProductAddAlert)
                    setTitleAppearance(R.style.ProductAddAlert)
                    enableSwipeToDismiss()
                    setIcon(getAlerterIcon())
                    setOnClickListener(View.OnClickListener {
                        this@CartProductNotification.onClickAlerter()
                    })
                }
    }

    /**
     * Subclasses can replace the icon used on every alert.
     */
    @DrawableRes
    protected open fun getAlerterIcon() = R.drawable.icon_cart_notification

    protected open fun onClickAlerter() {
        RedirectController.redirect(activity, ModuleName.CART)
        dismissAlerter()
    }

    protected fun dismissAlerter() {
        Alerter.hide()
    }

    private fun checkCartForGiftChange(cart: Cart) {
        // Uses the snapshot before computeDifference has changed it. A null or empty result opens
        // no dialog.
        if (openGift && memorized != null) {
            val giftChange: List<Gift>? = CartGiftChangeHelper.checkCartForGiftChange(memorized!!, cart)
            if (!giftChange.isNullOrEmpty()) {
                GiftDialogBuilder.open(activity, giftChange)
            }
        }
    }

    /**
     * Exposes the snapshot for reading only, and it is null outside a begin/success or begin/end
     * pair.
     */
    val currentMemorized: Cart?
        get() = memorized
}
