package at.torvaria.baselibrary.extenstion

import android.content.res.TypedArray

/**
 * Reads an enum attribute as an ordinal; an undefined attribute returns the given default.
 */
private inline fun <reified T : Enum<T>> TypedArray.getEnum(index: Int, e: T): T {
    val index = this.getInt(index, -1)
    return if (index >= 0) {
        enumValues<T>()[index]
    } else {
        e
    }
}
