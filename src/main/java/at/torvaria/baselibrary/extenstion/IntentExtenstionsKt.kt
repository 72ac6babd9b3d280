package at.torvaria.baselibrary.extenstion

import android.content.Intent

/**
 * Returns null when the extra is missing or holds the sentinel default -9999.
 */
fun Intent.getLongOrNullExtra(name:String) : Long?{
    val id = getLongExtra(name, -9999)
    return if(id == -9999L) null else id
}
