package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

/**
 * Handles the basic database interaction and configuration.
 * This includes saving simple configs.
 */
open class BaseConfigurationDao(val database: ManagedSQLiteOpenHelper, val gson: Gson) {

    companion object {
        val TABLE = "configuration"
        val COLUMN_KEY = "key"
        val COLUMN_ADDITIONAL_JSON = "additional_json"
    }

    /**
     * Loads the configuration for a specific key or null if there is no configuration available.
     */
    fun getConfiguration(key: String): String? {
        var additionalJson: String? = null
        database.use {
            select(TABLE, COLUMN_ADDITIONAL_JSON)
                    .whereArgs("$COLUMN_KEY = {key}", "key" to key)
                    .exec {
                        // If several rows share the key, the last one read wins; saveConfiguration
                        // keeps each key to a single row.
                        while (moveToNext()) {
                            additionalJson = getString(0)
                        }
                    }
        }

        // Null both when no row exists and when the row was saved with a null value.
        return additionalJson
    }

    /**
     * Deletes all configurations for the given key.
     */
    fun deleteConfiguration(key: String) {
        database.use {
            delete(TABLE, "$COLUMN_KEY = {key}", "key" to key)
        }
    }

    /**
     * Saves the configuration for the provided key and deletes any existing configuration for the
     * given key.
     */
    fun saveConfiguration(key: String, additionalJson: String? = null) {
        // Removing old rows first keeps at most one row per key, because insert alone would add a
        // duplicate.
        deleteConfiguration(key)
        database.use {
            insert(
                    TABLE,
                    COLUMN_KEY to key,
                    COLUMN_ADDITIONAL_JSON to additionalJson
            )
        }
    }

    @Deprecated("loadData with NetworkBoundData should no longer be used, use load(key : String) instead")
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
            // A missing key, or one saved with null, gives an error result without data instead of
            // throwing.
            NetworkBoundData(
                    dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                    localCacheStatus = LoadingStatus.ERROR
            )
        }
    }

    /**
     * Throws a DAO empty exception if there is nothing stored in the DAO (no data for the given key)
     */
    inline fun <reified T : Any> loadContent(key: String): T {
        val json = getConfiguration(key)

        if (json == null) {
            // Also thrown when the key was saved with a null value.
            throw DaoEmptyException("Empty Dao")
        }

        // The reified T lets kotson pass Gson the full generic type, so types like List<Foo> parse
        // correctly.
        return gson.fromJson(json)
    }

}
