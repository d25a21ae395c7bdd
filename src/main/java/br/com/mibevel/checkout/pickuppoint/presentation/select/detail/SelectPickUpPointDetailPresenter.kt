/*
 * Shows one pickup point and lets the user confirm it for a group of cart products. init fills the
 * screen in order: point information with its business hours, then the delivery window section,
 * then every product with a flag and a count of those the point accepts. It also keeps the point
 * and the accepted products. selectPickUpPoint then sends the point's freight, carrying the chosen
 * window, to the cart for the accepted products only. init must run first, because pickUp is
 * lateinit and availableProducts starts empty.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.select.detail

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointBusinessHourViewModel
import br.com.mibevel.checkout.pickuppoint.model.PickUpPointFreightViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOShippingPickupPoint
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.formatter.DateFormatter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SelectPickUpPointDetailPresenter(private val view: SelectPickUpPointDetailContract.View) : SelectPickUpPointDetailContract.Presenter {

    /**
     * Set by init. Reading it earlier, as selectPickUpPoint does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickUp: PickUpPointFreightViewModel
    /**
     * The products whose skus selectPickUpPoint sends. It stays empty until init runs.
     */
    private var availableProducts: List<CartItem> = emptyList()

    override fun init(freightByGroup: FreightByGroup, pickUp: PickUpPointFreightViewModel) {
        this.pickUp = pickUp

        // A point with no business hours passes an empty list, so no hour rows are built.
        view.setPickUpPointInformation(pickUp, getBusinessHours(pickUp.point.businessHour.orEmpty()))

        val freight = pickUp.freight
        if (freight.hasDeliveryWindow()) {
            // The group's own copy of this freight carries the window chosen before, if any.
            view.showDeliveryWindow(freightByGroup.selected?.takeIf { it.id == freight.id } ?: freight)
        } else {
            view.hideDeliveryWindow()
        }

        // Every product is listed; those this pickup point cannot take are flagged on the item.
        freightByGroup.products.forEach { it.availableFreightInPickUpPoint = it.freightIds?.contains(freight.id) == true }
        // Reads the flag set just above, so the two steps must stay in this order. Example: A
        // offers freights f1 and f2, and B has null freightIds. With freight f1, A is flagged true
        // and B false, so availableProducts is [A].
        availableProducts = freightByGroup.products.filter { it.availableFreightInPickUpPoint }
        // All products are listed, with the accepted count beside them. With A and B above, that
        // is two products and a count of 1.
        view.setProductList(freightByGroup.products, availableProducts.size)
    }

    override fun selectPickUpPoint(window: DeliveryWindow?) {
        // The window goes on the value deepclone returns, not on pickUp.freight itself. A null
        // window sends the freight with no window.
        val freight = pickUp.freight.deepclone()
        freight.selectedDeliveryWindows = window

        view.showLoadingDialog()
        // Only the skus of products accepted in init are sent. If none were accepted, the list is
        // empty.
        CartAddressManager.getInstance().setFreight(availableProducts.map { it.skuId }, freight, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                CartConsumeMessages(view, result)
                view.onSelectPickUpPointSuccess()
            }

            // On failure the screen stays open with the error shown, so the user can try again.
            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * Monday to Friday collapse into one row when they share the same hours; the other days keep
     * their own rows. Days are numbered from 0 (Sunday).
     */
    private fun getBusinessHours(hours: List<DTOShippingPickupPoint.DTOPickupPointBusinessHour>): List<PickUpPointBusinessHourViewModel> {
        // Entries whose opening or closing is missing or can't be parsed are dropped. The sort key
        // moves Monday (1) to 0 and Sunday (0) to 6, so rows run Monday to Sunday, with Saturday
        // at 5.
        val models = hours.mapNotNull { hour ->
            val opening = parseTime(hour.opening) ?: return@mapNotNull null
            val closing = parseTime(hour.closing) ?: return@mapNotNull null
            PickUpPointBusinessHourViewModel(false, hour.day, opening, closing)
        }.sortedBy { (it.weekDay + 6) % 7 }

        val weekDays = models.filter { it.weekDay in 1..5 }
        // All five weekdays must be present and match the first one. One missing day or one
        // different closing keeps the rows separate.
        val sameWeekDayHours = weekDays.size == 5 && weekDays.all {
            it.opening == weekDays[0].opening && it.closing == weekDays[0].closing
        }
        if (!sameWeekDayHours) {
            return models
        }

        // Example: Monday to Friday 08:00–18:00 plus Saturday 09:00–13:00 gives a merged row
        // flagged true with day 1, then Saturday. The remaining days keep the Monday-first order
        // of the sort.
        return listOf(PickUpPointBusinessHourViewModel(true, 1, weekDays[0].opening, weekDays[0].closing)) +
                models.filter { it.weekDay !in 1..5 }
    }

    /**
     * Hours come as a full date-time or as a bare "HH:mm[:ss]" time of day.
     */
    private fun parseTime(value: String?): Date? {
        // Null or empty returns null, which drops that day in getBusinessHours.
        if (value.isNullOrEmpty()) return null
        // A 'T' or '-' marks a full date-time, which goes to DateFormatter.parse.
        if (value.contains('T') || value.contains('-')) return DateFormatter.parse(value)
        return try {
            // Only the start of the text is read, so "08:30:00" gives 08:30. The result is that
            // time on 1 January 1970 in the default time zone.
            SimpleDateFormat("HH:mm", Locale.US).parse(value)
        } catch (e: Exception) {
            // Text that doesn't start with HH:mm ends here as null, which drops the day.
            null
        }
    }
}
