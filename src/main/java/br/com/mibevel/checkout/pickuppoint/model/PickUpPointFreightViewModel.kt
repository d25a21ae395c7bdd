/*
 * Pairs a freight with its pickup point and adds an unavailable-product count and a selected flag;
 * as a data class, equality compares all four fields.
 */
package br.com.mibevel.checkout.pickuppoint.model

import br.com.mibevel.provider.model.DTOShippingPickupPoint
import br.com.mibevel.provider.model.Freight

data class PickUpPointFreightViewModel(var freight: Freight,
                                       var point: DTOShippingPickupPoint,
                                       var unavailableProducts: Int = 0,
                                       var selected: Boolean = false)
