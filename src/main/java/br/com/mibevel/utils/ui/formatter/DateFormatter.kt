/*
 * Turns dates into display strings and parses strings back into dates, using the locale from
 * LocaleHelper for both. Most output goes through the context-based format, which either formats
 * one field directly or joins several single-field results into one string resource. Parsing
 * mirrors the simpler output types through the InputFormat cases. Diff and TimeUnit split a
 * millisecond span into units and fill plural resources. There is no shared mutable state, because
 * every call builds a new formatter.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import android.os.Build
import android.util.Log

import androidx.annotation.PluralsRes
import androidx.annotation.RequiresApi

import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.helper.LocaleHelper

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date

import kotlin.math.roundToLong

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.chrono.ISOChronology
import org.joda.time.format.ISODateTimeFormat

object DateFormatter {

    // region DATE_FORMATS

    private fun getDateFormatForType(type: Type): DateFormat {
        // Each call builds a new DateFormat, so callers never share one instance between threads.
        val format = when (type) {
            Type.DATE_ONLY_PRETTY -> DateFormat.getDateInstance(DateFormat.FULL, LocaleHelper.get())
            Type.DATE_ONLY_PRETTY_SMALL -> DateFormat.getDateInstance(DateFormat.LONG, LocaleHelper.get())
            Type.TIME_ONLY -> DateFormat.getTimeInstance(DateFormat.SHORT, LocaleHelper.get())
            else -> DateFormat.getDateInstance(DateFormat.SHORT, LocaleHelper.get())
                    .apply {
                        // Only SimpleDateFormat exposes its pattern, so other DateFormat types
                        // keep the locale's year width. For example, "M/d/yy" becomes "M/d/yyyy".
                        if (this is SimpleDateFormat) {
                            // Forces four-digit years
                            val pattern = "y+"
                            val newPattern = "yyyy"

                            applyPattern(toPattern().replace(pattern.toRegex(), newPattern))
                        }
                    }
        }

        // Strict parsing rejects out-of-range fields, such as a month of 13, instead of rolling
        // them over into the next field.
        format.isLenient = false
        return format
    }
    // endregion

    @JvmStatic
    fun getDayOfWeek(dayOfWeek: Int): String {
        return try {
            // The input is shifted one day before being converted to a Joda day index, so 1 maps
            // to 7 and 2 maps to 1. Any lookup failure, for example an index that works out to
            // below 1, returns an empty string.
            ISOChronology.getInstance().dayOfWeek().getAsText((dayOfWeek + 6) % 7 + 1, LocaleHelper.get())
        } catch (e: Exception) {
            ""
        }
    }

    fun format(date: Date, noFuse: Boolean = false): String {
        // With noFuse the output has no offset or milliseconds and uses the device's default zone
        // and locale. Otherwise it prints full ISO 8601 with milliseconds and offset.
        return if (noFuse) {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply {
                isLenient = false
            }.format(date)
        } else {
            ISODateTimeFormat.dateTime().print(date.time)
        }
    }


    /**
     * Formata a data fornecida, seguindo o tipo escolhido
     *
     * @param date - The date
     * @param type - The type
     * @return The formatted date, or an empty string when the date is null
     */
    @JvmStatic
    fun format(context: Context, date: Date?, type: Type = Type.DATE_ONLY_PRETTY_SMALL): String {
        if (null == date)
            return ""

        // The composite types call this method again for single-field types and then join the
        // parts. For example, DATE_TEXT_AT_TIME joins the relative-day label with the short time.
        return when (type) {
            Type.DATE_TEXT -> compareDateToToday(context, date)
            Type.DATE_at_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_ONLY),
                format(context, date, Type.TIME_ONLY)
            )
            Type.DATE_PRETTY_at_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_ONLY_PRETTY),
                format(context, date, Type.TIME_ONLY)
            )
            Type.DATE_PRETTY_SMALL_at_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_ONLY_PRETTY_SMALL),
                format(context, date, Type.TIME_ONLY)
            )
            Type.DATE_TEXT_AT_TIME -> context.getString(
                R.string.something_at_something,
                format(context, date, Type.DATE_TEXT),
                format(context, date, Type.TIME_ONLY)
            )
            Type.ISO8601 -> ISODateTimeFormat.dateTime().print(date.time)
            Type.WITHOUT_FUSE -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply {
                isLenient = false
            }.format(date)
            // Joins the date and time with a plain space instead of the string resource that the
            // "at" types use.
            Type.DATE_TIME -> "${format(context, date, Type.DATE_ONLY)} ${format(context, date, Type.TIME_ONLY)}"
            Type.DATE_ONLY_PRETTY,
            Type.DATE_ONLY_PRETTY_SMALL,
            Type.DATE_ONLY,
            Type.TIME_ONLY -> getDateFormatForType(type).format(date)
        }
    }

    /**
     * The RequiresApi annotation is needed because the method uses java.time classes.
     */
    @JvmStatic
    @JvmOverloads
    @RequiresApi(Build.VERSION_CODES.O)
    fun formatToTimeZone(date: Date): Date {
        val instant = date.toInstant()
        val correctTimeZoneZoneId = ZoneId.of(ZoneId.systemDefault().toString())

        val offset = instant.atOffset(ZoneOffset.UTC).atZoneSameInstant(correctTimeZoneZoneId)

        val dateWithCurrentTimeZone = Date.from(instant.atZone(ZoneId.systemDefault()).toInstant())

        return dateWithCurrentTimeZone
    }


    @JvmStatic
    @JvmOverloads
    fun formatToRoundTime(StartDate: Date, EndDate: Date): String {
        // The arguments are given in reverse order, so diff equals end minus start. A negative
        // span makes every count zero or less, which gives an empty string.
        val diff = Diff(EndDate, StartDate).diff
        // TimeUnit conversions truncate toward zero, so 119 minutes gives hours = 1 and returns "1
        // hora".
        val minutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(diff).toDouble().roundToLong()
        val hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(diff).toDouble().roundToLong()
        val days = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(diff).toDouble().roundToLong()

        // Checks run from the largest unit down, so only the largest nonzero unit is reported.
        return when {
            days > 0 -> {
                if (days == 1L) "$days dia" else "$days dias"
            }
            hours > 0 -> {
                if (hours == 1L) "$hours hora" else "$hours horas"
            }
            minutes > 0 -> {
                if (minutes == 1L) "$minutes minuto" else "$minutes minutos"
            }
            else -> ""
        }
    }

    /**
     * Formata a data fornecida, seguindo o tipo escolhido
     *
     * @param date - The date
     * @param type - The type
     * @param from - The input type (in which format the date entered)
     * @return The formatted date
     */
    @JvmStatic
    @JvmOverloads
    fun format(
        context: Context,
        date: String,
        type: Type = Type.DATE_ONLY_PRETTY_SMALL,
        from: InputFormat = InputFormat.ISO8601
    ) =
        format(context, parse(date, from), type)

    /**
     * Tenta converter a data fornecida
     *
     * @param date - The date
     * @param format - The input type (in which format the date entered)
     * @return The resulting format
     */
    @Deprecated(
        "Does not need context anymore",
        ReplaceWith("DateFormatter.parse(date, format)", "br.com.mibevel.utils.ui.formatter.DateFormatter")
    )
    @JvmStatic
    @JvmOverloads
    fun parse(context: Context, date: String, format: InputFormat = InputFormat.ISO8601): Date? = parse(date, format)

    @JvmStatic
    @JvmOverloads
    fun parse(date: String?, format: InputFormat = InputFormat.ISO8601): Date? {
        if (date == null)
            return null

        try {
            return when (format) {
                // This parser accepts either a date alone or a date with a time.
                InputFormat.ISO8601 -> ISODateTimeFormat.dateOptionalTimeParser().parseDateTime(date).toDate()
                InputFormat.DATE_ONLY_PRETTY -> getDateFormatForType(Type.DATE_ONLY_PRETTY).parse(date)
                InputFormat.DATE_ONLY_PRETTY_SMALL -> getDateFormatForType(Type.DATE_ONLY_PRETTY_SMALL).parse(date)
                InputFormat.TIME_ONLY -> getDateFormatForType(Type.TIME_ONLY).parse(date)
                // Reads a two-digit month and a two-digit year separated by a slash, with strict
                // field checks.
                InputFormat.DATE_CARD -> SimpleDateFormat("MM/yy", LocaleHelper.get()).apply { isLenient = false }.parse(date)
                InputFormat.WITHOUT_FUSE -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", LocaleHelper.get()).apply { isLenient = false }.parse(date)
                InputFormat.DATE_ONLY -> getDateFormatForType(Type.DATE_ONLY).parse(date)
            }
        } catch (e: Exception) {
            Log.e(DateFormatter::class.java.simpleName, "Error while parsing date \"$date\"")
        }

        return null
    }

    /**
     * Both sides are truncated to midnight in the default zone, so any time on the current
     * calendar day counts.
     */
    @JvmStatic
    fun isToday(date: Date?): Boolean {
        if (null == date)
            return false

        return Days.daysBetween(
            DateTime.now().withTimeAtStartOfDay(),
            DateTime(date).withTimeAtStartOfDay()
        ).days == 0
    }

    /**
     * Compares calendar days, not instants, so a later hour on the current day is not counted as
     * future.
     */
    @JvmStatic
    fun isFuture(date: Date?): Boolean {
        if (null == date)
            return false

        return Days.daysBetween(
            DateTime.now().withTimeAtStartOfDay(),
            DateTime(date).withTimeAtStartOfDay()
        ).days > 0
    }

    /**
     * Passes null through, and otherwise returns midnight of the date's day in the default zone.
     */
    fun atStartOfDay(date: Date?) = if (null == date) null else DateTime(date).withTimeAtStartOfDay()?.toDate()

    // region helpers

    private fun compareDateToToday(context: Context, date: Date): String {
        // The value is the signed number of whole calendar days from today to the date, so three
        // days back gives -3.
        val diff = Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), DateTime(date).withTimeAtStartOfDay()).days
        return when (diff) {
            TOMORROW -> context.getString(R.string.label_tomorow)
            TODAY -> context.getString(R.string.label_today)
            YESTERDAY -> context.getString(R.string.label_yesterday)
            -2, -3, -4, -5, -6, -7, 2, 3, 4, 5, 6, 7 -> formatDifferenceInDays(context, date, diff)
            else -> format(context, date, Type.DATE_ONLY)
        }
    }

    /**
     * diff arrives here with a magnitude of 2 to 7, because compareDateToToday only routes those
     * values to this method.
     */
    private fun formatDifferenceInDays(context: Context, date: Date, diff: Int): String {
        // The choice is made by comparing instants; the days-ago message gets the count without its sign.
        if (Date().compareTo(date) > 0) {
            return context.getString(R.string.label_some_days_ago, -diff)
        }
        return context.getString(R.string.label_some_days_ahead, diff)
    }

    // endregion

    // region classes
    enum class Type {
        DATE_TIME, DATE_at_TIME, DATE_ONLY, TIME_ONLY,
        DATE_ONLY_PRETTY, DATE_PRETTY_at_TIME,
        DATE_ONLY_PRETTY_SMALL, DATE_PRETTY_SMALL_at_TIME,
        ISO8601, DATE_TEXT, DATE_TEXT_AT_TIME, WITHOUT_FUSE
    }

    enum class InputFormat {
        ISO8601, DATE_ONLY_PRETTY, DATE_ONLY_PRETTY_SMALL, DATE_ONLY, DATE_CARD, TIME_ONLY, WITHOUT_FUSE
    }
    // endregion

    class Diff(var diff: Long) {

        @JvmOverloads
        constructor(start: Date, end: Date = Date()) : this(start.time - end.time)

        @JvmOverloads
        fun format(context: Context, unit: TimeUnit, limit: Boolean = true): String =
            (diff / unit.value).let {
                if (limit && unit.limit > 0) it % unit.limit else it
            }.let { value ->
                context.resources.getQuantityString(unit.plural, value.toInt(), value)
            }

        @JvmOverloads
        fun format(unit: TimeUnit, limit: Boolean = true): Int =
            (diff / unit.value).let {
                if (limit && unit.limit > 0) it % unit.limit else it
            }.toInt()

        /**
         * findLast depends on the enum being declared from smallest to largest, so it yields the
         * largest unit that fits. A span under one second, or a negative span, gives SECONDS.
         */
        val maximumTimeUnit: TimeUnit get() = TimeUnit.values().findLast { diff >= it.value } ?: TimeUnit.SECONDS


    }

    /**
     * These values are compared against the signed day difference in compareDateToToday.
     */
    private const val TOMORROW = 1
    private const val TODAY = 0
    private const val YESTERDAY = -1
    /**
     * value is the unit's length in milliseconds. limit is how many of this unit make the next
     * unit, and WEEKS uses 0, which disables wrapping.
     */
    enum class TimeUnit(val value: Long, @PluralsRes val plural: Int, val limit: Long = 0) {
        SECONDS(1000, R.plurals.n_seconds, 60),
        MINUTES(60 * SECONDS.value, R.plurals.n_minutes, 60),
        HOURS(60 * MINUTES.value, R.plurals.n_hours, 24),
        DAYS(24 * HOURS.value, R.plurals.n_days, 7),
        WEEKS(7 * DAYS.value, R.plurals.n_weeks)
        ;

        /**
         * Compares enum declaration order, so orMinimum returns the larger of the two units and
         * orMaximum returns the smaller.
         */
        fun orMinimum(other: TimeUnit): TimeUnit = if (this < other) other else this
        fun orMaximum(other: TimeUnit): TimeUnit = if (this > other) other else this
    }
}
