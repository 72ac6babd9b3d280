package at.torvaria.baselibrary.extenstion

/**
 * Formats a color int as "#rrggbb" without alpha: 0xFF112233 gives "#112233".
 */
fun Int.toColorHex(): String = "#" + "%08x".format(this).substring(2)
