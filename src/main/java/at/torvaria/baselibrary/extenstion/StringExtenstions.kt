/*
 * String checks and searches: regex validators for email and phone formats, null-returning
 * formatting and URI parsing, and a position search. indexesOf finds non-overlapping match
 * offsets, which findStringsInText merges across several search strings to order them by where
 * they occur.
 */
package at.torvaria.baselibrary.extenstion

import android.net.Uri

import java.util.IllegalFormatException

import kotlin.text.Regex

fun String.isValidEmail(): Boolean {
    return this.matches(Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}"))
}

fun String.isValidTelephonenumber(): Boolean {
    // An optional leading plus followed by digits only; an empty string fails.
    return this.matches(Regex("\\+?[0-9]+"))
}

fun String.isInternationalTelephonenumber(): Boolean {
    return this.matches(Regex("(^[(0)]{2}|^[(+)]{1})[0-9\\\\\\s.\\/-]{6,20}"))
}

fun String.formatOrNull(vararg args: Any): String? {
    return try {
        // A missing argument, e.g. "%s %s" with one argument, throws and yields null.
        String.format(this, *args)
    } catch (e: IllegalFormatException) {
        null
    }
}


fun String.indexesOf(flag: String): IntArray? {
    val length = flag.length
    val indexes = IntArray(this.length)
    var count = 0
    var index = 0
    var offset = 0
    var sb: String = this
    // Cut the text after each match and keep the offset into the original text
    while (sb.contains(flag)) {
        // For "abab" and "ab": first match at 0 sets offset 2, the rest "ab" matches at 0+2,
        // giving [0, 2].
        index = sb.indexOf(flag) + offset
        indexes[count++] = index
        offset = index + length
        sb = sb.substring(
            sb.indexOf(flag) + length,
            sb.length)
    }
    // Trimmed to the number of matches found; never null.
    return indexes.copyOf(count)
}

fun String.findStringsInText(vararg strings: String): List<String> {
    if (this.isEmpty()) return mutableListOf()

   // Each occurrence adds one entry, so "b a b" searched for "a" and "b" gives [b, a, b]; the sort
   // is stable, so matches at the same position keep argument order.
   return strings
        .map { s ->
            this.indexesOf(s)?.map { i ->
                Pair(s, i)
            }
        }
        .filterNotNull()
        .flatten()
        .sortedWith(Comparator {
                t1, t2 -> return@Comparator if (t1.second > t2.second) 1
                else if (t1.second == t2.second) 0 else -1
        })
        .map { it.first }
}

/**
 * Empty input returns null without parsing.
 */
fun String.parseToUriOrNull(): Uri? = if (this.isEmpty()) {
    null
} else {
    try {
        Uri.parse(this)
    } catch (e: RuntimeException) {
        null
    }
}
