/*
 * Keeps one timestamp and optional JSON text per cache key in the cache_info table. saveCacheInfo
 * deletes any existing row for the key, then inserts one stamped with the current time in epoch
 * milliseconds, so reads normally find a single row. getCacheInfo wraps the stored values in a
 * NetworkBoundData marked either as a local-cache success or as unavailable. getCacheDate returns
 * only the date, or throws when the key has no row.
 */
package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import com.google.gson.Gson
import java.util.Date
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

open class CacheInfoDao(
    val database: ManagedSQLiteOpenHelper,
    val gson: Gson
) {

    companion object {
        var TABLE = "cache_info"
            private set
        var COLUMN_TIMESTAMP = "timestamp"
            private set
        var COLUMN_KEY = "key"
            private set
        var COLUMN_ADDITIONAL_JSON = "additional_json"
            private set
    }

    /**
     * If several rows match, the loop keeps the last one's values. The timestamp alone decides
     * whether an entry exists, so a row with null JSON still reports success with null data.
     */
    fun getCacheInfo(key: String): NetworkBoundData<String> {
        var cacheTimestamp: Date? = null
        var additionalJson: String? = null

        database.use {
            select(TABLE, COLUMN_TIMESTAMP, COLUMN_ADDITIONAL_JSON)
                    .whereArgs("$COLUMN_KEY = {key}", "key" to key)
                    .exec {
                        while (moveToNext()) {
                            cacheTimestamp = Date(getLong(0))
                            additionalJson = getString(1)
                        }
                    }
        }

        if (cacheTimestamp != null) {
            return NetworkBoundData(
                    data = additionalJson,
                    dataStatus = DataStatus.FROM_LOCAL_CACHE,
                    localCacheStatus = LoadingStatus.SUCCESS,
                    localCacheDate = cacheTimestamp!!,
                    localCacheMessage = null
            )
        }

        return NetworkBoundData(
                dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                localCacheStatus = LoadingStatus.ERROR
        )
    }

    /**
     * Reads only the first matching row and throws DaoEmptyException when the key has no row, so
     * callers that need a missing-cache fallback must catch it.
     */
    fun getCacheDate(key: String): Date {
        var cacheDate: Date? = null

        database.use {
            select(TABLE, COLUMN_TIMESTAMP)
                    .whereArgs("$COLUMN_KEY = {key}", "key" to key)
                    .exec {
                        if (moveToFirst()) {
                            cacheDate = Date(getLong(0))
                        }
                    }
        }

        return cacheDate ?: throw DaoEmptyException("Empty Dao")
    }

    fun deleteChacheInfo(key: String) {
        database.use {
            delete(
                TABLE,
                "$COLUMN_KEY = {key}",
                "key" to key
            )
        }
    }

    /**
     * Deleting first means repeated saves for a key replace its entry and refresh the timestamp
     * rather than adding another row.
     */
    fun saveCacheInfo(key: String, additionalJson: String? = null) {
        deleteChacheInfo(key)
        database.use {
            insert(TABLE,
                    COLUMN_KEY to key,
                    COLUMN_TIMESTAMP to Date().time,
                    COLUMN_ADDITIONAL_JSON to additionalJson
                    )
        }
    }

}
