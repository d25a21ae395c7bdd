/*
 * Turns freight data into localized checkout strings for delivery time and freight price.
 * Durations travel as minutes inside DisplayTime, whose unit is chosen from minute thresholds; the
 * private helpers divide the minutes by that unit and pick a plural resource, and the public
 * formatters wrap that quantity string in a checkout string resource. Delivery windows are handled
 * in two ways: a chosen window is shown as a date with start and end times, while a freight's
 * window list is scanned for its earliest or latest start relative to the current clock. Price
 * helpers reduce a freight or its windows to a min/max pair, which the list formatter renders as
 * free, up-to, a single price or a range.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.utils.ui.R
import java.util.Date

object FreightFormatter {
    /**
     * Minutes per hour and per day, used both as the thresholds in getDeliveryTimeUnit and as the
     * divisors in getDisplayDeliveryTime.
     */
    private val HOURS_IN_MINUTES = 60L
    private val DAYS_IN_MINUTES = 60L * 24L

    enum class TimeUnit {
        MINUTES, HOURS, BUSINESS_DAYS, DAYS
    }

    /**
     * time always holds minutes, and unit only decides how those minutes are divided and
     * pluralized. The one-argument constructor picks the unit itself, so DisplayTime(90) gets
     * HOURS and later displays as 1 hour.
     */
    data class DisplayTime(val time: Int, val unit: TimeUnit) {
        constructor(time: Int) : this(time, getDeliveryTimeUnit(time))
    }

    /**
     * Thresholds are inclusive: 1440 minutes or more gives BUSINESS_DAYS, 60 to 1439 gives HOURS,
     * and anything lower, including zero and negatives, gives MINUTES. DAYS is never returned
     * here; the window-based getters swap BUSINESS_DAYS for DAYS afterwards.
     */
    private fun getDeliveryTimeUnit(estimate: Int): TimeUnit {
        if (estimate.toLong() >= DAYS_IN_MINUTES) {
            return FreightFormatter.TimeUnit.BUSINESS_DAYS
        } else if (estimate.toLong() >= HOURS_IN_MINUTES) {
            return FreightFormatter.TimeUnit.HOURS
        } else {
            return FreightFormatter.TimeUnit.MINUTES
        }
    }

    private fun getDisplayDeliveryTime(
        estimate: Int,
        unit: TimeUnit
    ): Int {
        // Integer division truncates, so 2879 minutes in a day unit shows 1 and 119 minutes in
        // HOURS shows 1. DAYS and BUSINESS_DAYS divide alike and differ only in the plural
        // resource.
        return when (unit) {
            FreightFormatter.TimeUnit.DAYS ->
                estimate / DAYS_IN_MINUTES.toInt()
            FreightFormatter.TimeUnit.BUSINESS_DAYS ->
                estimate / DAYS_IN_MINUTES.toInt()
            FreightFormatter.TimeUnit.HOURS -> estimate / HOURS_IN_MINUTES.toInt()
            else -> estimate
        }
    }

    private fun getDisplayDeliveryTimeUnitPlural(unit: TimeUnit): Int {
        return when (unit) {
            FreightFormatter.TimeUnit.DAYS -> R.plurals.n_days
            FreightFormatter.TimeUnit.BUSINESS_DAYS -> R.plurals.n_working_days
            FreightFormatter.TimeUnit.HOURS -> R.plurals.n_hours
            else -> R.plurals.n_minutes
        }
    }

    /**
     * The divided value is passed both as the plural quantity selector and as its format argument,
     * so the number is embedded in the text; isWithdraw only switches the outer template.
     */
    fun formatFreightDelivery(
        context: Context,
        estimated: DisplayTime,
        isWithdraw: Boolean = false
    ): String {
        val estimate = getDisplayDeliveryTime(estimated.time, estimated.unit)
        return context.getString(
                if (isWithdraw)
                    R.string.checkout_freight_withdraw_delivery_time
                else
                    R.string.checkout_freight_delivery_time,
                context.resources.getQuantityString(getDisplayDeliveryTimeUnitPlural(estimated.unit), estimate, estimate))
    }

    /**
     * Two flags select one of four templates; hasTextBefore picks the not_capitalized variants,
     * meant for when the result follows other text in a sentence.
     */
    fun formatFreightDeliveryStart(
        context: Context,
        start: DisplayTime,
        isWithdraw: Boolean = false,
        hasTextBefore: Boolean = false
    ): String {
        val estimate = getDisplayDeliveryTime(start.time, start.unit)
        return context.getString(
                if (isWithdraw) {
                    if (hasTextBefore) {
                        R.string.checkout_freight_withdraw_delivery_time_not_capitalized
                    } else {
                        R.string.checkout_freight_withdraw_delivery_time
                    }
                } else {
                    if (hasTextBefore) {
                        R.string.checkout_freight_delivery_start_not_capitalized
                    } else {
                        R.string.checkout_freight_delivery_start
                    }
                },
                context.resources.getQuantityString(getDisplayDeliveryTimeUnitPlural(start.unit), estimate, estimate)
        )
    }


    /**
     * The order of checks decides the output: types 4 and 5 are handled first, even when a window
     * is selected; freights without windows use their final estimate; then a given window,
     * defaulting to the freight's selected one, is shown as date and times; otherwise the window
     * list is scanned. type >= 2 is passed on as isWithdraw.
     */
    fun formatFreightDelivery(
        context: Context,
        freight: Freight,
        window: DeliveryWindow? = freight.selectedDeliveryWindows
    ): String {

        if (freight.type == 4 || freight.type == 5) {
            return formatFreightDeliveryWithdrawBetterPrice(context, DisplayTime(freight.finalShippingEstimateInMinutes), freight)
        } else if (!freight.hasDeliveryWindow()) {
            return formatFreightDelivery(context, DisplayTime(freight.finalShippingEstimateInMinutes), freight.type >= 2)
        } else if (window != null) {
            return formatFreightDelivery(context, window)
        } else {
            with(freight) {
                // Only the last assignment (earliest delivery start) is returned
                var formattedText = formatFreightDelivery(context, getFreightDeliveryEstimate(freight), type >= 2)
                formattedText = formatFreightDeliveryStart(context, getFreightDeliveryEstimate(freight), type >= 2)
                formattedText = formatFreightDeliveryStart(context, getFreightDeliveryStart(freight), type >= 2)
                formattedText = formatFreightDeliveryStart(context, getFreightDeliveryStart(freight), type >= 2)
                return formattedText
            }
        }
    }

    fun formatFreightDeliveryWithdrawBetterPrice(
        context: Context,
        estimated: DisplayTime,
        freight: Freight
    ): String {
        // When reached from formatFreightDelivery the type is always 4 or 5, so the start template
        // is used; other types get the withdraw template.
        val withdrawOrStart = if (freight.type == 4 || freight.type == 5) R.string.checkout_freight_delivery_start else R.string.checkout_freight_withdraw_delivery_time

        val estimate = getDisplayDeliveryTime(estimated.time, estimated.unit)
        return context.getString(
                withdrawOrStart,
                context.resources.getQuantityString(getDisplayDeliveryTimeUnitPlural(estimated.unit), estimate, estimate)
        )
    }

    /**
     * The template receives three values: the start date, the start time and the end time. The end
     * date itself is never shown.
     */
    fun formatFreightDelivery(context: Context, window: DeliveryWindow): String {
        return context.getString(R.string.label_checkout_address_freight_withdraw_time,
                DateFormatter.format(context, window.startDate, DateFormatter.Type.DATE_ONLY),
                DateFormatter.format(context, window.startDate, DateFormatter.Type.TIME_ONLY),
                DateFormatter.format(context, window.endDate, DateFormatter.Type.TIME_ONLY))
    }

    /**
     * Same template and arguments as formatFreightDelivery, but with the pretty date style and the
     * WITHOUT_FUSE input format for all three values.
     */
    fun formatFreightDeliveryPretty(context: Context, window: DeliveryWindow): String {
        return context.getString(R.string.label_checkout_address_freight_withdraw_time,
                DateFormatter.format(context, window.startDate, DateFormatter.Type.DATE_ONLY_PRETTY, DateFormatter.InputFormat.WITHOUT_FUSE),
                DateFormatter.format(context, window.startDate, DateFormatter.Type.TIME_ONLY, DateFormatter.InputFormat.WITHOUT_FUSE),
                DateFormatter.format(context, window.endDate, DateFormatter.Type.TIME_ONLY, DateFormatter.InputFormat.WITHOUT_FUSE))
    }

    /**
     * Scans every window for the latest start date, skipping starts that fail to parse; if none
     * parse, the result is DisplayTime(0). Without windows, it falls back to the freight's final
     * estimate with an automatically chosen unit.
     */
    @JvmStatic
    fun getFreightDeliveryEstimate(freight: Freight): DisplayTime {
        if (freight.availableDeliveryWindows != null && freight.availableDeliveryWindows.isNotEmpty()) {
            var maxDate: Date? = null
            freight.availableDeliveryWindows.forEach {
                val date = DateFormatter.parse(it.startDate)
                if (date != null && (maxDate == null || date > maxDate!!))
                    maxDate = date
            }
            if (maxDate == null) return DisplayTime(0)
            // Minutes from now until that start, truncated toward zero. A start already in the
            // past gives a negative value, which lands in MINUTES. Example: a start 3 days and 5
            // minutes away gives 4325 minutes, which is BUSINESS_DAYS, swapped to DAYS, and
            // displays as 3 days.
            val delta = ((maxDate!!.time - Date().time) / 60000L).toInt()
            var unit = getDeliveryTimeUnit(delta)
            // Durations derived from window dates are counted in calendar days; only the
            // final-estimate fallback keeps BUSINESS_DAYS.
            if (unit == FreightFormatter.TimeUnit.BUSINESS_DAYS) unit = FreightFormatter.TimeUnit.DAYS
            return DisplayTime(delta, unit)
        }
        return DisplayTime(freight.finalShippingEstimateInMinutes)
    }

    @JvmStatic
    fun getFreightDeliveryStart(freight: Freight): DisplayTime {
        if (freight.availableDeliveryWindows != null && freight.availableDeliveryWindows.isNotEmpty()) {
            var minDate: Date? = null
            freight.availableDeliveryWindows.forEach {
                val date = DateFormatter.parse(it.startDate)
                if (date != null && (minDate == null || date < minDate!!))
                    minDate = date
            }
            if (minDate == null) return DisplayTime(0)
            val delta = ((minDate!!.time - Date().time) / 60000L).toInt()
            var unit = getDeliveryTimeUnit(delta)
            if (unit == FreightFormatter.TimeUnit.BUSINESS_DAYS) unit = FreightFormatter.TimeUnit.DAYS
            return DisplayTime(delta, unit)
        }
        return DisplayTime(freight.finalShippingEstimateInMinutes)
    }

    @JvmStatic
    fun getFreightDeliveryTimes(freight: Freight): Pair<DisplayTime, DisplayTime> {
        if (freight.availableDeliveryWindows != null && freight.availableDeliveryWindows.isNotEmpty()) {
            var minDate: Date? = null
            var maxDate: Date? = null
            freight.availableDeliveryWindows.forEach {
                val date = DateFormatter.parse(it.startDate)
                if (date != null && (minDate == null || date < minDate!!))
                    minDate = date
                if (date != null && (maxDate == null || date > maxDate!!))
                    maxDate = date
            }
            // Both dates come from the same parsed values, so they are null together only when no
            // start parses.
            if (minDate == null || maxDate == null) return Pair(DisplayTime(0), DisplayTime(0))

            val deltaMax = ((maxDate!!.time - Date().time) / 60000L).toInt()
            val deltaMin = ((minDate!!.time - Date().time) / 60000L).toInt()

            var unitMax = getDeliveryTimeUnit(deltaMax)
            if (unitMax == FreightFormatter.TimeUnit.BUSINESS_DAYS) unitMax = FreightFormatter.TimeUnit.DAYS
            var unitMin = getDeliveryTimeUnit(deltaMin)
            if (unitMin == FreightFormatter.TimeUnit.BUSINESS_DAYS) unitMin = FreightFormatter.TimeUnit.DAYS

            return Pair(DisplayTime(deltaMin, unitMin), DisplayTime(deltaMax, unitMax))
        }
        return Pair(DisplayTime(freight.finalShippingEstimateInMinutes), DisplayTime(freight.finalShippingEstimateInMinutes))
    }

    @JvmStatic
    fun getFreightPriceRange(freight: Freight, window: DeliveryWindow? = null): Pair<Float, Float> {
        if (window != null) return Pair(window.price, window.price)

        if (freight.availableDeliveryWindows == null || freight.availableDeliveryWindows.size <= 0) return Pair(freight.price, freight.price)

        // The large starting minimum is replaced by the first window price. Example: windows
        // priced 10, 0 and 25 give (0, 25).
        var minPrice = 99999999.0F
        var maxPrice = 0.0F

        freight.availableDeliveryWindows.forEach {
            maxPrice = Math.max(maxPrice, it.price)
            minPrice = Math.min(minPrice, it.price)
        }

        // If no window price is above zero, the maximum stays 0 and the minimum is forced to 0, so
        // the pair becomes (0, 0) and is rendered as free.
        if (maxPrice == 0.0F) minPrice = 0.0F

        return Pair(minPrice, maxPrice)
    }

    @JvmStatic
    fun formatFreightPriceForList(context: Context, price: Pair<Float, Float>): String {
        // Checks run in order: a zero maximum means free whatever the minimum; a zero minimum
        // gives "up to" the maximum; equal ends give one price; otherwise a range. Example: (0,
        // 25) shows up to 25, and (10, 10) shows 10.
        return when {
            price.second == 0.0F -> context.getString(R.string.label_free)
            price.first == 0.0F -> context.resources.getString(R.string.checkout_adapter_freight_price_up_to, PriceFormatter.format(price.second))
            price.first == price.second -> PriceFormatter.format(price.first)
            else -> context.resources.getString(R.string.checkout_adapter_freight_price_between, PriceFormatter.format(price.first), PriceFormatter.format(price.second))
        }
    }

    fun formatFreightPriceForList(context: Context, freight: Freight, window: DeliveryWindow? = null): String {
        return formatFreightPriceForList(context, getFreightPriceRange(freight, window))
    }


    fun formatFreightPriceSimulation(context: Context, freight: Freight): String {

        // Types 3 and 5 render a range from freight.price up to priceOfBiggerPricedFreight instead
        // of using the window prices.
        if (freight.type == 3 || freight.type == 5) {
            return if (freight.price > 0)
            {
                context.resources.getString(R.string.checkout_adapter_freight_price_between, PriceFormatter.format(freight.price), PriceFormatter.format(freight.priceOfBiggerPricedFreight))
            } else
            {
                context.resources.getString(R.string.checkout_adapter_freight_price_between, PriceFormatter.format(freight.price), PriceFormatter.format(freight.priceOfBiggerPricedFreight))
            }
        } else {
            // Other types use the window-based price range, and a (0, 0) range is shown as free.
            var priceRange = getFreightPriceRange(freight)
            var deliverPrice = formatFreightPriceForList(context, getFreightPriceRange(freight))
            if (priceRange.first == 0.0f && priceRange.second == 0.0f) {
                deliverPrice = context.getString(R.string.label_free)
            }
            return deliverPrice
        }
    }

    /**
     * For types 4 and 5, a positive price is placed into the delivery-start template, and zero or
     * negative shows free. Other types show free only when the price is exactly 0; otherwise they
     * show the formatted price.
     */
    fun formatFreightDeliverySimulation(context: Context, freight: Freight): String
    {
        if (freight.type == 4 || freight.type == 5) {
           return if (freight.price > 0)
           {
               context.resources.getString(R.string.checkout_freight_delivery_start, PriceFormatter.format(freight.price))
           } else
           {
               context.getString(R.string.label_free)
           }
        } else {
            return if (freight.price == 0.0f)
            {
                context.getString(R.string.label_free)
            } else {
                PriceFormatter.format(freight.price)
            }
        }
    }
}
