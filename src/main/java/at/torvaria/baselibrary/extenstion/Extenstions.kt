/*
 * Kotlin extension helpers for an Android app. They cover -1 sentinel checks on Long, view
 * inflation, LiveData observing and combining, Bundle reads that map sentinel defaults to null,
 * bounded array copies, date formatting, file logging, and SharedPreferences flags. The observe
 * helpers route NetworkBoundData values to an OnNetworkBoundDataListener by checking data, then
 * loading, then error. The zip functions keep each source's latest value in variables captured by
 * a MediatorLiveData and differ only in when they emit. Preference setters call commit, and
 * formatOrNull goes through tryOptional, which turns any Throwable into null.
 */
package at.torvaria.baselibrary.extenstion

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.BaseBundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.oldcacheabletool.OnNetworkBoundDataListener
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import mu.KLogger

/**
 * Treats -1 like null, so an id of -1 reads as absent.
 */
val Long?.isNullOrMinusOne: Boolean
    get() = this == null || this == -1L

val Long?.isNotNullOrMinusOne: Boolean
    get() = !isNullOrMinusOne



/**
 * With the default attachToRoot of false, the view gets this group's layout params but is returned
 * unattached.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T) -> Unit) =
    liveData.observe(this, Observer(body))

/**
 * crossinline is needed because body is called from inside an anonymous object rather than
 * directly in this inline function.
 */
inline fun <T, L : LiveData<T>> LifecycleOwner.observeIfNotNull(liveData: L, crossinline body: (T) -> Unit) =
    liveData.observe(this, object : NonNullObserver<T>() {
        override fun onNonNullChanged(t: T) {
            body(t)
        }
    })

/**
 * hasData is tested first, so a value that has data and is also loading goes to onSuccess. A value
 * matching none of the three states is ignored. data!! throws if hasData is true while data is
 * null.
 */
fun <T, B : LiveData<NetworkBoundData<out T>>> LifecycleOwner.observe(liveData: B, body: OnNetworkBoundDataListener<T>) {
    liveData.observe(this, Observer { value ->
        when {
            value.hasData() -> body.onSuccess(value.data!!, value)
            value.isLoading() -> body.onLoading(value)
            value.isError() -> body.onError(value)
            else -> {

            }
        }
    })
}

/**
 * Values are collected by equality, so an equal value emitted again is not added a second time.
 * A null value is not collected.
 * The list only grows, and the same list instance is set on every emission.
 */
fun zipLiveData(vararg liveItems: LiveData<*>): LiveData<ArrayList<Any>> = MediatorLiveData<ArrayList<Any>>().also { mediator ->
    val zippedObjects = arrayListOf<Any>()

    // addSource throws IllegalArgumentException if the same LiveData is passed twice, because each
    // pass registers a different lambda.
    liveItems.forEach { liveData ->
        mediator.addSource(liveData) { newData ->
            if(newData != null && !zippedObjects.contains(newData)) zippedObjects.add(newData)

            // Set even when nothing was added, for example on a null or repeated value, so
            // observers are told of every source emission.
            mediator.value = zippedObjects
        }
    }
}

/**
 * Emits only after each source has emitted since the last result, then resets both counters. For
 * example, a then b gives zipper(a, b); then a2, a3, b2 gives one call, zipper(a3, b2).
 */
fun <T1, T2, R> zip2(src1: LiveData<T1>, src2: LiveData<T2>, zipper: (T1, T2) -> R): LiveData<R> {
    val data = MediatorLiveData<R>()
    var src1Version = 0
    var src2Version = 0
    var lastSrc1: T1? = null
    var lastSrc2: T2? = null

    // A null emission still counts toward the version but blocks the result. The counters are not
    // reset, so the next non-null value can complete the pair.
    fun updateValueIfNeeded() {
        if(src1Version > 0 && src2Version > 0 && lastSrc1 != null && lastSrc2 != null) {
            data.value = zipper(lastSrc1!!, lastSrc2!!)

            src1Version = 0
            src2Version = 0
        }
    }

    data.addSource(src1) { src1Element ->
        lastSrc1 = src1Element
        src1Version++
        updateValueIfNeeded()
    }

    data.addSource(src2) { src2Element ->
        lastSrc2 = src2Element
        src2Version++
        updateValueIfNeeded()
    }

    return data
}

/**
 * Zips two LiveData objects into one LiveData that emits only when both sources hold a non-null value.
 * The data emitted from both sources are combined into a Pair<A, B>.
 */
fun <A, B> zipLiveData(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    // Once both sides are set, each later emission from either side emits again, paired with the
    // other side's last value. A later null on either side holds emissions back until it is
    // replaced.
    return MediatorLiveData<Pair<A, B>>().also { data ->
        var lastA: A? = null
        var lastB: B? = null

        fun update() {
            // The captured vars are copied to vals so that the null check smart-casts them.
            val localLastA = lastA
            val localLastB = lastB
            if (localLastA != null && localLastB != null)
                data.value = Pair(localLastA, localLastB)
        }

        data.addSource(a) {
            lastA = it
            update()
        }
        data.addSource(b) {
            lastB = it
            update()
        }
    }
}

