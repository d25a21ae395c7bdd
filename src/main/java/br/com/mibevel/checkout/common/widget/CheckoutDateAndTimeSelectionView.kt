/*
 * A FrameLayout that lets the user pick a delivery day and then a time window from a Freight's
 * available delivery windows. setFreight groups the windows into date options, each holding the
 * ids of the windows that share a parsed start date. Picking a day through the date picker
 * rebuilds the hour options from the windows on that calendar day and opens the time dialog.
 * Picking a time reports the matching DeliveryWindow to listener. selectedDateOption and
 * selectedHourOption are indices into dateOptions and hourOptions, with -1 meaning nothing chosen.
 * The query methods only give meaningful answers after setFreight.
 */
package br.com.mibevel.checkout.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import br.com.mibevel.checkout.common.R
import br.com.mibevel.checkout.common.dialog.CheckoutDeliveryWindowTimeDialog
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.utils.ui.dialog.MibevelDatePickerDialog
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.getFragmentActivity
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.DateFormatter.InputFormat
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import java.util.Date

class CheckoutDateAndTimeSelectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), MibevelDatePickerDialog.Listener {

    /**
     * Lazy, so findViewById runs only on first use, which is after init has inflated the layout.
     */
    private val dateOption: OptionContainer by lazy { OptionContainer(findViewById(R.id.checkout_address_choose_date_block), findViewById(R.id.checkout_address_choose_date_place_holder), findViewById(R.id.checkout_address_choose_date_title), findViewById(R.id.checkout_address_choose_date_description)) }
    private val hourOption: OptionContainer by lazy { OptionContainer(findViewById(R.id.checkout_address_choose_hour_block), findViewById(R.id.checkout_address_choose_hour_place_holder), findViewById(R.id.checkout_address_choose_hour_title), findViewById(R.id.checkout_address_choose_hour_description)) }

    private var freight: Freight? = null

    /**
     * One entry per distinct parsed start Date, in the order the windows first produce it.
     */
    private val dateOptions = mutableListOf<DateOptionViewModel>()
    private val hourOptions = mutableListOf<HourOptionViewModel>()

    /**
     * Both indices are range-checked against their list before use, so -1 or a stale value shows
     * the placeholder.
     */
    private var selectedDateOption: Int = -1
    private var selectedHourOption: Int = -1

    var listener: Listener? = null

    init {
        inflate(context, R.layout.widget_checkout_date_and_time_selection, this)

        dateOption.box.setOnClickListener { openChooseDateDialog() }
        hourOption.box.setOnClickListener { openChooseHourDialog() }
        // A date picker restored with its screen, as after a rotation, picks for this view again.
        (context.getFragmentActivity()?.supportFragmentManager?.findFragmentByTag(MibevelDatePickerDialog::class.java.simpleName) as? MibevelDatePickerDialog)?.onDateSetListener = this
    }

    /**
     * The default reselects the freight's own selected window. A null or empty window list hides
     * the whole view.
     */
    fun setFreight(freight: Freight, setSelectedDeliveryWindow: DeliveryWindow? = freight.selectedDeliveryWindows) {
        this.freight = freight

        freight.availableDeliveryWindows?.let { deliveryWindows ->
            if (deliveryWindows.isEmpty()) {
                gone()
                return
            }

            visible()

            dateOptions.clear()
            hourOptions.clear()

            selectedDateOption = -1
            selectedHourOption = -1

            // Windows are grouped by Date equality of their parsed start. A window whose start
            // fails to parse gives a null date, so it gets no date option.
            deliveryWindows.forEach {
                val date = DateFormatter.parse(it.startDate, InputFormat.WITHOUT_FUSE)

                var model = dateOptions.find { option -> option.date == date }

                if (model == null) {
                    if (date != null) {
                        model = createDateOptionViewModel(date)
                    }
                }

                model?.ids?.add(it.id)
            }

            if (setSelectedDeliveryWindow != null) {
                // indexOfFirst yields -1 when no option holds the id. selectDateOption then clears
                // the hours and shows both placeholders, and humanSelect false keeps the hour
                // dialog closed.
                selectedDateOption = dateOptions.indexOfFirst { it.ids.contains(setSelectedDeliveryWindow.id) }
                selectDateOption(selectedDateOption, false)

                // Must come after selectDateOption, which rebuilds hourOptions for the chosen day
                // and resets the hour index.
                selectedHourOption = hourOptions.indexOfFirst { it.id == setSelectedDeliveryWindow.id }
                updateHourOptionView()
            } else {
                updateDateOptionView()
                updateHourOptionView()
            }
        } ?: gone()
    }

