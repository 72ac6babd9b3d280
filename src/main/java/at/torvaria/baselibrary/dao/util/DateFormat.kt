/*
 * Names three date patterns; each constant returns its pattern string and, on every call, builds a
 * new SimpleDateFormat from it with the device's default locale.
 */
package at.torvaria.baselibrary.dao.util

import java.text.SimpleDateFormat

enum class DateFormat {
    SMALL {
        override fun asFormatString() = "dd. MMMM yyyy"
        override fun asSimpleDateFormat() = SimpleDateFormat(asFormatString())
    },
    LONG {
        override fun asFormatString() = "dd. MMMM yyyy HH:mm:ss"
        override fun asSimpleDateFormat() = SimpleDateFormat(asFormatString())
    },
    ISO_8601_UTC {
        override fun asFormatString() = "E, dd MMM yyyy HH:mm:ss Z"
        override fun asSimpleDateFormat() = SimpleDateFormat(asFormatString())
    };

    /**
     * Pattern letters follow SimpleDateFormat; MMMM gives the full month name in that locale.
     */
    abstract fun asFormatString(): String
    abstract fun asSimpleDateFormat(): SimpleDateFormat
}