/**
 * Emits every pair while at least one side has no data, and only the first pair in which both sides have data.
 */
fun <L, T, A : NetworkBoundData<out L>, B : NetworkBoundData<out T>> zipLiveData1(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    // isAlwayHasData is never reset. For example, a pair where A is loading emits, the first pair
    // where both have data emits, and later both-data pairs are dropped, while a later pair where
    // either side lacks data still emits.
    return MediatorLiveData<Pair<A, B>>().also { data ->
        var isAlwayHasData = false

        var lastA: A? = null
        var lastB: B? = null

        fun update() {
            val localLastA = lastA
            val localLastB = lastB

            if (localLastA != null && localLastB != null) {
                if (!(localLastA.hasData() && localLastB.hasData())){
                    data.value = Pair(localLastA, localLastB)
                } else if (localLastA.hasData() && localLastB.hasData() && !isAlwayHasData){
                    data.value = Pair(localLastA, localLastB)
                    isAlwayHasData = true
                }
            }
        }

        // b is registered before a. update does nothing until both have arrived.
        data.addSource(b) {
            lastB = it
            update()
        }

        data.addSource(a) {
            lastA = it
            update()
        }
    }
}

infix fun <L, T, A : NetworkBoundData<out L>, B : NetworkBoundData<out T>> LiveData<A>.zip1(b: LiveData<B>) = zipLiveData1(this, b)

infix fun <A, B> LiveData<A>.zip(b: LiveData<B>) = zipLiveData(this, b)

fun <A> LiveData<A>.zip(vararg liveItems: LiveData<*>) = zipLiveData(*liveItems)

/**
 * body runs whenever either source delivers. The other side is passed as null until it has
 * delivered once, unlike the zip helpers, which wait for both.
 */
inline fun <T, L : LiveData<T>, B, A : LiveData<B>> LifecycleOwner.observeIfNotNull(liveData1: L, liveData2: A, crossinline body: (T?, B?) -> Unit) {
    var value1: T? = null
    var value2: B? = null

    liveData1.observe(this, object : NonNullObserver<T>() {
        override fun onNonNullChanged(t: T) {
            value1 = t
            body(t, value2)
        }
    })

    liveData2.observe(this, object : NonNullObserver<B>() {
        override fun onNonNullChanged(t: B) {
            value2 = t
            body(value1, t)
        }
    })
}

/**
 * The two sources are observed separately. liveData1 values go to connectedBody, and liveData2 is
 * dispatched as in the single-source observe.
 */
inline fun <L, T, A : LiveData<L>, B : LiveData<NetworkBoundData<out T>>> LifecycleOwner.observe(liveData1: A, liveData2: B, body: OnNetworkBoundDataListener<T>, crossinline connectedBody: (data: L) -> Unit) {
    liveData1.observe(this, object : NonNullObserver<L>() {
        override fun onNonNullChanged(t: L) {
            connectedBody(t)
        }
    })

    liveData2.observe(this, Observer { value ->
        when {
            value.hasData() -> body.onSuccess(value.data!!, value)
            value.isLoading() -> body.onLoading(value)
            value.isError() -> body.onError(value)
            else -> {

            }
        }
    })
}

@SuppressLint("NewApi")
fun BaseBundle.getIntOrNull(key: String): Int? {
    // A stored -1 reads the same as a missing key, so putInt(key, -1) yields null here.
    return getInt(key, -1).run {
        if(this == -1) null else this
    }
}



@SuppressLint("NewApi")
fun BaseBundle.getLongOrNull(key: String): Long? {
    return getLong(key, -1L).run {
        if(this == -1L) null else this
    }
}

@SuppressLint("NewApi")
fun BaseBundle.getStringOrNull(key: String): String? {
    // A missing key, a stored null and a stored "ERROR" all return null.
    return getString(key, "ERROR").run {
        if(this == "ERROR") null else this
    }
}

/**
 * func runs only when the receiver is null, and receives that null. The receiver is returned
 * unchanged so a call chain can continue.
 */
inline fun <T> T.guard(func: (T) -> Unit): T = this.apply { if (this == null) { func(this) } }

/**
 * Returns null instead of throwing when the end is out of order or past the end. For example, with
 * size 5, toIndex 6 gives null, and fromIndex 2 with toIndex 2 gives an empty array.
 */
fun <T> Array<T>.saveCopyOfRange(fromIndex: Int? = null, toIndex: Int): Array<T>? {
    val fromIndexSave = fromIndex ?: 0

    if(toIndex > size) return null
    if(toIndex < fromIndexSave) return null

    return copyOfRange(fromIndexSave, toIndex)
}

