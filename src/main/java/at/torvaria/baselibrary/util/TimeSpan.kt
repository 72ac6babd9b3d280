package at.torvaria.baselibrary.util

/**
 * Maps fixed spans of time to milliseconds and to seconds, built from minute or second multiples.
 */
enum class TimeSpan {
    ONE_SEC,
    ONE_MIN,
    ONE_HOURE,
    ONE_DAY,
    TWO_DAYS,
    THREE_DAYS,
    ONE_WEEK,
    TWO_WEEKS,
    ONE_MONTH,
    ONE_YEAR,
    FOREVER;

    val inMs : Long
        get() {
            return when(this) {
                ONE_SEC -> 1000L
                ONE_MIN -> 60000L
                ONE_HOURE -> 60000L*60
                ONE_DAY -> 60000L*60*24
                TWO_DAYS -> 60000L*60*24*2
                THREE_DAYS -> 60000L*60*24*3
                ONE_WEEK -> 60000L*60*24*7
                TWO_WEEKS -> 60000L*60*24*14
                // An average Gregorian month, a twelfth of 365.2425 days; ONE_YEAR is the full
                // 365.2425 days.
                ONE_MONTH -> 2629746000L
                ONE_YEAR -> 31556952000L
                // Long.MAX_VALUE in both units, so adding it to any positive time overflows Long.
                FOREVER -> Long.MAX_VALUE
            }
        }

    val inS : Long
        get() {
            return when(this) {
                ONE_SEC -> 1L
                ONE_MIN -> 60L
                ONE_HOURE -> 60L*60
                ONE_DAY -> 60L*60*24
                TWO_DAYS -> 60L*60*24*2
                THREE_DAYS -> 60L*60*24*3
                ONE_WEEK -> 60L*60*24*7
                TWO_WEEKS -> 60L*60*24*14
                // The same month and year values as inMs, divided by 1000.
                ONE_MONTH -> 2629746L
                ONE_YEAR -> 31556952L
                FOREVER -> Long.MAX_VALUE
            }
        }
}
