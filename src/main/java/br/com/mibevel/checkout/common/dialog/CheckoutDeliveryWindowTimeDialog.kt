/*
 * Shows a selection dialog of delivery windows for the chosen day. The base
 * MibevelSelectionDialogV2 holds the options and the selected index; -1 is the default. The dialog
 * asks creator for a Holder per row. Each Holder formats the window's start and end times and its
 * price into one option label. listener exposes the base listener under this dialog's own type.
 */
package br.com.mibevel.checkout.common.dialog

import android.content.Context
import android.view.View

import br.com.mibevel.checkout.common.R
import br.com.mibevel.checkout.common.widget.CheckoutDateAndTimeSelectionView.HourOptionViewModel
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialogV2
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * Picks one delivery window of the chosen day.
 */
class CheckoutDeliveryWindowTimeDialog(
        context: Context,
        options: List<HourOptionViewModel> = listOf(),
        selected: Int = -1)
    : MibevelSelectionDialogV2<HourOptionViewModel>(context, options, selected) {

    /**
     * Property view of the base class's listener; the accessors are renamed on the JVM because the
     * base already has getListener/setListener.
     */
    var listener: Listener?
        @JvmName("getTimeListener") get() = getListener() as? Listener
        /**
         * The getter returns null when the base listener is not this dialog's Listener type.
         */
        @JvmName("setTimeListener") set(value) = setListener(value)

    /**
     * The base dialog calls this to build a row holder for each option.
     */
    override fun creator(view: View): MibevelSelectionDialogV2.Holder<HourOptionViewModel> = Holder(view)

    init {
        setTitle(R.string.dialog_checkout_delivery_window_time_title)
    }

    /**
     * Narrows the base listener to hour options, so callers can implement it without naming the
     * type parameter.
     */
    interface Listener : MibevelSelectionDialogV2.Listener<HourOptionViewModel>

    class Holder(view: View) : MibevelSelectionDialogV2.Holder<HourOptionViewModel>(view) {
        override fun setOption(item: HourOptionViewModel) {
            val context = option.context
            // Both times use the time-only format. capitalize uppercases the first character of
            // the combined text.
            val hours = context.getString(R.string.label_checkout_address_freight_choose_hour_option_format,
                    DateFormatter.format(context, item.start, DateFormatter.Type.TIME_ONLY),
                    DateFormatter.format(context, item.end, DateFormatter.Type.TIME_ONLY)).capitalize()

            // The price is given as a range whose ends are equal, so the list formatter receives
            // one value.
            option.text = context.getString(R.string.label_checkout_delivery_window_time_option, hours,
                    FreightFormatter.formatFreightPriceForList(context, Pair(item.price, item.price)))
        }
    }
}