    private fun createDateOptionViewModel(date: Date): DateOptionViewModel {
        val model = DateOptionViewModel(date)
        dateOptions.add(model)

        return model
    }

    private fun selectDateOption(position: Int, humanSelect: Boolean) {
        // Without windows, nothing changes, not even the index.
        if (freight == null || freight?.availableDeliveryWindows == null || freight?.availableDeliveryWindows?.isEmpty() == true) {
            return
        }

        selectedDateOption = position
        updateDateOptionView()

        hourOptions.clear()

        selectedHourOption = -1

        // An out-of-range position, such as -1 from an unmatched picker date, leaves hourOptions
        // empty.
        if (position in 0 until dateOptions.size) {
            val model = dateOptions[position]
            // Only the start date of this reference matters; it is the day every window is
            // compared against.
            val freightDate = HourOptionViewModel(model.ids[0], model.date, null, 0f)

            // Keep only the delivery windows that fall on the selected day
            hourOptions.addAll(freight?.availableDeliveryWindows
                ?.map { HourOptionViewModel(it.id, DateFormatter.parse(it.startDate, InputFormat.WITHOUT_FUSE), DateFormatter.parse(it.endDate, InputFormat.WITHOUT_FUSE), it.price) }
                ?.filter { DateFormatter.format(context, it.start, DateFormatter.Type.DATE_ONLY) == DateFormatter.format(context, freightDate.start, DateFormatter.Type.DATE_ONLY) }
                ?.toList().orEmpty())
        }

        updateHourOptionView()

        // Only a user pick chains into the hour dialog, which returns at once if no hours matched.
        if (humanSelect && dateOptions.isNotEmpty()) {
            openChooseHourDialog()
        }
    }

    /**
     * The listener hears only in-range picks whose id is still among the freight's windows.
     */
    private fun selectHourOption(position: Int) {
        selectedHourOption = position
        updateHourOptionView()

        if (selectedHourOption in 0 until hourOptions.size) {
            val model = hourOptions[selectedHourOption]
            val deliveryWindow = freight?.availableDeliveryWindows?.find { it.id == model.id }

            deliveryWindow?.let { listener?.onDeliveryWindowSelected(it) }
        }
    }

    private fun updateDateOptionView() {
        if (selectedDateOption in 0 until dateOptions.size) {
            val model = dateOptions[selectedDateOption]

            dateOption.description.text = DateFormatter.format(context, model.date, DateFormatter.Type.DATE_ONLY_PRETTY_SMALL)

            dateOption.showContents()
        } else {
            dateOption.showPlaceHolder()
        }
    }

    private fun updateHourOptionView() {
        if (selectedHourOption in 0 until hourOptions.size) {
            val model = hourOptions[selectedHourOption]

            // Fills the format string with the start and end times, then upper-cases its first
            // letter.
            hourOption.description.text = context.getString(R.string.label_checkout_address_freight_choose_hour_option_format, DateFormatter.format(context, model.start, DateFormatter.Type.TIME_ONLY), DateFormatter.format(context, model.end, DateFormatter.Type.TIME_ONLY)).capitalize()

            hourOption.showContents()
        } else {
            hourOption.showPlaceHolder()
        }
    }

