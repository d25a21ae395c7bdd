package br.com.mibevel.checkout.pickuppoint.presentation.select

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.provider.model.DTOShippingPickupPoint
import br.com.mibevel.provider.model.FreightByGroup

class SelectPickUpPointPresenter(private val view: SelectPickUpPointContract.View) : SelectPickUpPointContract.Presenter {

    override fun init(freightByGroup: FreightByGroup) {
        val pickupPoints = CartRepository.getInstance().getCart()?.shipping?.pickupPoints.orEmpty()

        // Same rule as the freight choice: a store withdraw (type 2) or any freight with a pickup
        // point is picked up.
        val points = freightByGroup.available
                .filter { it.type == 2 || !it.pickupPointId.isNullOrEmpty() }
                .map { freight ->
                    // A withdraw without a listed store is still offered, under its own description.
                    val point = pickupPoints.firstOrNull { it.id != null && it.id == freight.pickupPointId }
                            ?: DTOShippingPickupPoint(freight.pickupPointId, null, freight.description, null)

                    PickUpPointFreightViewModel(
                            freight,
                            point,
                            freightByGroup.products.count { it.freightIds?.contains(freight.id) != true },
                            freight.id == freightByGroup.selected?.id
                    )
                }

        view.showPickUpPoints(points)
    }
}
