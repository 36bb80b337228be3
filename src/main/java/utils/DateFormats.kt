package utils

/** Date patterns the API exchanges. */
object DateFormats {
    /** A day as the API takes and gives it, e.g. "2025-03-05". */
    const val DATE_FORMAT = "yyyy-MM-dd"
}