    private fun openChooseDateDialog() {
        // The picker opens on the selected day, else on the first available day, else on today.
        val calendar = when {
            selectedDateOption in 0 until dateOptions.size -> Calendar.getInstance().also { it.time = dateOptions[selectedDateOption].date }
            dateOptions.isEmpty() -> Calendar.getInstance()
            else -> Calendar.getInstance().also { it.time = dateOptions.first().date }
        }

        val dialog = MibevelDatePickerDialog(context, this, calendar)
        // Restricts the picker to days that have delivery windows.
        dialog.setSelectableDays(dateOptions.map { Calendar.getInstance().also { calendar -> calendar.time = it.date } }.toTypedArray())
        dialog.show()
    }

    private fun openChooseHourDialog() {
        if (hourOptions.isEmpty()) {
            return
        }

        // The current index, possibly -1, tells the dialog which row is already chosen.
        val dialog = CheckoutDeliveryWindowTimeDialog(context, hourOptions, selectedHourOption)
        dialog.listener = object : CheckoutDeliveryWindowTimeDialog.Listener {
            override fun onSelect(position: Int, item: HourOptionViewModel) {
                // Closing first means any view updates from the selection happen with the dialog
                // already gone.
                dialog.dismiss()
                selectHourOption(position)
            }
        }

        dialog.show()
    }

    /**
     * monthOfYear is zero-based, as Calendar.set expects. The time-of-day fields keep the current
     * time, which is why the match below compares start-of-day values.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        val date = calendar.time

        // With no matching day, the index is -1 and the hour choice is cleared.
        selectDateOption(dateOptions.indexOfFirst { DateFormatter.atStartOfDay(it.date) == DateFormatter.atStartOfDay(date) }, true)
    }

    /**
     * The date block is reported before the hour block. With no windows, nothing is invalid.
     */
    fun getInvalidView() = when {
        freight?.availableDeliveryWindows?.isNotEmpty() == true -> when {
            selectedDateOption !in 0 until dateOptions.size -> dateOption.box
            selectedHourOption !in 0 until hourOptions.size -> hourOption.box
            else -> null
        }

        else -> null
    }

    /**
     * A chosen hour implies a chosen day, so only the hour index is checked. A missing freight or
     * an empty window list counts as valid.
     */
    fun isValid() = when {
        freight?.availableDeliveryWindows?.isNotEmpty() == true -> selectedHourOption in 0 until hourOptions.size
        else -> true
    }

    fun getSelectedDeliveryWindow() = when {
        // Looks the window up again by id, so the returned object is the freight's own instance.
        selectedHourOption in 0 until hourOptions.size -> freight?.availableDeliveryWindows?.find { it.id == hourOptions[selectedHourOption].id }
        else -> null
    }

    fun showInvalidDialog() {
        getInvalidView()?.let {
            val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
            dialog.setTitle(R.string.title_oops)

            // A reference comparison against the date block decides which message to show.
            if (it == dateOption.box) {
                dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows_date)
            } else {
                dialog.setDescription(R.string.error_address_checkout_next_button_delivery_windows_time)
            }

            dialog.show()
        }
    }

    /**
     * Public because CheckoutDeliveryWindowTimeDialog receives these items. start and end are
     * nullable parse results.
     */
    data class HourOptionViewModel(var id: Int, var start: Date?, var end: Date?, var price: Float)

    /**
     * ids collects every window whose start parsed to this date. selectDateOption reads the first
     * of them.
     */
    private data class DateOptionViewModel(var date: Date, var ids: MutableList<Int> = ArrayList())

    /**
     * Switches a block between its placeholder and its filled title-and-description state.
     */
    private class OptionContainer(val box: View, val placeHolder: View, val title: TextView, val description: TextView) {
        fun showPlaceHolder() {
            placeHolder.visible()
            title.gone()
            description.gone()
        }

        fun showContents() {
            placeHolder.gone()
            title.visible()
            description.visible()
        }
    }

    /**
     * Called once per accepted hour pick, with the freight's matching window.
     */
    interface Listener {
        fun onDeliveryWindowSelected(window: DeliveryWindow)
    }
}
