package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtils2 private constructor() {

    companion object Instance {
        /**
         * A day only, e.g. "05 Mar 2025".
         */
        const val DISPLAY_FORMAT = "dd MMM yyyy"
        private const val DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a"

        /**
         * Rewrites a date from one pattern into another; null gives "". A pattern ending in a
         * literal 'Z' is read as UTC and shown in the device's time zone. Text that does not
         * match the pattern throws ParseException.
         */
        fun convertDateFormat(date: String?, fromFormat: String, toFormat: String): String {
            if (date == null) return ""
            // With the default locale, month names are read and written in the device's language.
            val parser = SimpleDateFormat(fromFormat, Locale.getDefault())
            if (fromFormat.endsWith("'Z'")) parser.timeZone = TimeZone.getTimeZone("UTC")
            // New formatters on each call, since SimpleDateFormat holds state and is not
            // thread-safe.
            return SimpleDateFormat(toFormat, Locale.getDefault()).format(parser.parse(date)!!)
        }

        fun formatDate(date: String?, fromFormat: String, toFormat: String): String =
            convertDateFormat(date, fromFormat, toFormat)

        /** Date and time of day, e.g. "05 Mar 2025, 04:30 PM". */
        fun formatDate(millis: Long): String =
            SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(Date(millis))
    }
}
