/*
 * Keeps the selection state for gift groups, where each group lets the user pick up to
 * availableQuantity of its availableItems. init counts the choices for the view's text and the
 * button state. changeGiftSelection sets isSelected directly on the Gift objects handed in by the
 * dialog and locks or unlocks groups. saveGifts sends only groups that differ from the current
 * cart to CartGiftManager and reports through the loading dialog, onSelectSuccess or showError.
 * The cart and gift managers are fetched from their singletons on every access.
 */
package br.com.mibevel.gift.presentation.choose

import br.com.mibevel.cart.manager.CartGiftManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.provider.model.GiftItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

class ChooseGiftPresenter(internal val view: ChooseGiftContract.View) : ChooseGiftContract.Presenter {

    private val cartGiftManager: CartGiftManager
        get() = CartGiftManager.getInstance()

    private val cartManager: CartRepository
        get() = CartRepository.getInstance()

    var gifts = emptyList<Gift>()

    override fun init(gifts: List<Gift>) {
        this.gifts = gifts
        var choices = 0
        var total = 0
        for (gift in gifts) {
            // A group's choices are capped by its item count: a quantity of 3 with 2 items counts
            // as 2.
            choices += Math.min(gift.availableQuantity, gift.availableItems.size)
            total += gift.availableItems.size
        }
        view.setAvailable(choices, total)
        view.setButtonEnabled(isAllGiftsSelecteds())
    }

    override fun changeGiftSelection(group: Int, gift: Int, checked: Boolean) {
        val selectedGroup = gifts[group]
        val availableItems: List<CartItem> = selectedGroup.availableItems
        val selected = availableItems.filter { it.isSelected }
        val selectedSize = selected.size
        // The group is already full, so the model is left as is; refreshing the row makes the
        // checkbox show the unchanged state again.
        if (selectedSize == selectedGroup.availableQuantity  && checked) {
            view.notifyGiftChanged(group, gift)
            view.showAllGiftsAreSelected()
            return
        }
        // For example, with a quantity of 2 and one item selected, checking a second item locks
        // the group. Any other change, including an uncheck, unlocks it.
        if (selectedSize + 1 == selectedGroup.availableQuantity && checked) {
            view.lockGroup(group, true)
        } else {
            view.lockGroup(group, false)
        }
        // The model changes only after the lock decision, which relies on the count taken before
        // this change.
        selectedGroup.availableItems[gift].isSelected = checked
        view.notifyGiftChanged(group, gift)
        view.setButtonEnabled(isAllGiftsSelecteds())
    }

    override fun saveGifts() {
        val cart = cartManager.getCart() ?: return
        val filter = gifts.filter {
            val availableItems = it.availableItems ?: return@filter false
            // A group with null items is left out. A group missing from the cart is always sent,
            // and in that case the item loop below is skipped.
            val cartGroup = cart.gifts?.filter { gift -> gift.id == it.id }?.firstOrNull() ?: return@filter true

            // just send if is different from the cart
            var isDifferent = false
            availableItems.forEach { item ->
                val cartItem = cartGroup.availableItems?.firstOrNull { cartItem ->
                    cartItem.id == item.id && cartItem.sellerId == item.sellerId
                }

                // Every selected item in a group found in the cart is reported to ExternalApis,
                // whether or not it changed. Names of 100 or more characters are cut to 97 plus
                // "...", which makes 100. The 10 ms sleep blocks the calling thread once per
                // report.
                if(item.isSelected) {
                    var productName = item.name
                    if(productName.length >= 100) {
                        productName = productName.substring(0, 97) + "..."
                    }
                    ExternalApis.sendInsertGift(item.skuId, item.sellerId, productName, item.skuName)
                    try {
                        Thread.sleep(10)
                    } catch (ignore: Exception) { }
                }

                // Only local items are checked; items that exist in the cart group but not locally
                // do not mark the group as changed.
                if (cartItem == null || item.isSelected != cartItem.isSelected) {
                    isDifferent = true
                }
            }
            isDifferent
        }
        // When nothing differs from the cart, success is reported without any request.
        if (filter.isEmpty()) {
            view.onSelectSuccess()
            return
        }
        (view as LoadingDialogInterface).showLoadingDialog()

        // Each pair holds a group id and the id/sellerId of its selected items; a group with
        // everything unchecked is sent with an empty list.
        val giftList = filter.map { group ->
            val itemList = group.availableItems.filter { gift -> gift.isSelected }
            val items = itemList.map { item ->
                val giftItem = GiftItem()
                giftItem.id = item.id
                giftItem.sellerId = item.sellerId
                giftItem
            }
            Pair(group.id, items)
        }
        cartGiftManager.addGift(giftList, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                view.onSelectSuccess()
            }
            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * Every group must have exactly min(availableQuantity, item count) items selected; an empty
     * gifts list returns true.
     */
    private fun isAllGiftsSelecteds(): Boolean {
        var allChoiced = true
        gifts.forEach { group ->
            val availableItems: List<CartItem> = group.availableItems
            val selected = availableItems.filter { gift -> gift.isSelected }
            val selectedSize = selected.size
            if (selectedSize != Math.min(group.availableQuantity, group.availableItems.size)) {
                allChoiced = false
            }
        }
        return allChoiced
    }
}
