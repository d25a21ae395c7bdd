package br.com.mibevel.checkout.model

import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * One row of the freight choice. The withdraw row stands for every pickup freight of the group, so
 * its id is null.
 */
class FreightOptionViewModel(
        var id: String?,
        var description: String?,
        var priceRange: Pair<Float, Float>,
        var deliveryTimes: Pair<FreightFormatter.DisplayTime, FreightFormatter.DisplayTime>,
        var isWithdraw: Boolean,
        var hasDeliveryWindow: Boolean)