fun DateFormat.formatOrNull(date: Date): String? = tryOptional {
    format(date)
}

fun DateFormat.formatOrNull(unixSecond: Long): String? = tryOptional {
    // Seconds are converted to the milliseconds Date expects, so 1 becomes 1000.
    format(Date(unixSecond * 1000))
}

fun SimpleDraweeView.setImageURI(baseUrl: String, fileName: String, callerContext: Context) {
    // appendPath encodes fileName as a single path segment, so a slash inside it is escaped rather
    // than adding a level.
    setImageURI(Uri.parse(baseUrl).buildUpon().appendPath(fileName).build(), callerContext)
}

@Suppress("unused")
@Throws(IOException::class)
fun KLogger.logErrorToFile(context: Context, tag: String, sBody: String) {
    // Logs through the logger first, then appends the same text to logs/gs_log.log under filesDir.
    // IOException from the file steps propagates to the caller.
    error("$tag, $sBody")

    File(context.filesDir, "logs").let { dir ->
        if(!dir.exists()) dir.mkdir()
    }

    File(context.filesDir, "logs${File.separator}gs_log.log").run {
        if (!this.exists()) createNewFile()

        appendText("ERROR -> ${Date()}: $tag, $sBody\r\n")
    }
}

@Suppress("unused")
fun KLogger.logInfoToFile(context: Context, tag: String, sBody: String) {
    // Same as logErrorToFile but at info level. Kotlin has no checked exceptions, so file errors
    // propagate here too.
    info("$tag, $sBody")

    File(context.filesDir, "logs").let { dir ->
        if(!dir.exists()) dir.mkdir()
    }

    File(context.filesDir, "logs${File.separator}gs_log.log").run {
        if (!this.exists()) createNewFile()

        appendText("INFO -> ${Date()}: $tag, $sBody\r\n")
    }
}

fun <T> SharedPreferences.Editor.save(contents: Array<T>, forKey: String) {
    // Stored as pretty-printed JSON. commit writes synchronously and also commits any other
    // pending edits on this editor.
    val jsonArray = GsonBuilder().setPrettyPrinting().create().toJson(contents)

    this.putString(forKey, jsonArray).commit()
}

fun <T> SharedPreferences.load(key: String, type: Class<T>): T? {
    val json = this.getString(key, null) ?: return null
    // type must match the saved JSON, for example an array class for data written by save.
    // Malformed JSON throws from Gson.
    return Gson().fromJson(json, type)
}

fun SharedPreferences.isFirstTimeLaunch(): Boolean {
    // Defaults to true, so it reports a first launch until setFirstTimeIsLaunched stores false.
    return this.getBoolean(SharedPreferencesKey.IsFirstTime.name, true)
}

fun SharedPreferences.isAcceptAgb(): Boolean {
    // Defaults to false until setAgbIsAccept stores true.
    return this.getBoolean(SharedPreferencesKey.IsAcceptAgb.name, false)
}

fun SharedPreferences.Editor.setFirstTimeIsLaunched() {
    this.putBoolean(SharedPreferencesKey.IsFirstTime.name, false).commit()
}

fun SharedPreferences.Editor.setAppId(id: String) {
    this.putString(SharedPreferencesKey.AppId.name, id).commit()
}

fun SharedPreferences.getAppId(): String? {
    return this.getString(SharedPreferencesKey.AppId.name, null)
}

fun SharedPreferences.Editor.setAgbIsAccept() {
    this.putBoolean(SharedPreferencesKey.IsAcceptAgb.name, true).commit()
}

fun SharedPreferences.Editor.setBookmarkHashLink(code: String) {
    this.putString(SharedPreferencesKey.BookmarkHashLink.name, code).commit()
}

fun SharedPreferences.getBookmarkHashLink(): String? {
    return this.getString(SharedPreferencesKey.BookmarkHashLink.name, null)
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view or is not attached to an activity.
    view?.run {
        activity?.hideKeyboard(this)
    }
}

fun SharedPreferences.Editor.setBeaconSwitchChecked(isChecked: Boolean) {
    this.putBoolean(SharedPreferencesKey.BeaconSwitchChecked.name, isChecked).commit()
}

fun SharedPreferences.getBeaconSwitchChecked(): Boolean {
    return this.getBoolean(SharedPreferencesKey.BeaconSwitchChecked.name, false)
}

/**
 * Catches every Throwable, including Errors, so a failure cannot be told apart from an expression
 * that returns null.
 */
fun <T> tryOptional(expression: () -> T): T? = try {
    expression()
} catch (e: Throwable) {
    null
}

/**
 * Non-null counterpart of isNotNullOrMinusOne.
 */
fun Long.isNotMinusOne(): Boolean = this != -1L
