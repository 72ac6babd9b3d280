/*
 * Context helpers for drawables, colors, bitmaps, the soft keyboard, launching apps or web pages,
 * and connectivity checks. Most wrap one Android framework or AndroidX call. The tinting
 * getComaptDrawable builds on the two-argument overload, and the Activity helpers in this package
 * delegate launchApp and hideKeyboard here. launchApp returns false when the package has no launch
 * intent, and browseNullable returns false for a null URL or when no app handles it.
 */
package at.torvaria.baselibrary.extenstion

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Context.getComaptDrawable(@DrawableRes drawableId: Int, theme: Resources.Theme? = null): Drawable {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // A null theme falls back to this context's own theme, so theme attributes inside the
        // drawable still resolve.
        resources.getDrawable(drawableId, theme ?: this.theme)
    } else {
        // The pre-Lollipop getDrawable takes no theme, so the theme argument is ignored there.
        resources.getDrawable(drawableId)
    }
}

fun Context.getComaptDrawable(@DrawableRes drawableId: Int, theme: Resources.Theme? = null, @ColorInt tint: Int? = null): Drawable? {
    // With two arguments Kotlin picks the overload above, since it needs no default for the
    // missing tint, so this call does not recurse.
    var drawable = getComaptDrawable(drawableId, theme)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // wrap lets DrawableCompat tint on APIs without native tinting, and mutate gives this
        // drawable its own state so the tint does not change other drawables loaded from the same
        // resource.
        drawable = DrawableCompat.wrap(drawable).mutate()
    }
    // A null tint leaves the drawable untinted.
    tint?.let { DrawableCompat.setTint(drawable, it) }
    return drawable
}

fun Context.getCompatColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

@ColorRes
fun Context.getThemeColorResId(attrId: Int): Int {
    val typedValue = TypedValue()
    // resolveRefs = true follows references to the final value. resourceId stays 0 when the
    // attribute holds a literal value instead of a resource, or when it cannot be resolved.
    theme.resolveAttribute(attrId, typedValue, true)
    return typedValue.resourceId
}

fun Context.getCompatBitmap(drawable: Drawable, width: Int = -1, height: Int = -1): Bitmap {
    // -1 means "use the intrinsic size". Drawables with no intrinsic size report -1, which
    // createBitmap rejects, so pass explicit sizes for those.
    val bitmap = Bitmap.createBitmap(if (width == -1) drawable.intrinsicWidth else width, if (height == -1) drawable.intrinsicHeight else height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // This sets the drawable's bounds to the full bitmap so it fills it. It also changes the
    // bounds seen by anyone else using this drawable.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

@SuppressLint("ServiceCast")
fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the view's window token, so the view must be attached to a window. The flags are 0.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.launchApp(packageName: String): Boolean {
    // This is null when the package is not installed or has no launcher activity, and then the
    // function returns false.
    val intent = packageManager
            .getLaunchIntentForPackage(packageName)
    intent?.addCategory(Intent.CATEGORY_LAUNCHER)

    return if (intent != null) {
        applicationContext.startActivity(intent)
        true
    } else
        false
}

/**
 * On a top-level function the lock is the file's generated class, so concurrent calls run one at a
 * time.
 */
@Synchronized
fun Context.isNetworkAvailable(): Boolean {
    val conMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: Network? = conMgr.activeNetwork
    val activeNetworkInfo = if (activeNetwork != null) {
        conMgr.getNetworkCapabilities(activeNetwork)?.let {
            // Only Wi-Fi, cellular or ethernet transports count, and null capabilities give false.
            // This checks the transport only, not whether internet access works.
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else
        false

    return activeNetworkInfo
}

fun Context.browseNullable(url: String?, newTask: Boolean = false): Boolean {
    // A null URL returns false without building an intent.
    if (url == null) return false
    try {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        // Otherwise startActivity throws.
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (error: ActivityNotFoundException) {
        error.printStackTrace()
        return false
    }
    return true
}
