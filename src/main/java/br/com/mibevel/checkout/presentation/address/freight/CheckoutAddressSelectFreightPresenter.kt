/*
 * Presents one freight group as a list of selectable options and keeps the view in step with the
 * group's current selection. setFreightGroup builds the option list, folding every pickup freight
 * into a single withdraw entry. It then goes through setSelectedFreight, which pushes the list,
 * the withdraw panel, the products and the delivery windows to the view. A choice that would
 * change the group's selected freight is not applied here: it is handed to the listener through
 * onSelectFreight, so setListener must be called first or such choices are dropped.
 */
package br.com.mibevel.checkout.presentation.address.freight

import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.FreightFormatter

internal class CheckoutAddressSelectFreightPresenter(
        private val view: CheckoutAddressSelectFreightContract.View
) : CheckoutAddressSelectFreightContract.Presenter {

    private var group: FreightByGroup? = null
    private var listener: CheckoutAddressSelectFreightContract.Listener? = null
    /**
     * Rebuilt on each setFreightGroup call; its order sets the indexes passed to
     * view.setFreightList.
     */
    private val freights: MutableList<FreightOptionViewModel> = mutableListOf()
    /**
     * Either null or an entry of freights, or the option last passed to selectFreight.
     */
    private var selectedFreight: FreightOptionViewModel? = null

    override fun setFreightGroup(group: FreightByGroup) {
        this.group = group

        val isSeller = this.group is FreightBySellerV2
        if (isSeller) {
            val sellerHideSellerName = StoreConfig.getBoolean(ConfigurationEnum.hideSellerNameInCheckoutFreightSellerOptionsContainer)
            // A seller name that is null, or one hidden by config, becomes an empty title, while
            // non-seller groups pass null.
            view.setFreightTitle((if (!sellerHideSellerName) (this.group as FreightBySellerV2).sellerName ?: "" else ""))
        } else {
            view.setFreightTitle(null)
        }

        val iterator = group.available

        // Stays -1 when group.selected is null or matches no listed option, so nothing is
        // highlighted.
        var selectedIndex = -1
        var existsPickup = false
        var firstFreight: Freight? = null

        this.freights.clear()
        iterator.forEach { freight ->
            val isSelected = freight.id == group.selected?.id
            // Only the selected delivery option gets its price computed with the chosen delivery
            // window. A freight of any type other than 0 or 2 that has no pickup point matches
            // neither branch and is left out.
            if (freight.type == 0 && freight.pickupPointId.isNullOrEmpty()) {
                this.freights.add(
                        FreightOptionViewModel(
                                freight.id,
                                freight.description,
                                FreightFormatter.getFreightPriceRange(freight, if (isSelected) group.selected?.selectedDeliveryWindows else null),
                                FreightFormatter.getFreightDeliveryTimes(freight),
                                false,
                                freight.hasDeliveryWindow()
                        )
                )
                // Index of the entry just added: the third delivery option gives size 3, so index
                // 2.
                if (isSelected) selectedIndex = this.freights.size - 1
            } else if (freight.type == 2 || !freight.pickupPointId.isNullOrEmpty()) {
                // Only the first pickup freight supplies the withdraw entry's price and times, but
                // selecting any pickup freight marks the withdraw entry as selected.
                if (firstFreight == null) {
                    firstFreight = freight
                }
                if (isSelected) {
                    existsPickup = true
                }
            }
        }

        // All pickup freights are shown as a single withdraw option based on the first one
        if (firstFreight != null) {
            if (existsPickup) {
                // Read before the add, so it equals the withdraw entry's index: with two delivery
                // options it is 2, the last slot.
                selectedIndex = this.freights.size
            }
            // The withdraw entry has a null id and an empty description, and is told apart only by
            // its isWithdraw flag.
            this.freights.add(FreightOptionViewModel(
                    null,
                    "",
                    FreightFormatter.getFreightPriceRange(firstFreight!!, if (existsPickup) group.selected?.selectedDeliveryWindows else null),
                    FreightFormatter.getFreightDeliveryTimes(firstFreight!!),
                    true,
                    firstFreight!!.hasDeliveryWindow()
            ))
        }

        // Runs even when nothing is selected, so the view always gets the fresh list.
        setSelectedFreight((if (selectedIndex == -1) null else this.freights[selectedIndex]))

        view.setSubFreightGroup(group.subgroup)

        // Seller group without subgroup: hide products
        if (isSeller && group.subgroup == null) {
            // This repeats fillProducts' rule, so it also applies when the withdraw entry is
            // selected, a path that skips fillProducts.
            view.hideProducts()
        } else {
            view.showProducts(group)
        }
        val groupDescription = group.selected?.description
        val freightID = group.selected?.id
        // Both values are null when the group has no selected freight.
        ExternalApis.sendCalculateFreight(groupDescription, freightID)
    }

    override fun setListener(listener: CheckoutAddressSelectFreightContract.Listener) {
        this.listener = listener
    }

    /**
     * The withdraw entry, or the option already selected, is applied locally. Any other option is
     * only forwarded to the listener, and nothing happens if its id is not in group.available.
     */
    override fun selectFreight(freight: FreightOptionViewModel) {
        if (freight.isWithdraw) {
            setSelectedFreight(freight)
        } else {
            this.group?.let { group ->
                if (group.selected?.id != freight.id) {
                    group.available.find { it.id == freight.id }?.let { freightToChange ->
                        this.listener?.onSelectFreight(group, freightToChange)
                    }
                } else {
                    setSelectedFreight(freight)
                }
            }
        }
    }

    override fun selectDeliveryWindow(window: DeliveryWindow) {
        this.group?.selected?.also { freight ->
            val cloneFreight = freight.deepclone() ?: return
            cloneFreight.selectedDeliveryWindows = window

            if (cloneFreight.selectedDeliveryWindows == null) {
                return
            }

            this.listener?.onSelectFreight(this.group!!, cloneFreight)
        }
    }

    override fun hasSelectedFreight(): Boolean = this.selectedFreight != null

    override fun hasSelectedWithdraw(): Boolean {
        // True whenever the current option resolves to a Freight, which includes delivery options
        // found by id, not only the withdraw entry.
        return this.getFreightForViewModel(this.selectedFreight) != null
    }

    private fun setSelectedFreight(selected: FreightOptionViewModel?) {
        this.selectedFreight = selected

        if (selected == null) {
            this.view.setFreightList(freights, -1)
        } else {
            // indexOf compares with equals and gives -1 when the option is not in freights.
            this.view.setFreightList(freights, freights.indexOf(selected))
        }

        val freight = getFreightForViewModel(selected)
        when {
            selected?.isWithdraw == true -> view.showSelectedWithdraw(this.group!!, freight)
            else -> {
                view.hideWithdrawOption()
                fillProducts()
            }
        }

        // Windows are shown only when the resolved freight has availableDeliveryWindows.
        this.fillDeliveryWindow(freight)
    }

    private fun fillDeliveryWindow(freight: Freight?) {
        when {
            freight != null && freight.hasDeliveryWindow() -> view.showDeliveryWindow(freight)
            else -> view.hideDeliveryWindow()
        }
    }

    private fun fillProducts() {
        this.group?.also {
            // Seller group without subgroup: hide products
            if (it is FreightBySellerV2 && it.subgroup == null) {
                view.hideProducts()
            } else {
                view.showProducts(this.group!!)
            }
        }
    }

    private fun Freight.hasDeliveryWindow(): Boolean = !this.availableDeliveryWindows.isNullOrEmpty()

    /**
     * Return the group's selected freight when it is a selected withdraw, has a pickup point
     * or has the same id as the param.
     * Otherwise return the freight in the list that has the same id as the param.
     */
    private fun getFreightForViewModel(freight: FreightOptionViewModel?): Freight? {
        if (freight == null) return null
        // The first two checks ignore the option's id. Whenever group.selected has a pickup point,
        // any option resolves to it, and a withdraw entry resolves to it when its type is 2.
        if (
                freight.isWithdraw &&
                this.group?.selected?.type == 2
        ) {
            return this.group?.selected
        } else if (!this.group?.selected?.pickupPointId.isNullOrEmpty()) {
            return this.group?.selected

        } else if (this.group?.selected?.id == freight.id) {
            return this.group?.selected
        } else {
            return this.group?.let { freightGroup ->
                freightGroup.available?.find { it.id == freight.id }
            }
        }
    }
}
