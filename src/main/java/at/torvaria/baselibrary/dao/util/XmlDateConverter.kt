/*
 * Converts between XML text and Date for TikXml with one English-locale pattern, such as "Tue, 10
 * Jun 2003 04:00:00 +0000".
 */
package at.torvaria.baselibrary.dao.util

import com.tickaroo.tikxml.TypeConverter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * xml <-> date converter
 */
class XmlDateConverter : TypeConverter<Date> {
    private val formatter = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)

    override fun read(value: String): Date {
        // Text that doesn't match the pattern makes parse throw a ParseException.
        return formatter.parse(value)
    }

    override fun write(value: Date): String {
        return formatter.format(value)
    }
}
