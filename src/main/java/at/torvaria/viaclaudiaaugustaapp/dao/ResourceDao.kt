package at.torvaria.viaclaudiaaugustaapp.dao

import android.database.Cursor
import at.torvaria.baselibrary.dao.CacheAllocationInfoDao
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import mu.KLogging
import org.jetbrains.anko.db.replace

/**
 * Dao for maintaining resources and connections to the cache allocation.
 */
class ResourceDao(database: DatabaseHelper, var gson: Gson)
    : CacheAllocationInfoDao(database, Resource.TABLE, Resource.COLUMN_ID) {

    companion object : KLogging()

    /**
     * Store the list of resources in the database with respect to a provide key.
     * Stored objects can be retrieved with the same key.
     */
    fun saveResource(resource: List<Resource>, key: String) {
        // Delete the old allocation infos with the given key
        this.deleteAllocationInfo(key)
        /**
         * Inside use the receiver is the database, so calls back into the DAO need the
         * this@ResourceDao qualifier.
         */
        this.database.use {
            // Store each resource and connect them by the given key.
            resource.forEach {
                this@ResourceDao.saveAllocationInfo(key, it.id)
                // replace overwrites any row with the same id, so a resource saved under several
                // keys keeps only its most recent JSON.
                this.replace(Resource.TABLE, Resource.COLUMN_ID to it.id, Resource.COLUMN_JSON to gson.toJson(it))
            }
        }
    }

    /**
     * Returns a list of resources found as allocation objects with the
     * given key from the database. If nothing was found an error result
     * with LOCAL_CACHE_NOT_AVAILABLE will be returned.
     */
    fun findResourceByKey(key: String): NetworkBoundData<List<Resource>> {
        val result = mutableListOf<Resource>()
        // Find objects by the given key.
        this.findAllocationObjects(key, arrayOf(Resource.COLUMN_JSON)
        ) {
            // Iterate over the resulting cursor to extract the json column
            // and convert it to the object.
            while (it.moveToNext()) {
                // Rows whose JSON fails to parse are skipped, so a partly unreadable cache still
                // returns the remaining resources.
                val protocol = this.extractCursor(it)
                // Add if not null
                if (protocol != null)
                    result.add(protocol)
            }
        }

        // An unknown key and a key whose rows are all unreadable both end here with the same
        // error.
        return if (result.isEmpty()) {
            NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
        } else {
            NetworkBoundData.Factory.success(data = result)
        }
    }

    private fun extractCursor(cursor: Cursor): Resource? {
        return try {
            // Index 0 is the JSON column because it is the only column requested in the
            // projection.
            gson.fromJson<Resource>(cursor.getString(0))
        } catch (t: Throwable) {
            logger.warn("Error when trying to get protocol from db!", t)
            null
        }
    }
}
