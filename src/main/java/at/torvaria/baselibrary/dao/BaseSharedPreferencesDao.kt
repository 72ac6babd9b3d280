/*
 * Keeps JSON strings per key in SharedPreferences and turns them into NetworkBoundData.
 * saveConfiguration removes the key before writing it again. loadData reads the stored string and
 * parses it with Gson into the reified type, reporting a local cache hit, or a not-available error
 * status when no string is stored.
 */
package at.torvaria.baselibrary.dao

import android.content.SharedPreferences

import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

open class BaseSharedPreferencesDao(val pref: SharedPreferences, val gson: Gson) {

    fun getConfiguration(key: String): String? = pref.getString(key, null)
    fun deleteConfiguration(key: String) { pref.edit().remove(key).apply() }
    fun saveConfiguration(key: String, additionalJson: String? = null) {
        deleteConfiguration(key)
        // A null additionalJson leaves the key absent, since SharedPreferences treats putString
        // with null as remove.
        pref.edit().putString(key, additionalJson).apply()
    }

    inline fun <reified T: Any> loadData(key: String): NetworkBoundData<T> {
        val json = getConfiguration(key)

        return if (json != null) {
            NetworkBoundData(
                    data = gson.fromJson<T>(json),
                    dataStatus = DataStatus.FROM_LOCAL_CACHE,
                    localCacheStatus = LoadingStatus.SUCCESS,
                    localCacheDate = null,
                    localCacheMessage = null
            )
        } else {
            NetworkBoundData(
                    dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                    localCacheStatus = LoadingStatus.ERROR
            )
        }
    }
}
