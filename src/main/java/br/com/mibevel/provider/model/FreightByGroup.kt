/*
 * Groups cart items by the freight chosen for them and chains further groups for items that chose
 * something else. addProduct collects items and the union of their freight options.
 * updateSelectedFreight takes the choice of the first item that has one and sets its delivery
 * window. It then builds a subgroup from the remaining items through createGroup, which recurses.
 * Products must be added before updateSelectedFreight runs; toList and isSelectedValidRecursive
 * then walk the finished chain.
 */
package br.com.mibevel.provider.model

open class FreightByGroup {
    var selected: Freight? = null
    var subgroup: FreightByGroup? = null
    var available: MutableList<Freight> = mutableListOf()
    var products: MutableList<CartItem> = mutableListOf()

    /**
     * With no subgroup every item is returned unfiltered; otherwise only items whose choice
     * matches the selected freight's id.
     */
    fun getProductsWithSelectedFreight(): List<CartItem> {
        return if (subgroup == null) products else products.filter { it.selectedFreightId == selected?.id }
    }

    fun addProduct(product: CartItem, allFreight: List<Freight>) {
        products.add(product)

        // Ids missing from allFreight are skipped and ids already present are not added again, so
        // available stays unique by id in first-seen order; null freightIds adds the item with no
        // options.
        product.freightIds?.forEach { freightId ->
            if (available.firstOrNull { it.id == freightId } == null) {
                allFreight.firstOrNull { it.id == freightId }?.let {
                    available.add(it)
                }
            }
        }
    }

    fun updateSelectedFreight() {
        // Item order decides the group's freight: the first item with a non-null choice wins.
        val selectedProduct: CartItem? = products.firstOrNull { it.selectedFreightId != null }
        val selectedFreightId: String? = selectedProduct?.selectedFreightId
        if (selectedProduct == null || selectedFreightId == null) {
            selected = null
            return
        }
        // An id not found in available leaves selected null, yet a subgroup is still built below.
        selected = available.firstOrNull { it.id == selectedFreightId }?.deepclone()

        val windows = selected?.availableDeliveryWindows
        // The window is matched by the deciding item's selectedDeliveryWindowId; no match passes
        // null.
        if (selected != null && !windows.isNullOrEmpty()) {
            selected?.setSelectedDeliveryWindows(
                windows.firstOrNull { it.id == selectedProduct.selectedDeliveryWindowId }
            )
        }

        // Example: items A(f1), B(f2), C(no choice) give a group f1, then {B,C} with f2, then {C}
        // with nothing selected and no subgroup.
        subgroup = createGroup(products, available, selectedFreightId)
    }

    fun isSelectedValid() = selected?.isSelectedValid() ?: false

    fun isSelectedValidRecursive(): Boolean {
        // Every subgroup down the chain is checked; a missing subgroup counts as valid.
        return isSelectedValid() && (subgroup?.isSelectedValidRecursive() ?: true)
    }

    fun toList(): List<FreightByGroup> {
        val list = arrayListOf<FreightByGroup>()
        var group: FreightByGroup? = this
        while (group != null) {
            list.add(group)
            group = group.subgroup
        }

        return list
    }

    companion object {
        /**
         * Returns null when every item chose ignoreFreightId; otherwise the group's own selection
         * and subgroup are already resolved.
         */
        fun createGroup(products: List<CartItem>, allFreight: List<Freight>, ignoreFreightId: String): FreightByGroup? {
            val group = FreightByGroup()
            products.filter { it.selectedFreightId != ignoreFreightId }
                .forEach { group.addProduct(it, allFreight) }

            return when {
                group.products.isEmpty() -> null
                else -> {
                    group.updateSelectedFreight()
                    group
                }
            }
        }
    }
}
